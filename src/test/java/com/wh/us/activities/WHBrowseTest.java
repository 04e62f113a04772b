package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.awi.cbscore.R;
import com.wh.us.misc.WHOpportunityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Browsing from the drawer's "Sports": competitions, their opportunity tabs, an event's other
 * markets and a market's selections, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WHBrowseTest extends WHScreenTestBase {

    private static String[] titles(ViewPager pager) {
        String[] titles = new String[pager.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = pager.getAdapter().getPageTitle(i).toString();
        }
        return titles;
    }

    @Test
    public void anEventsOtherMarketsLeadToTheMarketsSelections() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        WHOpportunitiesFragment nfl = WHBetTestSupport.openCompetition(main, "NFL");

        // The tabs are the competition's opportunity types; it opens on its default, pre-match.
        ViewPager pager = nfl.getView().findViewById(R.id.viewPager);
        assertEquals("[Pre-Match, Halves, Futures]", java.util.Arrays.toString(titles(pager)));
        assertEquals(0, pager.getCurrentItem());
        WHOpportunityFragment preMatch = WHBetTestSupport.tab(nfl, WHOpportunityType.OPPORTUNITY_PRE_MATCH);
        RecyclerView events = WHBetTestSupport.list(preMatch);
        View first = events.getChildAt(0);
        assertEquals("Kansas City @ Las Vegas", WHScreenTestSupport.text(first, R.id.opportunityEventTitle));
        assertEquals("-150", WHScreenTestSupport.text(WHBetTestSupport.selection(first, "9001"), R.id.selectionText));
        assertEquals("o47.5", WHScreenTestSupport.text(WHBetTestSupport.selection(first, "9005"), R.id.leftSelectionTextView));
        assertEquals("Buffalo @ Miami", WHScreenTestSupport.text(events.getChildAt(1), R.id.opportunityEventTitle));
        // Only the first event has a market beyond its main lines.
        assertEquals("1", WHScreenTestSupport.text(first, R.id.secondaryBetCountTextView));
        assertEquals(View.GONE, events.getChildAt(1).findViewById(R.id.secondaryBetCountLayout).getVisibility());

        WHScreenTestSupport.tap(first.findViewById(R.id.clickableSecondaryBetCountLayout));
        WHSecondaryMarketActivity secondary = (WHSecondaryMarketActivity) WHScreenTestSupport.followNextActivity();
        assertTrue(WHBetTestSupport.waitFor(() -> WHScreenTestSupport.shownFragment(secondary) instanceof WHMarketsFragment
                && WHScreenTestSupport.shownFragment(secondary).getChildFragmentManager().getFragments().size() > 0));
        WHMarketFragment marketsTab = (WHMarketFragment) WHScreenTestSupport.shownFragment(secondary).getChildFragmentManager().getFragments().get(0);
        RecyclerView markets = WHBetTestSupport.list(marketsTab);
        assertTrue(WHBetTestSupport.waitFor(() -> markets.getChildCount() == 2
                && "Kansas City Team Total".equals(WHScreenTestSupport.text(markets.getChildAt(1), R.id.opportunity_selection_title))));

        WHScreenTestSupport.tapRow(markets, 1);
        assertTrue(WHBetTestSupport.waitFor(() -> WHScreenTestSupport.shownFragment(secondary) instanceof WHSelectionFragment
                && WHBetTestSupport.list(WHScreenTestSupport.shownFragment(secondary)).getChildCount() == 2));
        View selections = WHScreenTestSupport.shownFragment(secondary).getView();
        assertEquals("Kansas City Team Total", WHScreenTestSupport.text(selections, R.id.selectionTitle));
        assertEquals("Kansas City @ Las Vegas", WHScreenTestSupport.text(selections, R.id.opportunityEventTitle));
        RecyclerView rows = WHBetTestSupport.list(WHScreenTestSupport.shownFragment(secondary));
        assertEquals("Over (24.5)", WHScreenTestSupport.text(rows.getChildAt(0), R.id.selectionName));
        assertEquals("-115", WHScreenTestSupport.text(WHBetTestSupport.selection(selections, "9009"), R.id.selectionText));
        assertEquals("Under (24.5)", WHScreenTestSupport.text(rows.getChildAt(1), R.id.selectionName));

        // A selection tapped here goes into the bet slip.
        WHBetTestSupport.tapSelection(selections, "9009");
        assertEquals("1", WHBetTestSupport.betSlipCount(secondary));

        // Back returns from the selections to the event's markets.
        secondary.onBackPressed();
        assertTrue(WHBetTestSupport.waitFor(() -> WHScreenTestSupport.shownFragment(secondary) instanceof WHMarketsFragment));
    }

    @Test
    public void aFuturesMarketListsItsSelectionsWithoutAnEvent() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        WHOpportunitiesFragment nfl = WHBetTestSupport.openCompetition(main, "NFL");
        ((ViewPager) nfl.getView().findViewById(R.id.viewPager)).setCurrentItem(2);
        WHOpportunityFragment futures = WHBetTestSupport.tab(nfl, WHOpportunityType.OPPORTUNITY_FUTURES);
        RecyclerView markets = WHBetTestSupport.list(futures);
        assertEquals(1, markets.getChildCount());
        assertEquals("Championship Winner", WHScreenTestSupport.text(markets.getChildAt(0), R.id.opportunity_selection_title));
        assertTrue(markets.getChildAt(0).findViewById(R.id.opportunity_selection_title).isShown());

        WHScreenTestSupport.tapRow(markets, 0);
        WHSecondaryMarketActivity secondary = (WHSecondaryMarketActivity) WHScreenTestSupport.followNextActivity();
        assertTrue(WHBetTestSupport.waitFor(() -> WHScreenTestSupport.shownFragment(secondary) instanceof WHSelectionFragment
                && WHBetTestSupport.list(WHScreenTestSupport.shownFragment(secondary)).getChildCount() == 4));
        View selections = WHScreenTestSupport.shownFragment(secondary).getView();
        assertEquals("Championship Winner", WHScreenTestSupport.text(selections, R.id.selectionTitle));
        assertEquals(View.GONE, selections.findViewById(R.id.opportunityEventTitle).getVisibility());
        assertEquals("+450", WHScreenTestSupport.text(WHBetTestSupport.selection(selections, "9021"), R.id.selectionText));
        assertEquals("+5000", WHScreenTestSupport.text(WHBetTestSupport.selection(selections, "9024"), R.id.selectionText));

        // Back leaves the futures market for the competition.
        secondary.onBackPressed();
        assertTrue(secondary.isFinishing());
    }

    @Test
    public void aCompetitionInPlayOpensOnItsLiveEvents() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        WHOpportunitiesFragment nba = WHBetTestSupport.openCompetition(main, "NBA");
        ViewPager pager = nba.getView().findViewById(R.id.viewPager);
        assertEquals("[In Play, Pre-Match, Halves]", java.util.Arrays.toString(titles(pager)));
        assertEquals(0, pager.getCurrentItem());

        RecyclerView live = WHBetTestSupport.list(WHBetTestSupport.tab(nba, WHOpportunityType.OPPORTUNITY_IN_PLAY));
        assertEquals(1, live.getChildCount());
        assertEquals("Los Angeles @ Boston", WHScreenTestSupport.text(live.getChildAt(0), R.id.opportunityEventTitle));
        assertEquals(View.VISIBLE, live.getChildAt(0).findViewById(R.id.bettingOnTag).getVisibility());

        // The halves tab lists markets, not events.
        pager.setCurrentItem(2);
        RecyclerView halves = WHBetTestSupport.list(WHBetTestSupport.tab(nba, WHOpportunityType.OPPORTUNITY_HALVES));
        assertEquals("1st Half Point Spread", WHScreenTestSupport.text(halves.getChildAt(0), R.id.opportunity_selection_title));
    }
}
