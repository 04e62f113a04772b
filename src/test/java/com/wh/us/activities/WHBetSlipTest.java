package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.awi.cbscore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The bet slip: selections tapped on the event list are priced by the server, and the right drawer
 * edits wagers, removes and clears selections, teases spreads and buys half points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WHBetSlipTest extends WHScreenTestBase {

    private WHMainActivity main;
    private View events;

    @Before
    public void setUp() throws Exception {
        main = WHBetTestSupport.launchToMain();
        events = WHBetTestSupport.nflEvents(main);
    }

    @Test
    public void selectionsOfTwoEventsMakeSinglesAndAParlayPricedByTheServer() {
        // A second tap takes a selection out again.
        WHBetTestSupport.tapSelection(events, "9001");
        assertEquals("1", WHBetTestSupport.betSlipCount(main));
        WHBetTestSupport.tapSelection(events, "9001");
        assertEquals("0", WHBetTestSupport.betSlipCount(main));

        WHBetTestSupport.tapSelection(events, "9001");
        WHBetTestSupport.tapSelection(events, "9011");
        assertEquals("2", WHBetTestSupport.betSlipCount(main));

        View drawer = WHBetTestSupport.openBetSlip(main);
        assertNotNull(WHBetTestSupport.cell(drawer, "Kansas City"));
        assertEquals("-200", WHScreenTestSupport.text(WHBetTestSupport.cell(drawer, "Buffalo"), R.id.betSlipWagerPrettyLine));
        assertEquals("Est. Odds +150", WHScreenTestSupport.text(WHBetTestSupport.cell(drawer, "2 Leg Parlay"), R.id.betSlipComboOdds));

        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");
        WHBetTestSupport.enterWager(drawer, "2 Leg Parlay", "10");
        assertEquals("Payout: $33.33", WHScreenTestSupport.text(WHBetTestSupport.cell(drawer, "Kansas City"), R.id.betSlipPayoutLabel));
        assertEquals("30.00", WHScreenTestSupport.text(drawer, R.id.checkOutTotalCostAmount));
        assertEquals("58.33", WHScreenTestSupport.text(drawer, R.id.checkOutTotalPayoutAmount));
        assertTrue(drawer.findViewById(R.id.btnBetSlipPlaceBet).isEnabled());

        // A wager over the balance is told, priced, and can't be placed.
        WHBetTestSupport.typeWager(drawer, "Buffalo", "600");
        assertTrue(WHBetTestSupport.waitFor(() -> "Payout: $900.00".equals(WHScreenTestSupport.text(WHBetTestSupport.cell(drawer, "Buffalo"), R.id.betSlipPayoutLabel))
                && WHBetTestSupport.cell(drawer, "Buffalo").findViewById(R.id.loadingSpinner).getVisibility() != View.VISIBLE));
        assertEquals("You have wagered more than your account balance.", ShadowToast.getTextOfLatestToast());
        assertFalse(drawer.findViewById(R.id.btnBetSlipPlaceBet).isEnabled());

        // Removing a selection leaves a single, so the parlay goes.
        WHScreenTestSupport.tap(WHBetTestSupport.cell(drawer, "Buffalo").findViewById(R.id.betSlipRemoveItem));
        assertTrue(WHBetTestSupport.waitFor(() -> !WHScreenTestSupport.isWaiting() && WHBetTestSupport.cell(drawer, "Buffalo") == null));
        assertNull(WHBetTestSupport.cell(drawer, "2 Leg Parlay"));
        assertEquals("20.00", WHScreenTestSupport.text(drawer, R.id.checkOutTotalCostAmount));

        WHScreenTestSupport.tap(drawer.findViewById(R.id.btnClearSlip));
        assertTrue(WHBetTestSupport.waitFor(() -> drawer.findViewById(R.id.errorMessageLayout).getVisibility() == View.VISIBLE));
        assertEquals("Your bet slip is empty.", WHScreenTestSupport.text(drawer, R.id.errorMessage));
        assertEquals("0", WHBetTestSupport.betSlipCount(main));
    }

    @Test
    public void twoSelectionsOfOneEventAreNotCombined() {
        WHBetTestSupport.tapSelection(events, "9001");
        WHBetTestSupport.tapSelection(events, "9003");
        View drawer = WHBetTestSupport.openBetSlip(main);
        assertNotNull(shownText(drawer, "Selections from the same event can't be combined."));
        assertNull(WHBetTestSupport.cell(drawer, "2 Leg Parlay"));
    }

    @Test
    public void aTeaserMovesTheSpreadsOfTwoEvents() {
        WHBetTestSupport.tapSelection(events, "9003");
        WHBetTestSupport.tapSelection(events, "9013");
        View drawer = WHBetTestSupport.openBetSlip(main);
        TextView sixPoints = shownText(drawer, "+6 Pts");
        assertNotNull(shownText(drawer, "+7 Pts"));

        WHScreenTestSupport.tap(sixPoints);
        assertTrue(WHBetTestSupport.waitFor(() -> !WHScreenTestSupport.isWaiting()
                && drawer.findViewWithTag("bet_slip_teased_selection9003") != null && drawer.findViewWithTag("bet_slip_teased_selection9013") != null));
        assertTrue(((TextView) drawer.findViewWithTag("bet_slip_teased_selection9003")).getText().toString().matches("Kansas City -3.5 . \\+2.5"));
        assertTrue(((TextView) drawer.findViewWithTag("bet_slip_teased_selection9013")).getText().toString().matches("Buffalo -4.5 . \\+1.5"));
        // The combination is now a teaser at the teaser's odds.
        View teaser = WHBetTestSupport.cell(drawer, "2 Leg Teaser");
        assertEquals(main.getString(R.string.bet_slip_teaser_title), WHScreenTestSupport.text(teaser, R.id.comboTypeName));
        assertEquals("Est. Odds -110", WHScreenTestSupport.text(teaser, R.id.betSlipComboOdds));

        // The same level again takes the teaser off.
        WHScreenTestSupport.tap(shownText(drawer, "+6 Pts"));
        assertTrue(WHBetTestSupport.waitFor(() -> !WHScreenTestSupport.isWaiting() && drawer.findViewWithTag("bet_slip_teased_selection9003") == null));
        assertEquals("Est. Odds +264", WHScreenTestSupport.text(WHBetTestSupport.cell(drawer, "2 Leg Parlay"), R.id.betSlipComboOdds));
    }

    @Test
    public void aBoughtHalfPointMovesTheSpreadForABetterLine() {
        WHBetTestSupport.tapSelection(events, "9003");
        View drawer = WHBetTestSupport.openBetSlip(main);
        View cell = WHBetTestSupport.cell(drawer, "Kansas City");
        assertEquals("(-3.5)", WHScreenTestSupport.text(cell, R.id.betSlipWagerPointTextView));

        WHScreenTestSupport.tap(cell.findViewById(R.id.buyHalfLabelLayout));
        View dialog = WHScreenTestSupport.shownDialog().getWindow().getDecorView();
        assertTrue(WHBetTestSupport.waitFor(() -> shownText(dialog, "-3.0  -120") != null));
        View option = shownText(dialog, "-3.0  -120");
        ListView options = (ListView) option.getParent();
        assertEquals(3, options.getCount());
        assertEquals("-3.0  -120", options.getItemAtPosition(1));
        options.performItemClick(option, 1, 1);

        assertTrue(WHBetTestSupport.waitFor(() -> !WHScreenTestSupport.isWaiting()
                && "-120".equals(WHScreenTestSupport.text(WHBetTestSupport.cell(drawer, "Kansas City"), R.id.betSlipWagerPrettyLine))));
        assertEquals("(-3.0)", WHScreenTestSupport.text(WHBetTestSupport.cell(drawer, "Kansas City"), R.id.betSlipWagerPointTextView));
    }

    /** The first view below root showing this text. */
    private static TextView shownText(View root, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }
}
