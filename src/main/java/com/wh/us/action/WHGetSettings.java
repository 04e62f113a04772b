/*
 * Fetches the account's settings and exposes whether multi-factor sign-in and login notifications
 * are enabled. loadData requests accounts/<accountNumber>/settings with the session token and
 * basic auth headers. The downloader then calls doOnPreExecute and either doOnPostExecute or
 * downloadWithError on this object. A 200 body is parsed into the two flags before the listener is
 * told the refresh finished.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHConstant;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHGetSettings implements WHDownloadTaskListener {
	
	public String 				TAG = "WHGetSettings";
	/**
	 * Both flags default to false and keep their previous value when the response omits the key.
	 */
	private boolean multiFactorEnabled = false;
	private boolean loginNotificationEnabled = false;
	
    private WHDataRefreshListener 	dataRefreshListener;
    private Activity 				activity;
    private WHDownloader 			dataDownloader;
    
	public WHGetSettings(Activity activity, WHDataRefreshListener dataRefreshListener) {
		this.activity 				= activity;
		this.dataRefreshListener 	= dataRefreshListener;
	}
	
	/**
	 * Sends dataRefreshDidFinish; parseJsonData also sends it after a successful parse.
	 */
	public void downloadDidFinish(String results) {
		if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshDidFinish(TAG);
		}
	}

	public boolean getMultiFactorEnabled() {
		return this.multiFactorEnabled;
	}
	
	public boolean getLoginNotificationEnabled() {
		return this.loginNotificationEnabled;
	}

    /**
     * The session token and the basic auth header from WHAPIHelper are both attached before the
     * request is sent.
     */
    public void loadData() {
        WHDownloader dataDownloader = new WHDownloader(this, activity);
        dataDownloader.setRequestURLString(getFeatureUrlString());
        dataDownloader.addRequestProperty(new WHRequestProperty(activity.getString(R.string.header_session_token_key), WHUserInfo.shared().getToken()));
        dataDownloader.addRequestProperty(WHAPIHelper.getApiBasicAuth(activity.getApplicationContext()));
        dataDownloader.processRequest();
    }

    private String getFeatureUrlString() {
        String urlString = WHEnvironmentManager.shared().getAccountsV2BaseUrl() + "accounts/" + WHUserInfo.shared().getAccountNumber() + "/settings";
        return urlString;
    }

	public void downloadWithError(int statusCode) {
		if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(statusCode, TAG);
        }
	}
	
	public void doOnPostExecute(int statusCode, String result) {
		Log.i(TAG, "status code: "+statusCode+" data: "+result);
		// Only a non-null body with status 200 is parsed; a value that getBoolean cannot read
		// surfaces as JSON_DATA_PARSE_ERROR.
		if(result != null && statusCode == 200) {
			try {
				parseJsonData(result);
			} catch (JSONException e) {
				if(dataRefreshListener != null)
					dataRefreshListener.dataRefreshWithError(WHConstant.JSON_DATA_PARSE_ERROR, TAG);
				e.printStackTrace();
			}
		} else if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshWithError(statusCode, TAG);
		}
	}

	private void parseJsonData(String jsonData) throws JSONException {
		JSONObject settingsJson = JSONObjectInstrumentation.init(jsonData);
		// getBoolean accepts a JSON boolean or the string true or false in any letter case.
		if(settingsJson.has("multiFactorEnabled")){
			multiFactorEnabled = settingsJson.getBoolean("multiFactorEnabled");
		}
		if(settingsJson.has("loginNotificationEnabled")){
			loginNotificationEnabled = settingsJson.getBoolean("loginNotificationEnabled");
		}

		if(dataRefreshListener != null) {
			Log.i(TAG, "finished parsing Data");
			dataRefreshListener.dataRefreshDidFinish(TAG);
		}

	}

    public void doOnPreExecute() {
		if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
