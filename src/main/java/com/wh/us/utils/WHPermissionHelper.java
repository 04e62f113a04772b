/*
 * Static helpers that check runtime permissions for storage, camera, phone state and location,
 * open this app's page in system settings, and show dialogs that send the user either there or
 * back into the location request. The storage, camera and phone checks only ask the system when
 * WHUtility.isApiNumberBiggerThan(15) holds, and report granted otherwise. The location check has
 * no such branch. The settings dialog's button calls navigateToPermissionPage, and the location
 * dialog's button calls requestLocationPermissions(true) on the WHBaseActivity it was given.
 */
package com.wh.us.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.awi.cbscore.R;
import com.wh.us.activities.WHBaseActivity;

public class WHPermissionHelper {

    //it will work only if you declare "uses-permission" in manifest
    public static boolean isGrantPermissionStorage(Activity act) {
        //for less than API < 15, always true
        boolean result = (WHUtility.isApiNumberBiggerThan(15)) ? (ContextCompat.checkSelfPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) : (true);;

        return result;
    }

    public static boolean isGrantCameraPermission(Context context) {
        boolean result = false;

        //for less than API < 15, always true
        if (WHUtility.isApiNumberBiggerThan(15)) {
            // Granted only when the system reports PERMISSION_GRANTED; a denied or not-yet-asked
            // camera permission yields false.
            result = (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        } else {
            result = true;
        }

        return result;
    }

    //it will work only if you declare "uses-permission" in manifest
    public static boolean isGrantPermissionReadPhoneState(Activity act) {
        //for less than API < 15, always true
        boolean result = (WHUtility.isApiNumberBiggerThan(15)) ? (ContextCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) : (true);

        return result;
    }

    //it will work only if you declare "uses-permission" in manifest
    public static boolean isGrantPermissionLocation(Activity act) {
        boolean result = true;

        // A null activity counts as not granted rather than throwing inside checkSelfPermission.
        if (act == null)
            return false;

        result = (ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION)) == PackageManager.PERMISSION_GRANTED;
        // Both coarse and fine location must be granted: with coarse granted and fine denied, true
        // &= false gives false.
        result &= (ActivityCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION)) == PackageManager.PERMISSION_GRANTED;

        return result;
    }

    //navigate to app setting to let user grant permissions
    public static void navigateToPermissionPage(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:<name>" URI points the details screen at this app rather than at a generic
        // settings list.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a non-Activity context such as the application start this activity;
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recents list once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static int WH_PERMISSION_LOCATION = 1;
    public static int WH_PERMISSION_STORAGE = 2;
    public static int WH_PERMISSION_CAMERA_ID = 3;
    public static int WH_PERMISSION_CAMERA_SELFIE = 4;
    /**
     * Left unassigned, so it holds Java's default of 0.
     */
    public static int WH_PERMISSION_PHONE;

    public static void showRequestPermissionInAppSettingDialog(final Activity activity, int msgID) {
        if (activity == null)
            return;

        // For example, a msgID message "Camera is needed" becomes that text, a blank line, then
        // the permissions_setting_instruction text.
        final String message = activity.getString(msgID) + "\n\n" + activity.getString(R.string.permissions_setting_instruction);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        // Only a positive button is set, so the user declines by cancelling with back or an
        // outside tap.
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.app_settings, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                WHPermissionHelper.navigateToPermissionPage(activity);
            }
        });

        builder.show();
    }

    public static void showRequestLocationPermissionDialog(final WHBaseActivity activity) {
        if (activity == null)
            return;

        final String message = activity.getString(R.string.permission_location_deny);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passing true asks the activity to request location again; what the flag changes
                // is decided in WHBaseActivity.
                activity.requestLocationPermissions(true);
            }
        });

        builder.show();
    }
}
