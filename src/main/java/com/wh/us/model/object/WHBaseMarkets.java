/*
 * Loads one event by id, sorts its markets into primary and secondary lists for one opportunity
 * type, and keeps the event current through market-topic messages. The constructor builds the
 * request URL from the eventId it receives, so a later setEventId does not change what loadData
 * fetches. When the inherited download finishes, parseData stores the event and splits its
 * markets. subscribeForUpdates then subscribes to one topic per market. Each arriving message
 * patches the event's markets and tells the listener to refresh. unsubscribeToTopics reverses the
 * subscription and empties the stored topic list.
 */
package com.wh.us.model.object;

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
import com.wh.us.utils.WHExternalEndpoint;
import com.wh.us.utils.WHMarketUpdateHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.messaging.WHMessagingClient;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class WHBaseMarkets extends WHBaseRepository implements WHMessagingListener {
    protected String eventId;
    private WHEvent event;
    private List<WHMarket> primaryMarkets;
    private List<WHMarket> secondaryMarkets;
    private List<WHSelection> selections;
    private List<String> subscribedTopics;
    /**
     * This static TAG hides the inherited instance TAG, so code in this class always passes the
     * simple name of this class. The base doOnPostExecute passes the runtime subclass name, so a
     * subclass instance reports two different tags.
     */
    public static String TAG = WHBaseMarkets.class.getSimpleName();
    private static String PRIMARY_KEY = "PRIMARY";
    private static String SECONDARY_KEY = "SECONDARY";

    private WHOpportunityType opportunityType;

    public WHBaseMarkets(Activity activity, WHDataRefreshListener dataRefreshListener, String eventId, WHOpportunityType marketPeriod) {
        super(activity, dataRefreshListener);
        this.eventId = eventId;
        selections = new ArrayList<>();
        primaryMarkets = new ArrayList<>();
        secondaryMarkets = new ArrayList<>();
        this.opportunityType = marketPeriod;
        this.subscribedTopics = new ArrayList<>();
        // The URL is fixed here, once, from the constructor's eventId.
        setUrl(getEndpoint());
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public List<WHMarket> getPrimaryMarkets() {
        return primaryMarkets;
    }

    public List<WHMarket> getSecondaryMarkets() {
        return secondaryMarkets;
    }

    public void setSelections(List<WHSelection> selections) {
        this.selections = selections;
    }

    public void addPrimaryMarket(WHMarket market) {
        this.primaryMarkets.add(market);
    }

    public void addSecondaryMarket(WHMarket market) {
        this.secondaryMarkets.add(market);
    }

    public List<WHSelection> getSelections() {
        return selections;
    }

    protected String getEndpoint() {
        WHEnvironmentManager environmentManager = WHEnvironmentManager.shared();
        String enpoint = WHExternalEndpoint.SINGLE_EVENT.uri(environmentManager.getProductBaseUrl(), eventId);
        return enpoint;
    }

    @Override
    protected void parseData(int statusCode, String data) throws JsonSyntaxException {
        Gson gson = new Gson();
        // The parsed event replaces any earlier one wholesale. The split lists are rebuilt from it
        // straight away.
        this.event = GsonInstrumentation.fromJson(gson, data, WHEvent.class);
        splitMarkets(event);
    }

    @Override
    protected void subscribeForUpdates() {
        // Reads the event stored by parseData, so it must run after it, as doOnPostExecute does. A
        // null event yields an empty topic list.
        subscribedTopics = getTopicsToSubscribeTo(event);
        WHMessagingClient.shareManager(activity).subscribeToTopics(subscribedTopics, this);
    }

    public void unsubscribeToTopics() {
        // Uses the topics recorded by the last subscribeForUpdates, so calling this before any
        // load unsubscribes from nothing.
        WHMessagingClient.shareManager(activity).unsubscribeFromTopics(subscribedTopics, this);
        subscribedTopics.clear();
    }

    protected List<String> getTopicsToSubscribeTo(WHEvent event) {
        List<String> topics = new ArrayList<>();
        if(event == null || event.getMarkets() == null) {
            return topics;
        }

        for(WHMarket market : event.getMarkets()) {
            // A market id of "123" gives the topic "topics/markets/123".
            topics.add(MARKET_TOPIC_PREFIX + market.getMarketId());
        }

        return topics;
    }

    protected void splitMarkets(WHEvent event) {
        // Both lists are cleared first, so a reload does not duplicate markets, and a null event
        // leaves them empty.
        primaryMarkets.clear();
        secondaryMarkets.clear();
        if(event == null) return;

        for(WHMarket market : event.getMarkets()) {
            // The opportunity test lowercases the market type before matching. The primary and
            // secondary tests compare the original casing against uppercase keys. A type
            // containing both keys goes to primary, since that test runs first. A type containing
            // neither key is dropped.
            if (market.getMarketType().toLowerCase().contains(opportunityType.getValue())) {
                if(market.getMarketType().contains(PRIMARY_KEY)) {
                    addPrimaryMarket(market);
                }
                else if(market.getMarketType().contains(SECONDARY_KEY)) {
                    addSecondaryMarket(market);
                }
            }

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

        // If no event has loaded yet, the update is parsed and discarded, but the listener is
        // still notified below. primaryMarkets and secondaryMarkets are not re-split here.
        if(event != null) {
            WHMarketUpdateHelper.updateMarket(event.getMarkets(), marketUpdate);
        }

        dataRefreshListener.dataRefreshDidFinish(TAG);
    }

    public WHEvent getEvent() {
        return event;
    }

    public void setEvent(WHEvent event) {
        this.event = event;
    }

    protected void setOpportunityType(WHOpportunityType opportunityType) {
        this.opportunityType = opportunityType;
    }
}
