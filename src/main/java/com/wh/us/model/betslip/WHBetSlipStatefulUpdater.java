/*
 * Keeps the shared bet slip in step with the server and with live market updates. Each public
 * change edits the request held by WHBetSlipManager and then calls performBetSlipRequest, which
 * either clears everything when no single selections remain or posts the request as JSON. The
 * response arrives in parseData, is stored in WHBetSlipManager, and the progress dialog is closed.
 * subscribeForUpdates keeps subscribedTopics matched to one market topic per slip selection, and a
 * message on any of those topics sends a fresh bet slip request.
 */
package com.wh.us.model.betslip;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.awi.cbscore.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHMessagingListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.object.WHMarketUpdate;
import com.wh.us.model.object.betslip.WHBetSlipRequest;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.messaging.WHMessagingClient;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class WHBetSlipStatefulUpdater extends WHBetSlipUpdater implements WHMessagingListener {

    /**
     * Market topics this instance has subscribed to. An empty list means the next subscribe adopts
     * the new list without unsubscribing anything.
     */
    private List<String> subscribedTopics = new ArrayList<>();

    public WHBetSlipStatefulUpdater(Activity activity, WHDataRefreshListener dataRefreshListener) {
        super(activity, dataRefreshListener);
    }

    /**
     * Toggles one selection: an endpoint already in the slip is removed and any other is added. An
     * empty endpoint does nothing and shows no dialog.
     */
    public void updateBetSlip(String endpoint) {
        if (WHUtility.isEmpty(endpoint))
            return;

        String msg = activity.getString(R.string.adding_bet);
        if (WHBetSlipManager.shareManager().doesBetSlipContain(endpoint)) {
            msg = activity.getString(R.string.removing_bet);
            updateBetSlipWithoutSelection(endpoint);
        } else {
            updateBetSlipWithSelection(endpoint);
        }
        // The dialog is shown after the request starts. In the max-legs case, dismissBetSlipDialog
        // has already posted a dismissal 200 ms ahead, and that dismissal closes this dialog
        // shortly after it appears.
        WHProgressDialogManager.shareDialogManager((WHBaseActivity) activity).displayDialog(msg);
    }

    public void updateBetSlipWithSelection(String endpoint) {
        // Example: with a maximum of 10 legs and 10 selections already in the slip, a toast is
        // shown and no request is sent. Because the check is >=, adding through this path never
        // passes the limit.
        if (WHBetSlipManager.shareManager().getBetSlipSelectionCount() >= WHEnvironmentManager.shared().getMaxLegNumber()) {
            Toast.makeText(activity, activity.getString(R.string.max_selections_in_betslip_reached, WHEnvironmentManager.shared().getMaxLegNumber()), Toast.LENGTH_SHORT).show();
            dismissBetSlipDialog();
            return;
        }
        WHBetSlipManager.shareManager().addSelectionToSlip(endpoint);
        // Combo wager amounts are reset after every change to the selection set or the tease
        // level. Wager-only and half-point changes keep them.
        WHBetSlipManager.shareManager().resetComboWagers();
        performBetSlipRequest();
    }

    public void updateBetSlipWithoutSelection(String endpoint) {
        WHBetSlipManager.shareManager().removeSelectionFromSlip(endpoint);
        WHBetSlipManager.shareManager().resetComboWagers();
        performBetSlipRequest();
    }

    public void updateTeaseLevel(String teaseLevel) {
        WHBetSlipManager.shareManager().updateTeaseLevel(teaseLevel);
        WHBetSlipManager.shareManager().resetComboWagers();
        performBetSlipRequest();
    }

    public void clearBetSlip() {
        WHBetSlipManager.shareManager().clearBetSlipSelections();
        performBetSlipRequest();
    }

    public void updateSelectionWager(String selectionId, double amount) {
        WHBetSlipManager.shareManager().updateSelectionWagerAmount(selectionId, amount);
        performBetSlipRequest();
    }

    public void updateComboWager(String comboId, double amount) {
        WHBetSlipManager.shareManager().updateComboWagerAmount(comboId, amount);
        performBetSlipRequest();
    }

    public void updateHalfPoint(String endpoint, int halfVal) {
        WHBetSlipManager.shareManager().updateHalfPoint(endpoint, halfVal);
        performBetSlipRequest();
    }

    public void performBetSlipRequest() {
        WHBetSlipRequest betSlipRequest = WHBetSlipManager.shareManager().getBetSlipRequest();
        // A null request, a null selection list and an empty one are all treated as an empty slip.
        if (betSlipRequest == null || betSlipRequest.getSingleSelections() == null
                || betSlipRequest.getSingleSelections().size() == 0) {
            Log.d(TAG, "performBetSlipRequest: betSlipRequest is empty, will not invoke BetSlip API");
            // No network call is made here, so the stored slip is cleared, all market topics are
            // dropped and the listener is notified directly.
            updateBetSlipData(null);
            unsubscribeToTopics();
            dataRefreshListener.dataRefreshDidFinish(TAG);
            return;
        }
        Gson gson = new Gson();
        String json = !(gson instanceof Gson) ? gson.toJson(betSlipRequest) : GsonInstrumentation.toJson(gson,betSlipRequest);

        super.postData(json);
    }

    @Override
    protected void parseData(int responseCode, String responseString) throws JsonSyntaxException {
        Gson gson = new Gson();
        WHBetSlipBasedDataModel betSlip = !(gson instanceof Gson) ? gson.fromJson(responseString, WHBetSlipBasedDataModel.class) : GsonInstrumentation.fromJson(gson,responseString,WHBetSlipBasedDataModel.class);
        // The response ETag and the raw JSON are attached before messages are processed. A
        // JsonSyntaxException from malformed JSON propagates out of parseData.
        betSlip.seteTag(getETag());
        betSlip.setBetSlipJson(responseString);
        betSlip.processMessages();
        Log.i(TAG, "parseData finished parsing json: " + responseString);
        updateBetSlipData(betSlip);
    }

    @Override
    protected void subscribeForUpdates() {
        List<String> topicsToSubscribeTo = getTopicsToSubscribeTo();
        // On first subscribe the new topic list is adopted. When a list already exists and
        // matches, nothing is sent. When it differs, topics no longer in the slip are unsubscribed
        // and the new list is adopted and subscribed.
        if (subscribedTopics.isEmpty()) {
            subscribedTopics = topicsToSubscribeTo;
        } else if (areListsSame(subscribedTopics, topicsToSubscribeTo)) {
            Log.d(TAG, "no new subscriptions needed");
            return;
        } else {
            // The copy keeps removeAll from changing the stored list. It leaves only the topics
            // that are absent from the new list.
            List<String> droppedTopics = new ArrayList<>(subscribedTopics);
            droppedTopics.removeAll(topicsToSubscribeTo);
            WHMessagingClient.shareManager(activity).unsubscribeFromTopics(droppedTopics, this);
            subscribedTopics = topicsToSubscribeTo;
        }

        Log.i(TAG, this.toString() + " about to subscribe to topics: " + subscribedTopics);
        // The whole adopted list is subscribed, including topics that were already subscribed
        // before the change.
        WHMessagingClient.shareManager(activity).subscribeToTopics(subscribedTopics, this);
    }

    public void unsubscribeToTopics() {
        // Unsubscribes every recorded topic, then empties the list in place so the next
        // subscribeForUpdates treats the subscription as new.
        WHMessagingClient.shareManager(activity).unsubscribeFromTopics(subscribedTopics, this);

        if (subscribedTopics != null)
            subscribedTopics.clear();
    }

    private List<String> getTopicsToSubscribeTo() {
        List<String> topics = new ArrayList<>();
        WHBetSlipBasedDataModel betSlip = WHBetSlipManager.shareManager().getBetSlip();
        if (betSlip == null || betSlip.getSelections() == null)
            return topics;
        for (WHBetSlipSelection selection : betSlip.getSelections()) {
            // Two selections on the same market yield the same topic twice.
            String topic = MARKET_TOPIC_PREFIX + selection.getMarketId();
            topics.add(topic);
        }
        return topics;
    }

    protected boolean areListsSame(List<String> first_list, List<String> second_list) {
        if (first_list == null && second_list == null)
            return true;
        else if (first_list == null || second_list == null)
            return false;

        // Order and duplicates are ignored, so ["m1","m2"] and ["m2","m1","m1"] compare as the
        // same.
        return first_list.containsAll(second_list) && second_list.containsAll(first_list);
    }

    private void updateBetSlipData(WHBetSlipBasedDataModel betSlipDataModel) {
        // A null model means the slip is empty, so the manager's selections are cleared before the
        // stored slip is set to null. The badge count is then reloaded and the dialog dismissed.
        if (betSlipDataModel == null)
            WHBetSlipManager.shareManager().clearBetSlipSelections();
        WHBetSlipManager.shareManager().setBetSlip(betSlipDataModel);
        if (activity != null && activity instanceof WHBaseActivity) {
            ((WHBaseActivity) activity).loadBetSlipCount(true);
        }

        dismissBetSlipDialog();
    }

    private void dismissBetSlipDialog() {
        if (activity == null || !(activity instanceof WHBaseActivity))
            return;

        // The dismissal runs 200 ms later on the Looper of the thread that built the Handler. This
        // lets a dialog shown right after this call still be closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WHProgressDialogManager.shareDialogManager((WHBaseActivity) activity).dismissDialog();
            }
        }, 200);
    }


    public WHBetSlipBasedDataModel getBetSlip() {
        return WHBetSlipManager.shareManager().getBetSlip();
    }

    public WHBetSlipRequest getBetSlipRequest() {
        return WHBetSlipManager.shareManager().getBetSlipRequest();
    }

    @Override
    public void messageArrived(String topic, String message) throws Exception {
        Log.i(TAG, this.toString() + " message received on topic: " + topic + " message is: " + message.toString());
        if (WHUtility.isEmpty(message))
            return;

        Gson gson = new Gson();
        String json = message.toString();
        WHMarketUpdate whMarketUpdate = !(gson instanceof Gson) ? gson.fromJson(json, WHMarketUpdate.class) : GsonInstrumentation.fromJson(gson,json,WHMarketUpdate.class);
        performBetSlipRequest();
    }
}
