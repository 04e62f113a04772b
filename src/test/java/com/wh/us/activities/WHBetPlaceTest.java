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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wh.us.misc.WHOpportunityType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;

import stubs.backend.SportsbookBackend;

/**
 * Placing the bet slip: the network check when the configuration asks for it, the device's
 * position validated by the server, the bets posted and each ticket's outcome received over
 * messaging into the receipt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class WHBetPlaceTest {

    private SportsbookBackend backend;
    private WHMainActivity main;
    private View drawer;

    @After
    public void tearDown() {
        WHBetTestSupport.stopBackend(backend);
    }

    /** Logged in with the Kansas City and Buffalo money lines in the slip, and the drawer open. */
    private void openSlipOfTwoMoneyLines(Path data) throws Exception {
        backend = WHBetTestSupport.startBackend(data);
        main = WHBetTestSupport.launchToMain();
        View events = WHBetTestSupport.nflEvents(main);
        WHBetTestSupport.tapSelection(events, "9001");
        WHBetTestSupport.tapSelection(events, "9011");
        drawer = WHBetTestSupport.openBetSlip(main);
    }

    private String receiptTitle() {
        return WHBetTestSupport.text(main.findViewById(R.id.fragment_navigation_right_drawer), R.id.betSlipReceiptWarningTitle);
    }

    @Test
    public void aStraightBetAndAParlayArePlacedAndTheReceiptShowsTheirTickets() throws Exception {
        openSlipOfTwoMoneyLines(null);
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");
        WHBetTestSupport.enterWager(drawer, "2 Leg Parlay", "10");

        WHBetTestSupport.placeDevice(WHBetTestSupport.LAS_VEGAS);
        WHScreenTestSupport.tap(drawer.findViewById(R.id.btnBetSlipPlaceBet));

        assertTrue(WHBetTestSupport.waitFor(() -> "Completed: 2 wagers placed".equals(receiptTitle())));
        RecyclerView tickets = (RecyclerView) main.findViewById(R.id.ticketsList);
        assertEquals("20.00 Straight Bet", WHBetTestSupport.text(tickets.getChildAt(0), R.id.betSlipReceiptTicketDescription));
        assertEquals("TSN: T000001", WHBetTestSupport.text(tickets.getChildAt(0), R.id.betSlipReceiptTicketStatus));
        assertEquals("10.00 2 Leg Parlay", WHBetTestSupport.text(tickets.getChildAt(1), R.id.betSlipReceiptTicketDescription));
        assertEquals("TSN: T000002", WHBetTestSupport.text(tickets.getChildAt(1), R.id.betSlipReceiptTicketStatus));
        assertEquals(470.0, backend.balance("10001"), 0.001);

        // Closing the receipt empties the slip and shows the new balance.
        WHScreenTestSupport.tap(main.findViewById(R.id.betSlipCloseButton));
        assertTrue(WHBetTestSupport.waitFor(() -> "470.00".equals(WHBetTestSupport.text(main.getWindow().getDecorView(), R.id.userBalance))
                && "0".equals(WHBetTestSupport.betSlipCount(main))));
    }

    @Test
    public void outsideTheStateNoBetIsPlaced() throws Exception {
        openSlipOfTwoMoneyLines(null);
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");

        WHBetTestSupport.placeDevice(new double[] {34.0522, -118.2437});
        WHScreenTestSupport.tap(drawer.findViewById(R.id.btnBetSlipPlaceBet));

        assertTrue(WHBetTestSupport.waitFor(() -> "Error 400: You must be in Nevada to bet.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(drawer.findViewById(R.id.btnBetSlipPlaceBet).isEnabled());
        assertEquals(500.0, backend.balance("10001"), 0.001);
    }

    @Test
    public void nearTheBorderTheUserIsAskedToLocateAgain() throws Exception {
        openSlipOfTwoMoneyLines(null);
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");

        // Half a kilometre inside the state line.
        WHBetTestSupport.placeDevice(new double[] {38.0, -114.046});
        WHScreenTestSupport.tap(drawer.findViewById(R.id.btnBetSlipPlaceBet));

        assertTrue(WHBetTestSupport.waitFor(() -> WHScreenTestSupport.shownDialog() != null));
        AlertDialog dialog = WHScreenTestSupport.shownDialog();
        assertEquals("You are close to the Nevada border. Locating again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        WHScreenTestSupport.tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(500.0, backend.balance("10001"), 0.001);
    }

    @Test
    public void aBetPastTheSpendingLimitIsRejectedAndTheReceiptSaysWhy() throws Exception {
        openSlipOfTwoMoneyLines(WHBetTestSupport.dataWith(data -> {
            JsonObject limits = new JsonObject();
            limits.add("spending", JsonParser.parseString("{\"daily\": 2500}"));
            data.getAsJsonArray("accounts").get(0).getAsJsonObject().add("limits", limits);
        }));
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");
        WHBetTestSupport.enterWager(drawer, "2 Leg Parlay", "10");

        WHBetTestSupport.placeDevice(WHBetTestSupport.LAS_VEGAS);
        WHScreenTestSupport.tap(drawer.findViewById(R.id.btnBetSlipPlaceBet));

        // The straight bet fits the day's limit of $25; the parlay would pass it.
        assertTrue(WHBetTestSupport.waitFor(() -> "Completed: 1 wager placed".equals(receiptTitle())));
        assertEquals("Some wagers need your attention.", WHBetTestSupport.text(main.findViewById(R.id.fragment_navigation_right_drawer), R.id.betSlipReceiptWarningContent));
        RecyclerView tickets = (RecyclerView) main.findViewById(R.id.ticketsList);
        assertEquals("TSN: T000001", WHBetTestSupport.text(tickets.getChildAt(0), R.id.betSlipReceiptTicketStatus));
        assertEquals("Rejected: This bet would pass your daily spending limit of $25.00.",
                WHBetTestSupport.text(tickets.getChildAt(1), R.id.betSlipReceiptTicketStatus));
        assertEquals(480.0, backend.balance("10001"), 0.001);
    }

    @Test
    public void aValidatedPositionServesTheNextBetWithoutLocatingAgain() throws Exception {
        openSlipOfTwoMoneyLines(null);
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");
        WHBetTestSupport.placeDevice(WHBetTestSupport.LAS_VEGAS);
        WHScreenTestSupport.tap(drawer.findViewById(R.id.btnBetSlipPlaceBet));
        assertTrue(WHBetTestSupport.waitFor(() -> "Completed: 1 wager placed".equals(receiptTitle())));
        WHScreenTestSupport.tap(main.findViewById(R.id.betSlipCloseButton));
        assertTrue(WHBetTestSupport.waitFor(() -> "0".equals(WHBetTestSupport.betSlipCount(main))));

        // The position the server gave stays valid for a while, so the next bet is not located
        // again even where the device would now be refused.
        WHBetTestSupport.placeDevice(new double[] {34.0522, -118.2437});
        View events = WHBetTestSupport.tab((WHOpportunitiesFragment) WHBetTestSupport.shownFragment(main), WHOpportunityType.OPPORTUNITY_PRE_MATCH).getView();
        WHBetTestSupport.tapSelection(events, "9011");
        drawer = WHBetTestSupport.openBetSlip(main);
        WHBetTestSupport.enterWager(drawer, "Buffalo", "10");
        WHScreenTestSupport.tap(drawer.findViewById(R.id.btnBetSlipPlaceBet));
        assertTrue(WHBetTestSupport.waitFor(() -> "Completed: 1 wager placed".equals(receiptTitle())));
        assertEquals(470.0, backend.balance("10001"), 0.001);
    }

    @Test
    public void withLocationServicesOffTheUserIsSentToTurnThemOn() throws Exception {
        openSlipOfTwoMoneyLines(null);
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        WHScreenTestSupport.tap(drawer.findViewById(R.id.btnBetSlipPlaceBet));

        AlertDialog dialog = WHScreenTestSupport.shownDialog();
        assertEquals(main.getString(R.string.validate_location_error_bet_body),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        WHScreenTestSupport.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, WHScreenTestSupport.nextStartedActivity().getAction());
        assertEquals(500.0, backend.balance("10001"), 0.001);
    }

    @Test
    public void withTheNetworkCheckOnANetworkLeavingTheStateStopsTheBet() throws Exception {
        // The configuration turns the network check on, and loopback is not a network of the state.
        openSlipOfTwoMoneyLines(WHBetTestSupport.dataWith(data -> {
            for (JsonElement property : data.getAsJsonArray("properties")) {
                if (property.getAsJsonObject().get("key").getAsString().equals("isRawaAllowed")) {
                    property.getAsJsonObject().addProperty("value", "Y");
                }
            }
            JsonArray networks = new JsonArray();
            networks.add("10.0.0.0/8");
            data.getAsJsonObject("allowedArea").add("networks", networks);
        }));
        WHBetTestSupport.enterWager(drawer, "Kansas City", "20");

        WHBetTestSupport.placeDevice(WHBetTestSupport.LAS_VEGAS);
        WHScreenTestSupport.tap(drawer.findViewById(R.id.btnBetSlipPlaceBet));

        assertTrue(WHBetTestSupport.waitFor(() -> drawer.findViewById(R.id.errorMessageLayout).getVisibility() == View.VISIBLE));
        assertEquals("Your network could not be verified.", WHBetTestSupport.text(drawer, R.id.errorMessage));
        assertFalse(WHScreenTestSupport.isWaiting());
        assertEquals(500.0, backend.balance("10001"), 0.001);
    }
}
