/*
 * Fetches the sportsbook locations, each with optional primary and secondary beacon regions, from
 * the locations service and keeps the parsed result in an in-memory list.
 * downloadSportsBookLocation hands a GET request to WHDownloader, which calls back into
 * doOnPreExecute, doOnPostExecute or downloadWithError on the UI thread. A body that arrives is
 * passed to parseAndSaveLocations, which refills the list through handleSuccessfulResponse and
 * parseJsonLocationObject and then tells the data refresh listener that it finished or failed.
 * Subclasses can override getFeatureURL and the two parsing methods to change the request or the
 * mapping.
 */
package com.wh.us.model;

import android.app.Activity;
import android.location.Location;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHBeacon;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that saves the nearest locations in a list to be fetch by the
 * services
 * 
 */
@Instrumented
public class WHBaseSportsBookLocations implements WHDownloadTaskListener {
	/** The tag. */
	public static final String TAG = "WHSportsBookLocations";

	// ---------------------------------------------------------
	// private members
	// ---------------------------------------------------------
	/** The list of stored locations. */
	private final List<WHSportsBookLocation> sportsBookLocationsList = new ArrayList<WHSportsBookLocation>();
	/** The application event listener. */
	public WHDataRefreshListener dataRefreshListener;

	/** The base application context. */
	protected Activity activity;

	// ---------------------------------------------------------
	// public getter / setter
	// ---------------------------------------------------------

	/**
	 * Gets the sports book locations list.
	 * 
	 * @return the sportsBookLocationsList
	 */
	public List<WHSportsBookLocation> getSportsBookLocationsList() {
		// Returns the live list, not a copy, and parseAndSaveLocations refills it in place, so a
		// caller that holds it sees each refresh; it may contain null entries for elements that
		// failed to parse.
		return this.sportsBookLocationsList;
	}

	// ---------------------------------------------------------
	// public methods
	// ---------------------------------------------------------

	/**
	 * Initialize this object
	 * 
	 * @param listener
	 *            the data refresh listener
	 */
	public WHBaseSportsBookLocations(Activity activity, WHDataRefreshListener listener) {
		// WHDownloader posts every callback through this activity with runOnUiThread and only logs
		// when it is null, and getFeatureURL uses it to reach WHACManager.
		this.activity = activity;
		this.dataRefreshListener = listener;
	}

	/**
	 * Download sports book location.
	 */
	public void downloadSportsBookLocation() {

		WHDownloader loader = new WHDownloader(this, this.activity);

		// Makes WHDownloader add JSON Content-Type and Accept headers to the defaults.
		loader.isJSONType = true;
		loader.addAllowStatusCode(200);
		// 200 is already in WHDownloader's default list, and the duplicate changes nothing because
		// the list is only checked with contains; allowing 404 sends that body to doOnPostExecute
		// for parsing instead of to downloadWithError.
		loader.addAllowStatusCode(404);
		loader.setRequestType(WHHttpRequestType.GET);
		loader.setRequestURLString(this.getFeatureURL());
		// The header is sent only for a non-empty group, and getCommunityGroup must not return
		// null here.
		if (!WHEnvironmentManager.shared().getCommunityGroup().equalsIgnoreCase("")) {
			loader.addToRequestHeaders("X-WHUS-Community-Group", WHEnvironmentManager.shared().getCommunityGroup());
		}
		// Returns at once; the outcome arrives later through doOnPostExecute or downloadWithError.
		loader.processRequest();
	}

	/**
	 * Handle successful response.
	 * 
	 * @param jsonObject
	 *            the json object
	 * @return the parsed location, or null if parsing failed
	 */
	protected WHSportsBookLocation handleSuccessfulResponse(JSONObject jsonObject) {
		WHSportsBookLocation location = null;

		// Any exception, such as a JSONException or an IllegalArgumentException from a malformed
		// beacon uuid, is swallowed and null is returned, so one bad element adds a null entry
		// instead of failing the whole batch.
		try {
			location = parseJsonLocationObject(jsonObject);

		} catch (Exception e) {
			e.printStackTrace();
		} 
		return location;
	}
	
	/**
	 * Gets the feature url.
	 * 
	 * @return the feature url to be used
	 */
	protected String getFeatureURL() {
		StringBuilder urlBuilder = new StringBuilder();

		// Parameters are appended straight after the "?", so a phone of "123" and a location of
		// 36.1, -115.2 give "regions?phone=123&lat=36.1&lng=-115.2", while an empty phone gives
		// "regions?&lat=36.1&lng=-115.2".
		urlBuilder.append(WHEnvironmentManager.shared().getLocationsBasedUrl() + "locations/beacons/regions?");

		String mobileNumber = WHACManager.shareManager(this.activity).getMobileNumber();

		if (!WHUtility.isEmpty(mobileNumber)) {
			urlBuilder.append("phone=" + mobileNumber);
		}

		Location location = WHACManager.shareManager(this.activity).getCurrentLocation();

		if (location != null) {
			urlBuilder.append("&lat=" + location.getLatitude());
			urlBuilder.append("&lng=" + location.getLongitude());
		}

		return urlBuilder.toString();
	}

	// ---------------------------------------------------------
	// Async Task Handling
	// ---------------------------------------------------------
	public void downloadWithError(int error) {
		// This receives the WHDownloader errors, such as 0 for a network failure, the certificate
		// pinning code, or a status code outside the allowed list.
		this.notifyListenerOfError(error);
	}

	/**
	 * The listener gets no start notification for this request.
	 */
	public void doOnPreExecute() {
		
	}

	public void doOnPostExecute(int statusCode, String data) {

		// When a listener is set, a null body is reported as HTTP_STATUS_BASE_NULL_RETURN_DATA and
		// parsing is skipped.
		if (data == null && null != this.dataRefreshListener) {
			this.dataRefreshListener.dataRefreshWithError(WHConstant.HTTP_STATUS_BASE_NULL_RETURN_DATA, WHBaseSportsBookLocations.TAG);
			return;
		}
		// The status code is used only as the error code if the body is not a JSON array, so a 404
		// whose body is a JSON object reaches the listener as error 404.
		this.parseAndSaveLocations(data, statusCode);
	}

	/**
	 * Notify listener of error.
	 * 
	 * @param error
	 *            the error to be passed
	 */
	private void notifyListenerOfError(int error) {
		if (null != this.dataRefreshListener) {
			this.dataRefreshListener.dataRefreshWithError(error, WHBaseSportsBookLocations.TAG);
		}
	}

	/**
	 * Parses the and save locations.
	 * 
	 * @param data
	 *            the data
	 * @param statusCode
	 *            the status code
	 */
	private void parseAndSaveLocations(String data, int statusCode) {
		try {
			
			JSONArray sportsBookJsonObject = null;

			sportsBookJsonObject = JSONArrayInstrumentation.init(data);

			// The list is cleared only after the body has parsed as an array, so a non-array body
			// leaves the previous locations in place; if an element that is not an object throws
			// midway, the list keeps only the entries added before it.
			this.sportsBookLocationsList.clear();

			for (int i = 0; i < sportsBookJsonObject.length(); i++) {
				WHSportsBookLocation location = this.handleSuccessfulResponse(sportsBookJsonObject.getJSONObject(i));
				this.sportsBookLocationsList.add(location);
			}

			// Completion is reported even when some entries are null.
			if (null != this.dataRefreshListener) {
				this.dataRefreshListener.dataRefreshDidFinish(WHBaseSportsBookLocations.TAG);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (null != this.dataRefreshListener) {
				this.dataRefreshListener.dataRefreshWithError(statusCode, WHBaseSportsBookLocations.TAG);
			}
		}
	}

	/**
	 * Parses the json location object.
	 * 
	 * @param jsonObject
	 *            the json object
	 * @return the wH sports book location
	 * @throws JSONException
	 *             the jSON exception
	 */
	protected WHSportsBookLocation parseJsonLocationObject(JSONObject jsonObject) throws JSONException {
		// Every key is optional, and a missing one leaves that setter uncalled; a non-numeric lat
		// or lng throws JSONException, which handleSuccessfulResponse turns into a null entry.
		WHSportsBookLocation whSportsBookLocation = new WHSportsBookLocation();

		if (jsonObject.has("id")) {
			whSportsBookLocation.setId(jsonObject.getString("id"));
		}

		if (jsonObject.has("country")) {
			whSportsBookLocation.setCountry(jsonObject.getString("country"));
		}

		if (jsonObject.has("city")) {
			whSportsBookLocation.setCity(jsonObject.getString("city"));
		}

		if (jsonObject.has("state")) {
			whSportsBookLocation.setState(jsonObject.getString("state"));
		}

		if (jsonObject.has("zip")) {
			whSportsBookLocation.setZip(jsonObject.getString("zip"));
		}

		if (jsonObject.has("street_address")) {
			whSportsBookLocation.setStreetAddress(jsonObject.getString("street_address"));
		}

		if (jsonObject.has("lat")) {
			whSportsBookLocation.setLatitude(jsonObject.getDouble("lat"));
		}

		if (jsonObject.has("lng")) {
			whSportsBookLocation.setLongitude(jsonObject.getDouble("lng"));
		}

		if (jsonObject.has("name")) {
			whSportsBookLocation.setName(jsonObject.getString("name"));
		}

		if (jsonObject.has("phone")) {
			whSportsBookLocation.setPhone(jsonObject.getString("phone"));
		}

		if (jsonObject.has("website")) {
			whSportsBookLocation.setWebsite(jsonObject.getString("website"));
		}

		if (jsonObject.has("primary_beacon_region")) {
			JSONObject primary_beacon_id = jsonObject.getJSONObject("primary_beacon_region");

			WHBeacon beaconObject = new WHBeacon();

			if (primary_beacon_id.has("uuid")) {
				// UUID.fromString throws IllegalArgumentException for a malformed string, which
				// parseAndSaveLocations does not catch, so it only stays contained because
				// handleSuccessfulResponse catches it.
				beaconObject.setUuid(UUID.fromString(primary_beacon_id.getString("uuid")));
			}

			if (primary_beacon_id.has("major")) {
				beaconObject.setMajor(primary_beacon_id.getInt("major"));
			}

			if (primary_beacon_id.has("minor")) {
				beaconObject.setMinor(primary_beacon_id.getInt("minor"));
			}

			if (primary_beacon_id.has("identifier")) {
				beaconObject.setIdentifier(primary_beacon_id.getString("identifier"));
			}
			whSportsBookLocation.setPrimaryBeacon(beaconObject);
		}

		// The secondary region is parsed the same way into its own new WHBeacon.
		if (jsonObject.has("secondary_beacon_region")) {
			JSONObject secondary_beacon_id = jsonObject.getJSONObject("secondary_beacon_region");

			WHBeacon beaconObject = new WHBeacon();

			if (secondary_beacon_id.has("uuid")) {
				beaconObject.setUuid(UUID.fromString(secondary_beacon_id.getString("uuid")));
			}

			if (secondary_beacon_id.has("major")) {
				beaconObject.setMajor(secondary_beacon_id.getInt("major"));
			}

			if (secondary_beacon_id.has("minor")) {
				beaconObject.setMinor(secondary_beacon_id.getInt("minor"));
			}

			if (secondary_beacon_id.has("identifier")) {
				beaconObject.setIdentifier(secondary_beacon_id.getString("identifier"));
			}
			whSportsBookLocation.setSecondaryBeacon(beaconObject);
		}

		// An element with an error key still becomes a location, and its message is stored on it
		// rather than reported to the listener.
		if (jsonObject.has("error")) {
			whSportsBookLocation.setErrorMessage(jsonObject.getString("error"));
		}
		
		return whSportsBookLocation;
	}

	/**
	 * Download finished.
	 * 
	 * @param string
	 *            the string
	 */
	@Override
	public void downloadDidFinish(String string) {

	}

}
