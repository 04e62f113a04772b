package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.wh.us.action.velvetec.Reasons;
import com.wh.us.action.velvetec.WHGCLicenseGetter;
import com.wh.us.action.velvetec.WHGCLocator;
import com.wh.us.action.velvetec.WHGCManager;
import com.wh.us.interfaces.WHLocationUpdatedListener;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHDataStorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's geolocation licence flows against the backend stand-in, whose licence source always
 * refuses: each flow stops at the refusal, no licence is kept and the geolocation SDK is not
 * reached.
 */
@RunWith(RobolectricTestRunner.class)
public class WHGeoLicenceTest extends WHScreenTestBase {

    @Before
    public void allowLocation() {
        WHScreenTestSupport.allowLocation();
    }

    private static boolean velveTecManagerMade() throws Exception {
        java.lang.reflect.Field manager = WHGCManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        return manager.get(null) != null;
    }

    /** The licence source's answer to the getter's request, once it has come. */
    private static String refusal(WHGCLicenseGetter getter) {
        try {
            java.lang.reflect.Field downloader = WHGCLicenseGetter.class.getDeclaredField("downloader");
            downloader.setAccessible(true);
            WHDownloader request = (WHDownloader) downloader.get(getter);
            return request == null ? "" : request.getErrorResponse();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theInitiatedFlowStopsAtTheRefusedLicence() throws Exception {
        restartBackend(WHScreenTestSupport.backendDataWith("useVelveTecInitiatedFlow", "Y"));
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");

        // The main screen asks the licence source; its refusal ends the flow there.
        assertTrue(WHScreenTestSupport.idleUntil(() -> refusal(main.licenseGetter).contains("This device is not licensed for geolocation.")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.licenseGetter.getLicense());
        assertEquals("", WHDataStorageManager.shareManager(main).getVelveTecLicense());
        assertFalse(velveTecManagerMade());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theLocatorStopsAtTheRefusedLicenceAndSchedulesNoRecheck() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");

        // As a bet placement locates on the builds that use it.
        List<String> reports = new ArrayList<>();
        WHGCLocator locator = new WHGCLocator(main, new WHLocationUpdatedListener() {
            @Override
            public void locationUpdateProgress(String message) {
            }

            @Override
            public void locationDidUpdated(boolean didUpdate, String message) {
                reports.add("updated " + didUpdate);
            }

            @Override
            public void locationUpdateWithError(int errorCode) {
                reports.add("error " + errorCode);
            }
        });
        locator.doGeoLocate(Reasons.GEO_CHECK_REASON_BET_PLACEMENT);

        assertTrue(WHScreenTestSupport.idleUntil(() -> !reports.isEmpty()));
        assertEquals("[error " + WHGCLocator.ERROR_VALIDATE_LOCATION + "]", reports.toString());
        assertEquals("", WHDataStorageManager.shareManager(main).getVelveTecLicense());
        assertNull(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
