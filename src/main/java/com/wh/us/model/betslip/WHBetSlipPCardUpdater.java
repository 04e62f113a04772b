/*
 * Builds bet slip requests, sends them as JSON through the inherited postData, and keeps the bet
 * slip parsed from the reply. A request is either one selection with a wager, wrapped in a
 * one-item single-selection list, or a ready-made request object. The base class posts it and
 * hands the reply to parseData, which replaces the slip that getBetSlip returns.
 */
package com.wh.us.model.betslip;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.object.betslip.WHBetSlipRequest;
import com.wh.us.model.object.betslip.WHBetSlipSingleSelection;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class WHBetSlipPCardUpdater extends WHBetSlipUpdater {

    public static String TAG = "WHBetSlipStatelessUpdater";
    private WHBetSlipBasedDataModel betSlip;

    public WHBetSlipPCardUpdater(Activity activity, WHDataRefreshListener dataRefreshListener) {
        super(activity, dataRefreshListener);
    }

    public void performBetSlipRequest(String selectionId, double wager){

        // A null id clears the held slip and tells the listener at once; no request is sent.
        if(selectionId == null){
            betSlip = null;
            dataRefreshListener.dataRefreshDidFinish(TAG);
            return;
        }


        WHBetSlipRequest request = new WHBetSlipRequest();

        List<WHBetSlipSingleSelection> listOfSelections = new ArrayList<>();
        WHBetSlipSingleSelection singleSelection = new WHBetSlipSingleSelection();
        // The id must be a base-ten integer string, or Integer.parseInt throws
        // NumberFormatException.
        singleSelection.setSelectionId(Integer.parseInt(selectionId));
        singleSelection.setWager(wager);
        listOfSelections.add(singleSelection);

        request.setSingleSelections(listOfSelections);
        Gson gson = new Gson();
        String json = gson.toJson(request);
        super.postData(json);
    }

    public void performBetSlipRequest(WHBetSlipRequest betSlipRequest){
        Gson gson = new Gson();
        String json = gson.toJson(betSlipRequest);
        super.postData(json);
    }

    @Override
    protected void parseData(int statusCode, String rawJsonData) throws JsonSyntaxException {
        Gson gson = new Gson();
        betSlip = gson.fromJson(rawJsonData, WHBetSlipBasedDataModel.class);
        // The reply's ETag and raw JSON are stored on the slip; WHBetSlipPlaceBet later posts that
        // same JSON as its body and uses the ETag for its topic and If-None-Match header.
        betSlip.seteTag(getETag());
        betSlip.setBetSlipJson(rawJsonData);
        betSlip.processMessages();
        Log.i(TAG, "parseData finished parsing json: " + rawJsonData);
    }

    public WHBetSlipBasedDataModel getBetSlip() {
        return betSlip;
    }
}
