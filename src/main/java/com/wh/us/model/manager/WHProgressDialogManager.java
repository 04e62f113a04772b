/*
 * Wraps one non-cancelable ProgressDialog showing a loading message, shared through
 * shareDialogManager. When a different activity asks for it, the manager rebinds to that activity
 * and builds a new dialog for it. The show methods return without showing anything when the
 * activity is null or marked finished. Dismissing and the isShowing check act on whichever dialog
 * is current.
 */
package com.wh.us.model.manager;

import android.app.ProgressDialog;

import com.awi.cbscore.R;
import com.wh.us.activities.WHBaseActivity;

public class WHProgressDialogManager {

    public String TAG = "WHProgressDialogManager";

    private static WHProgressDialogManager progressDialogManager;

    private ProgressDialog progressDialog;
    private WHBaseActivity activity;

    public WHProgressDialogManager(WHBaseActivity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage(activity.getString(R.string.loading_message));
    }

    public void setActivity(WHBaseActivity activity) {

        if(activity != null) {
            // An old dialog still on screen is cancelled before being replaced, but only when the
            // incoming activity is not finished.
            if(!activity.isFinished && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }

        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage(activity.getString(R.string.loading_message));
    }

    public WHBaseActivity getActivity() {
        return activity;
    }

    public void setDialogCancelable(boolean shouldCancel) {
        // Applies only to the current dialog; a later setActivity builds a new non-cancelable one,
        // so the setting is lost.
        this.progressDialog.setCancelable(shouldCancel);
    }

    public static WHProgressDialogManager shareDialogManager(WHBaseActivity activity) {

        if(progressDialogManager == null) {
            progressDialogManager = new WHProgressDialogManager(activity);
        } else if (!progressDialogManager.getActivity().equals(activity)) {
            progressDialogManager.setActivity(activity);
        }

        return progressDialogManager;
    }

    public void updateDialogMessage(String message) {
        progressDialog.setMessage(message);
    }

    public void displayDialog(String message) {
        if(activity == null || activity.isFinished) {
            return;
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void displayLoadingDialog() {
        if(activity == null || activity.isFinished) {
            return;
        }

        this.progressDialog.setMessage(activity.getString(R.string.loading_message));
        progressDialog.show();
    }

    public void displayUpdatedDialogMessage(String message) {
        if(activity == null || activity.isFinished) {
            return;
        }

        // Dismissing first and then showing again makes the dialog reappear with the new message
        // even if it was already visible.
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public boolean isDialogShowing() {
        return this.progressDialog.isShowing();
    }

    public void dismissDialog() {
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
