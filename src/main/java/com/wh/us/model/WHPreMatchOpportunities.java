/*
 * Fetches the pre-match events of one competition. The constructor builds the endpoint from the
 * shared product base URL and the competition id and stores it with setUrl. When the response
 * arrives, parseData decodes it into a WHCompetition and keeps that competition's event list in
 * the inherited sportEvents.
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
public class WHPreMatchOpportunities extends WHBaseOpportunities {
	
	public WHPreMatchOpportunities(Activity activity, WHDataRefreshListener dataRefreshListener, String competitionId) {
		super(activity, dataRefreshListener, competitionId);
		setUrl(getEndpoint());
	}

	protected String getEndpoint() {
		return WHExternalEndpoint.PRE_MATCH_EVENTS.uri(WHEnvironmentManager.shared().getProductBaseUrl(), competitionId);
	}

	@Override
	protected void parseData(int status, String content) {
		Gson gson = new Gson();
		WHCompetition competition = GsonInstrumentation.fromJson(gson, content, WHCompetition.class);
		// A null parse result or a missing event list leaves the previous sportEvents in place
		// rather than clearing it.
		if (competition != null && competition.getEvents() != null) {
			sportEvents =	competition.getEvents();
		}
	}

}
