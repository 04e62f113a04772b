/*
 * Asks the locations service for the beacon regions of the user's selected sportsbook location and
 * records the returned location for verification. getFeatureURL builds the request from the
 * selected location id, the stored mobile number and the device's current coordinates.
 * doOnPostExecute parses the JSON object and calls handleSuccessfulResponse, which turns it into a
 * WHSportsBookLocation and hands it to WHACManager. The listener is then told the refresh
 * finished.
 */
package com.wh.us.model;

import android.app.Activity;
import android.location.Location;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHSportsBookLocation;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHSportsBookLocationTracker extends WHBaseSportsBookLocations {

	public static final String TAG = "WHSportsBookLocationTracker";
	private Activity activity;
	private WHDataRefreshListener dataRefreshListener;
	/**
	 * Holds the last parsed location. It becomes null whenever handleSuccessfulResponse catches a
	 * failure and returns null.
	 */
	private WHSportsBookLocation currentLocation;

	public WHSportsBookLocationTracker(Activity activity, WHDataRefreshListener dataRefreshListener) {
		super(activity, dataRefreshListener);
		this.activity = activity;
		this.dataRefreshListener = dataRefreshListener;
	}

	@Override
	protected String getFeatureURL() {
		StringBuilder builder = new StringBuilder();
		builder.append(WHEnvironmentManager.shared().getLocationsBasedUrl());
		String id = WHACManager.shareManager(activity).getSelectedLocation().getId();
		builder.append("locations/" + id + "/beacons/regions");
		String mobileNumber = WHACManager.shareManager(activity).getMobileNumber();
		builder.append("?phone=" + mobileNumber);
		Location currentLocation = WHACManager.shareManager(activity).getCurrentLocation();
		// Without a current device location no URL is produced and null is returned, even though
		// the path and phone were already appended.
		if (currentLocation == null)
			return null;

		// For example, location id 7 at 51.5, -0.12 gives a URL ending
		// "locations/7/beacons/regions?phone=<number>&lat=51.5&lng=-0.12".
		builder.append("&lat=" + currentLocation.getLatitude());
		builder.append("&lng=" + currentLocation.getLongitude());

		return builder.toString();
	}

	@Override
	public void doOnPostExecute(int status, String content) {
		// A successful parse notifies the listener once, after currentLocation is set.
		try {
			JSONObject object = JSONObjectInstrumentation.init(content);
			currentLocation = handleSuccessfulResponse(object);
			if (dataRefreshListener != null) {
				dataRefreshListener.dataRefreshDidFinish(WHSportsBookLocationTracker.TAG);
			}
		} catch (JSONException e) {
			// A body that is not a JSON object is only logged. currentLocation keeps its old
			// value, and the listener hears neither finish nor error.
			e.printStackTrace();
		}

	}

	@Override
	protected WHSportsBookLocation handleSuccessfulResponse(JSONObject object) {
		WHSportsBookLocation verifiedLocation = null;
		try {
			verifiedLocation = parseJsonLocationObject(object);
			WHACManager.shareManager(activity).setDownloadedLocationToVerify(verifiedLocation);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return verifiedLocation;
	}
	
	public WHSportsBookLocation getCurrentLocation() {
		return currentLocation;
	}

}
