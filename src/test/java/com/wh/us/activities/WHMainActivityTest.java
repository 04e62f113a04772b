package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHNavDrawerItems;
import com.wh.us.views.WHWeeManDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.SportsbookBackend;

/**
 * The jobs of the main screen that the missing fragments and views do: the account menu, settings,
 * cooling off and placing a parlay card, each from the start against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WHMainActivityTest {

    private SportsbookBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = WHScreenTestSupport.startBackend(null);
        WHScreenTestSupport.freshApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Fragment openDrawerItem(WHMainActivity main, String title) {
        main.navigateToDrawerItem(WHNavDrawerItems.shared().getNavItemPosition(title));
        WHScreenTestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    @Test
    public void theProfileIconOpensTheAccountMenuAtTheIcon() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        WHScreenTestSupport.tap(main.findViewById(R.id.profileLayout));

        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof WHWeeManDialog && menu.isShowing());
        assertEquals("Alex Carter", ((TextView) menu.findViewById(R.id.profileDialogAccountName)).getText().toString());
        // Placed from the top right corner, below the icon.
        assertEquals(Gravity.TOP | Gravity.RIGHT, menu.getWindow().getAttributes().gravity);
    }

    @Test
    public void aSettingChangedIsKeptByTheAccount() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment settings = openDrawerItem(main, "Settings");
        assertTrue(settings instanceof WHSettingsFragment);
        assertTrue(WHScreenTestSupport.idleUntil(() -> !WHScreenTestSupport.isWaiting()));

        Switch notifications = (Switch) settings.getView().findViewById(R.id.loginNotificationSwitch);
        assertFalse(notifications.isChecked());
        notifications.setChecked(true);
        assertTrue(WHScreenTestSupport.idleUntil(() -> !WHScreenTestSupport.isWaiting()));

        // A fresh settings screen reads the account's settings back from the server.
        main.navigateToDrawerItem(0);
        Fragment reopened = openDrawerItem(main, "Settings");
        WHScreenTestSupport.idleUntil(() -> reopened != settings && !WHScreenTestSupport.isWaiting());
        assertTrue(((Switch) reopened.getView().findViewById(R.id.loginNotificationSwitch)).isChecked());
    }

    @Test
    public void aSettingTheServerRefusesIsPutBack() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment settings = openDrawerItem(main, "Settings");
        assertTrue(WHScreenTestSupport.idleUntil(() -> !WHScreenTestSupport.isWaiting()));

        // Two-step login needs an authenticator the account has not registered.
        Switch twoStep = (Switch) settings.getView().findViewById(R.id.multiFactorSwitch);
        twoStep.setChecked(true);

        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null));
        assertEquals(main.getString(R.string.settings_update_failed),
                ((TextView) WHScreenTestSupport.shownDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(twoStep.isChecked());
    }

    @Test
    public void coolingOffSuspendsTheAccountAndLogsOut() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment coolingOff = openDrawerItem(main, main.getString(R.string.nav_item_cooling_off));
        assertTrue(coolingOff instanceof WHCoolingOffFragment);

        WHScreenTestSupport.tap(coolingOff.getView().findViewById(R.id.coolingOffButton));
        WHScreenTestSupport.tap(WHScreenTestSupport.shownDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(WHScreenTestSupport.idleUntil(() -> WHScreenTestSupport.shownDialog() != null
                && ((TextView) WHScreenTestSupport.shownDialog().findViewById(android.R.id.message)).getText().toString().contains("3 days has started")));
        WHScreenTestSupport.tap(WHScreenTestSupport.shownDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        // Logged out to the splash screen; logging in again is refused for the cooling-off period.
        WHSplashActivity splash = (WHSplashActivity) WHScreenTestSupport.followNextActivity();
        WHLoginActivity login = (WHLoginActivity) WHScreenTestSupport.followThroughMessages();
        ((EditText) login.findViewById(R.id.accountNumberEditText)).setText("10001");
        ((EditText) login.findViewById(R.id.pinEditText)).setText("1234");
        WHScreenTestSupport.tap(login.findViewById(R.id.loginButton));
        assertTrue(WHScreenTestSupport.idleUntil(() -> login.findViewById(R.id.errorMessageLayout).getVisibility() == View.VISIBLE));
        assertTrue(((TextView) login.findViewById(R.id.errorMessages)).getText().toString().startsWith("Your account is in a cooling-off period"));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void aParlayCardIsPlacedAndItsReceiptShown() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment cards = openDrawerItem(main, main.getString(R.string.nav_item_parlay_cards));
        RecyclerView list = (RecyclerView) cards.getView().findViewById(R.id.parlayCardList);
        assertTrue(WHScreenTestSupport.idleUntil(() -> list.getChildCount() > 0));
        WHScreenTestSupport.tapRow(list, 0);

        WHScreenTestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof WHParlayCardSelectionFragment);
        Fragment selection = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        GridView entries = (GridView) selection.getView().findViewById(R.id.parlayEntriesGridView);
        assertTrue(WHScreenTestSupport.idleUntil(() -> entries.getChildCount() >= 5));
        // Three entries of different games (a tall screen shows them all): 0, 2 and 4.
        for (int position : new int[]{0, 2, 4}) {
            WHScreenTestSupport.tap(entries.getChildAt(position).findViewById(R.id.parlayCardEntryButton));
        }
        WHScreenTestSupport.tap(selection.getView().findViewById(R.id.btnParlayCardPlaceBet));

        WHScreenTestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof WHParlayCardPlaceBetFragment);
        Fragment placeBet = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        ((EditText) placeBet.getView().findViewById(R.id.parlayCardWagerEditText)).setText("10");
        WHScreenTestSupport.tap(placeBet.getView().findViewById(R.id.btnParlayCardPlaceBet));

        assertTrue(WHScreenTestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof WHParlayCardConfirmBetFragment));
        Fragment receipt = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertFalse(((TextView) receipt.getView().findViewById(R.id.receiptTicketId)).getText().toString().isEmpty());
        assertEquals(490.0, backend.balance("10001"), 0.001);
    }
}
