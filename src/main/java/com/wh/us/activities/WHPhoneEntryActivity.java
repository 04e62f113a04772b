/*
 * Collects the user's phone number and moves on to the login screen. The register button skips
 * entry when WHEnvironmentManager already holds a non-empty number, marking the terms as read;
 * otherwise it validates the typed text, stores it through WHEnvironmentManager and opens login,
 * or shows an error dialog and stays.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

public class WHPhoneEntryActivity extends WHLoginBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_phone_entry);

        final EditText phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
        phoneNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    WHUtility.hideKeyboard(WHPhoneEntryActivity.this, phoneNumberEditText);
                }
            }
        });

        Button registerPhoneButton =  findViewById(R.id.registerPhoneButton);
        registerPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stored number short-circuits the click: the typed text is ignored, and
                // finish() removes this screen so Back does not return to it.
                if (!WHEnvironmentManager.shared().getPhoneNumber(getApplicationContext()).isEmpty()) {
                    WHDataStorageManager.shareManager(getApplicationContext()).setDidReadTermsAndAgreement(true);
                    startActivity(new Intent(WHPhoneEntryActivity.this, WHLoginActivity.class));
                    WHPhoneEntryActivity.this.finish();
                    return;
                }

                String phoneNumber = phoneNumberEditText.getText().toString();

                // Both checks must pass: Patterns.PHONE accepts formatted input, but the length
                // test allows exactly ten characters, so 5551234567 passes while (555) 123-4567,
                // fourteen characters, is rejected.
                if (!Patterns.PHONE.matcher(phoneNumber).matches() || phoneNumber.length() != 10) {
                    WHPhoneEntryActivity.this.popupInvalidCellNumberDialog();
                } else {
                    WHPhoneEntryActivity.this.updateAndSavePhoneNumber(phoneNumber);
                    WHPhoneEntryActivity.this.startActivity(new Intent(WHPhoneEntryActivity.this, WHLoginActivity.class));
                    WHPhoneEntryActivity.this.finish();
                }
            }
        });
    }

    /**
     * Only shows a dismissible dialog; nothing else changes, so the typed text stays for
     * correction.
     */
    private void popupInvalidCellNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
        // Empty input is never stored, leaving any saved number in place.
        if (phoneNumber.isEmpty()) { return; }

        WHEnvironmentManager.shared().setPhoneNumber(getApplicationContext(), phoneNumber);
    }
}
