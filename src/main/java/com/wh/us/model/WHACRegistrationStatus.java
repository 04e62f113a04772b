package com.wh.us.model;

import android.app.Activity;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHConstant;

import org.json.JSONObject;

/**
 * The class for handling registration of AC user
 * 
 */
@Instrumented
public class WHACRegistrationStatus implements WHDownloadTaskListener {
	/** The class tag. */
	public static final String TAG = "WHACRegistrationStatus";

	/** The data refresh listener. */
	private WHDataRefreshListener dataRefreshListener;
	
	/** The base application context. */
	private Activity activity;
	
	/** The downloader */
	private WHDownloader downloader;

	/**
	 * Instantiates a new wh ac registration status.
	 * 
	 * @param listener
	 *            the application event listener
	 */
	public WHACRegistrationStatus(WHDataRefreshListener listener, Activity activity) {
		this.dataRefreshListener = listener;
		this.activity = activity;
	}

	
	/**
	 * Initiate the network call for getting Approval Status
	 */
	public void downloadRegistrationStatus() {
		//call feature api
	
		this.initDownloader();
		// Each call builds a new downloader, so the status codes and URL reflect the approval and
		// location tokens current at that moment.
		this.downloader.processRequest();
		
	}
	
	/**
	 * Initialize the downloader object
	 */
	private void initDownloader(){
		this.downloader = new WHDownloader(this, this.activity);
		this.downloader.setRequestURLString(getFeatureURL());
		this.downloader.setRequestType(WHHttpRequestType.GET);
		// Besides the default 200, these codes are routed to doOnPostExecute instead of
		// downloadWithError, so their bodies can be parsed for approval or error messages.
		this.downloader.addAllowStatusCode(202);
		this.downloader.addAllowStatusCode(201);
		this.downloader.addAllowStatusCode(403);
		this.downloader.addAllowStatusCode(404);
		this.downloader.addAllowStatusCode(500);
	}
	

	/**
	 * Gets the feature url.
	 * 
	 * @return url for downloading the registration status.
	 */
	private String getFeatureURL() {
		StringBuilder urlBuilder = new StringBuilder();
		// get the environment base url
		urlBuilder.append(WHEnvironmentManager.shared().getRegistrationsV2BaseUrl() + "registrations/");
		// The approval token forms the last path segment, and the location check token is sent as
		// the api_token query parameter.
		urlBuilder.append(WHACManager.shareManager(this.activity).getApprovalToken());
	    urlBuilder.append("?api_token=" + WHACManager.shareManager(this.activity).getLocationCheckToken());
		return urlBuilder.toString();
	}

	// ---------------------------------------------------------
	// Async Task Handling
	//---------------------------------------------------------
	/**
	 * Download error occurred handling
	 */
	public void downloadWithError(int error){
	
		if (null != this.dataRefreshListener) {
			this.dataRefreshListener.dataRefreshWithError(error,WHACRegistrationStatus.TAG);
		}
	}
	/**
	 * Download finished - the result is handled in doOnPostExecute
	 */
	public void downloadDidFinish(String data) {
		//do nothing here
	}
	
	public void doOnPreExecute() {
		if (null != this.dataRefreshListener) {
			this.dataRefreshListener.dataRefreshStart(WHACRegistrationStatus.TAG);
		}
	}

	/**
	 * Parses the registration status response and notifies the listener.
	 */
	public void doOnPostExecute(int statusCode, String data) {

		if (data == null) {
			if (null != this.dataRefreshListener) {
				// A null body is reported as -204 rather than parsed.
				this.dataRefreshListener.dataRefreshWithError(WHConstant.HTTP_STATUS_BASE_NULL_RETURN_DATA,WHACRegistrationStatus.TAG);
			}
			return;
		}

		try {
			JSONObject jsonObject = JSONObjectInstrumentation.init(data);

			// Only 201 and 202 count as success; every other allowed code (403, 404, 500) is
			// reported to the listener as an error carrying that status code.
			if ((statusCode == 202) || (statusCode == 201)) {			
				if (jsonObject.has("response")) {
					// Fields are stored only when present, so a missing key leaves the previous
					// manager value in place.
					WHACManager.shareManager(this.activity).setApprovalMessage(jsonObject.getString("response"));
				}
				
				// save aw ID and set in manager
				if (jsonObject.has("aw_id")) {
					WHACManager.shareManager(this.activity).setAwID(jsonObject.getString("aw_id"));
				}
				
				if (null != this.dataRefreshListener) {
					this.dataRefreshListener.dataRefreshDidFinish(WHACRegistrationStatus.TAG);
				}
			} else {
				
				// A 403 carries its message under "reason", while 404 and 500 use "error".
				if (statusCode == 403) {
					if (jsonObject.has("reason")) {
						WHACManager.shareManager(this.activity).setApprovalErrorMessage(jsonObject.getString("reason"));
					}
				} else if ((statusCode == 404) || statusCode == 500) {
					if (jsonObject.has("error")) {
						WHACManager.shareManager(this.activity).setApprovalErrorMessage(jsonObject.getString("error"));
					}
				} 
				if (null != this.dataRefreshListener) {
					this.dataRefreshListener.dataRefreshWithError(statusCode,WHACRegistrationStatus.TAG);
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (null != this.dataRefreshListener) {
				// Any parse or read failure, including a non-JSON body, is reported as -202.
				this.dataRefreshListener.dataRefreshWithError(WHConstant.JSON_DATA_PARSE_ERROR,WHACRegistrationStatus.TAG);
			}
		}
	}
}
