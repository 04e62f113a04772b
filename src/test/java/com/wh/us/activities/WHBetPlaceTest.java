package com.wh.us.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wh.us.misc.WHOpportunityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Placing the bet slip: the network check when the configuration asks for it, the device's
 * position validated by the server, the bets posted and each ticket's outcome received over
 * messaging into the receipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WHBetPlaceTest extends WHScreenTestBase {

    private WHMainActivity main;
    private View drawer;

    /** Logged in with the Kansas City and Buffalo money lines in the slip, and the drawer open. */
    private void openSlipOfTwoMoneyLines() throws Exception {
        main = WHBetTestSupport.launchToMain();
        View events = WHBetTestSupport.nflEvents(main);
        WHBetTestSupport.tapSelection(events, "9001");
        WHBetTestSupport.tapSelection(events, "9011");
        drawer = WHBetTestSupport.openBetSlip(main);
    }

    /** The device is here when the user taps Place Bet. */
    private void placeAt(double[] position) {
        WHBetTestSupport.placeDevice(position);
        WHScreenTestSupport.tap(drawer.findViewById(R.id.btnBetSlipPlaceBet));
    }

    @Test
    public void aStraightBetAndAParlayArePlacedAndTheReceiptShowsTheirTickets() throws Exception {
        openSlipOfTwoMoneyLines();
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");
        WHBetTestSupport.enterWager(drawer, "2 Leg Parlay", "10");
        placeAt(WHBetTestSupport.LAS_VEGAS);

        assertTrue(WHBetTestSupport.waitFor(() -> "Completed: 2 wagers placed".equals(WHBetTestSupport.receiptTitle(main))));
        RecyclerView tickets = main.findViewById(R.id.ticketsList);
        assertEquals("20.00 Straight Bet", WHScreenTestSupport.text(tickets.getChildAt(0), R.id.betSlipReceiptTicketDescription));
        assertEquals("TSN: T000001", WHScreenTestSupport.text(tickets.getChildAt(0), R.id.betSlipReceiptTicketStatus));
        assertEquals("10.00 2 Leg Parlay", WHScreenTestSupport.text(tickets.getChildAt(1), R.id.betSlipReceiptTicketDescription));
        assertEquals("TSN: T000002", WHScreenTestSupport.text(tickets.getChildAt(1), R.id.betSlipReceiptTicketStatus));
        assertEquals(470.0, backend.balance("10001"), 0.001);

        // Closing the receipt empties the slip and shows the new balance.
        WHScreenTestSupport.tap(main.findViewById(R.id.betSlipCloseButton));
        assertTrue(WHBetTestSupport.waitFor(() -> "470.00".equals(WHScreenTestSupport.text(main.getWindow().getDecorView(), R.id.userBalance))
                && "0".equals(WHBetTestSupport.betSlipCount(main))));
    }

    @Test
    public void outsideTheStateNoBetIsPlaced() throws Exception {
        openSlipOfTwoMoneyLines();
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");
        placeAt(new double[] {34.0522, -118.2437});

        assertTrue(WHBetTestSupport.waitFor(() -> "Error 400: You must be in Nevada to bet.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(drawer.findViewById(R.id.btnBetSlipPlaceBet).isEnabled());
        assertEquals(500.0, backend.balance("10001"), 0.001);
    }

    @Test
    public void nearTheBorderTheUserIsAskedToLocateAgain() throws Exception {
        openSlipOfTwoMoneyLines();
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");

        // Half a kilometre inside the state line.
        placeAt(new double[] {38.0, -114.046});

        assertTrue(WHBetTestSupport.waitFor(() -> WHScreenTestSupport.shownDialog() != null));
        AlertDialog dialog = WHScreenTestSupport.shownDialog();
        assertEquals("You are close to the Nevada border. Locating again.", WHScreenTestSupport.message(dialog));
        WHScreenTestSupport.tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(500.0, backend.balance("10001"), 0.001);
    }

    @Test
    public void aBetPastTheSpendingLimitIsRejectedAndTheReceiptSaysWhy() throws Exception {
        restartBackend(WHScreenTestSupport.backendData(data -> {
            JsonObject limits = new JsonObject();
            limits.add("spending", JsonParser.parseString("{\"daily\": 2500}"));
            data.getAsJsonArray("accounts").get(0).getAsJsonObject().add("limits", limits);
        }));
        openSlipOfTwoMoneyLines();
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");
        WHBetTestSupport.enterWager(drawer, "2 Leg Parlay", "10");
        placeAt(WHBetTestSupport.LAS_VEGAS);

        // The straight bet fits the day's limit of $25; the parlay would pass it.
        assertTrue(WHBetTestSupport.waitFor(() -> "Completed: 1 wager placed".equals(WHBetTestSupport.receiptTitle(main))));
        assertEquals("Some wagers need your attention.", WHScreenTestSupport.text(main.findViewById(R.id.fragment_navigation_right_drawer), R.id.betSlipReceiptWarningContent));
        RecyclerView tickets = main.findViewById(R.id.ticketsList);
        assertEquals("TSN: T000001", WHScreenTestSupport.text(tickets.getChildAt(0), R.id.betSlipReceiptTicketStatus));
        assertEquals("Rejected: This bet would pass your daily spending limit of $25.00.",
                WHScreenTestSupport.text(tickets.getChildAt(1), R.id.betSlipReceiptTicketStatus));
        assertEquals(480.0, backend.balance("10001"), 0.001);
    }

    @Test
    public void aValidatedPositionServesTheNextBetWithoutLocatingAgain() throws Exception {
        openSlipOfTwoMoneyLines();
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");
        placeAt(WHBetTestSupport.LAS_VEGAS);
        assertTrue(WHBetTestSupport.waitFor(() -> "Completed: 1 wager placed".equals(WHBetTestSupport.receiptTitle(main))));
        WHScreenTestSupport.tap(main.findViewById(R.id.betSlipCloseButton));
        assertTrue(WHBetTestSupport.waitFor(() -> "0".equals(WHBetTestSupport.betSlipCount(main))));

        // The position the server gave stays valid for a while, so the next bet is not located
        // again even where the device would now be refused.
        WHBetTestSupport.placeDevice(new double[] {34.0522, -118.2437});
        View events = WHBetTestSupport.tab((WHOpportunitiesFragment) WHScreenTestSupport.shownFragment(main), WHOpportunityType.OPPORTUNITY_PRE_MATCH).getView();
        WHBetTestSupport.tapSelection(events, "9011");
        drawer = WHBetTestSupport.openBetSlip(main);
        WHBetTestSupport.enterWager(drawer, "Buffalo", "10");
        WHScreenTestSupport.tap(drawer.findViewById(R.id.btnBetSlipPlaceBet));
        assertTrue(WHBetTestSupport.waitFor(() -> "Completed: 1 wager placed".equals(WHBetTestSupport.receiptTitle(main))));
        assertEquals(470.0, backend.balance("10001"), 0.001);
    }

    @Test
    public void withLocationServicesOffTheUserIsSentToTurnThemOn() throws Exception {
        openSlipOfTwoMoneyLines();
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        WHScreenTestSupport.tap(drawer.findViewById(R.id.btnBetSlipPlaceBet));

        AlertDialog dialog = WHScreenTestSupport.shownDialog();
        assertEquals(main.getString(R.string.validate_location_error_bet_body), WHScreenTestSupport.message(dialog));
        WHScreenTestSupport.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, WHScreenTestSupport.nextStartedActivity().getAction());
        assertEquals(500.0, backend.balance("10001"), 0.001);
    }

    @Test
    public void withTheNetworkCheckOnANetworkLeavingTheStateStopsTheBet() throws Exception {
        // The configuration turns the network check on, and loopback is not a network of the state.
        restartBackend(WHScreenTestSupport.backendData(data -> {
            WHScreenTestSupport.setProperty(data, "isRawaAllowed", "Y");
            JsonArray networks = new JsonArray();
            networks.add("10.0.0.0/8");
            data.getAsJsonObject("allowedArea").add("networks", networks);
        }));
        openSlipOfTwoMoneyLines();
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");
        placeAt(WHBetTestSupport.LAS_VEGAS);

        assertTrue(WHBetTestSupport.waitFor(() -> drawer.findViewById(R.id.errorMessageLayout).getVisibility() == View.VISIBLE));
        assertEquals("Your network could not be verified.", WHScreenTestSupport.text(drawer, R.id.errorMessage));
        assertFalse(WHScreenTestSupport.isWaiting());
        assertEquals(500.0, backend.balance("10001"), 0.001);
    }
}
