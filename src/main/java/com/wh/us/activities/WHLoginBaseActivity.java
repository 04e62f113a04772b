/*
 * Base for the login-flow activities, shared by its subclasses. On resume it redirects to the
 * splash screen when WHUtility says to, unless a login or phone-entry screen is already showing a
 * server Q message. It also offers an OK popup that finishes the activity by default and a
 * progress dialog whose cancel sends the user to splash. A back press needs a second press to
 * leave the app. showProgressDialog and initProcessStatusUpdateDialog both replace the single
 * processStatusUpdateDialog field, and a cancel records itself in activityCancelled for subclasses
 * to check.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHMessagesInfoManager;
import com.wh.us.utils.WHUtility;

public class WHLoginBaseActivity extends WHBaseActivity {

    protected TextView errorMessages;
    protected RelativeLayout errorMessageLayout;
    protected ProgressDialog processStatusUpdateDialog;

    /**
     * Set true when the user cancels the progress dialog; nothing here resets it.
     */
    protected boolean activityCancelled;

    /**
     * Static, so it counts splash redirects from onResume across every login-flow instance for the
     * life of the process.
     */
    protected static int navigateToSplashCount=0;

    /**
     * Extra set to true on the splash intent when the user leaves with a second back press.
     */
    protected final static String WH_QUIT_APP_KEY = "WH_EXIT";

    /**
     * The field defaults to 0, and every press after the first exits.
     */
    private int backButtonHitCount;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // This two-argument onCreate is the persistable variant, so the reset here only repeats
        // the field's default of zero.
        backButtonHitCount = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning early leaves the current screen and its server dialogs untouched, and the
        // counter is not incremented.
        if (WHUtility.shouldNavigateToSplash(this)) {
            /*
             If activity is Login or Phone Entry activity and a QMessage from server
             is already showing, additional pop-ups should be prevented
             because our flow of dialogs will be affected.
             */
            if((this instanceof WHLoginActivity || this instanceof WHPhoneEntryActivity) &&
                    WHMessagesInfoManager.shared().isContainQMessage()) {
                return;
            }

            alreadyToSplash = false;
            navigateToSplash();
            navigateToSplashCount+=1;
        }
    }

    /**
     * Builds a dialog that neither back nor an outside touch can dismiss; it is not shown here.
     */
    protected void initProcessStatusUpdateDialog() {
        processStatusUpdateDialog = new ProgressDialog(this);
        processStatusUpdateDialog.setMessage(getString(R.string.authenticating));
        processStatusUpdateDialog.setCancelable(false);
        processStatusUpdateDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Null title or message and a negative icon are skipped, so pass -1 for no icon. Nothing is
     * shown once the activity is finishing.
     */
    protected void popupMessage(String title, String message, int icon) {
        Log.i(TAG,"popupMessage:title: " + title + " message: " + message);
        if(isFinishing()) return;


        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        if (title != null)
            dialog.setTitle(title);
        if (icon >= 0)
            dialog.setIcon(icon);
        if (message != null)
            dialog.setMessage(message);

        // Both OK and cancel route to overridable hooks that, by default, finish this activity.
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PopupOk();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                PopupCancel();
            }
        });

        dialog.show();
    }

    /**
     * Subclasses override this to keep the activity open after the popup.
     */
    protected void PopupOk() {
        Log.i(TAG,"PopupOk");
        finish();
    }

    protected void PopupCancel() {
        Log.i(TAG,"PopupCancel");
        finish();
    }

    /**
     * Always creates a new MyProgressDialog and stores it in the shared field, replacing any
     * earlier reference.
     */
    public void showProgressDialog(
            String title,
            String message,
            boolean isCancelable) {
        processStatusUpdateDialog = new WHLoginBaseActivity.MyProgressDialog(this);
        processStatusUpdateDialog.setIndeterminate(true);
        if (title != null) {
            processStatusUpdateDialog.setTitle(title);
        }
        if (message != null) {
            processStatusUpdateDialog.setMessage(message);
        }
        processStatusUpdateDialog.setCancelable(isCancelable);

        // The Cancel button is added only when the dialog is cancellable, and it has the same
        // effect as a back-key cancel.
        if (isCancelable) {
            // set cancel button
            processStatusUpdateDialog.setButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (processStatusUpdateDialog != null) {
                                processStatusUpdateDialog = null;
                            }
                            activityCancelled = true;
                            navigateToSplash();

                        }

                    });
        }

        // With isCancelable false, the back key cannot cancel, so this runs only if the dialog is
        // cancelled from code.
        processStatusUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (processStatusUpdateDialog != null) {
                    processStatusUpdateDialog = null;
                }

                activityCancelled = true;
                navigateToSplash();

            }

        });
        processStatusUpdateDialog.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The count is never reset, so after the first press every back press exits. The
            // splash screen just finishes, while other screens reopen the existing splash with the
            // quit extra and finish themselves.
            if (backButtonHitCount >= 1) {
                if (this instanceof WHSplashActivity) {
                    finish();
                } else {
                    //exit the app.
                    Intent intent =
                            new Intent(this, WHSplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(WH_QUIT_APP_KEY, true);
                    startActivity(intent);
                    this.finish();
                }
            }else {
                Toast.makeText(this, "Press the back button once again to close the application.", Toast.LENGTH_SHORT).show();
                backButtonHitCount++;
            }
            // The back event is always consumed, so default back navigation never runs in this
            // activity.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Progress dialog that keeps its title and message so they can be read back.
     */
    protected class MyProgressDialog extends ProgressDialog {
        /**
         * Copies of the values last passed to setTitle and setMessage; both stay null until set.
         */
        private CharSequence m_title;
        private CharSequence m_message;

        public MyProgressDialog(Context context) {
            super(context);
        }

        @Override
        public void setTitle(CharSequence title) {
            super.setTitle(title);
            m_title = title;
        }

        public CharSequence getTitle() {
            return m_title;
        }

        public String getTitleAsString() {
            return (m_title == null ? null : m_title.toString());
        }

        @Override
        public void setMessage(CharSequence message) {
            super.setMessage(message);
            m_message = message;
        }

        public CharSequence getMessage() {
            return m_message;
        }
    }
}
