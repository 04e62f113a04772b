/*
 * Loads the competitions shown in the My Odds view and exposes them as a list or by position. The
 * constructor fixes the endpoint from the shared product base URL. parseData replaces
 * allCompetitions with the Gson-decoded array and then sets each competition's icon id from the
 * name of its sport.
 */
package com.wh.us.model;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBaseRepository;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.utils.WHExternalEndpoint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Instrumented
public class WHMyOddsCompetitions extends WHBaseRepository {

	private List<WHCompetition> allCompetitions;
	public static String TAG = WHMyOddsCompetitions.class.getSimpleName();

	public WHMyOddsCompetitions(Activity activity, WHDataRefreshListener dataRefreshListener) {
		super(activity, dataRefreshListener);
		setUrl(getEndpoint());
		// Starting with an empty list means getAllCompetitions returns an empty list, not null,
		// before any response is parsed.
		allCompetitions = new ArrayList<WHCompetition>();
	}

	protected String getEndpoint() {
		return WHExternalEndpoint.MY_ODDS_COMPETITIONS.uri(WHEnvironmentManager.shared()
				.getProductBaseUrl());
	}

	@Override
	protected void parseData(int status, String content) throws JsonSyntaxException {
		Gson gson = new Gson();
		Type listType = new TypeToken<Collection<WHCompetition>>() {
		}.getType();
		// This replaces the list rather than merging into it. Gson gives null for an empty body,
		// so the list can become null here. Malformed JSON throws JsonSyntaxException to the
		// caller.
		allCompetitions = GsonInstrumentation.fromJson(gson, content, listType);
		updateSportIcon(allCompetitions);
	}

	protected void updateSportIcon(List<WHCompetition> competitions) {
		if (competitions == null || competitions.isEmpty()) {
			return;
		}
		for (WHCompetition competition : competitions) {
			// Competitions without a sport keep whatever icon id they already had.
			if (competition.getSport() == null) {
				continue;
			}
			competition.setCompetitionIconId(competition.getSport().getName());
		}
	}

	public List<WHCompetition> getAllCompetitions() {
		return allCompetitions;
	}

	public WHCompetition getMyOddsCompetition(int position) {
		// position must lie between 0 and size minus 1. Anything else makes List.get throw
		// IndexOutOfBoundsException.
		return allCompetitions.get(position);
	}

}
