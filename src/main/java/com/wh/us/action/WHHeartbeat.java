/*
 * Sends a GET for the current session, identified by the user's token, and relays the downloader's
 * start and error events to a WHDataRefreshListener. processHeartBeat builds a new downloader and
 * starts it. A response handed to doOnPostExecute is only logged. The class is also a
 * WHDataRefreshListener itself and forwards start and error events under its own TAG.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;
import com.wh.us.utils.WHAPIHelper;

public class WHHeartbeat implements WHDownloadTaskListener, WHDataRefreshListener {

	private boolean 				isValid;
	private String 					username, password, errorDescription;
	private WHDownloader 			dataDownloader;
	private WHExternalIPTracker 	externalIPTracker;
	/**
	 * Key passed to the listener with every forwarded event.
	 */
	public String 					TAG = "WHValidateAccount";
	private Activity 				activity;
	private WHDataRefreshListener 	dataRefreshListener;
	
	private String 					twoFactorCode = "";
	
		public WHHeartbeat(Activity activity, WHDataRefreshListener dataRefreshListener) {
		this.activity 				= activity;
		this.dataRefreshListener 	= dataRefreshListener;
	}
	
	private void initDownloader() {
		dataDownloader = new WHDownloader(this, activity);
		dataDownloader.isJSONType = true;
		dataDownloader.addRequestProperty(WHAPIHelper.getUserAgent(activity));
		// A null code is turned into an empty string so the equals check below cannot throw; the
		// OTP header is sent only for a non-empty code.
		if(twoFactorCode == null) {
			twoFactorCode = "";
		}
		if(!twoFactorCode.equals("")) {
			dataDownloader.addRequestProperty(new WHRequestProperty("WHUS-OTP", twoFactorCode));
		}
		// These codes are registered through addAllowStatusCode before the method and URL are set.
		dataDownloader.addAllowStatusCode(201);
		dataDownloader.addAllowStatusCode(400);
		dataDownloader.addAllowStatusCode(401);
		dataDownloader.addAllowStatusCode(403);
		dataDownloader.addAllowStatusCode(404);
		dataDownloader.addAllowStatusCode(423);
		dataDownloader.setRequestType(WHHttpRequestType.GET);
		String urlString = WHEnvironmentManager.shared().getSessionApiV2BaseUrl() +"sessions/"+WHUserInfo.shared().getToken();
		dataDownloader.setRequestURLString(urlString);
	}
	
	public void processHeartBeat() {
		initDownloader();
		dataDownloader.processRequest();
	}

	@Override
	public void downloadWithError(int statusCode) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(statusCode, TAG);
        }
	}
	
	@Override
	public void doOnPostExecute(int statusCode, String results) {
		// Only logs; the listener gets no finish callback from this method.
		Log.i(TAG, "doOnPostExecute: "+statusCode+": "+results);
	}

	@Override
	public void doOnPreExecute() {
		if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshStart(TAG);
		}
	}

	@Override
	public void dataRefreshDidFinish(String key) {
		if (key.equalsIgnoreCase(externalIPTracker.TAG)) {
		} else {
		}
	}

	@Override
	public void dataRefreshWithError(int statusCode, String key) {
		if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshWithError(statusCode, TAG);
		}
	}

	@Override
	public void downloadDidFinish(String result) {
		
	}

	@Override
	public void dataRefreshStart(String key) {
		if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshStart(TAG);
		}

	}
}
