/*
 * Sends the caller's settings JSON as a PUT to the account's settings endpoint with the session
 * token header, and maps the outcome onto a WHDataRefreshListener tagged with TAG. A 204 No
 * Content reported through downloadWithError is turned into success, and a 200 with a body is
 * reported as success from doOnPostExecute. The downloader is a local in setSettings, so the class
 * keeps no request state beyond the activity and listener.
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

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHSetSettings implements WHDownloadTaskListener {

	private Activity    activity        = null;

	public static String       TAG       = "WHSetSettings";
	private WHDataRefreshListener dataRefreshListener = null;

    public WHSetSettings(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    /**
     * postParamsJSON must be non-null; it is serialized as given, with no fields added or checked.
     */
    public void setSettings(JSONObject postParamsJSON) {
        WHDownloader downloader = new WHDownloader(this, this.activity);
        downloader.isJSONType = true;
        downloader.addAllowStatusCode(200);
        downloader.setRequestURLString(getFeatureUrlString());
        WHRequestProperty requestProperty = new WHRequestProperty(
                activity.getString(R.string.header_session_token_key),
                WHUserInfo.shared().getToken() );
        downloader.addRequestProperty(requestProperty);
        downloader.setRequestType(WHHttpRequestType.PUT);
        String postParamsString = postParamsJSON instanceof JSONObject ? JSONObjectInstrumentation.toString(postParamsJSON) : postParamsJSON.toString();
        downloader.setPostParamsString(postParamsString);
        downloader.processRequest();
    }

    /**
     * Gives base URL + "accounts/{accountNumber}/settings", with the account number read from
     * WHUserInfo at call time.
     */
    private String getFeatureUrlString() {
        String urlDomain = WHEnvironmentManager.shared().getAccountsV2BaseUrl();
        String urlPath = "accounts/" + WHUserInfo.shared().getAccountNumber() + "/settings";
        return urlDomain + urlPath;
    }

	@Override
	public void downloadDidFinish(String data) {
		if( dataRefreshListener != null ){
			dataRefreshListener.dataRefreshDidFinish(TAG);      //notify listener that download finished successfully
		}
	}

	@Override
	public void downloadWithError(int httpStatusCode) {
		if( dataRefreshListener != null ){
            // 204 carries no body, so it is reported as a finish rather than an error.
            if ( httpStatusCode ==  204 ) {
                dataRefreshListener.dataRefreshDidFinish(TAG);
            }
            else {
                dataRefreshListener.dataRefreshWithError(httpStatusCode, TAG);  //notify listener that there was an error during the download
            }
		}
	}

	@Override
	public void doOnPostExecute(int statusCode, String data) {
		Log.i(TAG, "status code: " + statusCode + " data: " + data);
		// Success needs both a body and status 200; a 200 with a null body falls to the error
		// branch with code 200.
		if( data != null && statusCode == 200 ){  //successful accquisition of data
			try {
				parseJsonData(data);
                // Runs right after the no-op parse, so every 200 with a body reaches
                // dataRefreshDidFinish.
                dataRefreshListener.dataRefreshDidFinish(TAG);
			} catch (JSONException e) {
				if( dataRefreshListener != null ){
					dataRefreshListener.dataRefreshWithError(WHConstant.JSON_DATA_PARSE_ERROR, TAG);  //invalid JSON
				}
				e.printStackTrace();
			}
		}else{              //Data was not retrieved, i.e. error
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
	 * No-op; nothing from the response body is stored.
	 */
	private void parseJsonData(String data) throws JSONException {}
}
