package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHNavDrawerItems;
import com.wh.us.views.WHQuickBetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Quick bet: the drawer's Quick Bet screen keeps a default amount, and a long press on a selection
 * opens a dialog that prices and places that one bet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WHQuickBetTest extends WHScreenTestBase {

    private WHMainActivity main;

    @Before
    public void setUp() throws Exception {
        main = WHBetTestSupport.launchToMain();
    }

    private static void typeAndDone(EditText field, String amount) {
        WHScreenTestSupport.type(field, amount);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Long press on a selection of the NFL event list: the quick bet dialog, once priced. */
    private Dialog longPress(String selectionId) {
        View events = WHBetTestSupport.nflEvents(main);
        WHBetTestSupport.selection(events, selectionId).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WHQuickBetDialog);
        assertTrue(WHBetTestSupport.waitFor(() -> dialog.findViewById(R.id.quickBetPlaceBetButton).isEnabled()));
        return dialog;
    }

    @Test
    public void theSavedAmountIsTheQuickBetPlacedOnALongPress() {
        main.navigateToDrawerItem(WHNavDrawerItems.shared().getNavItemPosition(main.getString(R.string.nav_item_quick_bet)));
        WHBetTestSupport.waitFor(() -> WHScreenTestSupport.shownFragment(main) instanceof WHQuickBetConfigFragment);
        Fragment config = WHScreenTestSupport.shownFragment(main);
        EditText amount = config.getView().findViewById(R.id.quickBetWagerEditText);
        assertEquals("2.00", amount.getText().toString());
        // Off until the user turns it on.
        assertEquals("Enable Quick Bet", WHScreenTestSupport.text(config.getView(), R.id.quickBetToggleButton));
        WHScreenTestSupport.tap(config.getView().findViewById(R.id.quickBetToggleButton));
        assertEquals("Disable Quick Bet", WHScreenTestSupport.text(config.getView(), R.id.quickBetToggleButton));
        assertEquals("Quick Bet is on", WHScreenTestSupport.text(config.getView(), R.id.quickBetStatusTextView));
        assertEquals("Your default Quick Bet amount:", WHScreenTestSupport.text(config.getView(), R.id.quickBetDescriptionTextView));

        // Below the minimum wager is refused and the saved amount comes back.
        typeAndDone(amount, "1");
        assertEquals("Wager must be at least $2.00.", ShadowToast.getTextOfLatestToast());
        assertEquals("2.00", amount.getText().toString());

        typeAndDone(amount, "15");
        assertEquals("Quick Bet amount saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("$15.00", WHScreenTestSupport.text(config.getView(), R.id.quickBetConfigAmountTextView));

        Dialog dialog = longPress("9011");
        assertEquals("15.00", ((EditText) dialog.findViewById(R.id.quickBetWagerEditText)).getText().toString());
        assertEquals("Buffalo", WHScreenTestSupport.text(dialog.findViewById(android.R.id.content), R.id.quickBetSelectionNameTextView));
        assertEquals("Buffalo @ Miami", WHScreenTestSupport.text(dialog.findViewById(android.R.id.content), R.id.quickBetEventNameTextView));
        assertEquals("22.50", WHScreenTestSupport.text(dialog.findViewById(android.R.id.content), R.id.quickBetPayoutTextView));

        WHBetTestSupport.placeDevice(WHBetTestSupport.LAS_VEGAS);
        WHBetTestSupport.showDrawers(main);
        WHScreenTestSupport.tap(dialog.findViewById(R.id.quickBetPlaceBetButton));

        // The receipt opens in the bet slip drawer.
        assertTrue(WHBetTestSupport.waitFor(() -> "Completed: 1 wager placed".equals(WHBetTestSupport.receiptTitle(main))));
        assertFalse(dialog.isShowing());
        assertTrue(WHBetTestSupport.waitFor(() -> ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END)));
        assertEquals(485.0, backend.balance("10001"), 0.001);
    }

    @Test
    public void aWagerChangedInTheDialogIsPricedAndPlacedUnlessOverTheBalance() {
        WHEnvironmentManager.shared().setIsQuickBetEnable(main, true);
        Dialog dialog = longPress("9001");
        EditText wager = dialog.findViewById(R.id.quickBetWagerEditText);
        View placeBet = dialog.findViewById(R.id.quickBetPlaceBetButton);
        // A lone decimal point is no amount: nothing is priced.
        WHScreenTestSupport.type(wager, ".");
        assertEquals("", WHScreenTestSupport.text(dialog.findViewById(android.R.id.content), R.id.quickBetPayoutTextView));
        typeAndDone(wager, "600");

        assertEquals("Your wager is more than your balance.", ShadowToast.getTextOfLatestToast());
        assertFalse(placeBet.isEnabled());
        assertEquals(500.0, backend.balance("10001"), 0.001);

        typeAndDone(wager, "20");
        assertTrue(WHBetTestSupport.waitFor(() -> "33.33".equals(WHScreenTestSupport.text(dialog.findViewById(android.R.id.content),
                R.id.quickBetPayoutTextView)) && placeBet.isEnabled()));
        WHBetTestSupport.placeDevice(WHBetTestSupport.LAS_VEGAS);
        WHScreenTestSupport.tap(placeBet);
        assertTrue(WHBetTestSupport.waitFor(() -> "Completed: 1 wager placed".equals(WHBetTestSupport.receiptTitle(main))));
        assertEquals(480.0, backend.balance("10001"), 0.001);
    }

    @Test
    public void aPriceMovedWhileTheQuickBetIsOpenIsTheOnePlaced() {
        WHEnvironmentManager.shared().setIsQuickBetEnable(main, true);
        Dialog dialog = longPress("9011");
        View content = dialog.findViewById(android.R.id.content);
        assertEquals("-200", WHScreenTestSupport.text(content, R.id.betSlipWagerPrettyLine));

        assertTrue(WHBetTestSupport.publishUntilShown(() -> backend.changePrice("9011", -250, null),
                () -> "-250".equals(WHScreenTestSupport.text(content, R.id.betSlipWagerPrettyLine))));
        assertTrue(WHBetTestSupport.waitFor(() -> "2.80".equals(WHScreenTestSupport.text(content, R.id.quickBetPayoutTextView))
                && dialog.findViewById(R.id.quickBetPlaceBetButton).isEnabled()));

        WHBetTestSupport.placeDevice(WHBetTestSupport.LAS_VEGAS);
        WHScreenTestSupport.tap(dialog.findViewById(R.id.quickBetPlaceBetButton));
        assertTrue(WHBetTestSupport.waitFor(() -> "Completed: 1 wager placed".equals(WHBetTestSupport.receiptTitle(main))));
        assertEquals(498.0, backend.balance("10001"), 0.001);
    }
}
