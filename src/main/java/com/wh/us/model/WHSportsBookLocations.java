/*
 * Downloads the list of sportsbook locations, near the device when its position is known, and
 * collects them into a list. getFeatureURL builds the request URL. doOnPostExecute parses the JSON
 * array and adds each entry through the inherited parseJsonLocationObject. It then reports finish,
 * or, on any exception, an error carrying the HTTP status.
 */
package com.wh.us.model;

import android.app.Activity;
import android.location.Location;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHLocationManager;
import com.wh.us.model.object.WHSportsBookLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class WHSportsBookLocations extends WHBaseSportsBookLocations {

	public static final String TAG = "WHSportsBookLocations";

	/**
	 * The list is static, so every instance shares it, and each new instance replaces it with an
	 * empty list.
	 */
	private static List<WHSportsBookLocation> sportsBookLocationsList;
	private WHDataRefreshListener dataRefreshListener;

	public WHSportsBookLocations(Activity activity, WHDataRefreshListener dataRefreshListener) {
		super(activity, dataRefreshListener);
		this.dataRefreshListener = dataRefreshListener;
		sportsBookLocationsList = new ArrayList<WHSportsBookLocation>();
	}

	@Override
	public List<WHSportsBookLocation> getSportsBookLocationsList() {
		return sportsBookLocationsList;
	}

	@Override
	public void doOnPostExecute(int status, String content) {
		try {
			JSONArray jsonArray = JSONArrayInstrumentation.init(content);

			int len = jsonArray.length();
			// Entries are appended to the existing list, so repeated responses accumulate. A
			// failure partway through leaves the entries already added in the list.
			for (int i = 0; i < len; i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				WHSportsBookLocation sportsBookLocation = parseJsonLocationObject(object);
				sportsBookLocationsList.add(sportsBookLocation);
			}

			if (dataRefreshListener != null) {
				dataRefreshListener.dataRefreshDidFinish(WHSportsBookLocations.TAG);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (dataRefreshListener != null) {
				// The HTTP status is passed as the error code, so a parse failure on a 200
				// response reports 200.
				dataRefreshListener.dataRefreshWithError(status, WHSportsBookLocations.TAG);
			}
		}
	}

	@Override
	protected String getFeatureURL() {
		StringBuilder builder = new StringBuilder();
		builder.append(WHEnvironmentManager.shared().getLocationsBasedUrl() + "locations");
		Location currentLocation = WHLocationManager.shareManager(activity).getLocation();

		// With no known device location the URL has no query and ends in "locations". Otherwise
		// "?lat=..&lng=.." is appended.
		if (currentLocation != null) {
			builder.append("?lat=" + currentLocation.getLatitude());
			builder.append("&lng=" + currentLocation.getLongitude());
		}

		return builder.toString();
	}
}
