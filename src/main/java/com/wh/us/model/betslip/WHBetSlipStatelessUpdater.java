/*
 * Sends one-off bet slip requests without touching the shared WHBetSlipManager. A request can come
 * from a parlay card selection, a single selection id with a wager, or a ready-made request. The
 * parsed response is kept only in this instance's betSlip field and is read back through
 * getBetSlip.
 */
package com.wh.us.model.betslip;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.object.betslip.WHBetSlipRequest;
import com.wh.us.model.object.betslip.WHBetSlipSingleSelection;
import com.wh.us.model.parlaycards.WHPCardSelection;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class WHBetSlipStatelessUpdater extends WHBetSlipUpdater {
    public static String TAG = "WHBetSlipStatelessUpdater";
    /**
     * Last parsed response, or null after a request with a null selection id. It is set only in
     * parseData and in that early return.
     */
    private WHBetSlipBasedDataModel betSlip;

    public WHBetSlipStatelessUpdater(Activity activity, WHDataRefreshListener dataRefreshListener) {
        super(activity, dataRefreshListener);
    }

    public void performBetSlipRequest(WHPCardSelection pCardSelection) {
        ArrayList<WHPCardSelection> pCardSelections = new ArrayList<>();
        pCardSelections.add(pCardSelection);
        WHBetSlipRequest betSlipRequest = new WHBetSlipRequest();
        betSlipRequest.setPCardSelections(pCardSelections);

        Gson gson = new Gson();
        String json = !(gson instanceof Gson) ? gson.toJson(betSlipRequest) : GsonInstrumentation.toJson(gson,betSlipRequest);
        super.postData(json);
    }

    public void performBetSlipRequest(String selectionId, double wager) {
        // A null id sends nothing: the held slip is cleared and the listener is notified at once.
        if (selectionId == null) {
            betSlip = null;
            dataRefreshListener.dataRefreshDidFinish(TAG);
            return;
        }
        WHBetSlipRequest betSlipRequest = new WHBetSlipRequest();

        List<WHBetSlipSingleSelection> singleSelections = new ArrayList<>();

        WHBetSlipSingleSelection selection = new WHBetSlipSingleSelection();
        // The id must be a decimal integer, or Integer.parseInt throws NumberFormatException
        // before any request is sent. For example, "1234" becomes selection 1234.
        selection.setSelectionId(Integer.parseInt(selectionId));
        selection.setWager(wager);
        singleSelections.add(selection);

        betSlipRequest.setSingleSelections(singleSelections);

        Gson gson = new Gson();
        String json = !(gson instanceof Gson) ? gson.toJson(betSlipRequest) : GsonInstrumentation.toJson(gson,betSlipRequest);

        super.postData(json);
    }

    public void performBetSlipRequest(WHBetSlipRequest betSlipRequest) {
        Gson gson = new Gson();
        String json = !(gson instanceof Gson) ? gson.toJson(betSlipRequest) : GsonInstrumentation.toJson(gson,betSlipRequest);
        super.postData(json);
    }

    @Override
    protected void parseData(int responseCode, String responseString) throws JsonSyntaxException {
        Gson gson = new Gson();
        betSlip = !(gson instanceof Gson) ? gson.fromJson(responseString, WHBetSlipBasedDataModel.class) : GsonInstrumentation.fromJson(gson,responseString,WHBetSlipBasedDataModel.class);
        // As in the stateful updater, the ETag and raw JSON are attached before messages are
        // processed. The model stays in this instance and is not stored in the shared manager.
        betSlip.seteTag(getETag());
        betSlip.setBetSlipJson(responseString);
        betSlip.processMessages();
        Log.i(TAG, "parseData finished parsing json: " + responseString);
    }

    public WHBetSlipBasedDataModel getBetSlip() {
        return betSlip;
    }
}
