/*
 * Fetches the device's external IP address from a URL configured in WHEnvironmentManager and keeps
 * the trimmed response text. startRetrieveExternalIpProcess starts a GET carrying the app's user
 * agent. doOnPostExecute stores the body and signals dataRefreshDidFinish, and the listener then
 * reads getIpAddressString. Until a response is stored, the getter returns null.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHUtility;

import java.net.HttpURLConnection;

public class WHExternalIPTracker implements WHDownloadTaskListener {

    /**
     * Instance fields
     */
    public String TAG = "WHExternalIPTracker";

    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    /**
     * Holds the whole trimmed response body, not a parsed field; null until the first stored
     * response.
     */
    private String ipAddressString;

    /**
     * Constructor
     */
    public WHExternalIPTracker(Activity activity, WHDataRefreshListener listener) {
        this.activity = activity;
        this.dataRefreshListener = listener;
    }

    /**
     * Getters and setters
     */
    public String getIpAddressString() {
        return ipAddressString;
    }

    /**
     * Public methods
     */
    public void startRetrieveExternalIpProcess() {
        String requestUrl = getExternalIPUrl();
        WHDownloader downloader = new WHDownloader(this, this.activity);

        downloader.setRequestType(WHHttpRequestType.GET);
        downloader.setRequestURLString(requestUrl);
        downloader.addRequestProperty(WHAPIHelper.getUserAgent(this.activity));
        downloader.isJSONType = true;

        downloader.processRequest();
    }

    /**
     * Private methods
     */
    private String getExternalIPUrl() {
        // With no activity the URL is null, and that null is still handed to the downloader.
        if (this.activity == null) {
            return null;
        }

        return WHEnvironmentManager.shared().getExternalIpAddressUrl();
    }

    private void handleDownloadDidSuccess(String json) {
        this.ipAddressString = json.trim();
        Log.i(TAG, "External IP Address: " + this.ipAddressString);

        if (this.dataRefreshListener != null) {
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    /**
     * WHDownloadTaskListener implementation
     */
    @Override
    public void doOnPreExecute() {
        if (this.dataRefreshListener != null) {
            this.dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String data) {
        // Either a 200 status or any non-empty body counts as success, so a non-200 response with
        // a body still stores that body as the address.
        if (statusCode == HttpURLConnection.HTTP_OK || !WHUtility.isEmpty(data)) {
            handleDownloadDidSuccess(data);
            return;
        }

        if (this.dataRefreshListener != null) {
            // Treated the same as a file not found
            this.dataRefreshListener.dataRefreshWithError(HttpURLConnection.HTTP_NOT_FOUND, TAG);
        }
    }

    @Override
    public void downloadDidFinish(String data) {
        // Do nothing
    }

    @Override
    public void downloadWithError(int status) {
        Log.i(TAG, "downloadWithError: " + status);

        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(status, TAG);
        }
    }
}
