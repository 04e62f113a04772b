/*
 * Lets the user confirm their current PIN or password before resetting it, using one text field
 * and a confirm button. A text watcher enables the button only while WHACUtility.isValidPassword
 * accepts the typed text. Confirming starts an asynchronous WHValidateAccount check with the
 * stored account number. The result comes back through this fragment's WHDataRefreshListener
 * callbacks: start disables the button and shows the progress dialog, finish either tells the
 * OnVerifyCurrentPinListener or clears the field and shows a popup, and error shows a toast and
 * may route to splash. The host sets the listener through its setter, and onDetach clears it.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.action.WHValidateAccount;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHACUtility;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

public class WHResetPinVerifyPinFragment extends WHBaseFragment implements WHDataRefreshListener {

    /**
     * Called only after a validation this fragment started reports the account as valid; null
     * until the host sets it and again after detach, so the callback is skipped.
     */
    private OnVerifyCurrentPinListener verifyCurrentPinListener;

    private TextView txtError;
    private EditText currentPinEditText;
    private Button confirmButton;

    /**
     * Replaced on each confirm tap; its TAG tells which callbacks belong to the latest check, and
     * its error description is read on failure.
     */
    private WHValidateAccount validateAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wh_reset_pin_verify_pin, container, false);
        setupLayout(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (currentPinEditText != null) {
            currentPinEditText.requestFocus();
        }

        // Rebuilt on every resume with the authenticating text; dataRefreshStart only builds it
        // when it is still null.
        initProcessStatusUpdateDialog(getString(R.string.authenticating));
    }

    private void setupLayout(View rootView) {

        //get ref to error txt view
        txtError = rootView.findViewById(R.id.txtError);

        //Pin
        currentPinEditText = rootView.findViewById(R.id.currentPinEditText);
        // Re-evaluates the button after every edit, including programmatic clears via setText(""),
        // so the button always follows the current text.
        currentPinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (shouldEnableConfirmButton()) {
                    enableConfirmButton();
                } else {
                    disableConfirmButton();
                }
            }
        });

        // text field for password needs to be numeric?
        if (WHEnvironmentManager.shared().isPasswordTypeNumeric()) {
            // Numeric keyboard with masked digits, used only when the environment requires numeric
            // passwords; otherwise the layout's input type stays.
            currentPinEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }

        // Typed or pasted text beyond the environment's maximum length is cut off; with a maximum
        // of 4, a fifth digit is never accepted.
        currentPinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WHEnvironmentManager.shared().getMaxPasswordCharacters())});

        //Confirm
        confirmButton = rootView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCurrentPin();
            }
        });

        // The button starts disabled and stays so until an edit produces text that passes
        // validation.
        disableConfirmButton();
    }

    public void setVerifyCurrentPinListener(OnVerifyCurrentPinListener listener) {
        this.verifyCurrentPinListener = listener;
    }

    /**
     * Returns false before the layout exists, so callbacks arriving early leave the button alone.
     */
    private boolean shouldEnableConfirmButton() {
        if (currentPinEditText == null) {
            return false;
        }

        return WHACUtility.isValidPassword(currentPinEditText.getText().toString());
    }

    /**
     * Colors and enabled state are always changed together so the look matches whether taps are
     * accepted.
     */
    private void disableConfirmButton() {
        confirmButton.setTextColor(getResources().getColor(R.color.buttonTextColorDisabledLight));
        confirmButton.setBackgroundColor(getResources().getColor(R.color.buttonColorDisableLight));
        confirmButton.setEnabled(false);
    }

    private void enableConfirmButton() {
        confirmButton.setTextColor(getResources().getColor(R.color.white));
        confirmButton.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
        confirmButton.setEnabled(true);
    }

    private void verifyCurrentPin() {

        //reset errors
        txtError.setText("");

        // dismiss keyboard when verify current PIN button is clicked
        WHUtility.hideKeyboard(getContext(), currentPinEditText);

        //start auth
        validateAccount = new WHValidateAccount(getActivity(), this);
        // Nothing is returned here; success or failure arrives later through dataRefreshDidFinish
        // or dataRefreshWithError.
        validateAccount.processAccountValidationAsync(WHUserInfo.shared().getAccountNumber(), currentPinEditText.getText().toString());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        verifyCurrentPinListener = null;
    }

    @Override
    public void dataRefreshDidFinish(String tag) {

        // Drops results that arrive when the fragment can no longer update its views.
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        //check if dialog is showing
        if (processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.dismiss();
        }

        //check if response is for verify current PIN
        if (validateAccount != null && validateAccount.TAG.equalsIgnoreCase(tag)) {

            // only call navigate after success response has been received and account has been validated
            if (validateAccount.isValid()) {

                if (verifyCurrentPinListener != null) {
                    verifyCurrentPinListener.verifiedCurrentPin();
                }
            } else {
                // Clearing the field triggers the text watcher, which disables the button again
                // until a new valid entry is typed.
                if (currentPinEditText != null) {
                    currentPinEditText.setText("");
                }
                displayPopupMessages(null, getString(R.string.forgot_pin_request_error_message_body));
            }
        }

        // Only re-enables; after a failed check the field is empty, so the button stays disabled.
        if (shouldEnableConfirmButton()) {
            enableConfirmButton();
        }
    }

    @Override
    public void dataRefreshWithError(int statusCode, String tag) {

        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Runs before the field is cleared, so the text watcher then recomputes the state from the
        // empty text.
        if (shouldEnableConfirmButton()) {
            enableConfirmButton();
        }

        if(currentPinEditText != null)
        {
            currentPinEditText.setText("");
        }

        if (processStatusUpdateDialog != null && processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.dismiss();
        }

        //default, generic error msg
        String error = getString(R.string.error_login_generic);

        // check if we have an error message to display
        if ((validateAccount != null) && !WHUtility.isEmpty(validateAccount.getErrorDescription())) {
            // Prefers the server's own description over the generic message when the validator has
            // one.
            error = validateAccount.getErrorDescription();
        }

        //failed
        if (getActivity() != null && isAdded()) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();

            // A 423 status goes straight to splash after the toast.
            if (statusCode == 423) {
                (((WHBaseActivity) getActivity())).navigateToSplash();
            } else if (statusCode == WHConstant.HTTP_STATUS_TOTP_IN_HEADER) {
                // The TOTP status shows a locked dialog instead, and only its OK button navigates
                // to splash.
                AlertDialog.Builder builder = getDialogBuilder(getString(R.string.verify_password_locked_title), getString(R.string.verify_password_locked_text), false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((WHBaseActivity) getActivity()).navigateToSplash();
                    }
                });

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        }
    }

    @Override
    public void dataRefreshStart(String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Disabled while the request is in flight so a second tap cannot start another validation.
        disableConfirmButton();

        // Covers a start callback arriving before onResume has created the dialog.
        if (processStatusUpdateDialog == null) {
            initProcessStatusUpdateDialog(getString(R.string.authenticating));
        }

        if (!processStatusUpdateDialog.isShowing()) {
            processStatusUpdateDialog.show();
        }
    }

    /**
     * Implemented by the host to move to the next reset step once the current PIN is confirmed.
     */
    public interface OnVerifyCurrentPinListener {
        void verifiedCurrentPin();
    }

}
