/*
 * Collects a new PIN twice and submits it as a reset. setupLayout binds both fields, sets numeric
 * or alphanumeric input and length limits from the environment manager, and prepares the progress
 * dialog. Text watchers strip a leading zero and decide whether submit is enabled, which needs
 * matching entries that pass WHACUtility.isValidPassword. Submitting creates a WHResetPin with
 * this fragment as its listener, and its start, finish and error callbacks drive the button and
 * the dialog. A finish with a matching tag goes to processResetPinResponse, which may store the
 * new password and then logs the user out or shows the message.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.google.android.material.textfield.TextInputLayout;
import com.wh.us.action.WHResetPin;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHACUtility;
import com.wh.us.utils.WHUtility;

/**
 * The fragment is the data refresh listener for its own WHResetPin request, so the three callbacks
 * at the end receive that request's progress.
 */
public class WHResetPinUpdatePinFragment extends WHBaseFragment implements WHDataRefreshListener {
    private EditText newPasswordEditText, confirmNewPinEditText;
    private TextInputLayout newPasswordWrapper, confirmPasswordWrapper;
    private Button submitButton;

    /**
     * Holds the latest request: processResetPinResponse reads its result and the finish callback
     * matches its TAG. Each submit replaces it.
     */
    private WHResetPin resetPin;


    public WHResetPinUpdatePinFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View LayoutView = inflater.inflate(R.layout.fragment_wh_reset_pin_update_pin, container, false);
        setupLayout(LayoutView);
        return LayoutView;
    }

    private void setupLayout(View LayoutView) {
        setupNewPasswordViews(LayoutView);
        setupConfirmPasswordViews(LayoutView);
        setupSubmitButton(LayoutView);
        TextView txtPasswordFormat = LayoutView.findViewById(R.id.txtPasswordFormat);
        String passwordFormatString = getString(R.string.password_format_warning_alphanumberic);
        // Numeric mode swaps the hint text and switches both fields to a masked number keypad;
        // otherwise the layout's input type and the alphanumeric hint stay.
        if(WHEnvironmentManager.shared().isPasswordTypeNumeric()) {
            passwordFormatString = getString(R.string.password_format_warning_numberic);
            newPasswordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            confirmNewPinEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        // setFilters replaces any filters set in the layout, so the environment maximum is the
        // only length limit on each field.
        newPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WHEnvironmentManager.shared().getMaxPasswordCharacters())});
        confirmNewPinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WHEnvironmentManager.shared().getMaxPasswordCharacters())});

        // The format string receives the minimum and then the maximum length; for example, 4 and 6
        // would fill its two placeholders in that order.
        txtPasswordFormat.setText(String.format(passwordFormatString, WHEnvironmentManager.shared().getMinPasswordCharacters(), WHEnvironmentManager.shared().getMaxPasswordCharacters()));
        // The progress dialog is created up front; dataRefreshStart builds it again only if it is
        // still null.
        initProcessStatusUpdateDialog(getString(R.string.updating));
    }

    private void setupNewPasswordViews(View LayoutView) {
        newPasswordWrapper = LayoutView.findViewById(R.id.newPasswordWrapper);
        newPasswordEditText = LayoutView.findViewById(R.id.newPasswordEditText);

        newPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A leading zero is stripped: "0123" gives "123", which is written back with the
                // cursor at the end. That rewrite fires this watcher again, and getProperPassword
                // then returns null, so nothing more changes. Input "00" becomes "0", and the
                // re-fired watcher clears that lone zero.
                String properPass = getProperPassword(s);
                if(s.length() == 1 && s.toString().equalsIgnoreCase("0")){
                    newPasswordEditText.setText("" );
                }else if(!WHUtility.isEmpty(properPass)) {
                    newPasswordEditText.setText( properPass);
                    newPasswordEditText.setSelection(properPass.length());
                }

                // Any edit clears the error state on both wrappers; losing focus can set the
                // errors again.
                if(confirmNewPinEditText != null){
                    confirmPasswordWrapper.setErrorEnabled(false);
                }
                if (newPasswordWrapper != null) {
                    newPasswordWrapper.setErrorEnabled(false);
                }

                // Re-evaluated on every edit, so the button always reflects the current pair of
                // entries.
                if (shouldEnableSubmitButton()) {
                    enableSubmitButton();
                } else {
                    disableSubmitButton();
                }
            }
        });


        // Focus starts in the new PIN field when the view is built.
        newPasswordEditText.requestFocus();
        newPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Log.i(TAG, "onFocusChange: " + hasFocus);
                // The format warning appears only when the field loses focus, never while the user
                // is typing.
                if (!hasFocus) {
                    if (WHACUtility.isValidPassword(newPasswordEditText.getText().toString())){
                        newPasswordWrapper.setErrorEnabled(false);
                    }
                    else{
                        newPasswordWrapper.setError(getString(R.string.password_format_warning));
                    }
                }
            }
        });
    }

    /**
     * Returns the text without its first character when that character is "0", so "0" alone gives
     * "". Null or empty input, or any other first character, gives null, which callers treat as no
     * rewrite needed.
     */
    private String getProperPassword(Editable s) {
        if(s == null){
            return null;
        }
        if(s.length() > 0) {
            String firstChar = s.subSequence(0, 1).toString();
            if (firstChar.equalsIgnoreCase("0")) {
                String properStr = s.subSequence(1, s.length()).toString();
                return properStr;
            }
        }
        return null;
    }


    private void setupConfirmPasswordViews(View LayoutView) {
        confirmPasswordWrapper = LayoutView.findViewById(R.id.confirmPasswordWrapper);
        confirmNewPinEditText = LayoutView.findViewById(R.id.confirmNewPinEditText);
        confirmNewPinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same leading-zero handling as the new PIN field, but this watcher does
                // not clear any wrapper errors.
                String properString = getProperPassword(s);
                if(s.length() == 1 && s.toString().equalsIgnoreCase("0")) {
                    confirmNewPinEditText.setText("");
                }else if(!WHUtility.isEmpty(properString)) {
                    confirmNewPinEditText.setText(properString);
                    confirmNewPinEditText.setSelection(properString.length());
                }

                if (shouldEnableSubmitButton()){
                    enableSubmitButton();
                    }
                else{
                    disableSubmitButton();
                }
            }
        });

        confirmNewPinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On losing focus, the mismatch warning appears whenever submit would stay
                // disabled, which includes a matching pair that fails the format check.
                if (!hasFocus) {
                    if (shouldEnableSubmitButton()){
                        confirmPasswordWrapper.setErrorEnabled(false);
                    }
                    else{
                        confirmPasswordWrapper.setError(getString(R.string.confirm_password_not_matching_warning));
                    }
                }
            }
        });

        confirmNewPinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                // Done applies the same check as losing focus, and returning false lets the
                // default Done handling run as well.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    if (shouldEnableSubmitButton()){
                        confirmPasswordWrapper.setErrorEnabled(false);
                    }
                    else{
                        confirmPasswordWrapper.setError(getString(R.string.confirm_password_not_matching_warning));
                    }
                }
                Log.i(TAG, "onEditorAction: " + i + " event: " + event);
                return false;
            }
        });
    }

    private void setupSubmitButton(View LayoutView) {
        submitButton = LayoutView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePin();
            }
        });
    }

    /**
     * True only when the new field is bound, both entries are equal and the new one passes
     * isValidPassword. Example: "1234" and "1235" fail at the equality step, while "1234" twice
     * depends on the validator.
     */
    private boolean shouldEnableSubmitButton() {
        if (newPasswordEditText == null) {
            return false;
        }

        if (!newPasswordEditText.getText().toString().equals(confirmNewPinEditText.getText().toString())) {
            return false;
        }

        if (!WHACUtility.isValidPassword(newPasswordEditText.getText().toString())) {
            return false;
        }

        return true;
    }

    private void enableSubmitButton() {
        submitButton.setTextColor(getResources().getColor(R.color.white));
        submitButton.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
        submitButton.setEnabled(true);
    }

    private void disableSubmitButton() {
        submitButton.setTextColor(getResources().getColor(R.color.buttonTextColorDisabledLight));
        submitButton.setBackgroundColor(getResources().getColor(R.color.buttonColorDisableLight));
        submitButton.setEnabled(false);
    }

    private void updatePin() {
        // Sends the confirm field's text, which equals the new field whenever the button is
        // enabled; an empty confirm field sends nothing.
        if (confirmNewPinEditText != null && !WHUtility.isEmpty(confirmNewPinEditText.getText().toString())) {
            String password = confirmNewPinEditText.getText().toString();
            // Each press builds a new request with this fragment as its listener, replacing the
            // one that processResetPinResponse will read.
            resetPin = new WHResetPin(getActivity(), this);
            resetPin.resetPin(password);
        }
    }

    private void processResetPinResponse() {
        if (resetPin == null) {
            return;
        }

        String responseMsg = resetPin.getMessage();
        WHDataStorageManager dataStorageManager = WHDataStorageManager.shareManager(getContext());
        String accountId = dataStorageManager.getAccountId();
        // A missing account id becomes an empty string before the primary account lookup.
        if(accountId == null){
            accountId = "";
        }
        Boolean isPrimaryAccountNumber = dataStorageManager.isPrimaryAccountNumber(accountId);

        // On success, the stored password is updated only for the primary account, and the user
        // must then log in again. An account-disabled failure logs out at once and shows a long
        // toast; any other failure shows a popup.
        if (resetPin.isValid()) {
            if(isPrimaryAccountNumber) {
                WHDataStorageManager.shareManager(getContext()).setAccountPassword(confirmNewPinEditText.getText().toString());
            }
            displayMessageAndLogoutUser(responseMsg);
        } else {
            if (resetPin.isAccountDisable()) {
                logoutUser();
                Toast.makeText(getActivity(), responseMsg, Toast.LENGTH_LONG).show();
            } else {
                displayPopupMessages(null, responseMsg);
            }
        }
    }

    private void logoutUser() {
        // Skips the logout if the fragment has already left its activity. The host must be a
        // WHBaseActivity for the casts below to succeed.
        if (getActivity() != null && isAdded()) {
            ((WHBaseActivity) getActivity()).logout();
            ((WHBaseActivity) getActivity()).navigateToSplash();
        }
    }

    private void displayMessageAndLogoutUser(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(getString(R.string.reset_password));
        // The dialog cannot be cancelled, so the only way out is its button, which always logs the
        // user out.
        builder.setCancelable(false);
        builder.setNeutralButton("LOGIN AGAIN", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                logoutUser();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void dataRefreshDidFinish(String TAG) {
        // Callbacks that arrive while the fragment cannot update its views are ignored completely,
        // including response handling.
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        // dataRefreshStart disabled the button; it is enabled again only if the entries still
        // qualify.
        if (shouldEnableSubmitButton()) {
            enableSubmitButton();
        }

        if (processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.dismiss();
        }

        // Only a finish whose tag matches the current request's TAG, ignoring case, triggers
        // response handling.
        if (resetPin != null && resetPin.TAG.equalsIgnoreCase(TAG)) {
            processResetPinResponse();
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String errorMessage) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        if (shouldEnableSubmitButton()) {
            enableSubmitButton();
        }

        if (processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.dismiss();
        }
        // Every error shows the same reset-PIN message; the error code and message passed in are
        // not displayed.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), getString(R.string.error_reset_pin), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dataRefreshStart(String TAG) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }
        // Disabling the button first blocks repeat submits while the request runs, and the dialog
        // is rebuilt if needed before it is shown.
        disableSubmitButton();
        if (processStatusUpdateDialog == null) {
            initProcessStatusUpdateDialog(getString(R.string.updating));
        }

        if (!processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.show();
        }
    }
}
