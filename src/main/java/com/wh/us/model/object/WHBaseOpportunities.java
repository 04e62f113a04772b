/*
 * Holds a competition's events and markets and keeps them current through market-topic messages.
 * The base parseData throws, so a subclass must override it for a load to succeed.
 * extractAndUpdateMarkets fills sportEvents and markets from a WHCompetition. After a load,
 * subscribeForUpdates subscribes to one topic per market, taken from sportEvents when that list
 * has entries and from markets otherwise. Each message is applied with the same precedence, and
 * then the listener is told to refresh.
 */
package com.wh.us.model.object;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHMessagingListener;
import com.wh.us.utils.WHMarketUpdateHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.messaging.WHMessagingClient;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class WHBaseOpportunities extends WHBaseRepository implements WHMessagingListener {
    protected String competitionId;
    protected List<WHEvent> sportEvents;
    protected List<WHMarket> markets;
    protected List<String> inBetSlipSelectionIds;
    private List<String> subscribedTopics;

    public WHBaseOpportunities(Activity activity, WHDataRefreshListener dataRefreshListener, String competitionId) {
        super(activity, dataRefreshListener);
        this.competitionId = competitionId;
        sportEvents = new ArrayList<>();
        markets = new ArrayList<>();
        inBetSlipSelectionIds = new ArrayList<>();
        this.subscribedTopics = new ArrayList<>();
    }

    public List<WHEvent> getSportEvents() {
        return sportEvents;
    }

    public List<WHMarket> getMarkets() {
        return markets;
    }

    public List<String> getInBetSlipSelectionIds() {
        return inBetSlipSelectionIds;
    }

    @Override
    protected void parseData(int statusCode, String data) {
        // This is UnsupportedOperationException, not JsonSyntaxException, so the base
        // doOnPostExecute does not catch it.
        throw new UnsupportedOperationException("parseData is not implemented for this data type.");
    }

    @Override
    protected void subscribeForUpdates() {
        // Reads the lists filled during parseData, so it depends on running after it.
        subscribedTopics = getTopicsToSubscribeTo();
        Log.i(TAG, toString() + " about to subscribe to topics: " + subscribedTopics);
        WHMessagingClient.shareManager(activity).subscribeToTopics(subscribedTopics, this);
    }

    public void unsubscribeToTopics() {
        WHMessagingClient.shareManager(activity).unsubscribeFromTopics(subscribedTopics, this);
        // subscribedTopics is null-checked here, while unsubscribeFromTopics is handed the list as
        // it stands.
        if (subscribedTopics != null) {
            subscribedTopics.clear();
        }
    }

    protected List<String> getTopicsToSubscribeTo() {
        List<String> topics = new ArrayList<>();
        // Events take precedence. After extractAndUpdateMarkets both lists describe the same
        // markets, so this branch is used. markets alone is used only when it has entries and
        // sportEvents does not.
        if(sportEvents != null && !sportEvents.isEmpty()) {
            for (WHEvent event : sportEvents) {
                // An event without a market list adds no topics.
                if(event.getMarkets() == null) continue;
                for(WHMarket market : event.getMarkets()) {
                    topics.add(MARKET_TOPIC_PREFIX + market.getMarketId());
                }
            }
        }
        else if(markets != null && !markets.isEmpty()) {
            for (WHMarket market : markets) {
                topics.add(MARKET_TOPIC_PREFIX + market.getMarketId());
            }
        }

        return topics;
    }

    protected void updateMarket(WHMarketUpdate marketUpdate) {

        // Uses the same precedence as getTopicsToSubscribeTo, so updates reach the lists the
        // topics came from.
        if(sportEvents != null && !sportEvents.isEmpty()) {
            for (WHEvent event : sportEvents) {
                WHMarketUpdateHelper.updateMarket(event.getMarkets(), marketUpdate);
            }
        }
        else if(markets != null && !markets.isEmpty()) {
            WHMarketUpdateHelper.updateMarket(markets, marketUpdate);
        }
    }

    protected void extractAndUpdateMarkets(WHCompetition competition) {

        // Both lists are cleared before the null check, so a null competition or event list leaves
        // them empty.
        markets.clear();
        sportEvents.clear();

        if(competition == null || competition.getEvents() == null) return;

        for (WHEvent event : competition.getEvents()) {

            // An event with a null market list is left out of sportEvents as well. For events A (2
            // markets), B (null) and C (1 market), markets gets 3 entries and sportEvents holds
            // [A, C].
            if(event.getMarkets() == null) continue;

            for(WHMarket market : event.getMarkets()) {
                markets.add(market);
            }

            sportEvents.add(event);
        }
    }

    @Override
    public void messageArrived(String topic, String message) throws Exception {
        Log.i(TAG, toString() + " message received on topic: " + topic + " message is: " + message.toString());
        // An empty message is ignored without a refresh callback.
        if(WHUtility.isEmpty(message)) {
            return;
        }

        Gson gson = new Gson();
        WHMarketUpdate marketUpdate = GsonInstrumentation.fromJson(gson, message.toString(), WHMarketUpdate.class);
        updateMarket(marketUpdate);

        dataRefreshListener.dataRefreshDidFinish(TAG);
    }
}
