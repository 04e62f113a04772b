package com.velvetec.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.velvetec.standin.GeoEngineStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The client against the configuration host and engine stand-in. The tests start behind the
 * licence check: no licence is set, as none can pass it.
 */
@RunWith(RobolectricTestRunner.class)
public class VelveTecClientTest {
    private static final double AREA_LAT = 36.1147;
    private static final double AREA_LON = -115.1728;

    private Application application;
    private GeoEngineStandIn standIn;
    private final Recorder recorder = new Recorder();
    private double deviceLat = AREA_LAT + 0.01;
    private double deviceLon = AREA_LON;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        standIn = new GeoEngineStandIn(GeoEngineStandIn.DEFAULT_PORT, AREA_LAT, AREA_LON, 5000)
                .setting("rescan_interval_ms", "3000")
                .setting("update_interval_ms", "1000")
                .start();
        System.setProperty(VelveTecClient.CONFIGURATION_URL_PROPERTY, standIn.configurationUrl());
        LocationManager manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() {
        System.clearProperty(VelveTecClient.CONFIGURATION_URL_PROPERTY);
        standIn.stop();
    }

    @Test
    public void requestGeolocationGivesAPacketInsideTheAreaAndTheEnginesFailureOutside() throws Exception {
        VelveTecClient client = newClient();
        client.setUserId("4711");
        client.setGeolocationReason("Bet Placement");

        client.requestGeolocation();
        runUntil(() -> recorder.packets.size() + recorder.failures.size() > 0);
        assertEquals(1, recorder.packets.size());
        JSONObject packet = new JSONObject(new String(Base64.decode(recorder.packets.get(0), Base64.DEFAULT)));
        assertEquals("4711", packet.getString("user_id"));
        assertEquals(deviceLat, packet.getDouble("lat"), 1e-6);
        assertTrue(standIn.getReports().get(0).contains("reason=\"Bet Placement\""));

        deviceLat = AREA_LAT + 0.2;
        client.requestGeolocation();
        runUntil(() -> recorder.failures.size() > 0);
        assertEquals(1, recorder.packets.size());
        assertEquals("The location is outside the permitted area.", recorder.failures.get(0));
        assertEquals(1, standIn.getConfigurationRequests());
        assertEquals(2, standIn.getReports().size());
    }

    @Test
    public void aConfiguredRootPathIsReportedOnlyWhereTheFileExists() throws Exception {
        File present = File.createTempFile("busybox", null);
        present.deleteOnExit();
        standIn.setting("custom_paths", "/no/such/busybox," + present.getPath());
        VelveTecClient client = newClient();

        client.requestGeolocation();
        runUntil(() -> recorder.packets.size() + recorder.failures.size() > 0);
        String report = standIn.getReports().get(0);
        assertTrue(report.contains("found=\"" + present.getPath() + "\""));
        assertFalse(report.contains("/no/such/busybox"));
    }

    @Test
    public void startUpdatingDeliversPacketsUntilAGeolocationFailsAndThenStops() throws Exception {
        // this host encrypts the engine's answers with the key and iv it configures
        standIn.setting("engine_key", "0123456789abcde").setting("engine_iv", "fedcba9876543210");
        VelveTecClient client = newClient();

        client.startUpdating();
        runUntil(() -> recorder.packets.size() >= 3);
        deviceLat = AREA_LAT - 0.2;
        runUntil(() -> recorder.stops.size() > 0);
        int packets = recorder.packets.size();
        assertEquals("The location is outside the permitted area.", recorder.stops.get(0));
        assertEquals(1, recorder.failures.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(packets, recorder.packets.size());
        assertEquals(packets + 1, standIn.getReports().size());
    }

    @Test
    public void aBeaconScanWithBluetoothOffFailsTheGeolocation() throws Exception {
        standIn.setting("beacon_uuids", "f7826da6-4fa2-4e98-8024-bc5b71e0893e");
        VelveTecClient client = newClient();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        client.requestGeolocation();
        runUntil(() -> recorder.errors.size() > 0);
        assertEquals(Error.DISABLED_BLUETOOTH, recorder.errors.get(0));
        assertEquals(0, standIn.getReports().size());
    }

    @Test
    public void withoutLocationPermissionTheClientIsRefused() throws Exception {
        try {
            new VelveTecClient(application);
            fail("The client was made without location permissions");
        } catch (PermissionNotGrantedException e) {
            assertEquals(Error.PERMISSIONS_NOT_GRANTED, e.getCode());
        }
        assertEquals(0, standIn.getConfigurationRequests());
    }

    @Test
    public void setLicenseRefusesTextOutsideTheLicenceFormat() throws Exception {
        VelveTecClient client = newClient();
        for (String licence : new String[] {"", "not a licence", "abc"}) {
            try {
                client.setLicense(licence);
                fail("Accepted " + licence);
            } catch (InvalidLicenseFormatException expected) {
                // refused
            }
        }
    }

    private VelveTecClient newClient() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        VelveTecClient client = new VelveTecClient(application);
        client.setEventListener(recorder);
        return client;
    }

    /**
     * The device keeps reporting its position from GPS and the network while the main looper runs
     * and the stand-in answers on its own threads.
     */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        LocationManager manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(manager).simulateLocation(location(LocationManager.GPS_PROVIDER, 12f));
            shadowOf(manager).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 40f));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private Location location(String provider, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(deviceLat);
        location.setLongitude(deviceLon);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static class Recorder implements VelveTecClientListener, VelveTecClientStopUpdatingListener,
            VelveTecClientDeviceConfigListener {
        final List<String> packets = new ArrayList<>();
        final List<String> failures = new ArrayList<>();
        final List<String> stops = new ArrayList<>();
        final List<Error> errors = new ArrayList<>();

        @Override
        public void onGeolocationAvailable(String geoPacket) {
            packets.add(geoPacket);
        }

        @Override
        public void onGeolocationFailed(Error error, String displayMessage) {
            failures.add(displayMessage);
            errors.add(error);
        }

        @Override
        public void onStopUpdating(Error error, String displayMessage) {
            stops.add(displayMessage);
        }

        @Override
        public boolean onLocationServicesDisabled(Set<IVelveTecClient.LocationServiceType> disabledLocationServices) {
            return false;
        }
    }
}
