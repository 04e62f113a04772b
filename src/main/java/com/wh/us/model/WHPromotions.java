/*
 * Downloads promotions and presents each one as a WHCompetition, so they can fill lists built for
 * competitions. The constructor fixes the endpoint from the shared product base URL. parseData
 * decodes the JSON array into WHPromotion objects, and convertToCompetition rebuilds
 * allCompetitions from them. It copies id, name and order, and uses the promotion name as the icon
 * id.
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
import com.wh.us.model.object.WHPromotion;
import com.wh.us.utils.WHExternalEndpoint;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Instrumented
public class WHPromotions extends WHBaseRepository {

	private List<WHCompetition> allCompetitions;
	public static String TAG = WHPromotions.class.getSimpleName();

	public WHPromotions(Activity activity, WHDataRefreshListener dataRefreshListener) {
		super(activity, dataRefreshListener);
		setUrl(getEndpoint());
		// allCompetitions is only ever assigned new lists, so getAllCompetitions never returns
		// null.
		allCompetitions = new ArrayList<WHCompetition>();
	}

	protected String getEndpoint() {
		return WHExternalEndpoint.PROMOTIONS.uri(WHEnvironmentManager.shared().getProductBaseUrl());
	}

	@Override
	protected void parseData(int status, String content) throws JsonSyntaxException {
		Gson gson = new Gson();
		Type listType = new TypeToken<Collection<WHPromotion>>() {
		}.getType();
		List<WHPromotion> promotions = GsonInstrumentation.fromJson(gson, content, listType);
		convertToCompetition(promotions);
		Log.i(TAG, "doOnPostExecute finished parsing json sportCompetitions: " + content);

	}

	private void convertToCompetition(List<WHPromotion> promotions) {
		// A null or empty response keeps the previous list instead of clearing it.
		if (promotions == null || promotions.isEmpty()) {
			return;
		}
		// A fresh list replaces the old one, so competitions from an earlier response are dropped
		// rather than duplicated.
		allCompetitions = new ArrayList<WHCompetition>();
		for (WHPromotion promotion : promotions) {
			WHCompetition competition = new WHCompetition();
			// String.valueOf turns the promotion id into text, so an id of 42 becomes "42".
			competition.setCompetitionId(String.valueOf(promotion.getPromotionId()));
			competition.setName(promotion.getPromotionName());
			competition.setOrder(promotion.getOrder());
			competition.setCompetitionIconId(promotion.getPromotionName());
			allCompetitions.add(competition);
		}
	}

	public List<WHCompetition> getAllCompetitions() {
		return allCompetitions;
	}

}
