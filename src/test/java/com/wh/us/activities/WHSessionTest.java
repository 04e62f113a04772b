package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHMessagingActionListener;
import com.wh.us.model.manager.WHDataStorageManager;
import com.wh.us.model.manager.WHNavDrawerItems;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.messaging.WHMessagingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The session's jobs from the start against the backend stand-in: logging out from the drawer,
 * the account's messages after login, the heartbeat and the inactivity timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class WHSessionTest extends WHScreenTestBase {

    private static final String SESSIONS = "http://127.0.0.1:8089/auth/v1/sessions/";

    @Before
    public void allowLocation() {
        // A user who lets the app use the location (the main screen asks for it otherwise).
        WHScreenTestSupport.allowLocation();
    }

    @Test
    public void logoutFromTheDrawerEndsTheSessionAndGoesBackToLogin() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        String token = WHUserInfo.shared().getToken();
        int logout = WHNavDrawerItems.shared().getNavItemPosition(main.getString(R.string.nav_item_logout));
        // A market's updates come in, as on a market screen.
        List<String> updates = new ArrayList<>();
        List<String> subscribed = new ArrayList<>();
        WHMessagingClient.shareManager(main).subscribeToTopic("topics/markets/5001", (topic, update) -> updates.add(update), new WHMessagingActionListener() {
            @Override
            public void onSuccess(List<String> topics) {
                subscribed.addAll(topics);
            }

            @Override
            public void onFailure(List<String> topics, Throwable exception) {
            }
        });
        assertTrue(WHScreenTestSupport.idleUntil(() -> !subscribed.isEmpty()));
        backend.changePrice("9001", -160, null);
        assertTrue(WHScreenTestSupport.idleUntil(() -> !updates.isEmpty()));

        // Asked first; cancelling keeps the session.
        main.navigateToDrawerItem(logout);
        AlertDialog ask = WHScreenTestSupport.shownDialog();
        assertEquals("Do you want to log out?", WHScreenTestSupport.message(ask));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("200", WHAccountTestSupport.http("GET", SESSIONS + token, null, null)[0]);

        main.navigateToDrawerItem(logout);
        WHScreenTestSupport.shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(WHSplashActivity.class, WHScreenTestSupport.followNextActivity().getClass());
        assertTrue(main.isFinishing());
        assertEquals("404", WHAccountTestSupport.http("GET", SESSIONS + token, null, null)[0]);
        assertEquals(WHLoginActivity.class, WHScreenTestSupport.followThroughMessages().getClass());

        // Messaging was disconnected: no more updates.
        int received = updates.size();
        backend.changePrice("9001", -170, null);
        assertFalse(WHScreenTestSupport.idleUntil(() -> updates.size() > received, 2000));
    }

    /** Logs in from the login screen and waits for the account's message; null if none comes before the next screen. */
    private static AlertDialog logInToMessage(WHLoginActivity login, String account, String pin) {
        WHScreenTestSupport.logIn(login, account, pin);
        WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null || login.isFinishing());
        return login.isFinishing() ? null : WHScreenTestSupport.shownDialog();
    }

    /** The account's unanswered messages, as the stand-in lists them to this session. */
    private static String unansweredMessages(String account, String token) throws Exception {
        return WHAccountTestSupport.http("GET", "http://127.0.0.1:8089/messaging/api/v1/messages?accountId=" + account,
                Collections.singletonMap("X-Session-Id", token), null)[1];
    }

    @Test
    public void theAccountsMessageMustBeAcceptedToLogInAndIsNotAskedAgain() throws Exception {
        WHDataStorageManager.shareManager(RuntimeEnvironment.getApplication()).setIsTutorialShown(true);
        WHLoginActivity login = WHScreenTestSupport.launchToLogin();

        // Declined: the answer is sent, and the app goes back to the start; the message is asked
        // again at each login until it is accepted.
        for (int declined = 0; declined < 2; declined++) {
            AlertDialog message = logInToMessage(login, "10001", "1234");
            assertEquals("Our house rules have changed. Do you accept them?",
                    ((TextView) message.findViewById(R.id.messageInfoTextView)).getText().toString());
            String token = WHUserInfo.shared().getToken();
            message.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertEquals(WHSplashActivity.class, WHScreenTestSupport.followNextActivity().getClass());
            assertEquals("Please accept the message before logging in.", ShadowToast.getTextOfLatestToast());
            assertTrue(unansweredMessages("10001", token).contains("\"id\":\"3\""));
            login = (WHLoginActivity) WHScreenTestSupport.followThroughMessages();
        }

        // Accepted: the app goes on, and the message is answered.
        AlertDialog message = logInToMessage(login, "10001", "1234");
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(WHMainActivity.class, WHScreenTestSupport.followNextActivity().getClass());
        assertEquals("[]", unansweredMessages("10001", WHUserInfo.shared().getToken()));
    }

    @Test
    public void theHeartbeatRefreshesTheBalanceAndEndsAtASessionTheServerEnded() throws Exception {
        // A beat a second (the account has a login time limit, so the heartbeat runs).
        restartBackend(WHScreenTestSupport.backendDataWith("heartbeatTimer", "1"));
        WHMainActivity main = WHScreenTestSupport.launchToMain("10003", "1111");
        String token = WHUserInfo.shared().getToken();
        assertEquals(0.0, WHUserInfo.shared().getBalanceCurrent(), 0.001);

        // The account's pending deposit completes elsewhere; the next beat brings the balance.
        assertEquals("200", WHAccountTestSupport.http("POST", "http://127.0.0.1:8089/payments/gateway/web/deposits/complete?accountId=10003&token=" + token, null, "")[0]);
        assertTrue(WHScreenTestSupport.idleUntil(() -> WHUserInfo.shared().getBalanceCurrent() == 100.0));
        Dialog menu = WHAccountTestSupport.openAccountMenu(main);
        assertEquals("100.00", ((TextView) menu.findViewById(R.id.profileDialogAccountBalance)).getText().toString());
        menu.dismiss();

        // The server ends the session: the next beat tells why, and OK logs out to the start.
        assertEquals("200", WHAccountTestSupport.http("DELETE", SESSIONS + token, null, null)[0]);
        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null));
        assertEquals("Your session has ended. Please log in again.", WHScreenTestSupport.message(WHScreenTestSupport.shownDialog()));
        WHScreenTestSupport.shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(WHSplashActivity.class, WHScreenTestSupport.followNextActivity().getClass());
    }

    @Test
    public void inactivityAsksToContinueAndLogsOutWhenNoOneAnswers() throws Exception {
        // Three seconds without a touch end the session.
        restartBackend(WHScreenTestSupport.backendDataWith("inactivityTimeOutInMinutes", "0.05"));
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        String token = WHUserInfo.shared().getToken();

        // Continue keeps the session, and the timer counts again from then.
        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null));
        AlertDialog ask = WHScreenTestSupport.shownDialog();
        assertEquals("Your session is about to expire.", WHScreenTestSupport.message(ask));
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertEquals("200", WHAccountTestSupport.http("GET", SESSIONS + token, null, null)[0]);

        // Asked again after the next quiet spell; unanswered for 20 seconds, the app logs out.
        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null && WHScreenTestSupport.shownDialog() != ask));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(WHSplashActivity.class, WHScreenTestSupport.followNextActivity().getClass());
        assertEquals("404", WHAccountTestSupport.http("GET", SESSIONS + token, null, null)[0]);
    }
}
