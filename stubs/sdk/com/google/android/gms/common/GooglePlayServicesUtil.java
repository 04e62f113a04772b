/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common): the error dialog for a
 * Play services result code, a plain alert naming the problem (there is no store to send the user to).
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        String message;
        if (errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            message = "Google Play services must be updated.";
        } else if (errorCode == ConnectionResult.SERVICE_DISABLED) {
            message = "Google Play services are disabled.";
        } else {
            message = "Google Play services are not available (code " + errorCode + ").";
        }
        return new AlertDialog.Builder(activity).setMessage(message).setOnCancelListener(cancelListener).create();
    }
}
