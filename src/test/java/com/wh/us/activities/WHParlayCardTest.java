package com.wh.us.activities;

import static com.wh.us.activities.WHScreenTestSupport.shownFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.awi.cbscore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Parlay cards from the drawer against the backend stand-in: a card placed and its receipt, the
 * card's entry rules on the selection screen, and the wagers the app or the server refuses on the
 * place-bet screen. The card's entries, in the grid's order (a tall screen shows them all):
 * 0 Kansas City -3.5, 1 Las Vegas +3.5 (same game), 2 Buffalo -4.5, 3 Miami +4.5,
 * 4 Kansas City @ Las Vegas over, 5 under, 6 Buffalo @ Miami over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WHParlayCardTest extends WHScreenTestBase {

    private static final String THREE_GAMES = "Kansas City -3.5\nBuffalo -4.5\nKansas City @ Las Vegas over 47.5";

    private static String text(Fragment fragment, int id) {
        return WHScreenTestSupport.text(fragment.getView(), id);
    }

    /** The main screen's parlay cards, the first card opened, its entries on screen. */
    private static Fragment openFirstCard(WHMainActivity main) {
        WHScreenTestSupport.openDrawerItem(main, main.getString(R.string.nav_item_parlay_cards));
        WHScreenTestSupport.tapRow(WHScreenTestSupport.rowsOf(main, WHParlayCardFragment.class, R.id.parlayCardList), 0);
        return entriesShown(main);
    }

    /** The card's selection screen, once its entries are on screen. */
    private static Fragment entriesShown(WHMainActivity main) {
        assertTrue(WHScreenTestSupport.idleUntil(() -> shownFragment(main) instanceof WHParlayCardSelectionFragment));
        Fragment selection = shownFragment(main);
        GridView entries = selection.getView().findViewById(R.id.parlayEntriesGridView);
        assertTrue(WHScreenTestSupport.idleUntil(() -> entries.getChildCount() == 7));
        return selection;
    }

    private static void tapEntries(Fragment selection, int... positions) {
        GridView entries = selection.getView().findViewById(R.id.parlayEntriesGridView);
        for (int position : positions) {
            WHScreenTestSupport.tap(entries.getChildAt(position).findViewById(R.id.parlayCardEntryButton));
        }
    }

    private static Fragment goOnToPlaceBet(WHMainActivity main, Fragment selection) {
        WHScreenTestSupport.tap(selection.getView().findViewById(R.id.btnParlayCardPlaceBet));
        assertTrue(WHScreenTestSupport.idleUntil(() -> shownFragment(main) instanceof WHParlayCardPlaceBetFragment));
        return shownFragment(main);
    }

    private static void wager(Fragment placeBet, String amount) {
        WHScreenTestSupport.type((EditText) placeBet.getView().findViewById(R.id.parlayCardWagerEditText), amount);
        WHScreenTestSupport.tap(placeBet.getView().findViewById(R.id.btnParlayCardPlaceBet));
    }

    @Test
    public void aCardOfThreeGamesIsPlacedAndItsReceiptShown() throws Exception {
        WHMainActivity main = WHScreenTestSupport.launchToMain("10001", "1234");
        Fragment selection = openFirstCard(main);
        tapEntries(selection, 0, 2, 4);
        wager(goOnToPlaceBet(main, selection), "10");

        assertTrue(WHScreenTestSupport.idleUntil(() -> shownFragment(main) instanceof WHParlayCardConfirmBetFragment));
        Fragment receipt = shownFragment(main);
        assertFalse(text(receipt, R.id.receiptTicketId).isEmpty());
        assertEquals(THREE_GAMES, text(receipt, R.id.parlayCardEntriesTextView));
        assertEquals(490.0, backend.balance("10001"), 0.001);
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
        assertEquals(THREE_GAMES, text(wagerScreen, R.id.parlayCardEntriesTextView));
        wager(wagerScreen, "1");
        assertEquals(View.VISIBLE, wagerScreen.getView().findViewById(R.id.placeBetErrorTextView).getVisibility());
        assertEquals("Wager must be at least $2.00.", text(wagerScreen, R.id.placeBetErrorTextView));
        assertTrue(shownFragment(main) == wagerScreen);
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
        Fragment again = entriesShown(main);
        assertEquals("3 of 6", text(again, R.id.selectionsNumberTextView));
        tapEntries(again, 1, 4);
        assertEquals(THREE_GAMES, text(goOnToPlaceBet(main, again), R.id.parlayCardEntriesTextView));
    }
}
