package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.action.WHForgottenPin;
import com.wh.us.action.WHGetAccount;
import com.wh.us.action.WHGetSelfLimits;
import com.wh.us.action.WHValidateAccount;
import com.wh.us.activities.signup.WHACActivity;
import com.wh.us.misc.FingerprintHelper;
import com.wh.us.model.WHUserMessages;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHBiometricUtils;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;
import com.wh.us.views.WHMessageInfoDialog;

/**
 * Login with account number and PIN. A good PIN opens the session, then the account is read, the
 * daily login-time limit is noted when time limits are on, the account's messages are shown, and
 * the user goes on to the tutorial (first run) or the main screen. A refused PIN shows the
 * server's reason. Also: forgotten PIN, a one-time code when the account asks for one, login by
 * fingerprint with the stored PIN (offered after a PIN login where a finger is enrolled), and the
 * way into sign-up. The "auto_login" and "password"
 * extras log in at once, as sign-up does with the new account. Each login sent, completed or
 * refused is reported to analytics.
 */
public class WHLoginActivity extends WHLoginBaseActivity implements WHMessageInfoDialog.WHMessageInfoDoneProcessInterface, FingerprintHelper.FingerprintHelperListener {

    public static final String AUTO_LOGIN_KEY = "auto_login";
    public static final String PASSWORD_KEY = "password";

    private EditText accountNumberEditText;
    private EditText pinEditText;

    private WHValidateAccount validateAccount;
    private WHGetAccount loginAccount;
    private WHGetSelfLimits selfLimits;
    private WHUserMessages userMessages;
    private WHForgottenPin forgottenPin;

    private String accountNumber;
    private String pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_login);

        errorMessageLayout = findViewById(R.id.errorMessageLayout);
        errorMessages = findViewById(R.id.errorMessages);
        errorMessageLayout.setVisibility(View.GONE);

        accountNumberEditText = findViewById(R.id.accountNumberEditText);
        pinEditText = findViewById(R.id.pinEditText);
        if (WHEnvironmentManager.shared().isPasswordTypeNumeric()) {
            pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        pinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WHEnvironmentManager.shared().getMaxPasswordCharacters())});

        // The account just created by sign-up comes first, then the last account logged in.
        String knownAccount = WHUserInfo.shared().getAccountNumber();
        if (WHUtility.isEmpty(knownAccount)) {
            knownAccount = WHDataStorageManager.shareManager(this).getLastLoginAccountNumber();
        }
        accountNumberEditText.setText(knownAccount);

        Button loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(accountNumberEditText.getText().toString(), pinEditText.getText().toString());
            }
        });

        Button forgotPinButton = findViewById(R.id.forgotPinButton);
        forgotPinButton.setVisibility(WHFeatureManager.shared().isForgotPinAllowed() ? View.VISIBLE : View.GONE);
        forgotPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestForgottenPin();
            }
        });

        Button signUpButton = findViewById(R.id.signUpButton);
        signUpButton.setVisibility(WHFeatureManager.shared().isRegistrationsAllowed() ? View.VISIBLE : View.GONE);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WHLoginActivity.this, WHACActivity.class));
            }
        });

        Button fingerprintButton = findViewById(R.id.fingerprintButton);
        fingerprintButton.setVisibility(isFingerprintLoginAvailable() ? View.VISIBLE : View.GONE);
        fingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WHFingerprintAuthenticationDialogFragment().show(getSupportFragmentManager(), "fingerprint");
            }
        });

        TextView responsibleGamblingText = findViewById(R.id.responsibleGamblingText);
        responsibleGamblingText.setText(WHEnvironmentManager.shared().getResponsibleGamblingMessage());

        if (getIntent().getBooleanExtra(AUTO_LOGIN_KEY, false)) {
            String password = getIntent().getStringExtra(PASSWORD_KEY);
            pinEditText.setText(password);
            login(accountNumberEditText.getText().toString(), password);
        }
    }

    /**
     * Fingerprint login replays the PIN stored at the last PIN login, so besides a fingerprint it
     * needs the user's consent and a stored PIN.
     */
    private boolean isFingerprintLoginAvailable() {
        WHDataStorageManager storage = WHDataStorageManager.shareManager(this);
        return canReadFingerprints()
                && storage.getIsFingerprintEnabled()
                && !WHUtility.isEmpty(storage.getAccountPassword())
                && !WHUtility.isEmpty(storage.getPrimaryAccountNumber());
    }

    /**
     * The configuration allows fingerprints and the device has a sensor with an enrolled finger
     * the app may use.
     */
    private boolean canReadFingerprints() {
        return WHEnvironmentManager.shared().getUseBiometric().equalsIgnoreCase("Y")
                && WHBiometricUtils.isSdkVersionSupported()
                && WHBiometricUtils.isHardwareSupported(this)
                && WHBiometricUtils.isFingerprintAvailable(this)
                && WHBiometricUtils.isPermissionGranted(this);
    }

    private void login(String accountNumberText, String pinText) {
        accountNumber = accountNumberText == null ? "" : accountNumberText.trim();
        pin = pinText == null ? "" : pinText;
        if (WHUtility.isEmpty(accountNumber) || WHUtility.isEmpty(pin)) {
            displayErrorMessage(getString(R.string.error_login_empty));
            return;
        }
        errorMessageLayout.setVisibility(View.GONE);
        WHUtility.hideKeyboard(this, pinEditText);

        validateAccount = new WHValidateAccount(this, this);
        validateAccount.processAccountValidationAsync(accountNumber, pin);
        WHAnalyticsManager.shareManager(this).createAndUploadLoginSubmitEvent();
    }

    private void requestForgottenPin() {
        String account = accountNumberEditText.getText().toString().trim();
        if (WHUtility.isEmpty(account)) {
            displayErrorMessage(getString(R.string.error_forgot_pin_account_number));
            return;
        }
        forgottenPin = new WHForgottenPin(this, this);
        forgottenPin.postToForgotPin(account);
    }

    private void askForOneTimeCode() {
        final EditText codeEditText = new EditText(this);
        codeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.one_time_code_title);
        builder.setMessage(R.string.one_time_code_message);
        builder.setView(codeEditText);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                validateAccount.setTowFactorCode(codeEditText.getText().toString().trim());
                validateAccount.processAccountValidationAsync(accountNumber, pin);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void displayErrorMessage(String message) {
        dismissProgressDialog();
        errorMessages.setText(message);
        errorMessageLayout.setVisibility(View.VISIBLE);
    }

    private void dismissProgressDialog() {
        if (processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.dismiss();
        }
    }

    /**
     * The session is open: remember who logged in (the PIN only for the device's primary account,
     * for fingerprint login) and read the account.
     */
    private void didLogIn() {
        // A new session: its screens (its messages here too) may send the app back to the start.
        alreadyToSplash = false;
        WHAnalyticsManager.shareManager(this).createAndUploadLoginCompleteEvent(accountNumber);
        WHAnalyticsManager.shareManager(this).createUserLoginCompletedEvent(accountNumber);
        WHUserInfo.shared().setAccountNumber(accountNumber);
        WHDataStorageManager storage = WHDataStorageManager.shareManager(this);
        storage.setLastLoginAccountNumber(accountNumber);
        storage.setPrimaryAccountNumber(accountNumber);
        storage.setAccountId(accountNumber);
        if (storage.isPrimaryAccountNumber(accountNumber)) {
            storage.setAccountPassword(pin);
        }
        loginAccount = new WHGetAccount(this, this, true);
        loginAccount.processAccounting();
    }

    private void loadUserMessages() {
        userMessages = new WHUserMessages(this, this);
        userMessages.getPostLoginMessages();
    }

    private void navigateToNextScreen() {
        dismissProgressDialog();
        Class<?> next = WHDataStorageManager.shareManager(this).isTutorialShown() ? WHMainActivity.class : WHTutorialActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }

    /* Popups from the base screen stay on this screen */

    @Override
    protected void PopupOk() {
    }

    @Override
    protected void PopupCancel() {
    }

    /* WHMessageInfoDoneProcessInterface */

    @Override
    public void doneProcessingServerMessages() {
        if (isFingerprintLoginOffered()) {
            offerFingerprintLogin();
        } else {
            navigateToNextScreen();
        }
    }

    /**
     * After a PIN login on a device that can read fingerprints, the user is asked once whether the
     * fingerprint may stand for the PIN next time.
     */
    private boolean isFingerprintLoginOffered() {
        WHDataStorageManager storage = WHDataStorageManager.shareManager(this);
        return canReadFingerprints()
                && !storage.getIsFingerprintEnabled()
                && storage.isPrimaryAccountNumber(accountNumber);
    }

    private void offerFingerprintLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.fingerprint_dialog_title);
        builder.setMessage(R.string.fingerprint_offer_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WHDataStorageManager.shareManager(WHLoginActivity.this).setIsFingerprintEnabled(true);
                navigateToNextScreen();
            }
        });
        builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigateToNextScreen();
            }
        });
        builder.show();
    }

    @Override
    public void failedUpdateUserResponse() {
        dismissProgressDialog();
    }

    /* FingerprintHelperListener: the fingerprint stands for the stored PIN */

    @Override
    public void authenticationFailed(String errorMessage) {
    }

    @Override
    public void authenticationSuccess(FingerprintManager.AuthenticationResult result) {
        WHDataStorageManager storage = WHDataStorageManager.shareManager(this);
        accountNumberEditText.setText(storage.getPrimaryAccountNumber());
        login(storage.getPrimaryAccountNumber(), storage.getAccountPassword());
    }

    /* WHDataRefreshListener */

    @Override
    public void dataRefreshStart(String tag) {
        if (isFinishing()) {
            return;
        }
        if (processStatusUpdateDialog == null) {
            initProcessStatusUpdateDialog();
        }
        if (!processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.show();
        }
    }

    @Override
    public void dataRefreshDidFinish(String tag) {
        if (isFinishing()) {
            return;
        }
        if (validateAccount != null && validateAccount.TAG.equalsIgnoreCase(tag)) {
            didLogIn();
        } else if (loginAccount != null && loginAccount.TAG.equalsIgnoreCase(tag)) {
            WHEnvironmentManager.shared().setIsWagerAllowed(loginAccount.isWagerAllowed());
            WHEnvironmentManager.shared().setIsWagerAllowedFromHeartbeat(loginAccount.isWagerAllowed());
            if (WHEnvironmentManager.shared().getUseTimeLimits().equalsIgnoreCase("Y")) {
                selfLimits = new WHGetSelfLimits(this, this);
                selfLimits.loadData();
            } else {
                loadUserMessages();
            }
        } else if (selfLimits != null && WHGetSelfLimits.TAG.equalsIgnoreCase(tag)) {
            // The limits report success twice (download and parse): the second report is the
            // parsed one.
            WHEnvironmentManager.shared().setTimeLimitAtLogin(selfLimits.getDailyTimeLimit());
            if (userMessages == null) {
                loadUserMessages();
            }
        } else if (WHUserMessages.TAG.equalsIgnoreCase(tag)) {
            dismissProgressDialog();
            WHMessageInfoDialog messageInfoDialog = new WHMessageInfoDialog(this, this);
            messageInfoDialog.setNeedCallBack(true);
            messageInfoDialog.startProcessingServerMessages(userMessages.getPostLoginMessageInfo());
        } else if (forgottenPin != null && forgottenPin.TAG.equalsIgnoreCase(tag)) {
            dismissProgressDialog();
            popupMessage(getString(R.string.forgot_pin_title), forgottenPin.getResponseMessage(), -1);
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String tag) {
        if (isFinishing()) {
            return;
        }
        if (validateAccount != null && validateAccount.TAG.equalsIgnoreCase(tag)) {
            if (errorCode == WHConstant.HTTP_STATUS_TOTP_IN_HEADER) {
                dismissProgressDialog();
                askForOneTimeCode();
                return;
            }
            pinEditText.setText("");
            String error = validateAccount.getErrorDescription();
            String reason = WHUtility.isEmpty(error) ? getString(R.string.error_login_generic) : error;
            displayErrorMessage(reason);
            WHAnalyticsManager.shareManager(this).createAndUploadLoginErrorEvent(reason);
        } else if (loginAccount != null && loginAccount.TAG.equalsIgnoreCase(tag)) {
            String error = loginAccount.getErrorDescription();
            displayErrorMessage(WHUtility.isEmpty(error) ? getString(R.string.error_login_generic) : error);
        } else if (WHGetSelfLimits.TAG.equalsIgnoreCase(tag)) {
            // Limits and messages are read once the session is open; without them the user goes
            // on.
            if (userMessages == null) {
                loadUserMessages();
            }
        } else if (WHUserMessages.TAG.equalsIgnoreCase(tag)) {
            navigateToNextScreen();
        } else if (forgottenPin != null && forgottenPin.TAG.equalsIgnoreCase(tag)) {
            displayErrorMessage(getString(R.string.forgot_pin_request_error_message_body));
        }
    }
}
