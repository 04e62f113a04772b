package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.views.WHWeeManDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The account menu's jobs, each from the start against the backend stand-in: the menu itself,
 * reset PIN, self limits, account history and open tickets, and a deposit.
 */
@RunWith(RobolectricTestRunner.class)
public class WHAccountMenuTest extends WHScreenTestBase {

    /** The screen a modal activity shows, once it shows one. */
    private static Fragment screenOf(Activity modal) {
        WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownFragment((WHBaseActivity) modal) != null);
        return WHScreenTestSupport.shownFragment((WHBaseActivity) modal);
    }

    @Test
    public void theProfileIconOpensTheAccountMenuAtTheIcon() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Dialog menu = WHAccountTestSupport.openAccountMenu(main);
        assertTrue(menu instanceof WHWeeManDialog && menu.isShowing());
        assertEquals("Alex Carter", ((TextView) menu.findViewById(R.id.profileDialogAccountName)).getText().toString());
        // Placed from the top right corner, below the icon.
        assertEquals(Gravity.TOP | Gravity.RIGHT, menu.getWindow().getAttributes().gravity);
    }

    /** From the main screen through the account menu to the reset PIN screen. */
    private static Fragment openResetPin(WHMainActivity main) throws Exception {
        assertTrue(WHAccountTestSupport.openAccountLink(main, "Reset PIN"));
        Activity modal = WHScreenTestSupport.followNextActivity();
        assertEquals(WHModalActivity.class, modal.getClass());
        return screenOf(modal);
    }

    @Test
    public void resetPinChangesThePinAndLogsOut() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment verify = openResetPin(main);
        assertTrue(verify instanceof WHResetPinVerifyPinFragment);
        Activity modal = verify.getActivity();

        ((EditText) verify.getView().findViewById(R.id.currentPinEditText)).setText("1234");
        WHScreenTestSupport.tap(verify.getView().findViewById(R.id.confirmButton));
        assertTrue(WHScreenTestSupport.idleUntil(() -> screenOf(modal) instanceof WHResetPinUpdatePinFragment));
        Fragment update = screenOf(modal);
        ((EditText) update.getView().findViewById(R.id.newPasswordEditText)).setText("5678");
        ((EditText) update.getView().findViewById(R.id.confirmNewPinEditText)).setText("5678");
        WHScreenTestSupport.tap(update.getView().findViewById(R.id.submitButton));

        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null));
        AlertDialog done = WHScreenTestSupport.shownDialog();
        assertEquals("Your PIN has been changed.", WHScreenTestSupport.message(done));
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        // Logged out; the new PIN now opens the account.
        WHScreenTestSupport.followNextActivity();
        WHLoginActivity login = (WHLoginActivity) WHScreenTestSupport.followThroughMessages();
        WHScreenTestSupport.logIn(login, "10001", "5678");
        assertEquals(WHMainActivity.class, WHScreenTestSupport.followThroughMessages().getClass());
    }

    @Test
    public void aNewPinMustBeTypedTwiceAndBeNewToTheAccount() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment verify = openResetPin(main);
        ((EditText) verify.getView().findViewById(R.id.currentPinEditText)).setText("1234");
        WHScreenTestSupport.tap(verify.getView().findViewById(R.id.confirmButton));
        Activity modal = verify.getActivity();
        assertTrue(WHScreenTestSupport.idleUntil(() -> screenOf(modal) instanceof WHResetPinUpdatePinFragment));
        Fragment update = screenOf(modal);
        EditText newPin = update.getView().findViewById(R.id.newPasswordEditText);
        EditText confirmPin = update.getView().findViewById(R.id.confirmNewPinEditText);
        View submit = update.getView().findViewById(R.id.submitButton);

        // Typed differently twice: nothing to submit.
        newPin.setText("5678");
        confirmPin.setText("5679");
        assertFalse(submit.isEnabled());

        // The PIN in use: the server's reason, and the screen stays for another try.
        newPin.setText("1234");
        confirmPin.setText("1234");
        WHScreenTestSupport.tap(submit);
        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null));
        assertEquals("Choose a PIN you have not used.", WHScreenTestSupport.message(WHScreenTestSupport.shownDialog()));
        assertFalse(modal.isFinishing());
        assertTrue(submit.isEnabled());
    }

    @Test
    public void threeWrongCurrentPinsLockTheAccountAndEndAtTheStart() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment verify = openResetPin(main);
        EditText current = verify.getView().findViewById(R.id.currentPinEditText);
        for (String left : new String[]{"2 attempts left.", "1 attempt left."}) {
            current.setText("9999");
            WHScreenTestSupport.tap(verify.getView().findViewById(R.id.confirmButton));
            assertTrue(WHScreenTestSupport.idleUntil(() -> ("The PIN is not correct. " + left).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
            // The wrong PIN is emptied from the field.
            assertEquals("", current.getText().toString());
        }
        current.setText("9999");
        WHScreenTestSupport.tap(verify.getView().findViewById(R.id.confirmButton));
        assertEquals(WHSplashActivity.class, WHScreenTestSupport.followNextActivity().getClass());
        assertEquals("Your account is locked after 3 wrong PINs. Please call customer service.", ShadowToast.getTextOfLatestToast());
    }

    private static String text(Fragment fragment, int id) {
        return WHScreenTestSupport.text(fragment.getView(), id);
    }

    /** Taps a limit button and confirms its dialog with this entry. */
    private static AlertDialog setLimit(Fragment limits, int button, String entry) {
        WHScreenTestSupport.tap(limits.getView().findViewById(button));
        AlertDialog dialog = WHScreenTestSupport.shownDialog();
        ((EditText) dialog.findViewById(R.id.editAmount)).setText(entry);
        WHScreenTestSupport.tap(dialog.findViewById(R.id.btnConfirm));
        return dialog;
    }

    @Test
    public void selfLimitsShowTheAccountsLimitsAndTightenAtOnceButLoosenLater() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10003", "1111");
        assertTrue(WHAccountTestSupport.openAccountLink(main, "Account Limits"));
        Activity modal = WHScreenTestSupport.followNextActivity();
        Fragment limits = screenOf(modal);
        assertTrue(limits instanceof WHSelfLimitsFragment);
        assertTrue(WHScreenTestSupport.idleUntil(() -> text(limits, R.id.btnDepDaily).equals("$500.00")));
        assertEquals("$200.00", text(limits, R.id.btnSpendWeekly));
        assertEquals("2 Hours", text(limits, R.id.btnTimeDaily));
        assertEquals("No Limit", text(limits, R.id.btnDepMonthly));

        // A tighter deposit limit holds at once.
        setLimit(limits, R.id.btnDepDaily, "300");
        assertTrue(WHScreenTestSupport.idleUntil(() -> text(limits, R.id.btnDepDaily).equals("$300.00")));
        assertEquals("Your limit has been saved.", ShadowToast.getTextOfLatestToast());

        // A looser spending limit waits: the current one stays and the new one is pending.
        setLimit(limits, R.id.btnSpendWeekly, "400");
        assertTrue(WHScreenTestSupport.idleUntil(() -> text(limits, R.id.txtPendingSpending).startsWith("Weekly Limit Of $400.00 will be available at ")));
        assertEquals("$200.00", text(limits, R.id.btnSpendWeekly));

        // No Limit removes a limit: the loosest change, so it waits too.
        WHScreenTestSupport.tap(limits.getView().findViewById(R.id.btnTimeDaily));
        WHScreenTestSupport.tap(WHScreenTestSupport.shownDialog().findViewById(R.id.btnNoLimit));
        assertTrue(WHScreenTestSupport.idleUntil(() -> text(limits, R.id.txtPendingTime).startsWith("Daily Time Limit Of 0 will be set at ")));
        assertEquals("2 Hours", text(limits, R.id.btnTimeDaily));

        // A day has 23 hours at most for a time limit: refused before anything is sent.
        AlertDialog tooLong = setLimit(limits, R.id.btnTimeDaily, "24");
        assertEquals("Please enter 1 to 23 hours.", ((TextView) tooLong.findViewById(R.id.txtError)).getText().toString());
        assertTrue(tooLong.isShowing());
        tooLong.dismiss();
        // An amount too large to read is refused as well, not sent as no limit.
        AlertDialog tooLarge = setLimit(limits, R.id.btnDepDaily, "99999999999");
        assertEquals("Please enter a number.", ((TextView) tooLarge.findViewById(R.id.txtError)).getText().toString());
        assertTrue(tooLarge.isShowing());
        tooLarge.dismiss();

        // A limit the server refuses: its reason, and the limit stays as it was.
        setLimit(limits, R.id.btnDepMonthly, "-5");
        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null
                && "A limit can't be less than zero.".equals(WHScreenTestSupport.message(WHScreenTestSupport.shownDialog()))));
        assertEquals("No Limit", text(limits, R.id.btnDepMonthly));
    }

    @Test
    public void accountHistoryAndOpenTicketsShowTheAccountsPages() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        String token = WHUserInfo.shared().getToken();
        for (String title : new String[]{"Account History", "Open Tickets"}) {
            assertTrue(WHAccountTestSupport.openAccountLink(main, title));
            Activity modal = WHScreenTestSupport.followNextActivity();
            assertEquals(WHModalActivity.class, modal.getClass());
            Fragment history = screenOf(modal);
            assertTrue(history instanceof WHAccountHistoryFragment);
            assertEquals(title, ((TextView) modal.findViewById(R.id.toolBarTitle)).getText().toString());

            // The web view opens the account's page with the session; the stand-in serves it.
            ShadowWebView webView = shadowOf((WebView) history.getView().findViewById(R.id.webView));
            boolean open = title.equals("Open Tickets");
            assertEquals("http://127.0.0.1:8089/accounts/v1/history/10001?onlyOpen=" + (open ? 1 : 0), webView.getLastLoadedUrl());
            assertEquals(token, webView.getLastAdditionalHttpHeaders().get("X-WHUS-SESSION"));
            String[] page = WHAccountTestSupport.http("GET", webView.getLastLoadedUrl(), webView.getLastAdditionalHttpHeaders(), null);
            assertEquals("200", page[0]);
            assertTrue(page[1].contains(open ? "<h1>Open tickets</h1>" : "<h1>Account history</h1>"));
            modal.finish();
        }
    }

    @Test
    public void aDepositMadeOnTheDepositPageReachesTheBalanceWhenThePageIsClosed() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        assertEquals("500.00", ((TextView) main.findViewById(R.id.userBalance)).getText().toString());
        assertTrue(WHAccountTestSupport.openAccountLink(main, "Deposit Funds"));
        Activity modal = WHScreenTestSupport.followNextActivity();
        assertEquals(WHModalWebViewActivity.class, modal.getClass());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertEquals("Deposit Funds", ((TextView) modal.findViewById(R.id.toolBarTitle)).getText().toString());
        assertTrue(screenOf(modal) instanceof WHExternalLinkWebFragment);

        // The user deposits on the page (the stand-in's form, posted with the account and session
        // the web view was given), then closes it.
        String[] page = WHAccountTestSupport.http("POST", "http://127.0.0.1:8089/pages/deposit", null,
                "ACCT_ID=10001&TOKEN=" + WHUserInfo.shared().getToken() + "&AMOUNT=25");
        assertTrue(page[1], page[1].contains("Your deposit of $25.00 is on its way."));
        assertEquals(500.0, backend.balance("10001"), 0.001);
        // Back steps back through the page's history before the page closes.
        ShadowWebView webView = shadowOf(((WHExternalLinkWebFragment) screenOf(modal)).webview);
        webView.setCanGoBack(true);
        modal.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(modal.isFinishing());
        WHScreenTestSupport.tap(modal.findViewById(R.id.webViewCloseButton));
        assertTrue(modal.isFinishing());
        assertTrue(WHScreenTestSupport.idleUntil(() -> backend.balance("10001") == 525.0));

        // Back on the main screen the balance is read again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(WHScreenTestSupport.idleUntil(() -> ((TextView) main.findViewById(R.id.userBalance)).getText().toString().equals("525.00")));
    }
}
