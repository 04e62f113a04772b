/*
 * Ends the user's session with an HTTP DELETE to the session API for the stored token, sending a
 * JSON body that gives the reason. WHDownloader lifecycle callbacks are relayed to a
 * WHDataRefreshListener under this class's TAG, and a finished download also disconnects the
 * messaging client.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.utils.messaging.WHMessagingClient;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHLogout implements WHDownloadTaskListener {
    private final String LOGOUT = "Logout";
    private Activity activity;
    public String TAG = "WHLogout";
    private WHDataRefreshListener dataRefreshListener;
    private WHDownloader dataDownloader;

    public WHLogout(Activity mActivity, WHDataRefreshListener mDataRefreshListener) {
        this.activity = mActivity;
        this.dataRefreshListener = mDataRefreshListener;
    }

    public void performLogout() {
        executeDownloader();
    }

    private void executeDownloader() {
        initDownloader();
        String paramsString = getDeleteParamsString();
        dataDownloader.setPostParamsString(paramsString);
        dataDownloader.processRequest();
    }

    private void initDownloader() {
        dataDownloader = new WHDownloader(this, activity);
        dataDownloader.isJSONType = true;
        dataDownloader.addAllowStatusCode(201);
        dataDownloader.setRequestType(WHHttpRequestType.DELETE);
        // For token abc the URL is the session base URL followed directly by sessions/abc; no
        // separator is added between them.
        String urlString = WHEnvironmentManager.shared().getSessionApiBasedUrl() + "sessions/" + WHUserInfo.shared().getToken();
        dataDownloader.setRequestURLString(urlString);
    }

    /**
     * Builds {"reason":"Logout"}; put with a string key and string value does not throw, so the
     * catch only logs.
     */
    private String getDeleteParamsString() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("reason", LOGOUT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonParams.toString();
    }

    /**
     * Messaging is disconnected here, while the listener's finish signal comes from
     * doOnPostExecute.
     */
    @Override
    public void downloadDidFinish(String descriptionString) {
        WHMessagingClient.shareManager(activity).disconnect();
    }

    /**
     * Failures go to the listener only, and the messaging client stays connected.
     */
    @Override
    public void downloadWithError(int errorCode) {
        if(dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String data) {
        Log.i(TAG, "doOnPostExecute: " + statusCode + " : " + data);
        if(dataRefreshListener != null) {
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    @Override
    public void doOnPreExecute() {
        if(dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
