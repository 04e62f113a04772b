/*
 * Sends POST requests that set a cooling-off period or a voluntary limit on the signed-in account,
 * then relays the download lifecycle to a WHDataRefreshListener tagged with TAG. Each setter
 * builds a fresh WHDownloader with this object as its callback, so the downloader field always
 * points at the most recent request. downloadWithError reads that downloader's error body, joins
 * its messages into errorMessages and only then notifies the listener, so getErrorMessages is
 * current inside the error callback. Both requests send the session token from WHUserInfo, so a
 * token must already be stored.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;
import com.wh.us.utils.WHConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHSetSelfLimits implements WHDownloadTaskListener{

	/**
	 * Newline-joined "message" fields from the last error response; stays null until an error
	 * arrives while a listener is set, and becomes "" when the body has no messages or cannot be
	 * parsed.
	 */
	private String errorMessages;
	private WHDownloader downloader;
	public static String       TAG       = "WHSetSelfLimits";
	private Activity    activity        = null;
	private WHDataRefreshListener dataRefreshListener = null;
	
	public WHSetSelfLimits(Activity activity, WHDataRefreshListener dataRefreshListener){
		this.activity = activity;
		this.dataRefreshListener = dataRefreshListener;
	}
	
	/**
	 * lengthOfSuspension is sent as "duration" unscaled, unlike the value in setLimits.
	 */
	public void setCoolingOff(int lengthOfSuspension){
		downloader = new WHDownloader(this,this.activity);
		downloader.isJSONType = true;
		// 200 is the one status registered as allowed for this request.
		downloader.addAllowStatusCode(200);
		
		// set URL string
		String urlString = WHEnvironmentManager.shared().getAccountsV2BaseUrl() 
				+ "accounts/" + WHUserInfo.shared().getAccountNumber() 
				+ "/cooling-off-periods";
		downloader.setRequestURLString(urlString);

		//add request property
		WHRequestProperty requestProperty = new WHRequestProperty(
				    activity.getString(R.string.header_session_token_key),
				    WHUserInfo.shared().getToken() );
		downloader.addRequestProperty(requestProperty);
		downloader.setRequestType(WHHttpRequestType.POST);
		
		// set params string
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("duration", lengthOfSuspension);
			jsonParams.put("device","");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// jsonParams is a non-null JSONObject, so the instanceof test always takes the
		// instrumented toString path.
		String postParamsString = jsonParams instanceof JSONObject ? JSONObjectInstrumentation.toString(jsonParams) : jsonParams.toString();
		downloader.setPostParamsString(postParamsString);
		downloader.processRequest();
	}
	
	/**
	 * limitType and period are appended to the path as given, so they must already be valid path
	 * segments.
	 */
	public void setLimits(int value, String limitType, String period){
		downloader = new WHDownloader(this,this.activity);
		downloader.isJSONType = true;
		downloader.addAllowStatusCode(200);
		
		String urlString = WHEnvironmentManager.shared().getAccountsV2BaseUrl() +
							"accounts/" + WHUserInfo.shared().getAccountNumber() +
							"/voluntaryLimits/" + limitType + "/"+ period;
		downloader.setRequestURLString(urlString);
		
		WHRequestProperty requestProperty = new WHRequestProperty(
			    activity.getString(R.string.header_session_token_key),
			    WHUserInfo.shared().getToken() );
		downloader.addRequestProperty(requestProperty);
		downloader.setRequestType(WHHttpRequestType.POST);
			
		// set params string
		if(!limitType.equalsIgnoreCase("login-time"))
			value = value * 100;
			
		JSONObject jsonParams = new JSONObject();
		try {
			
			jsonParams.put("maxValue", value);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		String postParamsString = jsonParams instanceof JSONObject ? JSONObjectInstrumentation.toString(jsonParams) : jsonParams.toString();
		downloader.setPostParamsString(postParamsString);
		downloader.processRequest();
	}
	
	@Override
	public void downloadDidFinish(String data) {
		if( dataRefreshListener != null ){
			dataRefreshListener.dataRefreshDidFinish(TAG);      //notify listener that download finished successfully
		}
	}

	@Override
	public void downloadWithError(int httpStatusCode) {
		String message = "";
		if( dataRefreshListener != null ){
			try {
				// A body that is not a JSON object throws and is caught below, so the listener is
				// still notified, with an empty message.
				JSONObject json = JSONObjectInstrumentation.init(downloader.getErrorResponse());				

				if(json.has("errors")) {
					JSONArray arrays = json.getJSONArray("errors");					
					for(int i =0; i < arrays.length() ; i++) {
						JSONObject errorJson = arrays.getJSONObject(i);
						// The newline is added before an entry whenever text already exists, even
						// if that entry has no "message", e.g. "A", (none), "B" gives "A\n\nB".
						if(!message.equalsIgnoreCase(""))
							message+="\n";						
						
						if(errorJson.has("message")) {
							message += errorJson.getString("message");
						}
					}
				}							
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			errorMessages = message;
			dataRefreshListener.dataRefreshWithError(httpStatusCode, TAG);  //notify listener that there was an error during the download
		}
	}

	@Override
	public void doOnPostExecute(int statusCode, String data) {
		Log.i(TAG, "status code: " + statusCode + " data: " + data);
		// This branch sends no finish notification itself; in this class only downloadDidFinish
		// reports success.
		if( data != null && statusCode == 200 ){  //successful accquisition of data
			try {
				parseJsonData(data);
			} catch (JSONException e) {
				if( dataRefreshListener != null ){
					dataRefreshListener.dataRefreshWithError(WHConstant.JSON_DATA_PARSE_ERROR, TAG);  //invalid JSON
				}
				e.printStackTrace();
			}
		}else{              //Data was not retrieved, i.e. error
			// Any other status, or a null body, is forwarded unchanged as the error code.
			dataRefreshListener.dataRefreshWithError(statusCode, TAG);
		}
	}

	@Override
	public void doOnPreExecute() {
		if( dataRefreshListener != null ){
			dataRefreshListener.dataRefreshStart(TAG);
		}
	}

	/**
	 * Empty body, so the JSONException catch above is never reached.
	 */
	private void parseJsonData(String data) throws JSONException {}
	
	public String getErrorMessages() {
		return errorMessages;
	}
}
