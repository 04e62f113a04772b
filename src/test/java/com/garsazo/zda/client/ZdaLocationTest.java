package com.garsazo.zda.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garsazo.zda.agent.ZdaAgent;
import com.garsazo.zda.client.api.CustomDataItem;
import com.garsazo.zda.client.api.GeoLocation;
import com.garsazo.zda.client.api.ZDAClassFactory;
import com.garsazo.zda.client.api.ZDAEventService;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.garsazo.ZdaServer;

/**
 * A location shot and the location update listener, through the client API: the device's GPS
 * fixes reach the listener, and the shot sends one to the server and answers with it. Custom
 * data goes to the server in a location update of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ZdaLocationTest extends ZdaClientTestBase {

    @Test
    public void locationShotAndUpdateListener() throws Exception {
        initialize(API_KEY, PASSWORD);
        String token = ZdaInitializationHelper.getInstance().getToken();
        ZDAEventService zda = ZDAClassFactory.getEventService(app);

        // accuracy under 5 m is refused; the timeout comes first in the client's call
        Recorder refused = new Recorder();
        zda.requestLocationShot(token, 30, 3, refused);
        assertEquals("error 9", refused.await("error"));

        final Recorder listener = new Recorder();
        zda.addLocationUpdateListener(token, listener);
        listener.await("complete 1");
        zda.requestLocationShot(token, 60, 50, listener);
        await("location shot", () -> {
            gpsFix(36.1147, -115.1728);
            return !listener.shots.isEmpty();
        });

        GeoLocation shot = listener.shots.get(0);
        assertEquals(36.1147, shot.getLatitude(), 1e-6);
        assertEquals(-115.1728, shot.getLongitude(), 1e-6);
        assertEquals(-115.1728, listener.updates.get(0).getLongitude(), 1e-6);
        List<ZdaServer.Update> sent = server.locationUpdates(ZdaAgent.getInstance().getGuidProvider().getGuid());
        assertEquals(1, sent.size());
        assertEquals(36.1147, sent.get(0).gps[0], 1e-6);

        zda.removeLocationUpdateListener(token, listener);
        listener.await("complete 0");
        int heard = listener.updates.size();
        gpsFix(36.2, -115.2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(heard, listener.updates.size());
        assertNull(listener.find("error"));
    }

    private static CustomDataItem item(String key, String value) {
        CustomDataItem item = new CustomDataItem();
        item.key = key;
        item.value = value;
        return item;
    }

    @Test
    public void customDataReachesTheServer() throws Exception {
        initialize(API_KEY, PASSWORD);
        String token = ZdaInitializationHelper.getInstance().getToken();
        ZDAEventService zda = ZDAClassFactory.getEventService(app);

        Recorder empty = new Recorder();
        zda.sendCustomData(token, new CustomDataItem[0], 0, empty);
        assertEquals("error 9", empty.await("error"));

        Recorder sent = new Recorder();
        zda.sendCustomData(token, new CustomDataItem[] {item("table", "12"), item("party", "4")}, 0, sent);
        assertEquals("complete 10 null", sent.await("complete"));
        List<Map<String, String>> custom = server.customData(ZdaAgent.getInstance().getGuidProvider().getGuid());
        assertEquals(1, custom.size());
        assertEquals("12", custom.get(0).get("table"));
        assertEquals("4", custom.get(0).get("party"));
    }
}
