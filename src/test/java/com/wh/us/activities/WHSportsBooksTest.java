package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.wh.us.activities.signup.WHACActivity;
import com.wh.us.activities.signup.WHACMapFragment;
import com.wh.us.activities.signup.WHACSubmissionFragment;
import com.wh.us.model.manager.WHLocationManager;
import com.wh.us.model.manager.WHNavDrawerItems;
import com.wh.us.utils.WHConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.UUID;

import stubs.backend.SportsbookBackend;

/**
 * Sportsbooks against the backend stand-in: the drawer's map of sportsbooks around the device,
 * and, on sign-up, the check that the user stands at the chosen sportsbook (its beacon regions
 * from the server, then both of its beacons heard over Bluetooth LE). Sportsbooks: Strip
 * (36.1162, -115.1745; beacons 100/1 and 100/2), Downtown (36.1699, -115.1398; 200/1 only),
 * Reno (39.5296, -119.8138).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WHSportsBooksTest {

    private static final String BEACON_UUID = "6f1c2a52-3e0b-4c8e-9d41-1a2b3c4d5e61";

    private SportsbookBackend backend;
    private Application application;

    @Before
    public void setUp() throws Exception {
        backend = new SportsbookBackend();
        backend.start(SportsbookBackend.DEFAULT_HTTP_PORT, SportsbookBackend.DEFAULT_MQTT_PORT);
        application = WHScreenTestSupport.freshApplication();
        // A fresh process: the shared location manager is made anew on this test's application.
        Field shared = WHLocationManager.class.getDeclaredField("locationManager");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Location allowed, GPS on, and this fix as the device's last known location. */
    private void standAt(double latitude, double longitude) {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /* The drawer's map */

    private static Fragment openSportsbooks(WHMainActivity main) {
        main.navigateToDrawerItem(WHNavDrawerItems.shared().getNavItemPosition(main.getString(R.string.nav_item_sportsbooks)));
        assertTrue(WHScreenTestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof WHSportsBooksMapFragment));
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    private static String[] rowTitles(RecyclerView rows) {
        String[] titles = new String[rows.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.sportsBookLocationTitle)).getText().toString();
        }
        return titles;
    }

    private static GoogleMap mapOf(Fragment sportsbooks) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) sportsbooks.getView().findViewById(R.id.mapView)).getMapAsync(ready -> map[0] = ready);
        assertTrue(WHScreenTestSupport.idleUntil(() -> map[0] != null));
        return map[0];
    }

    private static void assertCentredOn(GoogleMap map, double latitude, double longitude) {
        LatLng target = map.getCameraPosition().target;
        assertEquals(latitude, target.latitude, 1e-6);
        assertEquals(longitude, target.longitude, 1e-6);
    }

    @Test
    public void theMapListsTheSportsbooksNearestFirstAndARowCentresTheMapOnItsMarker() throws Exception {
        standAt(36.1700, -115.1400);
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment sportsbooks = openSportsbooks(main);
        RecyclerView rows = (RecyclerView) sportsbooks.getView().findViewById(R.id.addressRecyclerView);
        assertTrue(WHScreenTestSupport.idleUntil(() -> rows.getChildCount() == 3));
        assertEquals("Downtown Sportsbook,Strip Sportsbook,Reno Sportsbook", String.join(",", rowTitles(rows)));

        GoogleMap map = mapOf(sportsbooks);
        assertCentredOn(map, 36.1700, -115.1400);
        WHScreenTestSupport.tapRow(rows, 2);
        assertCentredOn(map, 39.5296, -119.8138);
        assertEquals(12f, map.getCameraPosition().zoom, 0.001f);
        WHScreenTestSupport.tapRow(rows, 1);
        assertCentredOn(map, 36.1162, -115.1745);
    }

    @Test
    public void withoutTheLocationPermissionTheMapStillListsEverySportsbook() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment sportsbooks = openSportsbooks(main);
        RecyclerView rows = (RecyclerView) sportsbooks.getView().findViewById(R.id.addressRecyclerView);
        assertTrue(WHScreenTestSupport.idleUntil(() -> rows.getChildCount() == 3));

        GoogleMap map = mapOf(sportsbooks);
        int reno = java.util.Arrays.asList(rowTitles(rows)).indexOf("Reno Sportsbook");
        WHScreenTestSupport.tapRow(rows, reno);
        assertCentredOn(map, 39.5296, -119.8138);
    }

    /* Sign-up: standing at the chosen sportsbook */

    /**
     * From the login screen to sign-up's sportsbooks page (the page its "try again" returns to),
     * and "I'm here" at the sportsbook of this row; the submission page that follows.
     */
    private View imHereAt(int row) throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        BluetoothAdapter.getDefaultAdapter().enable();
        WHLoginActivity login = WHScreenTestSupport.launchToLogin();
        WHScreenTestSupport.tap(login.findViewById(R.id.signUpButton));
        WHACActivity signUp = (WHACActivity) WHScreenTestSupport.followNextActivity();
        signUp.navigateToSignUpPage(WHConstant.AC_MAP_POSITION);
        assertTrue(WHScreenTestSupport.idleUntil(() -> page(signUp) instanceof WHACMapFragment && page(signUp).getView() != null));
        RecyclerView sportsbooks = (RecyclerView) page(signUp).getView().findViewById(R.id.sportsBookLocationsRecyclerView);
        assertTrue(WHScreenTestSupport.idleUntil(() -> sportsbooks.getChildCount() > row));
        // The page's note (visit a sportsbook) is read and closed.
        if (WHScreenTestSupport.shownDialog() != null) {
            WHScreenTestSupport.tap(WHScreenTestSupport.shownDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        }
        WHScreenTestSupport.tap(sportsbooks.getChildAt(row).findViewById(R.id.imHereButton));
        assertTrue(WHScreenTestSupport.idleUntil(() -> page(signUp) instanceof WHACSubmissionFragment && page(signUp).getView() != null));
        return page(signUp).getView();
    }

    private static Fragment page(WHACActivity signUp) {
        return signUp.getSupportFragmentManager().findFragmentById(R.id.acContainer);
    }

    /** An iBeacon advertisement (Apple's manufacturer data: 0x02 0x15, UUID, major, minor, power). */
    private static ScanResult iBeacon(String address, int major, int minor) {
        ByteBuffer record = ByteBuffer.allocate(30);
        record.put(new byte[]{0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        UUID uuid = UUID.fromString(BEACON_UUID);
        record.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        record.putShort((short) major).putShort((short) minor).put((byte) -59);
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), ScanRecord.parseFromBytes(record.array()),
                -60, SystemClock.elapsedRealtimeNanos());
    }

    /** One scan cycle (1 s scan, 0.5 s wait) in which the phone hears these advertisements. */
    private static void scanCycleHearing(ScanResult... results) {
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            for (ScanResult result : results) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static boolean shows(View submission, int layout) {
        return submission.findViewById(layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void bothBeaconsOfTheSportsbookHeardVerifyTheUserStandsThere() throws Exception {
        standAt(36.1163, -115.1744);
        View submission = imHereAt(0);
        assertTrue(WHScreenTestSupport.idleUntil(() -> shows(submission, R.id.verifyLocationLinearLayout)));

        // The counter's beacon first, then the entrance's: each region is found in its own cycle.
        scanCycleHearing(iBeacon("AA:BB:CC:00:00:02", 100, 2), iBeacon("AA:BB:CC:00:02:01", 200, 1));
        assertTrue(shows(submission, R.id.verifyLocationLinearLayout));
        scanCycleHearing(iBeacon("AA:BB:CC:00:00:01", 100, 1));
        assertTrue(shows(submission, R.id.selfieLinearLayout));
        assertTrue(!shows(submission, R.id.verifyLocationLinearLayout) && !shows(submission, R.id.errorLinearLayout));
    }

    @Test
    public void imHereAwayFromTheSportsbookShowsTheServersReason() throws Exception {
        // Downtown, some 6 km from the Strip sportsbook, which is the list's second row.
        standAt(36.1700, -115.1400);
        View submission = imHereAt(1);
        assertTrue(WHScreenTestSupport.idleUntil(() -> shows(submission, R.id.errorLinearLayout)));
        assertTrue(((TextView) submission.findViewById(R.id.errorSportsbookTextView)).getText().toString()
                .startsWith("Go to Strip Sportsbook to verify your account."));
        assertTrue(!shows(submission, R.id.verifyLocationLinearLayout) && !shows(submission, R.id.selfieLinearLayout));
    }

    @Test
    public void aSportsbookWhoseSecondBeaconStaysSilentFailsAfterTheRangingAttempts() throws Exception {
        standAt(36.1163, -115.1744);
        View submission = imHereAt(0);
        assertTrue(WHScreenTestSupport.idleUntil(() -> shows(submission, R.id.verifyLocationLinearLayout)));

        // Three attempts: each cycle reports both regions, the entrance heard, the counter not.
        for (int cycle = 0; cycle < 2; cycle++) {
            scanCycleHearing(iBeacon("AA:BB:CC:00:00:01", 100, 1));
            assertTrue(shows(submission, R.id.verifyLocationLinearLayout));
        }
        scanCycleHearing(iBeacon("AA:BB:CC:00:00:01", 100, 1));
        assertTrue(shows(submission, R.id.errorLinearLayout));
        assertEquals(submission.getContext().getString(R.string.error_location_beacons),
                ((TextView) submission.findViewById(R.id.errorSportsbookTextView)).getText().toString());
    }
}
