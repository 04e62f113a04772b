package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class WHLoginActivityTest extends WHScreenTestBase {

    private WHLoginActivity login;

    @Before
    public void launchToLogin() throws Exception {
        login = WHScreenTestSupport.launchToLogin();
    }

    private void logIn(String account, String pin) {
        WHScreenTestSupport.logIn(login, account, pin);
    }

    @Test
    public void theRightPinOpensTheSessionAndGoesOnToTheTutorialAfterTheAccountsMessages() throws Exception {
        logIn("10001", "1234");

        // The account's own message asks for acceptance before the app goes on.
        Activity next = WHScreenTestSupport.followThroughMessages();
        assertEquals(WHTutorialActivity.class, next.getClass());
        assertTrue(login.isFinishing());
        assertEquals("Alex", WHUserInfo.shared().getFirstName());
    }

    @Test
    public void aWrongPinShowsTheServersReasonAndStays() {
        logIn("10001", "9999");

        TextView error = login.findViewById(R.id.errorMessages);
        assertTrue(WHScreenTestSupport.idleUntil(() -> login.findViewById(R.id.errorMessageLayout).getVisibility() == View.VISIBLE));
        assertEquals("The PIN is not correct. 2 attempts left.", error.getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.pinEditText)).getText().toString());
        assertTrue(WHScreenTestSupport.staysOnScreen());
    }

    @Test
    public void anAccountWithTwoStepLoginIsLetInWithItsOneTimeCode() throws Exception {
        logIn("10002", "4321");

        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null));
        AlertDialog codeDialog = WHScreenTestSupport.shownDialog();
        WHScreenTestSupport.findEditText(codeDialog.getWindow().getDecorView()).setText(backend.currentOneTimeCode("10002"));
        WHScreenTestSupport.tap(codeDialog.getButton(AlertDialog.BUTTON_POSITIVE));

        assertEquals(WHTutorialActivity.class, WHScreenTestSupport.followThroughMessages().getClass());
        assertEquals("Blair", WHUserInfo.shared().getFirstName());
    }

    @Test
    public void afterAPinLoginTheFingerprintStandsForThePin() throws Exception {
        // A configuration with fingerprint login on, and a device with an enrolled finger.
        restartBackend(WHScreenTestSupport.backendDataWith("useBiometric", "Y"));
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(application).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(application.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);

        login = WHScreenTestSupport.launchToLogin();
        assertEquals(View.GONE, login.findViewById(R.id.fingerprintButton).getVisibility());
        logIn("10003", "1111");
        // Asked once whether the fingerprint may stand for the PIN.
        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null));
        assertEquals(WHTutorialActivity.class, WHScreenTestSupport.followThroughMessages().getClass());

        // The next start offers the fingerprint; the sensor's match logs in with the stored PIN.
        login = WHScreenTestSupport.launchToLogin();
        ((EditText) login.findViewById(R.id.accountNumberEditText)).setText("");
        WHScreenTestSupport.tap(login.findViewById(R.id.fingerprintButton));
        WHScreenTestSupport.idleUntil(() -> login.getSupportFragmentManager().findFragmentByTag("fingerprint") != null);
        fingerprints.authenticationSucceeds();
        assertEquals(WHTutorialActivity.class, WHScreenTestSupport.followThroughMessages().getClass());
        assertEquals("Casey", WHUserInfo.shared().getFirstName());
    }

    @Test
    public void forgottenPinShowsTheServersAnswer() {
        ((EditText) login.findViewById(R.id.accountNumberEditText)).setText("10001");
        WHScreenTestSupport.tap(login.findViewById(R.id.forgotPinButton));

        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null));
        assertEquals("We sent PIN reset instructions to a***@example.com.", WHScreenTestSupport.message(WHScreenTestSupport.shownDialog()));
    }
}
