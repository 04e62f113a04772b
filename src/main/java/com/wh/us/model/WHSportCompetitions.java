/*
 * Loads the full list of sport competitions and gives each one an icon id taken from its sport's
 * name. The constructor fixes the endpoint from the shared product base URL and starts with an
 * empty list. parseData replaces the list with the Gson-decoded array, updates the icon ids and
 * logs the raw response.
 */
package com.wh.us.model;

import android.app.Activity;
import android.util.Log;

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
public class WHSportCompetitions extends WHBaseRepository {

	private List<WHCompetition> allCompetitions;
	public static String TAG = WHSportCompetitions.class.getSimpleName();

	public WHSportCompetitions(Activity activity, WHDataRefreshListener dataRefreshListener) {
		super(activity, dataRefreshListener);
		setUrl(getEndpoint());
		// The empty starting list means getAllCompetitions returns an empty list, not null, before
		// any response is parsed.
		allCompetitions = new ArrayList<WHCompetition>();
	}

	protected String getEndpoint() {
		return WHExternalEndpoint.COMPETITIONS.uri(WHEnvironmentManager.shared().getProductBaseUrl());
	}

	@Override
	protected void parseData(int status, String content) throws JsonSyntaxException {
		Gson gson = new Gson();
		Type listType = new TypeToken<Collection<WHCompetition>>() {
		}.getType();
		// This replaces the list rather than merging into it. Gson gives null for an empty body,
		// so getAllCompetitions can then return null. Malformed JSON throws JsonSyntaxException to
		// the caller.
		allCompetitions = GsonInstrumentation.fromJson(gson, content, listType);
		updateSportIcon(allCompetitions);
		Log.i(TAG, "doOnPostExecute finished parsing json sportCompetitions: " + content);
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
}
