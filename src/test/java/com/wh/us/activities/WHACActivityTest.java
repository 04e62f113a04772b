package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.signup.WHACActivity;
import com.wh.us.activities.signup.WHACContactInfoFragment;
import com.wh.us.activities.signup.WHACIdFragment;
import com.wh.us.activities.signup.WHACMapFragment;
import com.wh.us.activities.signup.WHACScanOverlayActivity;
import com.wh.us.activities.signup.WHACScanOverlayActivityNew;
import com.wh.us.activities.signup.WHACSubmissionFragment;
import com.wh.us.activities.signup.WHACVerifyFragment;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.utils.WHConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.SportsbookBackend;

/**
 * Sign-up from the login screen, page by page, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WHACActivityTest {

    private SportsbookBackend backend;
    private Application application;

    @Before
    public void setUp() throws Exception {
        backend = WHScreenTestSupport.startBackend(null);
        application = WHScreenTestSupport.freshApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        // The device stands near the Strip sportsbook.
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(36.1163);
        location.setLongitude(-115.1744);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Fragment page(WHACActivity signUp) {
        return signUp.getSupportFragmentManager().findFragmentById(R.id.acContainer);
    }

    private static <T extends Fragment> T waitForPage(WHACActivity signUp, Class<T> type) {
        assertTrue(type.getSimpleName(), WHScreenTestSupport.idleUntil(() -> type.isInstance(page(signUp)) && page(signUp).getView() != null));
        return type.cast(page(signUp));
    }

    private static void type(View root, int id, String text) {
        WHScreenTestSupport.type((EditText) root.findViewById(id), text);
    }

    /** Runs the activity the sign-up screen started for a result and hands the result back. */
    private static Activity startForResult(WHACActivity signUp, Class<? extends Activity> expected) throws Exception {
        Intent intent = shadowOf(signUp).peekNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return WHScreenTestSupport.start(shadowOf(signUp).getNextStartedActivityForResult().intent);
    }

    private static void returnResult(WHACActivity signUp, Activity from, Intent request) {
        shadowOf(signUp).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void theEntryPagesLeadToTheSubmission() throws Exception {
        WHLoginActivity login = WHScreenTestSupport.launchToLogin();
        WHScreenTestSupport.tap(login.findViewById(R.id.signUpButton));
        WHACActivity signUp = (WHACActivity) WHScreenTestSupport.followNextActivity();
        View next = signUp.findViewById(R.id.acNextButton);

        // Landing, then contact information: Next waits for every field and the acknowledgement.
        WHScreenTestSupport.tap(next);
        View contact = waitForPage(signUp, WHACContactInfoFragment.class).getView();
        type(contact, R.id.emailEditText, "sam.new@example.com");
        type(contact, R.id.phoneEditText, "7025550177");
        type(contact, R.id.pinEditText, "2468");
        assertTrue(!next.isEnabled());
        type(contact, R.id.ssnEditText, "6789");
        WHScreenTestSupport.idleUntil(() -> contact.findViewById(R.id.ackOneCheckbox) != null);
        WHScreenTestSupport.tap(contact.findViewById(R.id.ackOneCheckbox));
        assertTrue(next.isEnabled());
        WHScreenTestSupport.tap(next);

        // ID: a picture of the front through the photo overlay and the device camera ...
        View id = waitForPage(signUp, WHACIdFragment.class).getView();
        WHScreenTestSupport.tap(id.findViewById(R.id.idFrontLayout));
        Intent photoRequest = shadowOf(signUp).peekNextStartedActivityForResult().intent;
        Activity photoOverlay = startForResult(signUp, WHACScanOverlayActivity.class);
        WHScreenTestSupport.tap(photoOverlay.findViewById(R.id.scanCaptureButton));
        Intent cameraRequest = shadowOf(photoOverlay).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cameraRequest.getAction());
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888));
        shadowOf(photoOverlay).receiveResult(cameraRequest, Activity.RESULT_OK, picture);
        returnResult(signUp, photoOverlay, photoRequest);

        // ... and the back typed in by hand: the scan overlay's skip.
        WHScreenTestSupport.tap(id.findViewById(R.id.idBackLayout));
        Intent scanRequest = shadowOf(signUp).peekNextStartedActivityForResult().intent;
        Activity scanOverlay = startForResult(signUp, WHACScanOverlayActivityNew.class);
        WHScreenTestSupport.tap(scanOverlay.findViewById(R.id.scanSkipButton));
        assertEquals(WHConstant.RESULT_SCAN_SKIP, shadowOf(scanOverlay).getResultCode());
        returnResult(signUp, scanOverlay, scanRequest);

        // Verify: the ID's details, typed in.
        View verify = waitForPage(signUp, WHACVerifyFragment.class).getView();
        RecyclerView rows = (RecyclerView) verify.findViewById(R.id.verifyIDUserInfoRecyclerView);
        String[] details = {"Sam", "Newman", "01/31/1990", "1 Main St", "Apt 2", "Las Vegas", "NV", "89109", "D1234567", "01/31/2030"};
        for (int i = 0; i < details.length; i++) {
            int row = i;
            rows.scrollToPosition(row);
            assertTrue(WHScreenTestSupport.idleUntil(() -> rows.findViewHolderForAdapterPosition(row) != null));
            ((EditText) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.scanIDInfoUserData)).setText(details[row]);
        }
        assertTrue(next.isEnabled());
        WHScreenTestSupport.tap(next);

        // Map: the sportsbooks near the device; "I'm here" at the first one.
        View map = waitForPage(signUp, WHACMapFragment.class).getView();
        RecyclerView sportsBooks = (RecyclerView) map.findViewById(R.id.sportsBookLocationsRecyclerView);
        assertTrue(WHScreenTestSupport.idleUntil(() -> sportsBooks.getChildCount() > 0));
        if (WHScreenTestSupport.shownDialog() != null) {
            WHScreenTestSupport.tap(WHScreenTestSupport.shownDialog().getButton(android.app.AlertDialog.BUTTON_NEUTRAL));
        }
        WHScreenTestSupport.tap(sportsBooks.getChildAt(0).findViewById(R.id.imHereButton));

        // Submission at a sportsbook starts by looking for its beacons.
        View submission = waitForPage(signUp, WHACSubmissionFragment.class).getView();
        assertTrue(WHScreenTestSupport.idleUntil(() -> submission.findViewById(R.id.verifyLocationLinearLayout).getVisibility() == View.VISIBLE));
        assertEquals(signUp.getString(R.string.verifying_location_dialog, "Strip Sportsbook"),
                ((TextView) submission.findViewById(R.id.sportsBookTextView)).getText().toString());
        assertEquals("1", WHACManager.shareManager(signUp).getSelectedLocation().getId());
    }
}
