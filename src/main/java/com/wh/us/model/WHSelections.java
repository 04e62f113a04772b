/*
 * Loads one market's selections and keeps them current through live messaging. The constructor
 * picks the futures or standard single-market endpoint for the market id. parseData keeps the
 * decoded market only if it has a selection list. subscribeForUpdates registers this object for
 * the market's topic, messageArrived applies each JSON update to the held market and notifies the
 * listener, and unsubscribeToTopics releases the topics. When no market is loaded, the getters
 * return an empty list or 0.
 */
package com.wh.us.model;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHMessagingListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseRepository;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHMarketUpdate;
import com.wh.us.model.object.WHSelection;
import com.wh.us.utils.WHExternalEndpoint;
import com.wh.us.utils.WHMarketUpdateHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.messaging.WHMessagingClient;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class WHSelections extends WHBaseRepository implements WHMessagingListener {

	private WHMarket market;
	private String marketId;
	protected List<String> inBetSlipSelectionIds;
	private List<String> subscribedTopics;

	public WHSelections(Activity activity, WHDataRefreshListener dataRefreshListener, String marketId, WHOpportunityType type) {
		super(activity, dataRefreshListener);
		this.marketId = marketId;
		inBetSlipSelectionIds = new ArrayList<String>();
		// The topic list lives as long as the object and is shared by subscribe and unsubscribe.
		// Whatever it holds is what gets unsubscribed.
		subscribedTopics = new ArrayList<String>();
		setUrl(getEndpoint(type));
	}

	protected String getEndpoint(WHOpportunityType type) {
		// Only OPPORTUNITY_FUTURES uses the futures endpoint. Any other type, null included, gets
		// the standard single-market endpoint.
		boolean isFutures = type == WHOpportunityType.OPPORTUNITY_FUTURES;
		if (isFutures) {
			return WHExternalEndpoint.FUTURE_SINGLE_MARKET.uri(WHEnvironmentManager.shared()
					.getProductBaseUrl(), marketId);
		}
		return WHExternalEndpoint.SINGLE_MARKET.uri(WHEnvironmentManager.shared().getProductBaseUrl(), marketId);
	}

	@Override
	protected void parseData(int status, String content) throws JsonSyntaxException {
		Gson gson = new Gson();
		WHMarket m = GsonInstrumentation.fromJson(gson, content, WHMarket.class);
		// A response without selections leaves any previously loaded market in place.
		if (m != null && m.getSelections() != null) {
			market = m;
			Log.i(TAG, "doOnPostExecute finished parsing json selections: " + content);
		}
	}

	@Override
	protected void subscribeForUpdates() {
		// Each call appends the topic again, so subscribing twice without unsubscribing lists the
		// same topic twice.
		subscribedTopics.add(MARKET_TOPIC_PREFIX + marketId);
		Log.i(TAG, toString() + " about to subscribe to topics: " + subscribedTopics);
		WHMessagingClient.shareManager(activity).subscribeToTopics(subscribedTopics, this);
	}

	public void unsubscribeToTopics() {
		WHMessagingClient.shareManager(activity).unsubscribeFromTopics(subscribedTopics, this);
		// Clearing after unsubscribing means a later subscribeForUpdates starts from this market's
		// single topic.
		subscribedTopics.clear();
	}

	@Override
	public void messageArrived(String topic, String msg) throws Exception {
		Log.i(TAG, toString() + " message received on topic: " + topic + " message is: " + msg.toString());
		// An empty message is dropped without notifying the listener.
		if (WHUtility.isEmpty(msg)) {
			return;
		}
		Gson gson = new Gson();
		WHMarketUpdate marketUpdate = GsonInstrumentation.fromJson(gson, msg.toString(), WHMarketUpdate.class);
		// The update is applied in place to the held market. getSelections and the state getters
		// therefore show it by the time the listener is told.
		WHMarketUpdateHelper.updateMarketFields(market, marketUpdate);
		dataRefreshListener.dataRefreshDidFinish(TAG);
	}

	public List<String> getInBetSlipSelectionIds() {
		return inBetSlipSelectionIds;
	}

	public List<WHSelection> getSelections() {
		if (market == null || market.getSelections() == null) {
			return new ArrayList<WHSelection>();
		}
		return market.getSelections();
	}

	public int getMarketBetting() {
		// Returns 1 or 0 instead of a boolean, and no loaded market counts as 0.
		return market != null && market.isBettable() ? 1 : 0;
	}

	public int getMarketSuspended() {
		return market != null && market.isSuspended() ? 1 : 0;
	}
}
