package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.manager.WHNavDrawerItems;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.backend.SportsbookBackend;

/**
 * My Odds from the drawer against the backend stand-in: the competitions holding My Odds markets
 * (NBA, Premier League), an event, its markets, and a selection taken onto the bet slip.
 */
@RunWith(RobolectricTestRunner.class)
public class WHMyOddsTest {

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

    private static Fragment shown(WHMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** The list of the screen shown once it is of this type and has rows. */
    private static RecyclerView listOf(WHMainActivity main, Class<? extends Fragment> type, int listId) {
        assertTrue(WHScreenTestSupport.idleUntil(() -> type.isInstance(shown(main))));
        RecyclerView list = (RecyclerView) shown(main).getView().findViewById(listId);
        assertTrue(WHScreenTestSupport.idleUntil(() -> list.getChildCount() > 0));
        return list;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static WHMainActivity openMyOdds() throws ClassNotFoundException {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        main.navigateToDrawerItem(WHNavDrawerItems.shared().getNavItemPosition(main.getString(R.string.nav_item_my_odds)));
        return main;
    }

    @Test
    public void aMyOddsSelectionIsTakenFromCompetitionEventAndMarketOntoTheBetSlip() throws Exception {
        WHMainActivity main = openMyOdds();
        RecyclerView competitions = listOf(main, WHMyOddsCompetitionsFragment.class, R.id.sportList);
        assertEquals(2, competitions.getChildCount());
        assertEquals("NBA", rowText(competitions, 0, R.id.sportListTitle));
        assertEquals("Premier League", rowText(competitions, 1, R.id.sportListTitle));

        WHScreenTestSupport.tapRow(competitions, 1);
        RecyclerView events = listOf(main, WHMyOddsEventsFragment.class, R.id.sportList);
        assertEquals("Premier League", ((TextView) shown(main).getView().findViewById(R.id.my_odds_competition_name_title_bar)).getText().toString());
        assertEquals(1, events.getChildCount());

        WHScreenTestSupport.tapRow(events, 0);
        RecyclerView markets = listOf(main, WHMyOddsOpportunitiesFragment.class, R.id.opportunityList);
        assertEquals("Arsenal v Chelsea", ((TextView) shown(main).getView().findViewById(R.id.my_odds_sport_name_title_bar)).getText().toString());
        assertEquals("Arsenal to win and both teams to score", rowText(markets, 2, R.id.opportunity_selection_title));

        WHScreenTestSupport.tapRow(markets, 2);
        RecyclerView selections = listOf(main, WHMyOddsSelectionFragment.class, R.id.selectionsList);
        assertEquals("Yes", rowText(selections, 0, R.id.selectionName));
        WHScreenTestSupport.tap(selections.getChildAt(0).findViewById(R.id.selectionButtonLayout));
        assertTrue(WHScreenTestSupport.idleUntil(() -> !WHBetSlipManager.shareManager().getInBetSlipSelectionIds().isEmpty()));
        assertEquals(Collections.singletonList("9206"), WHBetSlipManager.shareManager().getInBetSlipSelectionIds());
        assertTrue(WHScreenTestSupport.idleUntil(() -> "1".equals(((TextView) main.findViewById(R.id.betSlipCount)).getText().toString())));

        // Back steps up one level at a time: markets, events, competitions.
        main.onBackPressed();
        listOf(main, WHMyOddsOpportunitiesFragment.class, R.id.opportunityList);
        main.onBackPressed();
        listOf(main, WHMyOddsEventsFragment.class, R.id.sportList);
        main.onBackPressed();
        listOf(main, WHMyOddsCompetitionsFragment.class, R.id.sportList);
    }

    @Test
    public void aCompetitionWhoseMyOddsMarketClosedShowsTheErrorInsteadOfEvents() throws Exception {
        WHMainActivity main = openMyOdds();
        RecyclerView competitions = listOf(main, WHMyOddsCompetitionsFragment.class, R.id.sportList);
        backend.suspendMarket("5203", true);

        WHScreenTestSupport.tapRow(competitions, 1);
        assertTrue(WHScreenTestSupport.idleUntil(() -> shown(main) instanceof WHMyOddsEventsFragment));
        View error = shown(main).getView().findViewById(R.id.errorMessageLayout);
        assertTrue(WHScreenTestSupport.idleUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(0, ((RecyclerView) shown(main).getView().findViewById(R.id.sportList)).getChildCount());
    }
}
