package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.SportsbookBackend;

@RunWith(RobolectricTestRunner.class)
public class WHLoginActivityTest {

    private SportsbookBackend backend;
    private WHLoginActivity login;

    @Before
    public void setUp() throws Exception {
        backend = new SportsbookBackend();
        backend.start(SportsbookBackend.DEFAULT_HTTP_PORT, SportsbookBackend.DEFAULT_MQTT_PORT);
        WHScreenTestSupport.freshApplication();
        login = WHScreenTestSupport.launchToLogin();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void logIn(String account, String pin) {
        ((EditText) login.findViewById(R.id.accountNumberEditText)).setText(account);
        ((EditText) login.findViewById(R.id.pinEditText)).setText(pin);
        WHScreenTestSupport.tap(login.findViewById(R.id.loginButton));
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

        TextView error = (TextView) login.findViewById(R.id.errorMessages);
        assertTrue(WHScreenTestSupport.idleUntil(() -> login.findViewById(R.id.errorMessageLayout).getVisibility() == View.VISIBLE));
        assertEquals("The PIN is not correct. 2 attempts left.", error.getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.pinEditText)).getText().toString());
        assertNull(WHScreenTestSupport.nextStartedActivity());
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
    public void forgottenPinShowsTheServersAnswer() {
        ((EditText) login.findViewById(R.id.accountNumberEditText)).setText("10001");
        WHScreenTestSupport.tap(login.findViewById(R.id.forgotPinButton));

        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null));
        assertEquals("We sent PIN reset instructions to a***@example.com.",
                ((TextView) WHScreenTestSupport.shownDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
