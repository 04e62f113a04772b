/*
 * Posts a geo packet to the environment's position URL and reports to one data-refresh listener
 * under TAG. setGeoPacket must be called before doValidate, since the body is built when the
 * downloader is created. A 200 reply with a positive geoLocateInSeconds finishes; other outcomes
 * report an error code and keep the server's first error reason for getResponseMsg.
 */
package com.wh.us.action.velvetec;

import android.app.Activity;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.utils.WHAPIHelper;
import com.wh.us.utils.WHUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WHGCPacketValidator implements WHDownloadTaskListener {

    public final String TAG = "WHGCPacketValidator";
    private static final String GEO_LOCATE_IN_SECS_KEY = "geoLocateInSeconds";

    private Activity activity;
    private WHDataRefreshListener dataRefreshListener;
    private WHDownloader downloader;
    /**
     * Defaults to 1200 seconds; overwritten by each parsed reply, even one that is then rejected.
     */
    private long geoLocateInSeconds = 20 * 60;
    private String responseMsg;

    private String geoPacket;

    WHGCPacketValidator(Activity activity, WHDataRefreshListener dataRefreshListener){
        this.activity = activity;
        this.dataRefreshListener = dataRefreshListener;
    }

    public void doValidate(){
        initDownloader();
        downloader.processRequest();
    }

    private void initDownloader(){
        String url = WHEnvironmentManager.shared().getPositionUrl();
        downloader = new WHDownloader(this, activity);
        downloader.isJSONType = true;
        downloader.addRequestProperty(WHAPIHelper.getUserAgent(activity));
        downloader.setRequestType(WHHttpRequestType.POST);
        downloader.setPostParamsString(getPOSTParams());
        downloader.setRequestURLString(url);
    }

    private String getPOSTParams(){
        // The packet is placed as-is between quotes, e.g. abc gives {"geoPacket":"abc"}.
        return "{\"geoPacket\":\"" + geoPacket + "\"}";
    }

    @Override
    public void downloadDidFinish(String responseText) {
    }

    @Override
    public void downloadWithError(int errorCode) {
        // Relies on the downloader created by doValidate; the message is taken from
        // errors[0].reason, and a body without it leaves any earlier message in place.
        String errorResponse = downloader.getResponseString();
        if (errorResponse != null){
            try {
                JSONObject jObj = JSONObjectInstrumentation.init(errorResponse);
                try {
                    JSONArray errors = jObj.getJSONArray("errors");
                    if(errors.length() > 0){
                        responseMsg = errors.getJSONObject(0).getString("reason");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(dataRefreshListener!=null){
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    @Override
    public void doOnPostExecute(int statusCode, String responseText) {
        // A 200 with an empty body is reported as error 200, which the locator treats as
        // retryable.
        if(statusCode == 200 && !WHUtility.isEmpty(responseText)){
            handleDownloadDidSuccess(responseText);
        } else {
            downloadWithError(statusCode);
        }
    }

    private void handleDownloadDidSuccess(String responseText){
        // With no listener the reply is not parsed at all.
        if(dataRefreshListener!=null){
            try {
                JSONObject jsonObject = JSONObjectInstrumentation.init(responseText);
                // The value is read as a string and then parsed, e.g. "900" becomes 900.
                String geoSecs = jsonObject.getString(GEO_LOCATE_IN_SECS_KEY);
                geoLocateInSeconds = Long.parseLong(geoSecs);
                // A zero or negative interval becomes error 400, which the locator treats as a
                // final out-of-bounds rejection.
                if(geoLocateInSeconds > 0 ){
                    dataRefreshListener.dataRefreshDidFinish(TAG);
                } else {
                    downloadWithError(400);
                }
            } catch (Exception e) {
                // A missing or non-numeric geoLocateInSeconds is only logged; the listener gets
                // neither finish nor error.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void doOnPreExecute() {
        if(dataRefreshListener!=null){
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }

    /**
     *
     * @return The time in seconds until next geolocate is expected
     */
    public long getGeoLocateInSecs(){
        return geoLocateInSeconds;
    }

    public void setGeoPacket(String geoPacket) {
        this.geoPacket = geoPacket;
    }

    public String getResponseMsg() {
        return responseMsg;
    }
}
