package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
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
import com.wh.us.utils.WHConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Sportsbooks against the backend stand-in: the drawer's map of sportsbooks around the device,
 * and, on sign-up, the chosen sportsbook's beacon regions, which the server gives only to someone
 * standing at it (the beacons heard over Bluetooth LE are in WHACActivityTest). Sportsbooks:
 * Strip (36.1162, -115.1745), Downtown (36.1699, -115.1398), Reno (39.5296, -119.8138).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WHSportsBooksTest extends WHScreenTestBase {

    /* The drawer's map */

    private static Fragment openSportsbooks(WHMainActivity main) {
        WHScreenTestSupport.openDrawerItem(main, main.getString(R.string.nav_item_sportsbooks));
        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownFragment(main) instanceof WHSportsBooksMapFragment));
        return WHScreenTestSupport.shownFragment(main);
    }

    private static String[] rowTitles(RecyclerView rows) {
        String[] titles = new String[rows.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = WHScreenTestSupport.text(rows.getChildAt(i), R.id.sportsBookLocationTitle);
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
        WHScreenTestSupport.standAt(36.1700, -115.1400);
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment sportsbooks = openSportsbooks(main);
        RecyclerView rows = sportsbooks.getView().findViewById(R.id.addressRecyclerView);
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
        RecyclerView rows = sportsbooks.getView().findViewById(R.id.addressRecyclerView);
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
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

    private static boolean shows(View submission, int layout) {
        return submission.findViewById(layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void imHereAwayFromTheSportsbookShowsTheServersReason() throws Exception {
        // Downtown, some 6 km from the Strip sportsbook, which is the list's second row.
        WHScreenTestSupport.standAt(36.1700, -115.1400);
        View submission = imHereAt(1);
        assertTrue(WHScreenTestSupport.idleUntil(() -> shows(submission, R.id.errorLinearLayout)));
        assertTrue(((TextView) submission.findViewById(R.id.errorSportsbookTextView)).getText().toString()
                .startsWith("Go to Strip Sportsbook to verify your account."));
        assertTrue(!shows(submission, R.id.verifyLocationLinearLayout) && !shows(submission, R.id.selfieLinearLayout));
    }
}
