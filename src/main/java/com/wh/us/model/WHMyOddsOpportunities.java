/*
 * Fetches the My Odds events for one competition and answers market lookups over them. The
 * constructor keeps its own copy of the competition id, builds the endpoint from it and stores the
 * URL. parseData decodes a WHCompetition and passes it to the inherited extractAndUpdateMarkets.
 * The data it leaves behind backs getMyOddsMarket and the event search in getMarketsForEvent.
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
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.utils.WHExternalEndpoint;
import com.wh.us.utils.WHUtility;

import java.util.Collections;
import java.util.List;

@Instrumented
public class WHMyOddsOpportunities extends WHBaseOpportunities {

	private String competitionId;

	public WHMyOddsOpportunities(Activity activity, WHDataRefreshListener dataRefreshListener,
			String competitionId) {
		super(activity, dataRefreshListener, competitionId);
		// This private field hides the inherited competitionId, and getEndpoint reads this one. It
		// therefore has to be assigned before setUrl(getEndpoint()) runs.
		this.competitionId = competitionId;
		setUrl(getEndpoint());
	}

	protected String getEndpoint() {
		return WHExternalEndpoint.MY_ODDS_EVENTS.uri(WHEnvironmentManager.shared()
				.getProductBaseUrl(), competitionId);
	}

	@Override
	protected void parseData(int status, String content) {
		Gson gson = new Gson();
		WHCompetition myOddsEvents = GsonInstrumentation.fromJson(gson, content, WHCompetition.class);
		extractAndUpdateMarkets(myOddsEvents);
	}

	public WHMarket getMyOddsMarket(int position) {
		return markets.get(position);
	}

	public List<WHMarket> getMarketsForEvent(String eventId) {

		if (sportEvents == null || WHUtility.isEmpty(eventId)) {
			// A missing event list or an empty id gives an empty immutable list, never null.
			return Collections.emptyList();
		}
		// Linear scan in which the first event whose id matches, ignoring case, wins. For example,
		// "ABC" finds an event with id "abc".
		for (WHEvent event : sportEvents) {
			if (event.getEventId().equalsIgnoreCase(eventId)) {
				return event.getMarkets();
			}
		}
		return Collections.emptyList();
	}

}
