/*
 * Loads the list of parlay card events. loadData issues a GET for events with their selections and
 * pay chart legs, and doOnPostExecute hands the JSON array text to parseJSON. parseJSON keeps each
 * object that is activated and not closed as a WHParlayCardMenuItem, storing its pay chart and
 * selections as raw JSON for later parsing. The listener hears the start, finish and downloader
 * errors, each tagged with this model's TAG.
 */
package com.wh.us.model.parlaycards;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHDownloadTaskListener;
import com.wh.us.misc.WHHttpRequestType;
import com.wh.us.model.WHDownloader;
import com.wh.us.model.manager.WHEnvironmentManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class WHParlayCards implements WHDownloadTaskListener {

    private static final String ns = null;
    public String TAG = "WHParlayCards";
    protected WHDataRefreshListener dataRefreshListener;
    private WHDownloader downloader;
    private Context context;

    private String rawData;
    private String text;


    // model specific attributes
    private List<WHParlayCardMenuItem> parlayCardMenuItems;

    public WHParlayCards(Context context, WHDataRefreshListener dataRefreshListener) {
        this.context = context;
        this.dataRefreshListener = dataRefreshListener;
        parlayCardMenuItems = new ArrayList<WHParlayCardMenuItem>();
    }

    public List<WHParlayCardMenuItem> getParlayCardMenuItems() {
        return parlayCardMenuItems;
    }

    public void loadData() {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        downloader = new WHDownloader(this, (Activity) context);
        downloader.setRequestType(WHHttpRequestType.GET);
        // Asks the server to include selections, the pay chart and its legs, and to filter both
        // events and selections to activated BET_ON ones.
        String url_string = WHEnvironmentManager.shared().getProductBaseUrl() + "pcardEvents?include=parlayCardSelections,parlayCardChart,parlayCardChart.legs&filter[parlay_card_event]=[activated,true],[status,BET_ON]&filter[parlay_card_selection]=status,BET_ON";
        downloader.setRequestURLString(url_string);
        downloader.processRequest();
    }

    @Override
    public void downloadDidFinish(String rawData) {
        this.rawData = rawData;
    }

    @Override
    public void downloadWithError(int errorCode) {
        Log.i(TAG, "dataRefreshWithError:" + errorCode);
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshWithError(errorCode, TAG);
        }
    }

    /**
     * Replaces the list first, then fills it. Any JSON error, such as a missing key or wrong type,
     * stops the loop, keeps the items added before it and is only printed. The listener is still
     * told the load finished, not that it failed, and it must be non-null because it is called
     * without a check.
     */
    public void parseJSON(String jsonText) {

        parlayCardMenuItems = new ArrayList<WHParlayCardMenuItem>();
        try {
            JSONArray jsonArray = JSONArrayInstrumentation.init(jsonText);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject parlayCardObject = jsonArray.getJSONObject(i);

                // The activated and closed flags are checked on the client even though the request
                // already filters on them; a missing flag throws and ends parsing.
                if(!parlayCardObject.getBoolean("closed") && parlayCardObject.getBoolean("activated")) {
                    WHParlayCardMenuItem parlayCardMenuItem = new WHParlayCardMenuItem();
                    parlayCardMenuItem.setParlayCardID(parlayCardObject.getInt("pcardId"));
                    parlayCardMenuItem.setParlayCardEventID(parlayCardObject.getInt("pcardEventId"));
                    parlayCardMenuItem.setParlayActivated(parlayCardObject.getBoolean("activated"));
                    parlayCardMenuItem.setParlayStatus(parlayCardObject.getString("status"));
                    parlayCardMenuItem.setParlayClosed(parlayCardObject.getBoolean("closed"));
                    parlayCardMenuItem.setParlayDescription(parlayCardObject.getString("description"));
                    parlayCardMenuItem.setParlayType(parlayCardObject.getString("type"));
                    parlayCardMenuItem.setParlayIndex(parlayCardObject.getString("index"));
                    parlayCardMenuItem.setParlaySetupAt(parlayCardObject.getString("setupAt"));
                    parlayCardMenuItem.setParlayPayChartId(parlayCardObject.getInt("payChartId"));
                    // Pay chart and selections are kept as JSON for WHParlayCardMenuItem to
                    // interpret later.
                    parlayCardMenuItem.setParlayJSONPayChart(parlayCardObject.getJSONObject("payChart"));
                    parlayCardMenuItem.setParlayJSONSelections(parlayCardObject.getJSONArray("selections"));

                    parlayCardMenuItems.add(parlayCardMenuItem);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        dataRefreshListener.dataRefreshDidFinish(TAG);
    }

    @Override
    public void doOnPostExecute(int statusCode, String jsonText) {
        parseJSON(jsonText);
        dataRefreshListener.dataRefreshDidFinish(TAG);
    }

    /**
     * Runs before the request so the listener can show a loading state.
     */
    @Override
    public void doOnPreExecute() {
        if (dataRefreshListener != null) {
            dataRefreshListener.dataRefreshStart(TAG);
        }
    }
}
