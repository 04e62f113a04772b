/*
 * Stand-in for Urban Airship's AirshipReceiver (com.urbanairship, SDK 8/9, not served): the receiver base an app
 * extends to hear of its push channel and notifications. Airship's push service can't be had here; whatever sends
 * the broadcasts below (with the extras named here) reaches the callbacks the app overrides. An opened notification
 * the app does not handle launches the app, as Airship does by default, unless a background action button was tapped.
 */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;

public class AirshipReceiver extends BroadcastReceiver {
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";

    // A channel update without a channel id is a failed registration.
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    // A received push with a notification id had a notification posted for it.
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_FOREGROUND = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_FOREGROUND";

    public static class NotificationInfo {
        private final PushMessage message;
        private final int notificationId;

        NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public PushMessage getMessage() {
            return message;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }

    public static class ActionButtonInfo {
        private final String buttonId;
        private final boolean foreground;

        ActionButtonInfo(String buttonId, boolean foreground) {
            this.buttonId = buttonId;
            this.foreground = foreground;
        }

        public String getButtonId() {
            return buttonId;
        }

        public boolean isForeground() {
            return foreground;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Bundle pushBundle = intent.getBundleExtra(EXTRA_PUSH_MESSAGE_BUNDLE);
        PushMessage message = new PushMessage(pushBundle);
        NotificationInfo notificationInfo = new NotificationInfo(message, intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1));
        switch (action) {
            case ACTION_CHANNEL_UPDATED:
                String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
                if (channelId != null) {
                    onChannelRegistrationSucceeded(context, channelId);
                } else {
                    onChannelRegistrationFailed(context);
                }
                break;
            case ACTION_PUSH_RECEIVED:
                boolean posted = intent.hasExtra(EXTRA_NOTIFICATION_ID);
                onPushReceived(context, message, posted);
                if (posted) {
                    onNotificationPosted(context, notificationInfo);
                }
                break;
            case ACTION_NOTIFICATION_OPENED:
                String buttonId = intent.getStringExtra(EXTRA_NOTIFICATION_BUTTON_ID);
                boolean handled;
                boolean launch = true;
                if (buttonId != null) {
                    ActionButtonInfo buttonInfo = new ActionButtonInfo(buttonId, intent.getBooleanExtra(EXTRA_NOTIFICATION_BUTTON_FOREGROUND, true));
                    handled = onNotificationOpened(context, notificationInfo, buttonInfo);
                    launch = buttonInfo.isForeground();
                } else {
                    handled = onNotificationOpened(context, notificationInfo);
                }
                if (!handled && launch) {
                    launchApp(context);
                }
                break;
            case ACTION_NOTIFICATION_DISMISSED:
                onNotificationDismissed(context, notificationInfo);
                break;
            default:
                break;
        }
    }

    private static void launchApp(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);
        }
    }

    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }
}
