/*
 * Loads one competition's events from the HALF_TIME_EVENTS endpoint: the constructor points the
 * inherited request at a URL built from the product base URL and the competition id, and parseData
 * decodes the response with Gson into a WHCompetition that it hands to extractAndUpdateMarkets.
 */
package com.wh.us.model;

import android.app.Activity;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseOpportunities;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.utils.WHExternalEndpoint;

@Instrumented
public class WHHalfOpportunities extends WHBaseOpportunities {

    public WHHalfOpportunities(Activity activity, WHDataRefreshListener listener, String competitionId) {
        super(activity, listener, competitionId);

        // getEndpoint is overridable and runs from the constructor, so it reads this.competitionId
        // as left by the base constructor, before any subclass fields would be set.
        String endPoint = getEndpoint();
        this.setUrl(endPoint);
    }

    protected String getEndpoint() {
        return WHExternalEndpoint.HALF_TIME_EVENTS.uri(WHEnvironmentManager.shared().getProductBaseUrl(), this.competitionId);
    }

    @Override
    protected void parseData(int statusCode, String data) {
        Gson gson = new Gson();
        // Any status code is decoded the same way, and malformed JSON makes Gson throw
        // JsonSyntaxException out of parseData.
        WHCompetition competition = GsonInstrumentation.fromJson(gson, data, WHCompetition.class);
        extractAndUpdateMarkets(competition);
    }
}
