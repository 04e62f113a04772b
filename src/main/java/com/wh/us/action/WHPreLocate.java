/*
 * Sends a HEAD request to the pre-locate URL from the environment manager and reports to a
 * WHDataRefreshListener under its TAG. Only a 204 reply counts as success. A missing URL or a
 * download error is reported as failure, which the location tracker takes as its cue to fall back
 * to device location.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHUtility;

public class WHPreLocate implements WHDownloadTaskListener {
    private Activity activity;
    public String TAG = "WHPreLocate";
    private WHDataRefreshListener dataRefreshListener;
    private WHDownloader dataDownloader;

    public WHPreLocate(Activity mActivity, WHDataRefreshListener mDataRefreshListener) {
        this.activity = mActivity;
        this.dataRefreshListener = mDataRefreshListener;
    }

    public void startPreLocate() {
        String preLocateUrl = WHEnvironmentManager.shared().getPreLocateCacheKeyUrl();
        // A missing URL is reported synchronously as error 404 before any request, so the listener
        // always receives an outcome rather than nothing.
        if(WHUtility.isEmpty(preLocateUrl)) {
            if(dataRefreshListener != null) {
                dataRefreshListener.dataRefreshWithError(404, TAG);
            }
            Log.i(TAG, "preLocateUrl is missing. Should Start validate Location Process...");
            return;
        }

        initDownloader(preLocateUrl);
        dataDownloader.processRequest();
    }

    private void initDownloader(String preLocateUrl) {
        dataDownloader = new WHDownloader(this, activity);
        dataDownloader.isJSONType = true;
        dataDownloader.setRequestURLString(preLocateUrl);
        dataDownloader.setRequestType(WHHttpRequestType.HEAD);
        dataDownloader.addAllowStatusCode(204);
    }

    @Override
    public void downloadDidFinish(String descriptionString) {

    }

    @Override
    public void downloadWithError(int errorCode) {
        Log.i(TAG, "downloadWithError: " + errorCode);
        if(dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String data) {
        Log.i(TAG, "doOnPostExecute: " + statusCode + ": " + data);
        // Any other status code reaching here produces no callback, so the listener gets neither
        // finish nor error for it.
        if(statusCode == 204) {
            if(dataRefreshListener != null) {
                dataRefreshListener.dataRefreshDidFinish(TAG);
            }
        }
    }

    @Override
    public void doOnPreExecute() {
        if(dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
