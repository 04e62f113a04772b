package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHNavDrawerItems;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.SportsbookBackend;

/**
 * Parlay cards from the drawer against the backend stand-in: the card's entry rules on the
 * selection screen, and the wagers the app or the server refuses on the place-bet screen. (The
 * accepted card and its receipt are in WHMainActivityTest.) The card's entries, in the grid's
 * order: 0 Kansas City -3.5, 1 Las Vegas +3.5 (same game), 2 Buffalo -4.5, 3 Miami +4.5,
 * 4 Kansas City @ Las Vegas over, 5 under, 6 Buffalo @ Miami over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WHParlayCardTest {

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

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The main screen's parlay cards, the first card opened, its entries on screen. */
    private static Fragment openFirstCard(WHMainActivity main) {
        main.navigateToDrawerItem(WHNavDrawerItems.shared().getNavItemPosition(main.getString(R.string.nav_item_parlay_cards)));
        WHScreenTestSupport.idleUntil(() -> shown(main) instanceof WHParlayCardFragment);
        RecyclerView cards = (RecyclerView) shown(main).getView().findViewById(R.id.parlayCardList);
        assertTrue(WHScreenTestSupport.idleUntil(() -> cards.getChildCount() > 0));
        WHScreenTestSupport.tapRow(cards, 0);
        assertTrue(WHScreenTestSupport.idleUntil(() -> shown(main) instanceof WHParlayCardSelectionFragment));
        Fragment selection = shown(main);
        GridView entries = (GridView) selection.getView().findViewById(R.id.parlayEntriesGridView);
        assertTrue(WHScreenTestSupport.idleUntil(() -> entries.getChildCount() == 7));
        return selection;
    }

    private static void tapEntries(Fragment selection, int... positions) {
        GridView entries = (GridView) selection.getView().findViewById(R.id.parlayEntriesGridView);
        for (int position : positions) {
            WHScreenTestSupport.tap(entries.getChildAt(position).findViewById(R.id.parlayCardEntryButton));
        }
    }

    private static Fragment goOnToPlaceBet(WHMainActivity main, Fragment selection) {
        WHScreenTestSupport.tap(selection.getView().findViewById(R.id.btnParlayCardPlaceBet));
        assertTrue(WHScreenTestSupport.idleUntil(() -> shown(main) instanceof WHParlayCardPlaceBetFragment));
        return shown(main);
    }

    private static void wager(Fragment placeBet, String amount) {
        WHScreenTestSupport.type((EditText) placeBet.getView().findViewById(R.id.parlayCardWagerEditText), amount);
        WHScreenTestSupport.tap(placeBet.getView().findViewById(R.id.btnParlayCardPlaceBet));
    }

    @Test
    public void tooFewEntriesCannotBePlayedAndAWagerUnderTheMinimumIsRefusedBeforeItIsSent() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment selection = openFirstCard(main);
        View placeBet = selection.getView().findViewById(R.id.btnParlayCardPlaceBet);

        tapEntries(selection, 0, 2);
        assertEquals("2 of 6", text(selection, R.id.selectionsNumberTextView));
        assertEquals("Make 3 to 6 Selections", text(selection, R.id.parlayCardSelectionMaxMinTextView));
        assertFalse(placeBet.isEnabled());

        // A third entry makes a card the pay chart pays: 6 to 1 for three.
        tapEntries(selection, 4);
        assertEquals("3 of 6", text(selection, R.id.selectionsNumberTextView));
        assertTrue(text(selection, R.id.parlayCardWagerTextView).startsWith("6.00"));
        assertTrue(placeBet.isEnabled());

        Fragment wagerScreen = goOnToPlaceBet(main, selection);
        assertEquals("Kansas City -3.5\nBuffalo -4.5\nKansas City @ Las Vegas over 47.5", text(wagerScreen, R.id.parlayCardEntriesTextView));
        wager(wagerScreen, "1");
        assertEquals(View.VISIBLE, wagerScreen.getView().findViewById(R.id.placeBetErrorTextView).getVisibility());
        assertEquals("Wager must be at least $2.00.", text(wagerScreen, R.id.placeBetErrorTextView));
        assertTrue(shown(main) == wagerScreen);
        assertEquals(500.0, backend.balance("10001"), 0.001);
    }

    @Test
    public void twoEntriesOfOneGameAreRefusedWithTheServersReasonAndTheCardIsMendedFromTheEntries() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment selection = openFirstCard(main);
        // Both sides of the same game: the app lets the card through, the server does not.
        tapEntries(selection, 0, 1, 2);

        Fragment wagerScreen = goOnToPlaceBet(main, selection);
        wager(wagerScreen, "10");
        assertTrue(WHScreenTestSupport.idleUntil(() -> wagerScreen.getView().findViewById(R.id.placeBetErrorTextView).getVisibility() == View.VISIBLE
                && !WHScreenTestSupport.isWaiting()));
        assertEquals("Entry 102 can't be played with another entry of the same game.", text(wagerScreen, R.id.placeBetErrorTextView));
        assertEquals(500.0, backend.balance("10001"), 0.001);

        // Back to the card, its entries still chosen: one side dropped, another game added.
        main.onBackPressed();
        assertTrue(WHScreenTestSupport.idleUntil(() -> shown(main) instanceof WHParlayCardSelectionFragment));
        Fragment again = shown(main);
        GridView entries = (GridView) again.getView().findViewById(R.id.parlayEntriesGridView);
        assertTrue(WHScreenTestSupport.idleUntil(() -> entries.getChildCount() == 7));
        assertEquals("3 of 6", text(again, R.id.selectionsNumberTextView));
        tapEntries(again, 1, 4);

        Fragment mended = goOnToPlaceBet(main, again);
        wager(mended, "10");
        assertTrue(WHScreenTestSupport.idleUntil(() -> shown(main) instanceof WHParlayCardConfirmBetFragment));
        assertEquals("Kansas City -3.5\nBuffalo -4.5\nKansas City @ Las Vegas over 47.5", text(shown(main), R.id.parlayCardEntriesTextView));
        assertEquals(490.0, backend.balance("10001"), 0.001);
    }
}
