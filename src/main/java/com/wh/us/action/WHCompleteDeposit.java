/*
 * Sends a POST to the payments gateway's deposit-completion endpoint for the current user's
 * account, with the session token as a request header. complete() builds and starts the request
 * and returns immediately. The callbacks only log the status and body, so no outcome is reported
 * back to the caller.
 */
package com.wh.us.action;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHRequestProperty;

import java.net.HttpURLConnection;

public class WHCompleteDeposit implements WHDownloadTaskListener{
    public static String TAG = "WHCompleteDeposit";

    private Activity activity;

    public WHCompleteDeposit(Activity activity){
        this.activity = activity;
    }

    /**
     * There is no listener, so the caller cannot learn whether the completion succeeded; the
     * result appears only in the log.
     */
    public void complete(){
        initDownloader();
    }

    private void initDownloader(){
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.isJSONType = true;
        // Only 200 is registered as an allowed status for this request.
        downloader.addAllowStatusCode(HttpURLConnection.HTTP_OK);

        // The account number is sent as a query parameter; the token only as the session header,
        // so it stays out of the URL.
        String url = WHEnvironmentManager.shared().getPaymentsBaseUrl() +
                "/gateway/sightline/deposits/complete" +
                "?accountId=" + WHUserInfo.shared().getAccountNumber();

        downloader.setRequestURLString(url);
        downloader.addRequestProperty(new WHRequestProperty(activity.getString(R.string.header_session_token_key), WHUserInfo.shared().getToken()));
        downloader.setRequestType(WHHttpRequestType.POST);
        downloader.processRequest();

    }

    @Override
    public void doOnPreExecute() {

    }

    @Override
    public void doOnPostExecute(int status, String data) {
        Log.i(TAG, "doOnPostExecute: " + status + " : " + data);
    }

    @Override
    public void downloadDidFinish(String data) {
        Log.i(TAG, data);
    }

    @Override
    public void downloadWithError(int status) {

    }
}
