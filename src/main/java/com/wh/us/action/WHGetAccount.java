/*
 * Fetches account data for the signed-in user and reports the outcome to a WHDataRefreshListener
 * under its TAG. processAccounting builds a WHDownloader whose URL and headers depend on
 * isLoggingIn, and the downloader then calls back doOnPreExecute, doOnPostExecute or
 * downloadWithError on this object. A 200 response is stored in WHUserInfo and, during login,
 * decides isWagerAllowed. Failures fill errorDescription with the first server error message.
 * Callers read isStatus, isWagerAllowed and getErrorDescription once the listener has been told
 * the refresh finished or failed.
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
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHGetAccount implements WHDownloadTaskListener {
	
	public String 						TAG = "WHGetAccount";
	/**
	 * Set true only during login, when the account's wager status field matches the allowed value;
	 * reset to false at the start of each 200 handling.
	 */
	private boolean 				isWagerAllowed;
	/**
	 * True once a 200 response has been handled; processAccounting clears it again.
	 */
	private boolean 				status;
	/**
	 * Holds the first server error message from the latest failed response that carried one.
	 */
	private String						errorDescription = "";
    private WHDataRefreshListener 	dataRefreshListener;
    /**
     * Chooses the endpoint: true reads the session resource by token, false reads the account
     * resource by account number.
     */
    private boolean isLoggingIn = false;
    private Activity 				activity;
    private WHDownloader 			dataDownloader;
    
	public WHGetAccount(Activity activity, WHDataRefreshListener dataRefreshListener) {
		this.activity 				= activity;
		this.dataRefreshListener 	= dataRefreshListener;
	}

	public WHGetAccount(Activity activity, WHDataRefreshListener dataRefreshListener, boolean isLoggingIn) {
		this.activity 				= activity;
		this.dataRefreshListener 	= dataRefreshListener;
		this.isLoggingIn 			= isLoggingIn;
	}
	
	@Override
	public void downloadDidFinish(String results) {
		
	}

	public boolean isWagerAllowed() {
		return isWagerAllowed;
	}

	public boolean isStatus() {
		return status;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	/**
	 * The request is handed to the downloader first and status is cleared afterwards; status
	 * becomes true only in the 200 branch of doOnPostExecute.
	 */
	public void processAccounting() {
        executeDownloader();
        status = false;
    }
	private void executeDownloader() {
		initDownloader();
		dataDownloader.processRequest();
	}
	
	/**
	 * A new WHDownloader is built on each call. When logging in, only the user agent header is
	 * sent and the URL is the session API base plus sessions/<token>. Otherwise the GC session
	 * token header is added and the URL is replaced by the accounts base plus
	 * accounts/<accountNumber>.
	 */
	private void initDownloader() {
		dataDownloader = new WHDownloader(this, this.activity);
		dataDownloader.isJSONType = true;
		dataDownloader.addRequestProperty(WHAPIHelper.getUserAgent(activity));
		String urlString = WHEnvironmentManager.shared().getSessionApiV2BaseUrl() + "sessions/" + WHUserInfo.shared().getToken();
		if (!isLoggingIn) {
			dataDownloader.addRequestProperty(WHAPIHelper.getGCSessionToken(activity));
			urlString = WHEnvironmentManager.shared().getAccountsV2BaseUrl() + "accounts/" + WHUserInfo.shared().getAccountNumber();
		}
		dataDownloader.setRequestURLString(urlString);
	}

	@Override
	public void downloadWithError(int statusCode) {
		// Reads the body the downloader kept for the failed request. Only the message of the first
		// errors entry is used, and any parse failure leaves errorDescription as it was.
		String jsonString = dataDownloader.getErrorResponse();
		JSONObject jsonObject;
		try {
			jsonObject = JSONObjectInstrumentation.init(jsonString);
			if(jsonObject.has("errors")){
				JSONArray errorArray = jsonObject.getJSONArray("errors");
				JSONObject errorObject = errorArray.getJSONObject(0);
				errorDescription = errorObject.getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(statusCode, TAG);
        }
	}

	@Override
	public void doOnPostExecute(int statusCode, String results) {
		Log.i(TAG, "doOnPostExecute: "+statusCode+" : "+results);
		// An empty body is reported as HTTP_STATUS_BASE_NULL_RETURN_DATA whatever the status code,
		// so the later branches always see a non-empty body.
		if (WHUtility.isEmpty(results)) {
			if (dataRefreshListener != null) {
	            dataRefreshListener.dataRefreshWithError(WHConstant.HTTP_STATUS_BASE_NULL_RETURN_DATA, TAG);
	        }
			return;
		}
        
        if (statusCode != 200) {
			if (!WHUtility.isEmpty(results)) {
				try {
					// A JSON body with an errors array yields its first message; a body that is
					// not valid JSON becomes the description as raw text.
					JSONObject accountJson = JSONObjectInstrumentation.init(results);
					if (accountJson.has("errors")) {
						JSONArray errorArray = accountJson.getJSONArray("errors");
						JSONObject errorObject = errorArray.getJSONObject(0);
						errorDescription = errorObject.getString("message");
					}
				} catch (Exception e) {
					errorDescription = results;
				}
			}
			if (dataRefreshListener != null) {
				dataRefreshListener.dataRefreshWithError(statusCode, TAG);
			}
		} else {

			String key = activity.getString(R.string.json_account_wager_status_key);
			String allowedKey = activity.getString(R.string.json_account_wager_allowed_key);
			// status is set before parsing, so it stays true even if parsing below fails and
			// JSON_DATA_PARSE_ERROR is reported.
			status = true;
			isWagerAllowed = false;
			try {
				JSONObject accountJson = JSONObjectInstrumentation.init(results);
				// The whole account JSON is stored in the shared user info before the wager check,
				// so it is kept even when the wager status key is missing and getString throws.
				WHUserInfo.shared().set(activity, accountJson);
				if (isLoggingIn) {
					String result = accountJson.getString(key);
					if (!WHUtility.isEmpty(result)) {
						// The comparison ignores case, so a value that differs from the allowed
						// one only in case still permits wagering.
						if (result.equalsIgnoreCase(allowedKey)) {
							isWagerAllowed = true;
						}
					}
				}
				if (dataRefreshListener != null) {
					dataRefreshListener.dataRefreshDidFinish(TAG);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (dataRefreshListener != null) {
					dataRefreshListener.dataRefreshWithError(WHConstant.JSON_DATA_PARSE_ERROR, TAG);
				}
			}
		}
	}

	@Override
	public void doOnPreExecute() {
		if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshStart(TAG);
		}
	}

}
