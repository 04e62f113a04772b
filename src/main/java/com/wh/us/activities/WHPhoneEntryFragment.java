/*
 * Fragment form that validates a US phone number with WHTextFormatHelper, saves it through
 * WHEnvironmentManager and reports the save to the host through WHPhoneNumberSaveListener. Errors
 * appear inline on the TextInputLayout rather than in a dialog: invalid text sets the error when
 * the field loses focus or when the register button is tapped, and any edit turns it off again.
 * onCreateView wires both the field and the button, so the view fields are set before any of their
 * listeners can run.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.awi.cbscore.R;
import com.google.android.material.textfield.TextInputLayout;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHTextFormatHelper;
import com.wh.us.utils.WHUtility;

public class WHPhoneEntryFragment extends WHBaseFragment {

    /**
     * Implemented by the host to learn that a valid number has been stored; the callback does not
     * carry the number itself.
     */
    interface WHPhoneNumberSaveListener {
        void phoneNumberDidSave();
    }

    private EditText phoneNumberEditText;
    private TextInputLayout phoneNumberTextInputLayout;
    private Button registerPhoneButton;

    /**
     * May stay null; a valid tap still saves the number but then notifies no one.
     */
    private WHPhoneNumberSaveListener phoneNumberSaveListener;
    public void setPhoneNumberSaveListener(WHPhoneNumberSaveListener phoneNumberSaveListener) {
        this.phoneNumberSaveListener = phoneNumberSaveListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wh_phone_entry, container, false);

        setupPhoneNumberEditText(view);
        setupRegisterPhoneButton(view);

        return view;
    }

    private void setupPhoneNumberEditText(View view) {
        phoneNumberTextInputLayout =  view.findViewById(R.id.phoneNumberTextInputLayout);
        phoneNumberEditText = view.findViewById(R.id.phoneNumberEditText);
        phoneNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    WHUtility.hideKeyboard(getActivity(), phoneNumberEditText);
                    // Losing focus with an invalid number sets the error on the layout.
                    if (!WHTextFormatHelper.isValidUSPhoneNumber(phoneNumberEditText.getText().toString())) {
                        // setError with a message also re-enables the error display that
                        // onTextChanged turns off.
                        phoneNumberTextInputLayout.setError(getString(R.string.error_phone_number_input_message));
                    }
                }
            }
        });
        // Only onTextChanged does work; the other two callbacks are required by TextWatcher.
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // on any change, turn the error off
                if (phoneNumberTextInputLayout != null) {
                    // Turning the error off on each keystroke hides the message until the next
                    // failed save or a loss of focus with an invalid number.
                    phoneNumberTextInputLayout.setErrorEnabled(false);
                }
            }
        });
    }

    /**
     * Requesting focus puts the cursor back in the field, so leaving it again reruns the
     * focus-loss check.
     */
    private void showTextInputLayoutError() {
        if (phoneNumberTextInputLayout != null) {
            phoneNumberTextInputLayout.setError(getString(R.string.error_phone_number_input_message));
        }

        if (phoneNumberEditText != null) {
            phoneNumberEditText.requestFocus();
        }
    }

    private void setupRegisterPhoneButton(View view) {
        registerPhoneButton =  view.findViewById(R.id.registerPhoneButton);
        registerPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = phoneNumberEditText.getText().toString();
                // Validation and saving happen only on a tap; typing never stores anything.
                if (WHTextFormatHelper.isValidUSPhoneNumber(phoneNumber)) {
                    // The save runs before the listener is called, so the number is already stored
                    // when the host is notified.
                    WHPhoneEntryFragment.this.updateAndSavePhoneNumber(phoneNumber);
                    if (phoneNumberSaveListener != null) {
                        phoneNumberSaveListener.phoneNumberDidSave();
                    }
                } else {
                    WHPhoneEntryFragment.this.showTextInputLayoutError();
                }
            }
        });
    }

    private void popupInvalidCellNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.error_phone_number_input_message));
        builder.setTitle(R.string.error_phone_number_input_title);

        builder.setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    private void updateAndSavePhoneNumber(String phoneNumber) {
        // Empty text is never stored.
        if (phoneNumber.isEmpty()) { return; }

        WHEnvironmentManager.shared().setPhoneNumber(getContext(), phoneNumber);
    }
}
