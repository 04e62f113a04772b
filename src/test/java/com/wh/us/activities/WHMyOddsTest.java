package com.wh.us.activities;

import static com.wh.us.activities.WHScreenTestSupport.rowsOf;
import static com.wh.us.activities.WHScreenTestSupport.shownFragment;
import static com.wh.us.activities.WHScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.betslip.WHBetSlipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * My Odds from the drawer against the backend stand-in: the competitions holding My Odds markets
 * (NBA, Premier League), an event, its markets, and a selection taken onto the bet slip.
 */
@RunWith(RobolectricTestRunner.class)
public class WHMyOddsTest extends WHScreenTestBase {

    private static WHMainActivity openMyOdds() throws ClassNotFoundException {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        WHScreenTestSupport.openDrawerItem(main, main.getString(R.string.nav_item_my_odds));
        return main;
    }

    @Test
    public void aMyOddsSelectionIsTakenFromCompetitionEventAndMarketOntoTheBetSlip() throws Exception {
        WHMainActivity main = openMyOdds();
        RecyclerView competitions = rowsOf(main, WHMyOddsCompetitionsFragment.class, R.id.sportList);
        assertEquals(2, competitions.getChildCount());
        assertEquals("NBA", text(competitions.getChildAt(0), R.id.sportListTitle));
        assertEquals("Premier League", text(competitions.getChildAt(1), R.id.sportListTitle));

        WHScreenTestSupport.tapRow(competitions, 1);
        RecyclerView events = rowsOf(main, WHMyOddsEventsFragment.class, R.id.sportList);
        assertEquals("Premier League", text(shownFragment(main).getView(), R.id.my_odds_competition_name_title_bar));
        assertEquals(1, events.getChildCount());

        WHScreenTestSupport.tapRow(events, 0);
        RecyclerView markets = rowsOf(main, WHMyOddsOpportunitiesFragment.class, R.id.opportunityList);
        assertEquals("Arsenal v Chelsea", text(shownFragment(main).getView(), R.id.my_odds_sport_name_title_bar));
        assertEquals("Arsenal to win and both teams to score", text(markets.getChildAt(2), R.id.opportunity_selection_title));

        WHScreenTestSupport.tapRow(markets, 2);
        RecyclerView selections = rowsOf(main, WHMyOddsSelectionFragment.class, R.id.selectionsList);
        assertEquals("Yes", text(selections.getChildAt(0), R.id.selectionName));
        WHScreenTestSupport.tap(selections.getChildAt(0).findViewById(R.id.selectionButtonLayout));
        assertTrue(WHScreenTestSupport.idleUntil(() -> !WHBetSlipManager.shareManager().getInBetSlipSelectionIds().isEmpty()));
        assertEquals(Collections.singletonList("9206"), WHBetSlipManager.shareManager().getInBetSlipSelectionIds());
        assertTrue(WHScreenTestSupport.idleUntil(() -> "1".equals(WHBetTestSupport.betSlipCount(main))));

        // Back steps up one level at a time: markets, events, competitions.
        main.onBackPressed();
        rowsOf(main, WHMyOddsOpportunitiesFragment.class, R.id.opportunityList);
        main.onBackPressed();
        rowsOf(main, WHMyOddsEventsFragment.class, R.id.sportList);
        main.onBackPressed();
        rowsOf(main, WHMyOddsCompetitionsFragment.class, R.id.sportList);
    }

    @Test
    public void aCompetitionWhoseMyOddsMarketClosedShowsTheErrorInsteadOfEvents() throws Exception {
        WHMainActivity main = openMyOdds();
        RecyclerView competitions = rowsOf(main, WHMyOddsCompetitionsFragment.class, R.id.sportList);
        backend.suspendMarket("5203", true);

        WHScreenTestSupport.tapRow(competitions, 1);
        assertTrue(WHScreenTestSupport.idleUntil(() -> shownFragment(main) instanceof WHMyOddsEventsFragment));
        View error = shownFragment(main).getView().findViewById(R.id.errorMessageLayout);
        assertTrue(WHScreenTestSupport.idleUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(0, ((RecyclerView) shownFragment(main).getView().findViewById(R.id.sportList)).getChildCount());
    }
}
