/*
 * Requests a forgotten-PIN email for an account number through the accounts API and exposes the
 * server's reply message. postToForgotPin sends a POST whose body sets emailType to forgottenPIN.
 * doOnPostExecute keeps the "message" from the response, swaps in a customer-service string for a
 * 404, and then signals dataRefreshDidFinish. The listener then reads getResponseMessage.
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
import com.wh.us.utils.WHUtility;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHForgottenPin implements WHDownloadTaskListener {

    public String TAG = "WHForgottenPin";

    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;

    /**
     * Never cleared between requests, so a reply without "message" leaves the previous request's
     * text in place.
     */
    private String responseMessage;

    public WHForgottenPin(Activity activity, WHDataRefreshListener listener) {
        this.activity = activity;
        this.dataRefreshListener = listener;
    }

    public String getResponseMessage() {
        return this.responseMessage;
    }

    public void postToForgotPin(String accountNumber) {

        // An empty account number returns without starting a request or calling the listener, so
        // no callback ever arrives.
        if (WHUtility.isEmpty(accountNumber)) {
            return;
        }

        WHDownloader downloader = new WHDownloader(this, this.activity);

        // 404 is registered as allowed alongside 200; doOnPostExecute maps a 404 to the
        // customer-service message.
        downloader.addAllowStatusCode(HttpURLConnection.HTTP_OK);//200
        downloader.addAllowStatusCode(HttpURLConnection.HTTP_NOT_FOUND);//404

        // The account number is trimmed before it goes into the path, so " 12345 " yields
        // "accounts/12345/emails".
        String passwordResetUrl = WHEnvironmentManager.shared().getAccountsApiBaseUrl() + "accounts/" + accountNumber.trim() + "/emails?api_token=YOUR_API_TOKEN";
        downloader.setRequestURLString(passwordResetUrl);
        downloader.setRequestType(WHHttpRequestType.POST);


        JSONObject jsonObjReq = new JSONObject();

        try {
            jsonObjReq.put("emailType", "forgottenPIN");

            if (jsonObjReq instanceof JSONObject) {
                downloader.setPostParamsString(JSONObjectInstrumentation.toString(jsonObjReq));
            } else {
                downloader.setPostParamsString(jsonObjReq.toString());
            }

            // The request starts only if building the body succeeded; on a JSONException nothing
            // is sent and the listener hears nothing.
            downloader.processRequest();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


    }

    public void setDataRefreshListener(WHDataRefreshListener listener) {
        this.dataRefreshListener = listener;
    }

    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    @Override
    public void doOnPostExecute(int status, String data) {

        Log.i(TAG, "doOnPostExecute: " + status + " data: " + data);


        try {
            JSONObject jsonObject = JSONObjectInstrumentation.init(data);
            if (jsonObject.has("message")) {
                this.responseMessage = jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // A 404 overrides any message parsed from the body, since this check runs after parsing.
        if (status == 404) {
            //if account not found
            this.responseMessage = this.activity.getString(R.string.please_contact_customer_service_with_number);
        }

        if (this.dataRefreshListener != null) {
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    @Override
    public void downloadDidFinish(String data) {

    }

    @Override
    public void downloadWithError(int status) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(status, TAG);
        }
    }
}
