/*
 * Downloads the server's message list and registers each message with the shared
 * WHMessagesInfoManager. getMessages starts a GET through WHDownloader with this object as its
 * listener. doOnPreExecute reports the start, doOnPostExecute parses the JSON array and reports
 * either finish or a parse error, and downloadWithError forwards transport errors. Every parsed
 * message goes onto the manager's blacklist, and a message whose action is quit also sets the
 * manager's quit-message flag.
 */
package com.wh.us.model;

import android.app.Activity;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHMessagesInfoManager;
import com.wh.us.model.object.WHMessageInfo;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHMessages implements WHDownloadTaskListener {

	public static String TAG = WHMessages.class.getSimpleName();

	private Activity activity;
	private WHDataRefreshListener dataRefreshListener;

	public WHMessages(Activity activity, WHDataRefreshListener dataRefreshListener) {
		super();
		this.activity = activity;
		this.dataRefreshListener = dataRefreshListener;
	}

	public void getMessages() {
		WHDownloader downloader = new WHDownloader(this, activity);
		downloader.setRequestType(WHHttpRequestType.GET);
		downloader.setRequestURLString(getMessagesUrl());
		downloader.processRequest();
	}

	private String getMessagesUrl() {
		// Returns null when no messages base URL is configured. Otherwise "messages" is appended
		// to the base URL exactly as given, so that URL must already end with its separator.
		if (WHUtility.isEmpty(WHEnvironmentManager.shared().getMessagesUrl())) {
			return null;
		}
		return WHEnvironmentManager.shared().getMessagesUrl() + "messages";
	}

	@Override
	public void doOnPreExecute() {
		if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshStart(TAG);
		}
	}

	@Override
	public void doOnPostExecute(int status, String content) {
		parseMessagesResponseData(status, content);
	}

	private void parseMessagesResponseData(int status, String content) {
		try {
			// Content that is not a JSON array, such as an empty body, throws here. It ends in the
			// error callback instead of the finish callback.
			JSONArray jsArray = JSONArrayInstrumentation.init(content);
			parseAndSaveMessagesData(jsArray);
		} catch (JSONException e) {
			dataRefreshListener.dataRefreshWithError(WHConstant.JSON_DATA_PARSE_ERROR, WHMessages.TAG);
			e.printStackTrace();
			return;
		}
		if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshDidFinish(TAG);
		}
	}

	/**
	 * Messages are added in array order. A JSONException on any element stops the loop, and the
	 * elements before it stay registered with the manager.
	 */
	private void parseAndSaveMessagesData(JSONArray messages) throws JSONException {
		if (messages == null)
			return;
		for (int i = 0; i < messages.length(); i++) {
			JSONObject jsonObject = messages.getJSONObject(i);
			WHMessageInfo messageInfo = parseMessageData(jsonObject);
			WHMessagesInfoManager.shared().addBlackListMessage(messageInfo);
		}
	}

	private WHMessageInfo parseMessageData(JSONObject jsonObject) throws JSONException {
		// has() guards each lookup, so an absent key yields null instead of the JSONException that
		// getString would throw.
		String id = jsonObject.has("id") ? jsonObject.getString("id") : null;
		String actionType = jsonObject.has("actionType") ? jsonObject.getString("actionType") : null;
		String mimeType = jsonObject.has("mimeType") ? jsonObject.getString("mimeType") : null;
		String message = jsonObject.has("message") ? jsonObject.getString("message") : null;
		WHMessageInfo messageInfo = new WHMessageInfo(id, message, mimeType, actionType);
		// The check runs per message, so the flag is set if any message in the response is a quit
		// action. Nothing here ever resets it to false.
		if (messageInfo.isActionQuit()) {
			WHMessagesInfoManager.shared().setContainQMessage(true);
		}
		return messageInfo;
	}

	@Override
	public void downloadDidFinish(String URl) {
	}

	@Override
	public void downloadWithError(int error) {
		if (dataRefreshListener != null) {
			dataRefreshListener.dataRefreshWithError(error, TAG);
		}
	}
}
