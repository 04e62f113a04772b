package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHConstant;

/**
 * Asks the locations service whether the network route of this device's requests is allowed
 * (the IP hops check done before a bet when RAWA is on). 200 means valid and 403 means refused;
 * both end in dataRefreshDidFinish, after which isValid tells which.
 */
public class WHIPHopsTracker implements WHDownloadTaskListener {

    public String TAG = "WHIPHopsTracker";

    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    private boolean isValid;

    public WHIPHopsTracker(Activity activity, WHDataRefreshListener listener) {
        this.activity = activity;
        this.dataRefreshListener = listener;
    }

    public boolean isValid() {
        return isValid;
    }

    public void validIpHops() {
        isValid = false;
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.isJSONType = true;
        downloader.setRequestType(WHHttpRequestType.GET);
        downloader.setRequestURLString(WHEnvironmentManager.shared().getLocationsBaseUrl() + WHConstant.IP_HOPS);
        downloader.addAllowStatusCode(WHConstant.HTTP_STATUS_CODE_FORBIDDEN);
        downloader.processRequest();
    }

    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String data) {
        Log.i(TAG, "doOnPostExecute: " + statusCode + ": " + data);
        isValid = statusCode == WHConstant.HTTP_STATUS_CODE_SUCCESS;
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    @Override
    public void downloadDidFinish(String data) {
    }

    @Override
    public void downloadWithError(int statusCode) {
        Log.i(TAG, "downloadWithError: " + statusCode);
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(statusCode, TAG);
        }
    }
}
