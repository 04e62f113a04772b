/*
 * Gates entry to the app on runtime permissions for location, storage and phone state, and either
 * lets the user grant them or sends them to the system settings page. onResume decides the path:
 * with storage and phone state granted it goes on to the splash screen, otherwise it wipes stored
 * account and account-creation data and calls updateButtonLabelAndAction. That method picks the
 * button mode from whether every permission can still be asked for, using hasDisplay and the
 * stored first-install flag. Each request's result arrives in onRequestPermissionsResult, which
 * asks for the next missing permission in the order location, storage, phone and then refreshes
 * the button.
 */
package com.wh.us.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.utils.WHPermissionHelper;

public class WHPermissionActivity extends WHLoginBaseActivity {

    private Button btnPermission;
    private TextView permissionBodyMessage;
    /**
     * Becomes true once a permission prompt, the custom dialog or a permission result has occurred
     * in this instance; while it is false on a first install, the allow button goes straight to
     * the system prompt.
     */
    private boolean hasDisplay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wh_permission);
        permissionBodyMessage = findViewById(R.id.permissionBodyMessage);
        // Starts in settings mode; onResume, which runs after onCreate, switches to allow mode
        // when updateButtonLabelAndAction finds the permissions can still be requested.
        setBtnPermissionToAppSetting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location is not part of this check, so storage and phone state alone are enough to
        // proceed.
        if (WHPermissionHelper.isGrantPermissionReadPhoneState(this) && WHPermissionHelper.isGrantPermissionStorage(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alreadyToSplash = false;
                    navigateToSplash();
                }
            });

        } else {
            // Any visit without both permissions clears the stored account, credentials,
            // fingerprint, tutorial and quick bet settings and marks the app as a first install
            // again.
            WHDataStorageManager whDataStorageManager = WHDataStorageManager.shareManager(getApplicationContext());
            whDataStorageManager.setPrimaryAccountNumber("");
            whDataStorageManager.setAccountId(null);
            whDataStorageManager.setIsFingerprintEnabled(false);
            whDataStorageManager.setPhoneNumber(null);
            whDataStorageManager.setAccountPassword("");
            whDataStorageManager.setIsFirstInstall(true);
            whDataStorageManager.setIsTutorialShown(false);
            whDataStorageManager.setDefaultQuickBetAmountString("");
            WHACManager.shareManager(getApplicationContext()).deleteAllAccountCreationData();
            //stay on the page, show Permission first
            updateButtonLabelAndAction();
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int[] grantResult)  {
        // Clearing the first-install flag means later calls to updateButtonLabelAndAction no
        // longer take the first-install path, so taps go through the custom dialog while
        // permissions stay requestable.
        hasDisplay = true;
        WHDataStorageManager.shareManager(this).setIsFirstInstall(false);
        // The next request is chained whether or not this one was granted: after location comes
        // storage, then phone state; after storage comes phone state. After phone state, a
        // still-missing storage permission opens the custom dialog.
        if (requestCode == WHPermissionHelper.WH_PERMISSION_LOCATION) {
            if(!WHPermissionHelper.isGrantPermissionStorage(this)){
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, WHPermissionHelper.WH_PERMISSION_STORAGE);
            }else if (!WHPermissionHelper.isGrantPermissionReadPhoneState(this)){
                ActivityCompat.requestPermissions(this, PERMISSIONS_PHONE,  WHPermissionHelper.WH_PERMISSION_PHONE);
            }
        } else if(requestCode == WHPermissionHelper.WH_PERMISSION_STORAGE){
            if(!WHPermissionHelper.isGrantPermissionReadPhoneState(this)){
                ActivityCompat.requestPermissions(this, PERMISSIONS_PHONE,  WHPermissionHelper.WH_PERMISSION_PHONE);
            }
        } else if (requestCode == WHPermissionHelper.WH_PERMISSION_PHONE){
            if(!WHPermissionHelper.isGrantPermissionStorage(this)){
                showRequestAppPermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permission, grantResult);

        }
        // Requests are asynchronous, so this refresh shows the state before any chained prompt is
        // answered; that prompt's result calls it again.
        updateButtonLabelAndAction();
    }

    private void updateButtonLabelAndAction() {
        // each permission is either granted or can still be asked for (not permanently denied)
        boolean canRequestLocation = WHPermissionHelper.isGrantPermissionLocation(this)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Each flag ANDs the one before it, so canRequestAll is true only if location, write
        // storage, read storage and phone state are each granted or still askable. Both storage
        // flags use the same grant helper and differ only in which rationale they check.
        boolean canRequestStorage = (WHPermissionHelper.isGrantPermissionStorage(this)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                && canRequestLocation;
        boolean canRequestStorageRead = (WHPermissionHelper.isGrantPermissionStorage(this)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                && canRequestStorage;
        boolean canRequestAll = (WHPermissionHelper.isGrantPermissionReadPhoneState(this)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))
                && canRequestStorageRead;
        // Example: on a first install with hasDisplay false the condition holds even if nothing is
        // askable, and customPopup is false, so the button calls the system prompt directly; after
        // any prompt, hasDisplay is true, so allow mode needs canRequestAll and customPopup
        // becomes true.
        if (canRequestAll || (!hasDisplay && WHDataStorageManager.shareManager(this).isFirstInstall())) {
            setBtnPermissionToAllPermission(!(!hasDisplay && WHDataStorageManager.shareManager(this).isFirstInstall()));
        } else {
            setBtnPermissionToAppSetting();
        }
    }



    /**
     * Used when some permission can no longer be requested in the app; the button opens the app's
     * permission page and the message adds setting instructions.
     */
    private void setBtnPermissionToAppSetting() {
        if (btnPermission == null) {
            btnPermission = findViewById(R.id.btnPermission);
        }
        btnPermission.setText(R.string.app_settings);
        btnPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WHPermissionHelper.navigateToPermissionPage(WHPermissionActivity.this);
            }
        });

        if (permissionBodyMessage != null) {
            String message = getString(R.string.permissions_all_rationale) + "\n\n" + getString(R.string.permissions_setting_instruction);
            permissionBodyMessage.setText(message);
        }
    }



    /**
     * customPopup chooses between showRequestAppPermissionDialog and the system prompt, acting
     * only on the first missing permission in the order location, storage, phone.
     */
    private void setBtnPermissionToAllPermission(boolean customPopup) {
        if (btnPermission == null) {
            btnPermission = findViewById(R.id.btnPermission);
        }
        btnPermission.setText(R.string.permissions_button_allow_permissions);
        if (!WHPermissionHelper.isGrantPermissionLocation(this)) {
            btnPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hasDisplay = true;
                    if (customPopup) {
                        showRequestAppPermissionDialog();
                    } else {
                        ActivityCompat.requestPermissions(WHPermissionActivity.this, PERMISSIONS_LOCATION,
                                WHPermissionHelper.WH_PERMISSION_LOCATION);
                    }
                }
            });
        } else if (!WHPermissionHelper.isGrantPermissionStorage(this)) {
            hasDisplay = true;
            if (customPopup) {
                showRequestAppPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, WHPermissionHelper.WH_PERMISSION_STORAGE);
            }

        } else if (!WHPermissionHelper.isGrantPermissionReadPhoneState(this)) {
            btnPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hasDisplay = true;
                    if (customPopup) {
                        showRequestAppPermissionDialog();
                    } else {
                        ActivityCompat.requestPermissions(WHPermissionActivity.this, PERMISSIONS_PHONE,
                                WHPermissionHelper.WH_PERMISSION_PHONE);
                    }
                }
            });
        }


        if (permissionBodyMessage != null) {
            String message = getString(R.string.permissions_all_rationale);
            permissionBodyMessage.setText(message);
        }

    }

    /**
     * Allow requests only the first missing permission in the order location, storage, phone, and
     * onRequestPermissionsResult chains the rest; Deny just dismisses and leaves the button as it
     * was.
     */
    public void showRequestAppPermissionDialog() {
        String message = getString(R.string.app_name) + " " + getString(R.string.permissions_all_rationale);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);

        builder.setCancelable(true);
        builder.setPositiveButton(
                R.string.allow,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(!WHPermissionHelper.isGrantPermissionLocation(WHPermissionActivity.this)){
                            ActivityCompat.requestPermissions(WHPermissionActivity.this, PERMISSIONS_LOCATION, WHPermissionHelper.WH_PERMISSION_LOCATION);
                        }else if(!WHPermissionHelper.isGrantPermissionStorage(WHPermissionActivity.this)){
                            ActivityCompat.requestPermissions(WHPermissionActivity.this, PERMISSIONS_STORAGE, WHPermissionHelper.WH_PERMISSION_STORAGE);
                        }else if (!WHPermissionHelper.isGrantPermissionReadPhoneState(WHPermissionActivity.this)){
                            ActivityCompat.requestPermissions(WHPermissionActivity.this, PERMISSIONS_PHONE,  WHPermissionHelper.WH_PERMISSION_PHONE);
                        }
                    }
                });

        builder.setNegativeButton(
                R.string.deny,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton returns the button only after show() has built the dialog, so the colour is
        // set last.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.buttonColorGray));
    }

}
