package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.misc.WHOpportunityType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Price changes and suspensions the server publishes on a market's topic reach the screens that
 * show the market while they are open: the event list, an event's markets and the bet slip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WHBetMarketUpdateTest extends WHScreenTestBase {

    private WHMainActivity main;
    private View events;

    @Before
    public void setUp() throws Exception {
        main = WHBetTestSupport.launchToMain();
        events = WHBetTestSupport.nflEvents(main);
    }

    private static boolean suspended(View screen, String selectionId) {
        return WHBetTestSupport.selection(screen, selectionId).findViewById(R.id.selectionSUSPTag).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aNewPriceAndASuspensionReachTheEventList() {
        assertTrue(WHBetTestSupport.publishUntilShown(() -> backend.changePrice("9001", -170, null),
                () -> "-170".equals(WHScreenTestSupport.text(WHBetTestSupport.selection(events, "9001"), R.id.selectionText))));
        assertEquals(View.VISIBLE, WHBetTestSupport.selection(events, "9001").findViewById(R.id.selectionArrowImageView).getVisibility());
        assertEquals("+130", WHScreenTestSupport.text(WHBetTestSupport.selection(events, "9002"), R.id.selectionText));

        assertTrue(WHBetTestSupport.publishUntilShown(() -> backend.suspendMarket("5002", true),
                () -> suspended(events, "9003") && suspended(events, "9004")));
        assertFalse(suspended(events, "9001"));
    }

    @Test
    public void aSuspensionReachesTheEventsMarketsAndTheMarketsSelections() throws Exception {
        RecyclerView list = WHBetTestSupport.list(WHBetTestSupport.tab(
                (WHOpportunitiesFragment) WHScreenTestSupport.shownFragment(main), WHOpportunityType.OPPORTUNITY_PRE_MATCH));
        WHScreenTestSupport.tap(list.getChildAt(0).findViewById(R.id.clickableSecondaryBetCountLayout));
        WHSecondaryMarketActivity secondary = (WHSecondaryMarketActivity) WHScreenTestSupport.followNextActivity();
        assertTrue(WHBetTestSupport.waitFor(() -> WHScreenTestSupport.shownFragment(secondary) instanceof WHMarketsFragment
                && secondary.getWindow().getDecorView().findViewWithTag("9003") != null));
        View markets = secondary.getWindow().getDecorView();

        assertTrue(WHBetTestSupport.publishUntilShown(() -> backend.suspendMarket("5002", true), () -> suspended(markets, "9003")));

        WHScreenTestSupport.tapRow((RecyclerView) markets.findViewById(R.id.marketsRecyclerView), 1);
        assertTrue(WHBetTestSupport.waitFor(() -> WHScreenTestSupport.shownFragment(secondary) instanceof WHSelectionFragment
                && markets.findViewWithTag("9009") != null));
        assertTrue(WHBetTestSupport.publishUntilShown(() -> backend.changePrice("9009", -125, 25.5),
                () -> "-125".equals(WHScreenTestSupport.text(WHBetTestSupport.selection(markets, "9009"), R.id.selectionText))));
        assertEquals("Over (25.5)", WHScreenTestSupport.text(WHBetTestSupport.list(WHScreenTestSupport.shownFragment(secondary)).getChildAt(0), R.id.selectionName));
    }

    @Test
    public void aNewPriceAndASuspensionReachTheBetSlip() {
        WHBetTestSupport.tapSelection(events, "9001");
        View drawer = WHBetTestSupport.openBetSlip(main);
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");

        assertTrue(WHBetTestSupport.publishUntilShown(() -> backend.changePrice("9001", -170, null),
                () -> "-170".equals(WHScreenTestSupport.text(WHBetTestSupport.cell(drawer, "Kansas City"), R.id.betSlipWagerPrettyLine))));
        assertEquals("Payout: $31.76", WHScreenTestSupport.text(WHBetTestSupport.cell(drawer, "Kansas City"), R.id.betSlipPayoutLabel));
        // The moved line is marked.
        assertEquals(main.getColor(R.color.william_hill_yellow),
                ((ColorDrawable) WHBetTestSupport.cell(drawer, "Kansas City").findViewById(R.id.betSlipWagerPrettyLine).getBackground()).getColor());

        assertTrue(WHBetTestSupport.publishUntilShown(() -> backend.suspendMarket("5001", true),
                () -> WHBetTestSupport.cell(drawer, "Kansas City").findViewById(R.id.betSlipSuspendedTag).getVisibility() == View.VISIBLE));
        assertFalse(drawer.findViewById(R.id.btnBetSlipPlaceBet).isEnabled());
    }
}
