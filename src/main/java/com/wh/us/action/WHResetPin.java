/*
 * Changes the account PIN with an HTTP PUT of a JSON body to the accounts API. It then parses the
 * JSON reply into valid, message, status, cause and an account-disabled flag, which callers read
 * through the getters after the finish callback. Lifecycle events go to a WHDataRefreshListener
 * tagged with this class's TAG. Because 400 and 404 are accepted alongside 200, those replies are
 * parsed the same way as success.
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
import com.wh.us.utils.WHUtility;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHResetPin implements WHDownloadTaskListener {
    private Activity activity;
    public String TAG = "WHResetPin";
    private WHDataRefreshListener dataRefreshListener;

    private boolean isValid;
    private String message;
    private String cause;
    private String status;
    /**
     * Set only when the reply has a cause: true when it equals "Account disabled" ignoring case,
     * false for any other cause.
     */
    private boolean isAccountDisable;

    public WHResetPin(Activity mActivity, WHDataRefreshListener mDataRefreshListener) {
        this.activity = mActivity;
        this.dataRefreshListener = mDataRefreshListener;
    }

    public boolean isAccountDisable() {
        return isAccountDisable;
    }

    public boolean isValid() {
        return isValid;
    }

    public String getMessage() {
        return message;
    }

    public String getCause() {
        return cause;
    }

    public String getStatus() {
        return status;
    }

    /**
     * An empty PIN returns without any request or callback, so the listener hears nothing.
     */
    public void resetPin(String newPin) {
        Log.i(TAG, "resetPin");
        if(WHUtility.isEmpty(newPin)) {
            return;
        }

        String token = WHUserInfo.shared().getToken();
        // Example: account 123 and token t give the accounts base URL followed by
        // accounts/123?token=t.
        String urlString = WHEnvironmentManager.shared().getAccountsApiBaseUrl() + "accounts/" + WHUserInfo.shared().getAccountNumber() + "?token=" +token;
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("pin", newPin);
            String paramsString = jsonParams.toString();
            // The request starts inside the try; put with a non-empty string PIN does not throw,
            // so the catch only logs.
            executeDownload(urlString, WHHttpRequestType.PUT, paramsString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void executeDownload(String urlString, WHHttpRequestType requestType, String paramsString) {
        if(WHUtility.isEmpty(urlString)) {
            return;
        }

        WHDownloader dataDownloader = new WHDownloader(this, activity);
        dataDownloader.addAllowStatusCode(200);
        dataDownloader.addAllowStatusCode(400);
        dataDownloader.addAllowStatusCode(404);

        dataDownloader.setPostParamsString(paramsString);
        dataDownloader.setRequestURLString(urlString);
        // A null type keeps the downloader's default request type.
        if(requestType != null) {
            dataDownloader.setRequestType(requestType);
        }
        Log.i(TAG, "executeDownload");
        dataDownloader.processRequest();
    }

    @Override
    public void downloadDidFinish(String descriptionString) {

    }

    @Override
    public void downloadWithError(int errorCode) {
        if(dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String data) {
        Log.i(TAG, "doOnPostExecute: " + statusCode + " data: " + data);

        // Fields are overwritten only when their key is present, so values from an earlier call on
        // the same instance otherwise persist.
        try {
            JSONObject rootJson = new JSONObject(data);
            if(rootJson.has("valid")) {
                // org.json getBoolean also accepts the strings "true" and "false", ignoring case.
                isValid = rootJson.getBoolean("valid");
            }

            if(rootJson.has("message")) {
                message = rootJson.getString("message");
            }

            if(rootJson.has("status")) {
                status = rootJson.getString("status");
            }

            if(rootJson.has("cause")) {
                cause = rootJson.getString("cause");
                if(WHUtility.isEmpty(cause) == false && cause.equalsIgnoreCase("Account disabled")) {
                    isAccountDisable = true;
                } else {
                    isAccountDisable = false;
                }
            }

        } catch (JSONException e) {
            // A body that is not JSON still ends with the finish callback, with fields left as
            // before or only partly updated.
            e.printStackTrace();
        }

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
