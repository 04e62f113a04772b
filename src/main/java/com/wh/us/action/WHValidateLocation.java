/*
 * POSTs the device's current location, identifiers and network details to the position endpoint,
 * and turns the reply into isLocationValid, locationErrorCode and responseText, which the caller
 * reads after the listener's finish callback. doOnPostExecute resets those three on each response,
 * then branches. A 201 marks the location valid and saves the response's Location header as the
 * prelocate cache key URL in WHEnvironmentManager. A 403 is treated as being at a border and may
 * update GPS timeout and query rate in WHLocationTrackingConfiguration, and a 400 only reads a
 * message. Once that URL is saved, later requests from any instance carry the prelocate position
 * id header. The listener gets dataRefreshDidFinish for every status handled in doOnPostExecute,
 * errors included, so callers must check isLocationValid.
 */
package com.wh.us.action;

import android.app.Activity;
import android.location.Location;
import android.util.Log;

import com.awi.cbscore.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHLocationManager;
import com.wh.us.model.manager.WHLocationTrackingConfiguration;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHDataDetectorHelper;
import com.wh.us.utils.WHUtility;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Instrumented
public class WHValidateLocation implements WHDownloadTaskListener {

	private WHDownloader dataDownloader = null;
	private Activity      activity        = null;
	private boolean       isLocationValid = false;
	/**
	 * Holds the last HTTP status, except after a 403 with a body, when it becomes
	 * LOCATION_ERROR_CODE_AT_BORDER.
	 */
	private int           locationErrorCode;
	private WHDataRefreshListener dataRefreshListener = null;
	public  String                TAG                 = "WHValidateLocation";
	private String                responseText;
	
	public WHValidateLocation(Activity activity, WHDataRefreshListener dataRefreshListener){
		this.activity = activity;
		this.dataRefreshListener = dataRefreshListener;
	}
	
	public boolean isLocationValid() {
		return isLocationValid;
	}
	public int getLocationErrorCode(){
		return locationErrorCode;
	}

	public String getResponseText() {
		return responseText;
	}
	
	/**
	 * Each callback reads this field when it fires, so a swap affects any callback still pending.
	 */
	public void setDataRefreshListener(WHDataRefreshListener dataRefreshListener){
		this.dataRefreshListener = dataRefreshListener;
	}

	/**
	 * No IP is given, so org.json's put drops the "ipAddress" key from the body.
	 */
	public void validateLocation(){
		initDownloader(null);
		dataDownloader.processRequest();
	}
	
	public void validateLocation(String ipAddressString) {
		initDownloader(ipAddressString);
		dataDownloader.processRequest();
	}

	private void initDownloader(String ipAddressString) {
		String urlString = WHEnvironmentManager.shared().getPositionUrl();
		dataDownloader = new WHDownloader(this, activity);
		dataDownloader.isJSONType = true;
		dataDownloader.setRequestType(WHHttpRequestType.POST);
		dataDownloader.setPostParamsString(getLocationPostParams(ipAddressString));
		dataDownloader.setRequestURLString(urlString);
		dataDownloader.addAllowStatusCode(201);
		dataDownloader.addAllowStatusCode(400);
		dataDownloader.addAllowStatusCode(403);
		//attach the prelocate position id once a cache key url is known

		if ( WHEnvironmentManager.shared().getPreLocateCacheKeyUrl() != null ) {
			dataDownloader.addToRequestHeaders("X-WHUS-Position-Id", WHEnvironmentManager.shared().getPrelocatePositionId());
		}
	}
	private String getLocationPostParams(String ipAddressString){

		// getLocation must return non-null; its fields are read directly below.
		Location currentLocation = WHLocationManager.shareManager(activity).getLocation();
		String accountNumber = WHUserInfo.shared().getAccountNumber();
		String deviceID = WHEnvironmentManager.shared().getDeviceId(activity);
		String phoneNumber = WHEnvironmentManager.shared().getPhoneNumber(activity);
		// Coordinates, accuracy and speed are sent as strings, e.g. latitude 40.7 becomes "40.7".
		String longitude = String.valueOf(currentLocation.getLongitude());
		String latitude = String.valueOf(currentLocation.getLatitude());
		String accuracy = String.valueOf(currentLocation.getAccuracy());
		String speed = String.valueOf(currentLocation.getSpeed());

		String carrier = WHEnvironmentManager.shared().getNetworkName(activity);
		String ssid = WHUtility.getDeviceSSID(activity);
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("customerId"  , accountNumber);
			jsonParams.put("deviceId", deviceID);
			jsonParams.put("phoneNumber",  phoneNumber);
			jsonParams.put("latitude", latitude );
			jsonParams.put("longitude", longitude);
			jsonParams.put("accuracy", accuracy);
			jsonParams.put("speed", speed);
			jsonParams.put("carrier",  carrier);
			jsonParams.put("ipAddress", ipAddressString);
			// The SSID is included only when it is non-empty and the device is on Wi-Fi.
			if(!WHUtility.isEmpty(ssid) && WHDataDetectorHelper.isConnectedToWifi(activity))
				jsonParams.put("ssid", ssid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String postParamsString = jsonParams instanceof JSONObject ? JSONObjectInstrumentation.toString(jsonParams) : jsonParams.toString();
		return postParamsString;
	}

	private void handleResponseForSuccess() {
		isLocationValid = true;
		
		/**
		 * if preLocate cache key url exists, pass that to next call
		 */
		Map<String, List<String>> headerFields = this.dataDownloader.getConnectionHeaderFields();

		if ( headerFields != null ) {
			// Only the first value of the Location header is kept.
			List<String> preLocateCacheKeys = headerFields.get("Location");
			
			Log.i(TAG, "preLocateCacheKeys: "+preLocateCacheKeys);
			
			if ( preLocateCacheKeys != null && preLocateCacheKeys.size() > 0 ) {
				String cacheUrlString = preLocateCacheKeys.get(0);
				WHEnvironmentManager.shared().setPreLocateCacheKeyUrl(cacheUrlString);
			}
		}
	}

	private void handleResponseForBorderError(String data) {
		// An empty 403 body leaves locationErrorCode at 403 rather than the border code, and
		// responseText at its default.
		if (WHUtility.isEmpty(data)) {
			return;
		}

		locationErrorCode = WHConstant.LOCATION_ERROR_CODE_AT_BORDER;

		try {
			JSONObject json = JSONObjectInstrumentation.init(data);

			if ( json.has("message") ) {
			responseText = json.getString("message");
			}

			if ( json.has("timeout") ) {
				// Timeout and frequency are passed on as the doubles received, only when present.
				WHLocationTrackingConfiguration.shareConfiguration().setGpsTimeoutAtBorderInMilliSeconds(json.getDouble("timeout"));
			}

			if ( json.has("frequency") ) {
				WHLocationTrackingConfiguration.shareConfiguration().setGpsQueryRateAtBorder(json.getDouble("frequency"));
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			
		}
	}

	private void handleOutOfStateError(String data) {

		if (WHUtility.isEmpty(data)) {
			return;
		}

		try {
			JSONObject json = JSONObjectInstrumentation.init(data);

			if ( json.has("message") ) {
			responseText = json.getString("message");
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			
		}
	}

	@Override
	public void downloadDidFinish(String data) {
		// Not needed
	}

	@Override
	public void downloadWithError(int httpStatusCode) {
		Log.i(TAG, "downloadWithError: " + httpStatusCode);
		if( dataRefreshListener != null ){
			dataRefreshListener.dataRefreshWithError(httpStatusCode, TAG);
		}
	}

	@Override
	public void doOnPostExecute(int httpStatusCode, String data) {
		Log.i(TAG, "doOnPostExecute: " + httpStatusCode + ": " + data);
		// Defaults are set first so each branch overrides only what the response supplies; a
		// status other than 201, 400 or 403 keeps them all.
		locationErrorCode = httpStatusCode;
		isLocationValid = false;
		responseText = activity.getString(R.string.validate_location_error_bet_body);

		if(httpStatusCode == 201) { // check for 201 status
			handleResponseForSuccess();
		}else if(httpStatusCode == 403) { // check for 403 status
			handleResponseForBorderError(data);
		}else if (httpStatusCode == 400) {
			handleOutOfStateError(data);
		}
		if( dataRefreshListener != null ){
			dataRefreshListener.dataRefreshDidFinish(TAG);
		}
	}

	@Override
	public void doOnPreExecute() {
		if( dataRefreshListener != null ){
			dataRefreshListener.dataRefreshStart(TAG);
		}
	}
	
	
}
