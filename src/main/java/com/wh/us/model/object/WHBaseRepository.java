/*
 * Base for data sources that build a GET or POST request to a stored url. On success it runs
 * parseData, then subscribeForUpdates, then notifies the WHDataRefreshListener. Subclasses set the
 * url and override parseData, since the base version throws. Headers and allowed status codes
 * collected here are copied onto each new downloader when it is created, so ones added later apply
 * only to the next request. The downloader from the latest loadData or postData is kept, and
 * doOnPostExecute and getErrorString read it.
 */
package com.wh.us.model.object;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.utils.WHConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Instrumented
public class WHBaseRepository implements WHDownloadTaskListener {
    private WHDownloader downloader;
    private List<WHRequestProperty> requestHeaders;
    private List<Integer> allowedStatusCodes;
    private String errorResponse;
    private String url; // Api endpoint
    public String TAG;
    protected WHDataRefreshListener dataRefreshListener;
    protected Activity activity;
    /**
     * Filled from the latest response just before parseData runs.
     */
    protected Map<String, List<String>> responseHeaderFields;
    /**
     * Prefix that subclasses join with a market id to name a market's update topic.
     */
    protected String MARKET_TOPIC_PREFIX = "topics/markets/";


    public WHBaseRepository(Activity activity, WHDataRefreshListener dataRefreshListener) {
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
        // Uses the runtime class, so a subclass's logs and callbacks carry the subclass name.
        TAG = this.getClass().getSimpleName();
        errorResponse = "";
    }

    public void loadData() {
        // Each call creates a fresh downloader and replaces the stored reference, so the callbacks
        // read the most recent request. The url must be set first.
        downloader = createDownloader(url, WHHttpRequestType.GET);
        downloader.processRequest();
    }

    public void postData(String requestBody) {
        Log.i(TAG, "PostData requestBody: " + requestBody);
        downloader = createDownloader(url, WHHttpRequestType.POST);
        // The body is set before processRequest so it goes out with this request.
        downloader.setPostParamsString(requestBody);
        downloader.processRequest();
    }

    protected WHDownloader createDownloader(String url, WHHttpRequestType requestType) {
        WHDownloader downloader = new WHDownloader(this, activity);
        downloader.setRequestType(requestType);
        downloader.setRequestURLString(url);
        downloader.isJSONType = true;
        // Headers and status codes are copied at creation time. Later additions miss this
        // downloader.
        addHeaders(downloader);
        addAllowedStatusCodes(downloader);

        return downloader;
    }

    protected void parseData(int statusCode, String data) {
        throw new UnsupportedOperationException("parseData is not implemented for this data type.");
    }

    /*
       Add request headers before the download request is made.
    */
    private void addHeaders(WHDownloader downloader) {
        // Nothing is added when no header was ever registered.
        if(requestHeaders == null || requestHeaders.isEmpty()) {
            return;
        }

        for(WHRequestProperty requestProperty : requestHeaders) {
            downloader.addRequestProperty(requestProperty);
        }
    }

    public void addHeader(String field, String value) {
        // Convenience form that wraps the pair in a WHRequestProperty.
        addHeader(new WHRequestProperty(field, value));
    }

    private void addAllowedStatusCodes(WHDownloader downloader) {
        if(allowedStatusCodes == null || allowedStatusCodes.isEmpty()) {
            return;
        }

        for(Integer statusCode : allowedStatusCodes) {
            downloader.addAllowStatusCode(statusCode);
        }
    }

    public void addAllowedStatusCode(int statusCode) {
        if(allowedStatusCodes == null) {
            // Created lazily. Duplicate codes are kept and copied onto the downloader once per
            // entry.
            allowedStatusCodes = new ArrayList<>();
        }

        allowedStatusCodes.add(statusCode);
    }


    public void addHeader(WHRequestProperty requestProperty) {
        if(requestHeaders == null) {
            requestHeaders = new ArrayList<>();
        }

        requestHeaders.add(requestProperty);
    }

    // If an error occurs, fetch the error response from the downloader and return an error string.
    public String getErrorString() {
        String errorString = "";
        // Needs loadData or postData to have run first, since downloader is set only there. The
        // result is "" for an empty body, for a body without an "error" key, or for unparsable
        // JSON. For example, {"error":"Limit reached"} gives "Limit reached".
        if(!downloader.getErrorResponse().equalsIgnoreCase("")) {
            try {
                JSONObject errorResponseObject = JSONObjectInstrumentation.init(downloader.getErrorResponse());
                if(errorResponseObject.has("error")) {
                    errorString = errorResponseObject.getString("error");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return errorString;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    /* --- WHDownloadTaskListener class implementation BEGIN --- */
    @Override
    public void downloadDidFinish(String output) {
        // do nothing
    }

    @Override
    public void downloadWithError(int error) {
        if (dataRefreshListener != null) {
            // Always reports 404, whatever value arrives in error.
            dataRefreshListener.dataRefreshWithError(404, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int responseStatusCode, String data) {
        //Store response headers for use by subclasses
        responseHeaderFields = downloader.getConnectionHeaderFields();

        try {
            // The order matters: parse first, then subscribe using the parsed data, then notify
            // success. Only JsonSyntaxException is caught. It skips the subscription and success
            // callback and reports JSON_DATA_PARSE_ERROR. Any other exception propagates.
            parseData(responseStatusCode, data);
            Log.i(TAG, "doOnPostExecute finished parsing data: " + data);
            subscribeForUpdates();
            dataRefreshListener.dataRefreshDidFinish(TAG);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            dataRefreshListener.dataRefreshWithError(WHConstant.JSON_DATA_PARSE_ERROR, TAG);
        }
    }

    @Override
    public void doOnPreExecute() {
        // do nothing
    }
    /* --- WHDownloadTaskListener class implementation END --- */

    protected void subscribeForUpdates() {
        // do nothing
    }
}
