/*
 * Receives Airship channel and push callbacks and does nothing but write each event to the info
 * log, with the channel ID, alert text, button ID or notification ID. Both open handlers return
 * false, so this receiver takes no action of its own when a notification is opened.
 */
package com.wh.us.misc;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

/**
 * AirshipReceiver implementation that logs channel and notification events.
 */
public class WHAirshipReceiver extends AirshipReceiver {

    /**
     * One tag for every handler below, so filtering logcat on it shows all Airship events
     * together.
     */
    private static final String TAG = "SampleAirshipReceiver";

    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
        // The channel ID is only logged; nothing here stores it, so any use of it must read it
        // from the library.
        Log.i(TAG, "Channel registration updated. Channel Id:" + channelId + ".");
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        Log.i(TAG, "Channel registration failed.");
    }

    @Override
    protected void onPushReceived(@NonNull Context context, @NonNull PushMessage message, boolean notificationPosted) {
        // The notificationPosted flag tells whether the library showed a notification for this
        // push. A null alert is printed as the text null by string concatenation, so data-only
        // pushes still log without error.
        Log.i(TAG,"Received push message. Alert: " + message.getAlert() + ". posted notification: " + notificationPosted);
    }

    @Override
    protected void onNotificationPosted(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Log.i(TAG,"Notification posted. Alert: " + notificationInfo.getMessage().getAlert() +
                ". NotificationId: " + notificationInfo.getNotificationId());
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Log.i(TAG,"Notification opened. Alert: " + notificationInfo.getMessage().getAlert() +
                ". NotificationId: " + notificationInfo.getNotificationId());
        // Returning false reports that this receiver did not handle the open, so the library's own
        // handling applies.
        return false;
    }

    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull NotificationInfo notificationInfo, @NonNull ActionButtonInfo actionButtonInfo) {
        Log.i(TAG,"Notification action button opened. Button ID: " +
                actionButtonInfo.getButtonId() + ". NotificationId: " +
                notificationInfo.getNotificationId());
        // As with the plain open handler, false leaves the action button's handling to the
        // library.
        return false;
    }

    @Override
    protected void onNotificationDismissed(@NonNull Context context, @NonNull NotificationInfo notificationInfo) {
        Log.i(TAG,"Notification dismissed. Alert: " + notificationInfo.getMessage().getAlert() +
                ". Notification ID: " + notificationInfo.getNotificationId());
    }
}
