/*
 * Places the bets on a parsed bet slip and follows each one to a final status through a messaging
 * topic. placeBet subscribes to a topic named after the slip's ETag. Once subscribed, it arms a
 * timeout on the given Handler and posts the slip's stored JSON, after building one pending ticket
 * for each wagered straight, parlay and round robin. Each update on the topic settles the matching
 * ticket and notifies the message listener; when no ticket is still processing, it unsubscribes
 * and clears the pending flag. If the flag is still set when the timeout fires, every ticket still
 * processing is marked timed out instead.
 */
package com.wh.us.model.betslip;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.wh.us.activities.WHParlayCardPlaceBetFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHMessagingActionListener;
import com.wh.us.interfaces.WHMessagingListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseRepository;
import com.wh.us.model.object.WHBetPlacementSelection;
import com.wh.us.model.object.WHBetPlacementStatus;
import com.wh.us.model.object.WHBetPlacementUpdate;
import com.wh.us.model.object.WHCombo;
import com.wh.us.model.object.WHLeg;
import com.wh.us.model.object.WHTeaser;
import com.wh.us.model.object.WHTicket;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHExternalEndpoint;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.messaging.WHMessagingClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@Instrumented
public class WHBetSlipPlaceBet extends WHBaseRepository implements WHMessagingListener {


    public static String TAG = "WHBetSlipPlaceBet";

    /**
     * Holds the last update parsed from the topic; each new message replaces it.
     */
    private WHBetPlacementUpdate betPlacementUpdate;
    /**
     * Set by placeBet to "bets/" plus the slip's ETag; unsubscribeFromBetTopic removes whichever
     * topic was set last.
     */
    private String placeBetTopic;
    /**
     * Set when the placement is posted and cleared once every ticket has settled; the timeout task
     * checks it before acting.
     */
    private AtomicBoolean isPlaceBetPending = new AtomicBoolean();
    protected String TIME_OUT_MESSAGE = "Unable to place bet. Please try again.";
    /**
     * Tickets for the placement in progress, rebuilt on every post and matched against topic
     * updates by key.
     */
    private List<WHTicket> tickets = new ArrayList<>();
    /**
     * Set when subscribing fails, when the post reply is not 202, or when the listener is the
     * parlay card fragment and an update is rejected.
     */
    private boolean hasErrors;
    /**
     * Told after each topic message and on timeout; the base dataRefreshListener is the one told
     * when subscribing fails.
     */
    private WHDataRefreshListener placeBetMessageDataRefreshListener;
    private List<String> errorMessages = new ArrayList<>();


    public WHBetSlipPlaceBet(final Activity aActivity,
                             WHDataRefreshListener aDataRefreshListener) {
        super(aActivity, aDataRefreshListener);
        setUrl(getEndpoint());
    }

    public void placeBet(final WHBetSlipBasedDataModel betSlip, final WHDataRefreshListener placeBetMessageDataRefreshListener, final Handler aHandler) {
        // Without an ETag there is no topic to subscribe to, so nothing is sent.
        if (betSlip == null || WHUtility.isEmpty(betSlip.geteTag())) {
            Log.e(TAG, "Attempting to place bet with a null bet slip");
            return;
        }

        // For a slip whose ETag is abc, the topic is bets/abc.
        placeBetTopic = "bets/" + betSlip.geteTag();
        this.placeBetMessageDataRefreshListener = placeBetMessageDataRefreshListener;

        // first do a subscribe to the topic... then perform place bet
        WHMessagingClient.shareManager(activity).subscribeToTopic(placeBetTopic, this, new WHMessagingActionListener() {
            @Override
            public void onSuccess(List<String> topics) {
                Log.i(TAG, "successfully subscribed to topic: " + placeBetTopic);
                // Posting only after the subscription succeeds means no placement update can
                // arrive before we listen for it. The timeout starts with the post, which sets the
                // pending flag it acts on.
                scheduleTimeout(aHandler);
                performPlaceBetRequest(betSlip);
            }

            @Override
            public void onFailure(List<String> topics, Throwable ex) {
                Log.e(TAG, "Failed to subscribe to bet placement topic: " + placeBetTopic, ex);
                // No post is made, so no tickets are created and no timeout is armed; only the
                // base listener hears of the failure.
                hasErrors = true;
                dataRefreshListener.dataRefreshDidFinish(TAG);
            }
        });
    }

    private void scheduleTimeout(Handler aHandler){
        // Converts seconds to milliseconds in long arithmetic, so a 30 second setting gives 30000.
        long millis = WHEnvironmentManager.shared().getBetPlacementTimeoutSeconds() * 1000L;
        aHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once messageArrived has settled all tickets, the flag is false and the task does
                // nothing.
                if(isPlaceBetPending.get()){
                    cancelPendingBets();
                }
            }
        },millis);
    }

    private void performPlaceBetRequest(WHBetSlipBasedDataModel betSlip){
        // Pending from the post until messageArrived has every ticket's update; the timeout
        // scheduled just before acts only while it is set.
        isPlaceBetPending.getAndSet(true);
        addHeader(WHAPIHelper.getSessionToken(activity));
        // The slip's ETag goes out as If-None-Match; it is the same value that names the
        // subscribed topic.
        addHeader("If-None-Match", betSlip.geteTag());
        // The position id header is added only when a pre-locate cache key URL is configured.
        if (WHEnvironmentManager.shared().getPreLocateCacheKeyUrl() != null) {
            addHeader("X-WHUS-Position-Id", WHEnvironmentManager.shared().getPrelocatePositionId());
        }
        addAllowedStatusCode(202);
        // Tickets are built before the post, so a failure reply or a topic update finds them in
        // place.
        tickets = createTicket(betSlip);
        // The body is the raw JSON kept on the slip when it was parsed, not a fresh serialization
        // of the model.
        postData(betSlip.getBetSlipJson());
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.BETS.uri(WHEnvironmentManager.shared().getBetsBaseUrl());
    }

    @Override
    protected void parseData(int status, final String rawJsonData) {
        Log.i(TAG, "rawJsonData: " + rawJsonData);
        // A 202 only means the placement was accepted for processing; each ticket's outcome
        // arrives later on the topic.
        if (status == 202){
            // success!
        } else {
            Log.e(TAG, "Error received while placing bet", null);
            // Any other status fails every ticket at once.
            hasErrors = true;
            markAllTicketsAsFailed();
        }
    }

    /**
     * Builds straights first, then at most one parlay, then round robins, and skips any entry
     * whose wager parses to zero; wagers must be numeric strings or Double.parseDouble throws. For
     * example, selections wagered 10 and 0, a parlay at 5 and one round robin at 0 give two
     * tickets: one straight and the parlay.
     */
    private List<WHTicket> createTicket(WHBetSlipBasedDataModel betSlip) {
        List<WHTicket> ticketList = new ArrayList<>();
        // Both leg lists are built up front; combos take the teased list when the slip is teased,
        // but straights always match against the plain list.
        List<WHLeg> legs = createLegs(betSlip, false);
        List<WHLeg> teasedLegs = createLegs(betSlip, true);

        for (WHBetSlipSelection whBetSlipSelection : betSlip.getSelections()) {
            if (Double.parseDouble(whBetSlipSelection.getWager()) == 0) {
                continue;
            } else {
                WHTicket whTicket = new WHTicket();
                whTicket.setStatus(WHBetPlacementStatus.PENDING);
                whTicket.setProcessing(true);
                whTicket.setTotalStake(whBetSlipSelection.getWager());
                whTicket.setTotalPayout(whBetSlipSelection.getPayout());
                whTicket.setDescription(WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(whBetSlipSelection.getWager(), false) + " Straight Bet");
                // The selection id is the key that an update's selection id is matched against.
                whTicket.setKey(whBetSlipSelection.getSelectionId());
                whTicket.setLegs(findMatchingLegs(whBetSlipSelection, legs));
                whTicket.setWager(whBetSlipSelection.getWager());
                ticketList.add(whTicket);
            }
        }

        // Only the first parlay entry is used, and only when its wager is positive.
        if (betSlip.getParlays() != null && betSlip.getParlays().size() >= 1 && Double.parseDouble(betSlip.getParlays().get(0).getWager()) > 0) {
            ticketList.add(createComboTicket(betSlip, betSlip.getParlays().get(0),  betSlip.teased ? teasedLegs : legs));

        }

        if (betSlip.getRoundRobins() != null && !betSlip.getRoundRobins().isEmpty()) {
            for (WHCombo whCombo : betSlip.getRoundRobins()) {
                if (Double.parseDouble(whCombo.getWager()) == 0) {
                    continue;
                } else {
                    ticketList.add(createComboTicket(betSlip, whCombo,  betSlip.teased ? teasedLegs : legs));
                }
            }
        }
        return ticketList;
    }

    /**
     * A combo ticket carries the whole leg list rather than a matched subset, and is keyed by the
     * combo key that updates report as comboKey.
     */
    private WHTicket createComboTicket(WHBetSlipBasedDataModel betSlip, WHCombo combo, List<WHLeg> legs) {
        WHTicket ticket = new WHTicket();
        ticket.setStatus(WHBetPlacementStatus.PENDING);
        ticket.setProcessing(true);
        ticket.setTotalStake(combo.getTotalStake());
        ticket.setTotalPayout(combo.getPayout());
        ticket.setKey(combo.getKey());
        ticket.setDescription(buildComboDescription(betSlip, combo, legs));
        ticket.setLegs(legs);
        ticket.setWager(combo.getWager());
        return ticket;
    }

    /**
     * With three legs, a combo named Parlay (case ignored) reads as the formatted stake plus "3
     * Leg Parlay". Any other name N reads "3 Leg Round Robin Parlay by N". Teased slips use the
     * teaser wording instead.
     */
    protected String buildComboDescription(WHBetSlipBasedDataModel betSlip, WHCombo combo, List<WHLeg> legs) {
        String wagerText =  WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(combo.getTotalStake(), false);
        if (betSlip.teased) {
            return wagerText + " " + buildTeaserBetDescription(betSlip, combo, legs);
        }
        if (combo.getName().equalsIgnoreCase("Parlay")) {
            return wagerText + " " + legs.size() + " Leg Parlay";
        }
        return wagerText + " " + legs.size() + " Leg Round Robin Parlay by " + combo.getName();
    }

    /**
     * Uses the first teaser whose level equals the slip's tease level. Points containing "and"
     * become "mixed"; other points lose their plus sign, so +6 with three legs gives "3 Leg 6
     * Point Teaser". If no level matches, the points text is left blank.
     */
    private String buildTeaserBetDescription(WHBetSlipBasedDataModel betSlip, WHCombo combo, List<WHLeg> legs) {
        String pointsText = "";
        for (WHTeaser whTeaser : betSlip.getTeasers()) {
            if (!betSlip.getTeaseLevel().equals(whTeaser.getLevel())) continue; //keep looking through if level doesn't match
            if (whTeaser.getPoints().contains("and")) {
                pointsText = "mixed";
            } else {
                pointsText = whTeaser.getPoints().replace("+", "");
            }
            break;
        }
        if (combo.getName().equalsIgnoreCase("Parlay")) {
            return legs.size() + " Leg " + pointsText + " Point Teaser";
        }
        return legs.size() + " Leg Round Robin " + pointsText + " Point Teaser by " + combo.getName();
    }


    private List<WHLeg> createLegs(WHBetSlipBasedDataModel betSlip, boolean teased) {
        List<WHLeg> resultLeg = new ArrayList<>();
        // A null slip, or a missing or empty list of the kind asked for, yields an empty list.
        if (betSlip == null || (!teased && (betSlip.getSelections() == null || betSlip.getSelections().isEmpty())) ||
                (teased && (betSlip.getTeasedSelections() == null || betSlip.getTeasedSelections().isEmpty()))) {
            return resultLeg; // return if there are not selections
        }
        List<WHBetSlipSelection> slipSelections;
        if (teased) {
            slipSelections = betSlip.getTeasedSelections();
        } else {
            slipSelections = betSlip.getSelections();
        }

        for (WHBetSlipSelection selection : slipSelections) {
            WHLeg leg = new WHLeg();
            leg.setSelectionId(selection.getSelectionId());
            leg.setBetType(selection.getBetType());
            leg.setBi(String.valueOf(selection.getBi()));
            leg.setLegName(selection.getSelectionName());
            leg.setEventName(selection.getEventName());
            leg.setMarketName(selection.getMarketName());
            leg.setStartAt(selection.getDateStartTime());
            leg.setTeased(teased);
            leg.setTeasedSelectionName(selection.getTeasedSelectionName());
            leg.setMarketType(selection.getMarketType());
            // Original and current line and points start equal; updateTicket later overwrites only
            // the current ones, so the originals keep the values seen before placement.
            leg.setOriginalLine(selection.getLine());
            leg.setOriginalLineFormatted(selection.getLineFormatted());
            leg.setOriginalPoints(String.valueOf(selection.getPoints()));
            leg.setOriginPointsFormatted(selection.getPointsFormatted());
            leg.setLine(selection.getLine());
            leg.setLineFormatted(selection.getLineFormatted());
            leg.setPoints(String.valueOf(selection.getPoints()));
            leg.setPointsFormatted(selection.getPointsFormatted());
            resultLeg.add(leg);
        }
        return resultLeg;
    }

    /**
     * Keeps legs whose bi and selection id both equal the selection's, ignoring case; bi is
     * compared as text because legs store it as a string.
     */
    protected List<WHLeg> findMatchingLegs(WHBetSlipSelection selection, List<WHLeg> listOfLegs) {
        List<WHLeg> result = new ArrayList<>();
        for (WHLeg leg : listOfLegs) {
            if (leg.getBi().equalsIgnoreCase(String.valueOf(selection.getBi()))
                    && (leg.getSelectionId().equalsIgnoreCase(selection.getSelectionId()))) {
                result.add(leg);
            }
        }
        return result;
    }

    /**
     * Clearing processing as well as rejecting means isStillWaitingForMessages sees nothing
     * pending, and cancelPendingBets leaves these tickets alone.
     */
    private void markAllTicketsAsFailed() {
        if(tickets == null || tickets.isEmpty()){
           return;
        }
        for (WHTicket ticket : tickets) {
            ticket.setStatus(WHBetPlacementStatus.REJECTED);
            ticket.setProcessing(false);
        }
    }

    @Override
    public void messageArrived(String topic, String message) throws Exception{
        Log.i(TAG, this.toString() + " message received on topic: " + topic + " message is: " + message.toString());
        Gson gson = new Gson();
        betPlacementUpdate = gson.fromJson(message.toString(), WHBetPlacementUpdate.class);

        updateTicket(betPlacementUpdate);
        // The message listener is told after every update, not just the last one.
        placeBetMessageDataRefreshListener.dataRefreshDidFinish(TAG);

        // Only when no ticket is still processing does it unsubscribe and clear the pending flag,
        // which turns the armed timeout into a no-op.
        if(!isStillWaitingForMessages()){
            unsubscribeFromBetTopic();
            isPlaceBetPending.getAndSet(false);
        }
    }

    protected void cancelPendingBets(){
        unsubscribeFromBetTopic();
        // One message list is shared by all timed-out tickets.
        List<String> timeOutMessage = new ArrayList<>();
        timeOutMessage.add(TIME_OUT_MESSAGE);
        if(tickets != null) {
            for (WHTicket ticket : tickets) {
                // Tickets already settled by an update keep their result.
                if (!ticket.isProcessing()) {
                    continue;
                }
                ticket.setStatus(WHBetPlacementStatus.TIMED_OUT);
                ticket.setMessages(timeOutMessage);
                ticket.setProcessing(false);
            }
        }
        placeBetMessageDataRefreshListener.dataRefreshDidFinish(TAG);
    }

    private boolean isStillWaitingForMessages() {
        // A null or empty ticket list counts as nothing to wait for.
        if(tickets == null || tickets.isEmpty()){
            return false;
        }
        for (WHTicket ticket : tickets) {
            if (ticket.isProcessing()) {
                return true;
            }
        }
        return false;
    }

    public void unsubscribeFromBetTopic(){
        List<String> topics = new ArrayList<>();
        topics.add(placeBetTopic);
        WHMessagingClient.shareManager(activity).unsubscribeFromTopics(topics, this);
    }

    protected void updateTicket(WHBetPlacementUpdate betPlacementUpdate) {
        // Comparing with getClass means only that exact fragment class sets the error flag, not a
        // subclass; the status name is compared ignoring case.
        if(placeBetMessageDataRefreshListener.getClass() == WHParlayCardPlaceBetFragment.class && betPlacementUpdate.getStatus().equalsIgnoreCase(WHBetPlacementStatus.REJECTED.name())){
            hasErrors = true;
        }

        for (WHTicket ticket : tickets) {
            // A ticket matches when its key equals either the update's selection id (for
            // straights) or its combo key (for combos), ignoring case.
            if (!(ticket.getKey().equalsIgnoreCase(betPlacementUpdate.getSelectionId())) && !(ticket.getKey().equalsIgnoreCase(betPlacementUpdate.getComboKey()))) {
                continue;
            }
            ticket.setTicketId(betPlacementUpdate.getTicketId());
            // A ticket id means the bet was accepted. Without one, the status comes from the
            // update through valueOf, which needs the exact enum constant name and throws
            // IllegalArgumentException otherwise.
            if (WHUtility.isEmpty(ticket.getTicketId())) {
                ticket.setStatus(WHBetPlacementStatus.valueOf(betPlacementUpdate.getStatus()));
            } else{
                ticket.setStatus(WHBetPlacementStatus.ACCEPTED);
            }
            ticket.setTicketedAt(betPlacementUpdate.getTicketedAt());
            // An empty payoff keeps the payout estimated when the ticket was created.
            if (!WHUtility.isEmpty(betPlacementUpdate.getPayoff())) {
                ticket.setTotalPayout(betPlacementUpdate.getPayoff());
            }
            // Messages are kept only for outcomes other than accepted.
            if(ticket.getStatus() != WHBetPlacementStatus.ACCEPTED){
                ticket.addMessage(betPlacementUpdate.getMessage());
            }
            // Legs are matched by bi and bet type, ignoring case, and take the line and points the
            // bet was placed at; the original values set in createLegs stay unchanged.
            for (WHBetPlacementSelection selection : betPlacementUpdate.getSelections()) {
                for (WHLeg leg : ticket.getLegs()) {
                    if (leg.getBi().equalsIgnoreCase(selection.getBi())
                            && leg.getBetType().equalsIgnoreCase(selection.getBetType())) {
                        leg.setLine(selection.getLine());
                        leg.setLineFormatted(selection.getLineFormatted());
                        leg.setPoints(selection.getPoints());
                        leg.setPointsFormatted(selection.getPointsFormatted());
                    }
                }
            }
            // Only the first matching ticket is updated; clearing processing is what lets
            // messageArrived finish the placement.
            ticket.setProcessing(false);
            return;
        }
        // Reached when no ticket key matches; the update is only logged.
        Log.e(TAG, "didn't find matching ticket for " + betPlacementUpdate.getSelectionId());
    }

    //get/set


    public boolean isHasErrors(){
        return hasErrors;
    }

    public List<WHTicket> getTickets() {
        return tickets;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }


    protected void setTickets(List<WHTicket> aTickets) {
        tickets = aTickets;
    }

    public WHBetPlacementUpdate getBetPlacementUpdate() {
        return betPlacementUpdate;
    }

    protected void setPlaceBetMessageDataRefreshListener(WHDataRefreshListener aPlaceBetMessageDataRefreshListener) {
        placeBetMessageDataRefreshListener = aPlaceBetMessageDataRefreshListener;
    }

    /**
     * Delegates to the base repository's error string.
     */
    public String getPlaceBetError() {
        return getErrorString();
    }
}
