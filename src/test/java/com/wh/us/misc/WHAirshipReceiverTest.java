package com.wh.us.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;
import com.wh.us.activities.WHSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push: the manifest's receiver hears an opened notification as the push SDK broadcasts it, and the
 * app starts from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class WHAirshipReceiverTest {

    @Test
    public void anOpenedNotificationStartsTheLauncher() {
        Application application = RuntimeEnvironment.getApplication();
        Bundle push = new Bundle();
        push.putString(PushMessage.EXTRA_ALERT, "Your parlay won.");
        application.sendBroadcast(new Intent(AirshipReceiver.ACTION_NOTIFICATION_OPENED)
                .addCategory(application.getPackageName())
                .setPackage(application.getPackageName())
                .putExtra(AirshipReceiver.EXTRA_PUSH_MESSAGE_BUNDLE, push)
                .putExtra(AirshipReceiver.EXTRA_NOTIFICATION_ID, 7));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(WHSplashActivity.class.getName(), started.getComponent().getClassName());
    }
}
