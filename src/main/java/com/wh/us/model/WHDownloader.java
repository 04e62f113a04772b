package com.wh.us.model;

import android.app.Activity;
import android.util.Log;

import com.awi.cbscore.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.object.WHRequestProperty;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHDataDetectorHelper;
import com.wh.us.utils.WHUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A class that makes http requests with the okHttp client and passes the
 * results to a download task listener on the UI thread
 * 
 */
@Instrumented
public class WHDownloader {

	/** The tag. */
	protected String TAG = "WHDownloader";

	/** The request url string. */
	protected String requestURLString = "";

	/** The download task listener. */
	protected WHDownloadTaskListener downloadTaskListener;

	/** The connection is json type. */
	public boolean isJSONType;

	/** The model data. */
	protected String modelData;

	/** The connection header fields. */
	public Map<String, List<String>> connectionHeaderFields;

	/** The request header fields. */
	private Map<String, String> requestHeaderFields;

	/** The validation error code list. */
	private List<Integer> validStatusCodes;

	/** The base application context. */
	protected Activity activity;

	/*
	 * the string to be passed as the http body for the request
	 */
	private String postParamsString;

	/** The Http RequestType. */
	private WHHttpRequestType requestType = WHHttpRequestType.GET;

	/** The response string */
	private String responseString;

	/**
	 * Sets the post params string.
	 * 
	 * @param postParamsString
	 *            the postParamsString to set
	 */
	public void setPostParamsString(String postParamsString) {
		this.postParamsString = postParamsString;
	}

	/**
	 * Sets the request type.
	 * 
	 * @param requestType
	 *            the requestType to set
	 */
	public void setRequestType(WHHttpRequestType requestType) {
		this.requestType = requestType;
	}

	/**
	 * Sets the url.
	 * 
	 * @param url
	 *            the url to set
	 */
	public void setRequestURLString(String url) {
		this.requestURLString = url;
	}

	/** The err response. */
	private String errorResponse;

	/**
	 * Error Response Getter
	 * 
	 * @return the body of the last response with a non allowed status code
	 */
	public String getErrorResponse() {
		return errorResponse;
	}

	/**
	 * Instantiates a new downloader.
	 * 
	 * @param listener
	 *            the download task listener
	 */
	public WHDownloader(WHDownloadTaskListener listener, Activity activity) {
		this.downloadTaskListener = listener;
		// The tag uses the runtime class name, so subclasses log under their own name.
		this.TAG = this.getClass().getSimpleName();
		this.activity = activity;
		this.errorResponse = "";

		// This makes 200 the only accepted status until callers add more with addAllowStatusCode.
		this.initAllowStatusCode();
		this.initRequestProperties();
	}

	/**
	 * Formats headers for use with okHttp Client
	 * 
	 * @return headers for okHttp Request
	 */
	private Headers getRequestHeaders() {
		if (this.requestHeaderFields == null) {
			this.initRequestProperties();
		}

		if (this.isJSONType) {
			// These overwrite any Content-Type or Accept already set in the default or added
			// headers.
			this.requestHeaderFields.put("Content-Type", "application/json; charset=UTF-8");
			this.requestHeaderFields.put("Accept", "application/json");
		}

		return Headers.of(this.requestHeaderFields);
	}

	/**
	 * Creates an okHttp Request
	 * 
	 * @param headers
	 *            pass in the headers for the request
	 * @return a prepared request
	 */
	private Request getRequest(Headers headers) {

		// An empty URL makes processRequest report -203.
		if (WHUtility.isEmpty(this.requestURLString)) {
			return null;
		}

		MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
		Request request = null;

		// A GET request is always built first and is kept for any request type not handled below.
		Request.Builder getBuilder = new Request.Builder().url(this.requestURLString).get().headers(headers);
		if (!(getBuilder instanceof Request.Builder)) {
			request = getBuilder.build();
		}else{
			request = OkHttp3Instrumentation.build((Request.Builder) getBuilder);
		}
		

		// POST and PUT send an empty JSON body when no params were set.
		if (this.postParamsString == null) {
			this.postParamsString = "";
		}

		if (this.requestType == WHHttpRequestType.POST) {
			RequestBody body = RequestBody.create(jsonMediaType, this.postParamsString);

			Request.Builder postBuilder = new Request.Builder().url(this.requestURLString).post(body).headers(headers);
			if (!(postBuilder instanceof Request.Builder)) {
				request = postBuilder.build();
			}else{
				request = OkHttp3Instrumentation.build((Request.Builder) postBuilder);
			}

		} else if (this.requestType == WHHttpRequestType.PUT) {
			RequestBody body = RequestBody.create(jsonMediaType, this.postParamsString);

			Request.Builder putBuilder = new Request.Builder().url(this.requestURLString).put(body).headers(headers);
			if (!(putBuilder instanceof Request.Builder)) {
				request = putBuilder.build();
			}else{
				request = OkHttp3Instrumentation.build((Request.Builder) putBuilder);
			}

		} else if (this.requestType == WHHttpRequestType.HEAD) {
			Request.Builder headBuilder = new Request.Builder().url(this.requestURLString).head().headers(headers);
			if (!(headBuilder instanceof Request.Builder)) {
				request = headBuilder.build();
			}else{
				request = OkHttp3Instrumentation.build((Request.Builder) headBuilder);
			}

		} else if (this.requestType == WHHttpRequestType.DELETE) {
			Request.Builder deleteBuilder = new Request.Builder().url(this.requestURLString).delete().headers(headers);

			if (!(deleteBuilder instanceof Request.Builder)) {
				request = deleteBuilder.build();
			}else{
				request = OkHttp3Instrumentation.build((Request.Builder) deleteBuilder);
			}
		}

		return request;
	}

	/**
	 * Processes a request with okHttp Client
	 */
	public void processRequest() {
		// Pre-execute is posted before the checks below, so listeners see a start even when the
		// request then fails with -205 or -203.
		this.downloadTaskOnPreExecute();

		// When the feature manager allows it and mobile data is not off, the request is skipped
		// and -205 is reported instead.
		if (this.shouldReturnRAWAError()) {
			this.downloadWithError(WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA);
			return;
		}

		Headers headers = this.getRequestHeaders();
		Request request = this.getRequest(headers);

		if (request == null) {
			downloadWithError(WHConstant.HTTP_STATUS_BASE_URL_UNAVAILABLE);
			return;
		}

		Log.i(TAG, "okHttp Client: Request Method: " + request.method() + " Url:" + request.url().scheme() + "://"
				+ request.url().host() + request.url().encodedPath()
				+ " - Called From " + this.downloadTaskListener.toString());
		Log.i(TAG, "okHttp Client: Request Body length: " + this.postParamsString.length());
		Log.i(TAG, "okHttp Client: Request header names: " + headers.names());

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// The connect timeout is configured in seconds; for example, 30 becomes 30000 ms.
		builder.connectTimeout(WHEnvironmentManager.shared().getConnectionTimeoutSecondsInt() * 1000, TimeUnit.MILLISECONDS);
		builder.readTimeout(60000, TimeUnit.MILLISECONDS);

		// Pinning applies whenever the URL contains "https" anywhere, and it pins both host
		// patterns from the string resources.
		if (this.requestURLString.contains("https")) {
			CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
			pinnerBuilder.add(activity.getString(R.string.ppd_cert_host_pattern), activity.getString(R.string.ppd_cert_public_key))
					.add(activity.getString(R.string.production_cert_host_pattern), activity.getString(R.string.production_cert_public_key));

			builder.certificatePinner(pinnerBuilder.build());
			Log.i(TAG, "Pinning Client Created");
		}

		OkHttpClient client = builder.build();
		
		if(!(client instanceof OkHttpClient)){
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.i(TAG, "okHttp Client: onFailure: " + e.getLocalizedMessage());

					// Failures whose message mentions pinning map to -206; every other transport
					// failure maps to 0.
					if (e.getMessage() != null && e.getMessage().contains("pinning failure")) {
						downloadWithError(WHConstant.HTTP_STATUS_CERT_PINNING_FAILED);
					} else {
						downloadWithError(0);
					}

				}
	
				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					// The body is read on the OkHttp background thread; the listener is only
					// called through runOnUiThread.
					final String responseBody = response.body().string();
					final int statusCode = response.code();
	
					WHDownloader.this.connectionHeaderFields = response.headers().toMultimap();
					if (WHDownloader.this.connectionHeaderFields != null) {
						Log.i(TAG, "okHttp Client: onResponse: HeaderFields:" + WHDownloader.this.connectionHeaderFields.keySet());
					}
	
					Log.i(TAG, "okHttp Client: onResponse: " + statusCode + " Body length: " + responseBody.length());
	
					responseString = responseBody;
					handleDownloadResponse(statusCode, responseBody);
				}
			});
		}else{
			OkHttp3Instrumentation.newCall((OkHttpClient) client, request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.i(TAG, "okHttp Client: onFailure: " + e.getLocalizedMessage());

					if (e.getMessage() != null && e.getMessage().contains("pinning failure")) {
						downloadWithError(WHConstant.HTTP_STATUS_CERT_PINNING_FAILED);
					} else {
						downloadWithError(0);
					}

				}
	
				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					final String responseBody = response.body().string();
					final int statusCode = response.code();
	
					WHDownloader.this.connectionHeaderFields = response.headers().toMultimap();
					if (WHDownloader.this.connectionHeaderFields != null) {
						Log.i(TAG, "okHttp Client: onResponse: HeaderFields:" + WHDownloader.this.connectionHeaderFields.keySet());
					}
	
					Log.i(TAG, "okHttp Client: onResponse: " + statusCode + " Body length: " + responseBody.length());
	
					responseString = responseBody;
					handleDownloadResponse(statusCode, responseBody);
				}
			});
		}
	}

	/**
	 * Processes okHttp Response
	 * 
	 * @param statusCode
	 *            - response statuscode
	 * @param responseBody
	 *            - response body
	 */
	private void handleDownloadResponse(int statusCode, String responseBody) {
		// Allowed codes fire downloadDidFinish and then doOnPostExecute, each posted to the UI
		// thread; any other code stores the body in errorResponse and reports the status as an
		// error.
		if (this.validStatusCodes.contains(statusCode)) {
			this.downloadDidFinished(responseBody);
			this.downloadTaskOnPostExecute(statusCode, responseBody);
		} else {
			errorResponse = responseBody;
			this.downloadWithError(statusCode);
		}
	}

	/**
	 * Adds specified request property to the activity http connection
	 * 
	 * @param reqProp
	 *            - the specific request property to be added
	 */
	public void addRequestProperty(WHRequestProperty reqProp) {
		if (reqProp == null) {
			return;
		}

		if (this.requestHeaderFields == null) {
			this.initRequestProperties();
		}
		// A header with the same name replaces the existing value.
		this.requestHeaderFields.put(reqProp.getHeader(), reqProp.getValue());
	}

	/**
	 * Adds the default header fields for the http connection that use services
	 */
	private void initRequestProperties() {

		this.requestHeaderFields = WHAPIHelper.getWHDefaultHeaders(activity);
	}

	/**
	 * Should the raw a error be returned.
	 * 
	 * @return true - should be returned, false, not needed.
	 */
	private boolean shouldReturnRAWAError() {
		return WHFeatureManager.shared().isRAWAAllowed() && !WHDataDetectorHelper.isMobileDataTurnedOff(activity);
	}

	/**
	 * Inits the allow status codes with default value of 200. - <b>You
	 * will need to add your status manually with the [addAllowStatusCode] method.
	 */
	private void initAllowStatusCode() {
		this.validStatusCodes = new ArrayList<Integer>();
		this.validStatusCodes.add(200); // the default OK value.
	}

	/**
	 * Adds a <code>int</code> (that represent a http status code value) as a
	 * valid response that can be processed by this downloader.
	 * 
	 * @param statusCode
	 *            the status code
	 */
	public void addAllowStatusCode(int statusCode) {
		// ensure the default list exists
		if (this.validStatusCodes == null) {
			this.initAllowStatusCode();
		}

		this.validStatusCodes.add(statusCode);
	}

	/**
	 * Gets the connection header fields.
	 * 
	 * @return the connectionHeaderFields
	 */
	public Map<String, List<String>> getConnectionHeaderFields() {
		return this.connectionHeaderFields;
	}

	/**
	 * Downloaded data processing. - Stores the data and passes it to the
	 * download task listener on the UI thread.
	 */
	protected void downloadDidFinished(final String data) {
		Log.i(TAG, "downloadDidFinished : " + (data == null ? 0 : data.length()));

		this.modelData = data;
		// With no activity no callback is delivered, and the listener is never told the outcome.
		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					if (WHDownloader.this.downloadTaskListener != null) {
						WHDownloader.this.downloadTaskListener.downloadDidFinish(data);
					}
				}
			});
		} else {
			Log.i(TAG, "activity is required for this call back");
		}
	}

	/**
	 * Handle error case while downloading.
	 * 
	 * @param value
	 *            the error to be return.
	 */
	protected void downloadWithError(final int value) {
		Log.i(TAG, "downloadWithError : " + value);

		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {

				public void run() {
					if (WHDownloader.this.downloadTaskListener != null) {
						WHDownloader.this.downloadTaskListener.downloadWithError(value);
					}
				}
			});
		} else {
			Log.i(TAG, "activity is required for this call back");
		}

	}

	/**
	 * Call post execute on the downloadTaskListener
	 * 
	 * @param statusCode
	 *            - status code passed to the data listener
	 * @param data
	 *            - result of the task
	 */
	protected void downloadTaskOnPostExecute(final int statusCode, final String data) {
		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {

				public void run() {
					if (WHDownloader.this.downloadTaskListener != null) {
						WHDownloader.this.downloadTaskListener.doOnPostExecute(statusCode, data);
					}
				}
			});
		} else {
			Log.i(TAG, "activity is required for this call back");
		}
	}

	/**
	 * Call onPreExecute on the downloadTaskListener
	 */
	protected void downloadTaskOnPreExecute() {
		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {

				public void run() {
					if (WHDownloader.this.downloadTaskListener != null) {
						WHDownloader.this.downloadTaskListener.doOnPreExecute();
					}
				}
			});
		} else {
			Log.i(TAG, "activity is required for this call back");
		}
	}

	/**
	 * @return the responseString
	 */
	public String getResponseString() {
		return this.responseString;
	}

	/**
	 * Adds a header property to current request.
	 * 
	 * @param property
	 *            The name representing the header to be added
	 * @param values
	 *            The value of the header
	 */
	public void addToRequestHeaders(String property, String values) {

		if (this.requestHeaderFields == null) {
			this.initRequestProperties();
		}
		// A header with the same name replaces the existing value, including a default one.
		this.requestHeaderFields.put(property, values);
	}
}
