/*
 * Fetches the messages waiting for the current account after login, and sends the user's accept or
 * decline answer for one message. Both requests go through a WHDownloader that reports back to
 * this object, so each reply arrives in the download callbacks. A 200 reply is parsed as a JSON
 * array, and each entry is turned into a WHMessageInfo and added to postLoginMessageInfo. The
 * shared WHMessagesInfoManager is flagged when any entry reports a quit action. The data refresh
 * listener gets start, finish and error calls, each tagged with TAG.
 */
package com.wh.us.model;

import android.app.Activity;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHMessagesInfoManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHMessageInfo;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHConstant;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHUserMessages implements WHDownloadTaskListener {
    private WHDataRefreshListener dataRefreshListener;

    private List<WHMessageInfo> postLoginMessageInfo;

    private Activity activity;

    /**
     * Sent with every listener callback so the listener can tell which source reported.
     */
    public static String TAG = "WHUserMessages";

    /**
     * The activity is used both to build each downloader and to read the session token.
     */
    public WHUserMessages(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;

        postLoginMessageInfo = new ArrayList<>();
    }

    // public methods
    public void getPostLoginMessages() {
        // Parsed entries are appended to postLoginMessageInfo, and nothing in this class empties
        // that list, so a second call adds to what the first one loaded.
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.setRequestType(WHHttpRequestType.GET);
        downloader.setRequestURLString(getPostLoginMessagesUrl());
        downloader.addRequestProperty(WHAPIHelper.getSessionToken(activity));
        downloader.processRequest();
    }

    /**
     * The body carries the account number and the accepted flag, and the message id goes into the
     * URL path.
     */
    public void postMessageResponse(String messageId, boolean isAccepted) {
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.setRequestType(WHHttpRequestType.POST);
        downloader.setRequestURLString(getMessageResponsePostUrl(messageId));
        downloader.addRequestProperty(WHAPIHelper.getSessionToken(activity));
        downloader.setPostParamsString(getResponsePostParams(isAccepted));
        downloader.isJSONType = true;
        // The response endpoint may answer with 204 and no body, which doOnPostExecute treats as a
        // finished refresh.
        downloader.addAllowStatusCode(HttpURLConnection.HTTP_NO_CONTENT);
        downloader.processRequest();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<WHMessageInfo> getPostLoginMessageInfo() {
        return postLoginMessageInfo;
    }

    // private methods
    private String getPostLoginMessagesUrl() {
        // Each path piece is added directly to the messages base URL with no separator of its own,
        // so the base must end with one.
        return getMessagesUrl() + "messages?accountId=" + WHUserInfo.shared().getAccountNumber();
    }

    private String getMessageResponsePostUrl(String messageId) {
        return getMessagesUrl() + "messages/" + messageId + "/response";
    }

    private String getMessagesUrl() {
        return WHEnvironmentManager.shared().getMessagesUrl();
    }

    private String getResponsePostParams(boolean isAccepted) {

        // Gives a body such as {"accountId": <account number>, "accepted": true}. A failed put is
        // only logged, so a partial object can still be sent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("accountId", WHUserInfo.shared().getAccountNumber());
            obj.put("accepted", isAccepted);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return JSONObjectInstrumentation.toString(obj);
    }

    // WHDownloadTaskListener implementation

    @Override
    public void downloadWithError(int errorCode) {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String resultString) {

        // A 200 with a body is parsed, and a 204 only reports finish. Any other status, or a 200
        // with no body, produces no callback at all.
        if (statusCode == HttpURLConnection.HTTP_OK && resultString != null) {
            parseMessagesResponseData(statusCode, resultString);
        } else if (dataRefreshListener != null && statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            dataRefreshListener.dataRefreshDidFinish(TAG);
        }
    }

    private void parseMessagesResponseData(int statusCode, String responseData) {

        JSONArray jsonArrayResponse;
        try {
            // If one entry fails to parse, the error is reported and finish is never called, but
            // any entries parsed before it stay in the list.
            jsonArrayResponse = JSONArrayInstrumentation.init(responseData);
            parseAndSaveMessagesData(jsonArrayResponse);
        } catch (JSONException e1) {
            if (dataRefreshListener != null) {
                dataRefreshListener.dataRefreshWithError(WHConstant.JSON_DATA_PARSE_ERROR, TAG);
            }
            e1.printStackTrace();
            return;
        }

        if (dataRefreshListener != null)
            dataRefreshListener.dataRefreshDidFinish(TAG);
    }

    private void parseAndSaveMessagesData(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            WHMessageInfo info = parseMessageData(jsonObject);
            postLoginMessageInfo.add(info);
        }
    }

    private WHMessageInfo parseMessageData(JSONObject jsonObject) throws JSONException {

        // A key that is missing becomes null in the WHMessageInfo rather than raising an
        // exception.
        String id = jsonObject.has("id") ? jsonObject.getString("id") : null;
        String actionType = jsonObject.has("actionType") ? jsonObject.getString("actionType") : null;
        String mimeType = jsonObject.has("mimeType") ? jsonObject.getString("mimeType") : null;
        String message = jsonObject.has("message") ? jsonObject.getString("message") : null;

        WHMessageInfo info = new WHMessageInfo(id, message, mimeType, actionType);

        // Once a quit-action message is seen, the shared flag is set to true. This code never sets
        // it back to false.
        if (info.isActionQuit()) {
            WHMessagesInfoManager.shared().setContainQMessage(true);
        }
        return info;
    }

    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    @Override
    public void downloadDidFinish(String requestContent) {

    }
}
