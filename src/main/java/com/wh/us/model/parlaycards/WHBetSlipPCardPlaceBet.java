/*
 * Places a bet slip and follows the result over a messaging topic. placeBet subscribes to a topic
 * named after the slip's eTag. Only after the subscription succeeds does it build one pending
 * ticket per wagered selection and POST the slip JSON. The server's 202 reply means the request
 * was only accepted. Each message on the topic then settles one ticket through updateTicket. Once
 * no ticket is still processing, the class unsubscribes. A timer posted on the caller's Handler
 * marks any tickets that are still processing as timed out. The tickets list, the pending flag and
 * the topic name are shared by these paths.
 */
package com.wh.us.model.parlaycards;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHMessagingActionListener;
import com.wh.us.interfaces.WHMessagingListener;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.betslip.WHBetSlipSelection;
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
public class WHBetSlipPCardPlaceBet extends WHBaseRepository implements WHMessagingListener {
	/**
	 * Used as the log tag and also passed to dataRefreshDidFinish, so listeners can tell which
	 * source finished.
	 */
	public static String TAG = "WHBetSlipPlaceBet";
	private boolean hasErrors;
	private WHDataRefreshListener placeBetMessageDataRefreshListener;

	/**
	 * Set by placeBet to "bets/" plus the slip's eTag and reused by unsubscribeFromBetTopic.
	 */
	private String placeBetTopic;
	/**
	 * Set to true just before the POST. Cleared once every ticket has stopped processing. The
	 * timeout runnable acts only while this is true.
	 */
	private AtomicBoolean isPlaceBetPending = new AtomicBoolean();
	/**
	 * The single message attached to each ticket that cancelPendingBets marks as timed out.
	 */
	protected String TIME_OUT_MESSAGE = "Unable to place bet. Please try again.";

	/**
	 * Replaced on each request. Status updates, failure marking and timeouts all change these
	 * ticket objects in place, and getTickets hands out this same list.
	 */
	private List<WHTicket> tickets = new ArrayList<>();
	private List<String> errorMessages = new ArrayList<>();

	public WHBetSlipPCardPlaceBet(Activity activity,
			WHDataRefreshListener placeBetMessageDataRefreshListener) {
		super(activity, placeBetMessageDataRefreshListener);
		// The URL is fixed once, at construction, from the environment's bets base URL.
		setUrl(getEndpoint());
	}

	public void placeBet(final WHBetSlipBasedDataModel betSlip,
			WHDataRefreshListener placeBetMessageDataRefreshListener,
			Handler handler) {
		// A null slip or an empty eTag only logs and returns. No listener is called and no timeout
		// is scheduled.
		if (betSlip == null || WHUtility.isEmpty(betSlip.geteTag())) {
			Log.e(TAG, "Attempting to place bet with a null bet slip");
			return;
		}
		placeBetTopic = "bets/" + betSlip.geteTag();
		this.placeBetMessageDataRefreshListener = placeBetMessageDataRefreshListener;
		// The timeout is posted before subscribing. If the subscription fails, the pending flag is
		// never set, so the timer later does nothing.
		scheduleTimeout(handler);
		WHMessagingClient.shareManager(activity).subscribeToTopic(
				placeBetTopic, this, new WHMessagingActionListener() {
					@Override
					public void onSuccess(List<String> topics) {
						Log.i(TAG, "successfully subscribed to topic: "
								+ placeBetTopic);
						// The request goes out only after the subscription is confirmed, so the
						// topic is already being listened to when the server answers.
						performPlaceBetRequest(betSlip);
					}

					@Override
					public void onFailure(List<String> topics, Throwable e) {
						Log.e(TAG, "Failed to subscribe to bet placement topic: "
								+ placeBetTopic, e);
						// No request is sent. The inherited listener is told the work finished,
						// and isHasErrors reports true.
						hasErrors = true;
						dataRefreshListener.dataRefreshDidFinish(TAG);
					}
				});
	}

	/**
	 * The delay is converted to milliseconds as a long. For example, 30 seconds gives 30000 ms.
	 */
	private void scheduleTimeout(Handler handler) {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (isPlaceBetPending.get()) {
					cancelPendingBets();
				}
			}
		}, WHEnvironmentManager.shared().getBetPlacementTimeoutSeconds() * 1000L);
	}

	private void performPlaceBetRequest(WHBetSlipBasedDataModel betSlip) {
		isPlaceBetPending.getAndSet(true);
		addHeader(WHAPIHelper.getSessionToken(activity));
		// The slip's eTag is sent in the If-None-Match header.
		addHeader("If-None-Match", betSlip.geteTag());
		// Lets a 202 response count as allowed. parseData treats only 202 as success.
		addAllowedStatusCode(202);
		// Tickets are built before posting so that an error response or a later update has tickets
		// to mark.
		tickets = createTicket(betSlip);
		postData(betSlip.getBetSlipJson());
	}

	protected String getEndpoint() {
		return WHExternalEndpoint.BETS.uri(WHEnvironmentManager.shared()
				.getBetsBaseUrl());
	}

	@Override
	protected void parseData(int statusCode, String rawJsonData) {
		Log.i(TAG, "rawJsonData: " + rawJsonData);
		switch (statusCode) {
		case 202:
			break;
		default:
			Log.e(TAG, "Error received while placing bet", null);
			hasErrors = true;
			markAllTicketsAsFailed();
			
		}
	}

	/**
	 * Builds one straight-bet ticket per selection with a nonzero wager. Each ticket starts
	 * PENDING and processing, keyed by the selection id, and carries the legs that match that
	 * selection.
	 */
	private List<WHTicket> createTicket(WHBetSlipBasedDataModel betSlip) {
		List<WHTicket> listOfTickets = new ArrayList<>();
		List<WHLeg> legs = createLegs(betSlip, false);
		createLegs(betSlip, true);

		for (WHBetSlipSelection selection : betSlip.getSelections()) {
			// A wager such as "0" or "0.00" is skipped. An empty or non-numeric wager makes
			// parseDouble throw NumberFormatException.
			if (Double.parseDouble(selection.getWager()) == 0) {
				continue;
			}
			WHTicket mainTicket = new WHTicket();
			mainTicket.setStatus(WHBetPlacementStatus.PENDING);
			mainTicket.setProcessing(true);
			mainTicket.setTotalStake(selection.getWager());
			mainTicket.setTotalPayout(selection.getPayout());

			String mainDescription = WHUtility
					.forceTwoDecimalPlacesAndAddFinancialCommas(
							selection.getWager(), false)
					+ " Straight Bet";
			
			mainTicket.setDescription(mainDescription);

			// updateTicket later finds this ticket by comparing this key with the update's
			// selection id or combo key.
			mainTicket.setKey(selection.getSelectionId());
			mainTicket.setLegs(findMatchingLegs(selection, legs));
			mainTicket.setWager(selection.getWager());
			
			listOfTickets.add(mainTicket);
		}
		return listOfTickets;
	}

	private WHTicket createComboTicket(WHBetSlipBasedDataModel betSlip,
			WHCombo selection, List<WHLeg> legs) {
		WHTicket ticket = new WHTicket();
		ticket.setStatus(WHBetPlacementStatus.PENDING);
		ticket.setProcessing(true);
		ticket.setTotalStake(selection.getTotalStake());
		ticket.setTotalPayout(selection.getPayout());
		ticket.setKey(selection.getKey());
		String comboDescription = buildComboDescription(betSlip, selection, legs);
		ticket.setDescription(comboDescription);
		ticket.setLegs(legs);
		ticket.setWager(selection.getWager());
		return ticket;
	}

	/**
	 * Builds a description from the formatted total stake, the leg count and the combo name. For
	 * example, 3 legs and the name "2's" give "<stake> 3 Leg Round Robin Parlay by 2's".
	 */
	protected String buildComboDescription(WHBetSlipBasedDataModel betSlip,
			WHCombo selection, List<WHLeg> legs) {
		return WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(
						selection.getTotalStake(), false)
						+ " "
						+ legs.size()
						+ " Leg Round Robin Parlay by " + selection.getName();
	}

	private String buildTeaserBetDescription(WHBetSlipBasedDataModel betSlip,
			WHCombo selection, List<WHLeg> legs) {
		String points = "";
		for (WHTeaser teaser : betSlip.getTeasers()) {
			if (!betSlip.getTeaseLevel().equals(teaser.getLevel())) {
				continue;
			}
			// we now have a match on levels, grab the points
			if (teaser.getPoints().contains("and")) {
				points = "mixed";
			} else {
				points = teaser.getPoints().replace("+", "");
			}
			break;
		}
		if (selection.getName().equalsIgnoreCase("Parlay")) {
			return legs.size() + " Leg " + points + " Point Teaser";
		} else {
			return legs.size() + " Leg Round Robin " + points
					+ " Point Teaser by " + selection.getName();
		}
	}

	/**
	 * Builds one leg per selection, taken from either the regular or the teased selection list. It
	 * returns an empty list when the slip or the chosen list is null or empty. The original and
	 * current line and points start out equal. updateTicket later overwrites only the current
	 * values, so the originals keep what was on the slip.
	 */
	private List<WHLeg> createLegs(WHBetSlipBasedDataModel betSlip,
			boolean isTeasers) {
		List<WHLeg> legs = new ArrayList<>();
		if (betSlip == null
				|| (!isTeasers && (betSlip.getSelections() == null || betSlip
						.getSelections().isEmpty()))
				|| (isTeasers && (betSlip.getTeasedSelections() == null || betSlip
						.getTeasedSelections().isEmpty()))) {
			return legs;
		}
		for (WHBetSlipSelection selection : (isTeasers ? betSlip
				.getTeasedSelections() : betSlip.getSelections())) {
			WHLeg leg = new WHLeg();
			leg.setSelectionId(selection.getSelectionId());
			leg.setBetType(selection.getBetType());
			// bi is stored as a string because findMatchingLegs and updateTicket compare it
			// case-insensitively with string values.
			leg.setBi(String.valueOf(selection.getBi()));
			leg.setLegName(selection.getSelectionName());
			leg.setEventName(selection.getEventName());
			leg.setMarketName(selection.getMarketName());
			leg.setStartAt(selection.getDateStartTime());
			leg.setTeased(isTeasers);
			leg.setTeasedSelectionName(selection.getTeasedSelectionName());
			leg.setMarketType(selection.getMarketType());
			leg.setOriginalLine(selection.getLine());
			leg.setOriginalLineFormatted(selection.getLineFormatted());
			leg.setOriginalPoints(String.valueOf(selection.getPoints()));
			leg.setOriginPointsFormatted(selection.getPointsFormatted());
			leg.setLine(selection.getLine());
			leg.setLineFormatted(selection.getLineFormatted());
			leg.setPoints(String.valueOf(selection.getPoints()));
			leg.setPointsFormatted(selection.getPointsFormatted());
			legs.add(leg);
		}
		return legs;
	}

	/**
	 * A leg matches only when both bi and selection id agree, ignoring case. A selection can match
	 * no legs or several.
	 */
	protected List<WHLeg> findMatchingLegs(WHBetSlipSelection selection,
			List<WHLeg> legs) {
		List<WHLeg> matching = new ArrayList<>();
		for (WHLeg leg : legs) {
			if (leg.getBi().equalsIgnoreCase(String.valueOf(selection.getBi()))
					&& leg.getSelectionId().equalsIgnoreCase(
							selection.getSelectionId())) {
				matching.add(leg);
			}
		}
		return matching;
	}

	/**
	 * Does nothing when no tickets have been built yet.
	 */
	private void markAllTicketsAsFailed() {
		if (tickets == null || tickets.isEmpty()) {
			return;
		}
		for (WHTicket ticket : tickets) {
			ticket.setStatus(WHBetPlacementStatus.REJECTED);
			ticket.setProcessing(false);
		}
	}

	@Override
	public void messageArrived(String topic, String message) throws Exception {
		Log.i(TAG, this.toString() + " message received on topic: " + topic
				+ " message is: " + message.toString());
		Gson gson = new Gson();
		String json = message.toString();
		// gson is always a Gson here, so parsing always goes through GsonInstrumentation.fromJson.
		WHBetPlacementUpdate update = !(gson instanceof Gson) ? gson.fromJson(json,
				WHBetPlacementUpdate.class) : GsonInstrumentation.fromJson(gson, json,
				WHBetPlacementUpdate.class);
		updateTicket(update);

		// The listener is notified after every update, not only after the last one.
		placeBetMessageDataRefreshListener.dataRefreshDidFinish(TAG);

		// Once no ticket is still processing, the class unsubscribes and clears the pending flag,
		// so the timeout will not cancel anything.
		if (!isStillWaitingForMessages()) {
			unsubscribeFromBetTopic();
			isPlaceBetPending.getAndSet(false);
		}

	}

	/**
	 * Runs from the timeout. Only tickets that are still processing become TIMED_OUT, and they all
	 * share one messages list. The listener is notified even when no ticket changed.
	 */
	protected void cancelPendingBets() {
		unsubscribeFromBetTopic();

		List<String> messages = new ArrayList<>();
		messages.add(TIME_OUT_MESSAGE);

		WHTicket ticket;

		if (tickets != null) {
			for (int i = 0; i < tickets.size(); i++) {
				ticket = tickets.get(i);
				if (!ticket.isProcessing()) {
					continue;
				}
				ticket.setStatus(WHBetPlacementStatus.TIMED_OUT);
				ticket.setMessages(messages);
				ticket.setProcessing(false);
			}
		}
		placeBetMessageDataRefreshListener.dataRefreshDidFinish(TAG);
	}

	/**
	 * Returns false for a null or empty ticket list, so the first message then ends the wait.
	 */
	private boolean isStillWaitingForMessages() {
		if (tickets == null || tickets.isEmpty()) {
			return false;
		}
		for (WHTicket ticket : tickets) {
			if (ticket.isProcessing()) {
				return true;
			}
		}
		return false;
	}

	public void unsubscribeFromBetTopic() {
		List<String> topics = new ArrayList<>();
		topics.add(placeBetTopic);
		WHMessagingClient.shareManager(activity).unsubscribeFromTopics(topics,
				this);
	}

	/**
	 * Only the first ticket whose key equals the update's selection id or combo key, ignoring
	 * case, is updated. A non-empty ticket id forces ACCEPTED. Otherwise the update's status name
	 * is passed to valueOf, which throws IllegalArgumentException for an unknown name. The payout
	 * is replaced only when the payoff is non-empty. A message is added only when the ticket is
	 * not accepted. Legs that match on bi and bet type get the server's line and points. If no
	 * ticket matches, the update is only logged, and the tickets keep processing until the
	 * timeout.
	 */
	protected void updateTicket(WHBetPlacementUpdate update) {
		for (WHTicket ticket : tickets) {
			if (ticket.getKey()
					.equalsIgnoreCase(update.getSelectionId())
					|| ticket.getKey().equalsIgnoreCase(update.getComboKey())) {
				ticket.setTicketId(update.getTicketId());
				if (WHUtility.isEmpty(ticket.getTicketId())) {
					ticket.setStatus(WHBetPlacementStatus.valueOf(update
							.getStatus()));
				} else {
					ticket.setStatus(WHBetPlacementStatus.ACCEPTED);
				}
				ticket.setTicketedAt(update.getTicketedAt());
				if (!WHUtility.isEmpty(update.getPayoff())) {
					ticket.setTotalPayout(update.getPayoff());
				}
				if (ticket.getStatus() != WHBetPlacementStatus.ACCEPTED) {
					ticket.addMessage(update.getMessage());
				}
				for (WHBetPlacementSelection selection : update.getSelections()) {
					for (WHLeg leg : ticket.getLegs()) {
						if (leg.getBi().equalsIgnoreCase(selection.getBi())
								&& leg.getBetType().equalsIgnoreCase(
										selection.getBetType())) {
							leg.setLine(selection.getLine());
							leg.setLineFormatted(selection.getLineFormatted());
							leg.setPoints(selection.getPoints());
							leg.setPointsFormatted(selection
									.getPointsFormatted());
						}
					}
				}
				ticket.setProcessing(false);
				return;
			}
		}
		Log.e(TAG, "didn't find matching ticket for "
				+ update.getSelectionId());
	}

	public boolean isHasErrors() {
		return hasErrors;
	}

	public List<WHTicket> getTickets() {
		return tickets;
	}

	public List<String> getErrorMessages() {
		return errorMessages;
	}

	protected void setTickets(List<WHTicket> tickets) {
		this.tickets = tickets;
	}

	protected void setPlaceBetMessageDataRefreshListener(
			WHDataRefreshListener placeBetMessageDataRefreshListener) {
		this.placeBetMessageDataRefreshListener = placeBetMessageDataRefreshListener;
	}
}
