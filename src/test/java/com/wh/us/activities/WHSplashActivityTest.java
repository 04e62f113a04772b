package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHDataStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.SportsbookBackend;

@RunWith(RobolectricTestRunner.class)
public class WHSplashActivityTest {

    private SportsbookBackend backend;
    private Application application;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        backend = new SportsbookBackend();
        backend.start(SportsbookBackend.DEFAULT_HTTP_PORT, SportsbookBackend.DEFAULT_MQTT_PORT);
        application = WHScreenTestSupport.freshApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void startsFromTheLauncherAndReachesLoginWithTheConfiguration() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WHDataStorageManager.shareManager(application).setDidReadTermsAndAgreement(true);
        WHDataStorageManager.shareManager(application).setPhoneNumber("7025550101");

        Activity splash = WHScreenTestSupport.launch();
        assertTrue(splash instanceof WHSplashActivity);

        Activity login = WHScreenTestSupport.followThroughMessages();
        assertNotNull(login);
        assertEquals(WHLoginActivity.class, login.getClass());
        assertTrue(splash.isFinishing());
        // The login screen shows the configuration's responsible gambling text.
        assertEquals("Gambling problem? Call 1-800-522-4700.",
                ((TextView) login.findViewById(R.id.responsibleGamblingText)).getText().toString());
    }
}
