package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.signup.WHACActivity;
import com.wh.us.activities.signup.WHACApprovedFragment;
import com.wh.us.activities.signup.WHACContactInfoFragment;
import com.wh.us.activities.signup.WHACFinalStepFragment;
import com.wh.us.activities.signup.WHACIdFragment;
import com.wh.us.activities.signup.WHACLandingPageFragment;
import com.wh.us.activities.signup.WHACMapFragment;
import com.wh.us.activities.signup.WHACRegistrationStatusFragment;
import com.wh.us.activities.signup.WHACScanOverlayActivity;
import com.wh.us.activities.signup.WHACScanOverlayActivityNew;
import com.wh.us.activities.signup.WHACSubmissionFragment;
import com.wh.us.activities.signup.WHACVerifyFragment;
import com.wh.us.model.accountcreation.WHACAddress;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.UUID;

/**
 * Sign-up from the login screen, page by page, against the backend stand-in: the entry pages, the
 * submission at a sportsbook (its beacons heard over Bluetooth LE, a selfie), the review, and the
 * new account's login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WHACActivityTest extends WHScreenTestBase {

    private WHLoginActivity login;

    @Before
    public void standAtTheStripSportsbook() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BluetoothAdapter.getDefaultAdapter().enable();
        WHScreenTestSupport.standAt(36.1163, -115.1744);
    }

    private static Fragment page(WHACActivity signUp) {
        return signUp.getSupportFragmentManager().findFragmentById(R.id.acContainer);
    }

    private static <T extends Fragment> T waitForPage(WHACActivity signUp, Class<T> type) {
        return waitForPage(signUp, type, WHScreenTestSupport.TIMEOUT_MS);
    }

    private static <T extends Fragment> T waitForPage(WHACActivity signUp, Class<T> type, long timeoutMs) {
        assertTrue(type.getSimpleName(), WHScreenTestSupport.idleUntil(() -> type.isInstance(page(signUp)) && page(signUp).getView() != null, timeoutMs));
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
    public void aNewAccountOpenedAtTheSportsbookLogsIn() throws Exception {
        WHACActivity signUp = toTheSubmission("6789", "01/31/1990", true);
        View submission = page(signUp).getView();

        selfieAtTheSportsbook(signUp, submission);

        // The application is sent and reviewed while the status page polls; then it is approved.
        View status = waitForPage(signUp, WHACRegistrationStatusFragment.class).getView();
        assertEquals(View.VISIBLE, status.findViewById(R.id.ac_status_processing).getVisibility());
        View approved = waitForPage(signUp, WHACApprovedFragment.class, 30000).getView();
        String account = WHACManager.shareManager(signUp).getAwID();
        assertEquals(signUp.getString(R.string.account_creation_approved_message, "Sam", account),
                ((TextView) approved.findViewById(R.id.ac_approved_message)).getText().toString());
        WHScreenTestSupport.tap(approved.findViewById(R.id.ac_approved_next_button));
        View finalStep = waitForPage(signUp, WHACFinalStepFragment.class).getView();
        assertEquals(signUp.getString(R.string.ac_account_id, account),
                ((TextView) finalStep.findViewById(R.id.ac_user_awid)).getText().toString());

        // Continue logs the new account in with the PIN chosen at sign-up (the camera and the
        // overlays started for their results are done with).
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        WHScreenTestSupport.tap(finalStep.findViewById(R.id.ac_final_step_button));
        assertTrue(signUp.isFinishing());
        WHLoginActivity autoLogin = (WHLoginActivity) WHScreenTestSupport.followNextActivity();
        assertEquals(account, ((EditText) autoLogin.findViewById(R.id.accountNumberEditText)).getText().toString());
        assertEquals(WHTutorialActivity.class, WHScreenTestSupport.followThroughMessages().getClass());
        assertEquals("Sam", WHUserInfo.shared().getFirstName());
        assertEquals(account, WHUserInfo.shared().getAccountNumber());
    }

    @Test
    public void theSubmissionNeedsTheSportsbooksBeaconsAndTheServersConsent() throws Exception {
        WHACActivity signUp = toTheSubmission("6789", "01/31/2010", false);
        View submission = page(signUp).getView();

        // Scans that hear only another sportsbook's beacon: not there; try again goes back to the map.
        for (int scan = 0; scan < 3 && submission.findViewById(R.id.errorLinearLayout).getVisibility() != View.VISIBLE; scan++) {
            hearBeacons(signUp, advertisement(200, 1));
        }
        assertEquals(View.VISIBLE, submission.findViewById(R.id.errorLinearLayout).getVisibility());
        assertEquals(View.GONE, submission.findViewById(R.id.selfieLinearLayout).getVisibility());
        WHScreenTestSupport.tap(submission.findViewById(R.id.tryAgainButton));
        View map = waitForPage(signUp, WHACMapFragment.class).getView();
        RecyclerView sportsBooks = map.findViewById(R.id.sportsBookLocationsRecyclerView);
        assertTrue(WHScreenTestSupport.idleUntil(() -> sportsBooks.getChildCount() > 0));
        WHScreenTestSupport.tap(sportsBooks.getChildAt(0).findViewById(R.id.imHereButton));

        // At the sportsbook, but born too late: the server's reason, then back to the start.
        selfieAtTheSportsbook(signUp, waitForPage(signUp, WHACSubmissionFragment.class).getView());
        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null));
        assertEquals("You must be 21 or older to open an account.", WHScreenTestSupport.message(WHScreenTestSupport.shownDialog()));
        WHScreenTestSupport.tap(WHScreenTestSupport.shownDialog().getButton(android.app.AlertDialog.BUTTON_NEUTRAL));
        waitForPage(signUp, WHACLandingPageFragment.class);
        assertEquals(null, WHACManager.shareManager(signUp).getApprovalToken());
    }

    @Test
    public void anApplicationUnderReviewIsFollowedUpUntilItsRefusal() throws Exception {
        WHACActivity signUp = toTheSubmission("9999", "01/31/1990", false);
        selfieAtTheSportsbook(signUp, page(signUp).getView());
        waitForPage(signUp, WHACRegistrationStatusFragment.class);

        // The user leaves sign-up during the review; opened again, it goes on following the application.
        signUp.onBackPressed();
        assertTrue(signUp.isFinishing());
        WHScreenTestSupport.destroyFinished(signUp);
        WHScreenTestSupport.tap(login.findViewById(R.id.signUpButton));
        WHACActivity again = (WHACActivity) WHScreenTestSupport.followNextActivity();
        View status = waitForPage(again, WHACRegistrationStatusFragment.class).getView();

        // Refused: the server's reason is shown.
        TextView failure = status.findViewById(R.id.ac_failure_processing_account);
        assertTrue(WHScreenTestSupport.idleUntil(() -> failure.getVisibility() == View.VISIBLE, 30000));
        assertEquals("We can't open an account for you. Please call customer service.", failure.getText().toString());
        assertEquals(View.GONE, status.findViewById(R.id.ac_status_processing).getVisibility());

        // Accepting it forgets the application and leaves sign-up.
        WHScreenTestSupport.tap(status.findViewById(R.id.accept_failure_button));
        assertEquals(null, WHACManager.shareManager(again).getApprovalToken());
        assertEquals(WHSplashActivity.class.getName(), WHScreenTestSupport.nextStartedActivity().getComponent().getClassName());
    }

    /** The verify page's field in this row, scrolled to. */
    private static EditText field(RecyclerView rows, int row) {
        rows.scrollToPosition(row);
        assertTrue(WHScreenTestSupport.idleUntil(() -> rows.findViewHolderForAdapterPosition(row) != null));
        return (EditText) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.scanIDInfoUserData);
    }

    /** An iBeacon advertisement of the sportsbooks' beacon UUID (stubs/backend/data.json). */
    private static ScanResult advertisement(int major, int minor) {
        UUID uuid = UUID.fromString("6f1c2a52-3e0b-4c8e-9d41-1a2b3c4d5e61");
        ByteBuffer record = ByteBuffer.allocate(30);
        // Flags, then manufacturer data of company 0x004C: type 0x02, length 0x15, UUID, major, minor, power at 1 m.
        record.put(new byte[] {2, 0x01, 0x06, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
        record.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        record.putShort((short) major).putShort((short) minor).put((byte) -59);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format("00:11:22:33:%02X:%02X", major & 0xFF, minor));
        return new ScanResult(device, ScanRecord.parseFromBytes(record.array()), -60, SystemClock.elapsedRealtimeNanos());
    }

    /** The Bluetooth LE scan running hears these advertisements, and its scan period ends. */
    private static void hearBeacons(WHACActivity signUp, ScanResult... results) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        assertTrue(WHScreenTestSupport.idleUntil(() -> !shadowOf(scanner).getScanCallbacks().isEmpty()));
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            for (ScanResult result : results) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        int scanAndWait = signUp.getResources().getInteger(R.integer.beacon_scan_period_ms) + signUp.getResources().getInteger(R.integer.beacon_scan_wait_time_ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(scanAndWait));
    }

    /**
     * Both of the sportsbook's beacons are heard: the user is there, and takes a selfie with the
     * device's camera.
     */
    private static void selfieAtTheSportsbook(WHACActivity signUp, View submission) {
        hearBeacons(signUp, advertisement(100, 1), advertisement(100, 2));
        assertTrue(WHScreenTestSupport.idleUntil(() -> submission.findViewById(R.id.selfieLinearLayout).getVisibility() == View.VISIBLE));
        WHScreenTestSupport.tap(submission.findViewById(R.id.takeSelfieButton));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(signUp).peekNextStartedActivityForResult().intent.getAction());
        WHScreenTestSupport.returnFromOtherApp(signUp, Activity.RESULT_OK, picture());
    }

    /** What the camera hands back: a picture in the "data" extra. */
    private static Intent picture() {
        return new Intent().putExtra("data", Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888));
    }

    /**
     * From the login screen through the entry pages (Next waits for each page's requirements) to
     * the submission at the Strip sportsbook, for a person with these last four SSN digits, born
     * on this day, whose ID's back is scanned or typed in.
     */
    private WHACActivity toTheSubmission(String ssn, String birthDate, boolean scanned) throws Exception {
        login = WHScreenTestSupport.launchToLogin();
        WHScreenTestSupport.tap(login.findViewById(R.id.signUpButton));
        WHACActivity signUp = (WHACActivity) WHScreenTestSupport.followNextActivity();
        View next = signUp.findViewById(R.id.acNextButton);

        // Landing, then contact information: Next waits for every field and the acknowledgement.
        WHScreenTestSupport.tap(next);
        View contact = waitForPage(signUp, WHACContactInfoFragment.class).getView();
        type(contact, R.id.emailEditText, "sam.new@example.com");
        type(contact, R.id.phoneEditText, "7025550177");
        type(contact, R.id.pinEditText, "2468");
        WHScreenTestSupport.idleUntil(() -> contact.findViewById(R.id.ackOneCheckbox) != null);
        WHScreenTestSupport.tap(contact.findViewById(R.id.ackOneCheckbox));
        type(contact, R.id.ssnEditText, ssn.substring(1));
        assertTrue(!next.isEnabled());
        type(contact, R.id.ssnEditText, ssn);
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
        shadowOf(photoOverlay).receiveResult(cameraRequest, Activity.RESULT_OK, picture());
        returnResult(signUp, photoOverlay, photoRequest);

        WHScreenTestSupport.tap(id.findViewById(R.id.idBackLayout));
        String[] details = {"Sam", "Newman", birthDate, "1 Main St", "Apt 2", "Las Vegas", "NV", "89109", "D1234567", "01/31/2030"};
        if (scanned) {
            // ... and the back scanned: the scanning engine, an outside SDK this build does not
            // hold, leaves what it read with the manager (here a wrong ZIP).
            WHACManager manager = WHACManager.shareManager(signUp);
            manager.setFirstNameString(details[0]);
            manager.setLastNameString(details[1]);
            manager.setDOBString(birthDate);
            WHACAddress address = new WHACAddress();
            address.setStreet1(details[3]);
            address.setStreet2(details[4]);
            address.setCity(details[5]);
            address.setState(details[6]);
            address.setZip("89101");
            manager.setAddress(address);
            manager.setIDNumberString(details[8]);
            manager.setIDExpDateString(details[9]);
            WHScreenTestSupport.returnFromOtherApp(signUp, Activity.RESULT_OK, null);
            WHScreenTestSupport.tap(next);
        } else {
            // ... and the back typed in by hand: the scan overlay's skip.
            Intent scanRequest = shadowOf(signUp).peekNextStartedActivityForResult().intent;
            Activity scanOverlay = startForResult(signUp, WHACScanOverlayActivityNew.class);
            WHScreenTestSupport.tap(scanOverlay.findViewById(R.id.scanSkipButton));
            assertEquals(WHConstant.RESULT_SCAN_SKIP, shadowOf(scanOverlay).getResultCode());
            returnResult(signUp, scanOverlay, scanRequest);
        }

        // Verify: a scanned ID's date of birth is read-only, its State takes two letters and its
        // ZIP can be corrected; an ID typed in needs all its details before Next.
        View verify = waitForPage(signUp, WHACVerifyFragment.class).getView();
        RecyclerView rows = verify.findViewById(R.id.verifyIDUserInfoRecyclerView);
        if (scanned) {
            assertTrue(!field(rows, 2).isEnabled());
            WHScreenTestSupport.type(field(rows, 6), "Nevada");
            assertEquals("Ne", field(rows, 6).getText().toString());
            WHScreenTestSupport.type(field(rows, 6), "NV");
            WHScreenTestSupport.type(field(rows, 7), "89109");
            assertEquals("89109", WHACManager.shareManager(signUp).getAddress().getZip());
        } else {
            for (int row = 0; row < details.length; row++) {
                EditText field = field(rows, row);
                assertTrue(row + 1 == details.length || !next.isEnabled());
                field.setText(details[row]);
            }
        }
        assertTrue(next.isEnabled());
        WHScreenTestSupport.tap(next);

        // Map: the sportsbooks near the device; "I'm here" at the first one.
        View map = waitForPage(signUp, WHACMapFragment.class).getView();
        RecyclerView sportsBooks = map.findViewById(R.id.sportsBookLocationsRecyclerView);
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
        return signUp;
    }
}
