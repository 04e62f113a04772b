/*
 * Shows the selections of one market in a RecyclerView and keeps them and their in-bet-slip marks
 * current. The host sets the market name, id, event name and opportunity type before the fragment
 * is attached; onCreateView builds the header and adapter from them. On each resume, loadData
 * creates WHSelections on first use and starts a refresh; WHSelections and the bet slip updater
 * report through the dataRefresh callbacks, told apart by tag. Topic subscriptions are dropped on
 * pause and the WHSelections object is discarded on detach, so a later attach starts afresh. A
 * long press opens the quick bet dialog once location permission is granted.
 */
package com.wh.us.activities;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseSelectionFragment;
import com.wh.us.adapter.WHSelectionsAdapter;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.WHSelections;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHSelection;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHSelectionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;
import com.wh.us.views.WHProgressSpinnerLayout;

import java.util.HashMap;
import java.util.List;

public class WHSelectionFragment extends WHBaseSelectionFragment {

    private String eventName;
    private String marketName;
    private String marketId;
    /**
     * Stored and returned only; the selection list is loaded by marketId, not from this object.
     */
    private WHMarket market;


    public WHMarket getMarket() {
        return market;
    }

    public void setMarket(WHMarket market) {
        this.market = market;
    }

    //holds an array of selections
    private WHSelections selections;

    /**
     * Built in onCreateView; data callbacks push selections, suspension, betting state and in-slip
     * ids into it.
     */
    private WHSelectionsAdapter adapter;

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getMarketId() {
        return marketId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_wh_selection, container, false);

        loadingSpinnerLayout = rootView.findViewById(R.id.loadingSpinnerLayout);

        //setup error message layout
        errorMessageLayout = rootView.findViewById(R.id.errorMessageLayout);
        errorMessageLayout.setVisibility(View.GONE);

        errorImageView = rootView.findViewById(R.id.errorImageView);

        errorMessage = rootView.findViewById(R.id.errorMessage);

        //setup header title
        TextView headerTitle = rootView.findViewById(R.id.selectionTitle);
        // marketName must already be set, since the header is filled once here and never
        // refreshed.
        headerTitle.setText(marketName);

        //setup event and opportunity type
        TextView headerEventTitle = rootView.findViewById(R.id.opportunityEventTitle);

        //set event name or gone
        if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
            headerEventTitle.setVisibility(View.GONE);
        } else {
            headerEventTitle.setText(eventName);
        }

        //get data
        List<WHSelection> temp = selections != null ? selections.getSelections() : null;

        //selections adapter
        adapter = new WHSelectionsAdapter(getActivity(), temp);
        // Row taps and long presses come back to this fragment, which handles long presses in
        // selectionOnLongClick.
        adapter.setSelectionOnClickListener(this);

        recyclerView = rootView.findViewById(R.id.selectionsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on resume and removed on pause, so drawer events only reach a visible
        // fragment.
        setRightDrawerOpenListener();

        // load data
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // remove Right Drawer Open Listener
        removeRightDrawerOpenListener();

        //remove subscriptions
        if (selections != null) {
            // Only unsubscribes; the object survives so loadData on the next resume reuses it.
            selections.unsubscribeToTopics();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        //remove subscriptions
        if (selections != null) {
            selections.unsubscribeToTopics();
            // Dropped so the next loadData builds a new WHSelections for whatever marketId is set
            // then.
            selections = null;
        }
    }

    /**
     * load data from backend
     */
    @Override
    public void loadData() {

        // market is null, show toast and navigate to splash
        if (marketId == null) {
            displayNullReferenceReloadAppToastAndBackToSplash();
        }

        //setup Selection and start data refresh
        if (selections == null) {
            // Market id and opportunity type are captured at creation; changing them later does
            // not affect an existing instance.
            selections = new WHSelections(getActivity(), this, marketId, opportunityType);
        }

        // A refresh starts on every resume, not just the first.
        selections.loadData();
    }

    /**
     * Handles a finished data refresh.
     * @param tag tag
     */
    @Override
    public void dataRefreshDidFinish(final String tag) {

        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        //hide error layout
        if (errorMessageLayout != null) {
            errorMessageLayout.setVisibility(View.GONE);
        }

        //check if response is for selection
        if (selections != null && tag.equalsIgnoreCase(selections.TAG)) {

            // With no selections the fragment shows the empty layout and returns early, leaving
            // the adapter untouched, isInitStage set and tempNumberInSlip unchanged.
            if (selections.getSelections().size() < 1) {
                displayNoSportsLayout();

                //hide spinner
                if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                    dismissLoadingSpinnerLayoutWithAnimation(true);
                }

                return;
            }

            // A new map is built on each refresh, keyed by selection id; if two selections shared
            // an id, the later one's pricing change would win.
            selectionPricingChangeMap = new HashMap<String, WHPricingChangedType>();
            for (WHSelection s : selections.getSelections()) {
                WHPricingChangedType wt = s.getPricingChangedType();
                selectionPricingChangeMap.put(s.getSelectionId(), wt);
            }

            //update quick bet dialog with the refreshed selections
            if (quickBetDialog != null && quickBetDialog.isShowing()) {
                // An open quick bet dialog is given the fresh selections so its prices stay
                // current.
                quickBetDialog.updateSelectionFromSelections(selections.getSelections());
                quickBetDialog.updatedUIValue(false);
            }

            //sync ids
            syncSelectedSelectionIds();

            //Total the number of selections ids that are in the bet slip
            adapter.setInBetSelectionIds(inBetSlipSelectionIds);

            adapter.setSelections(selections.getSelections());

            adapter.setMarketSuspended(selections.getMarketSuspended());

            adapter.setMarketBetting(selections.getMarketBetting());

            // A full rebind, since the list, marks and market flags may all have changed.
            adapter.notifyDataSetChanged();

            //hide spinner
            if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                dismissLoadingSpinnerLayoutWithAnimation(true);
            }

            // Cleared only after a non-empty list has been shown.
            isInitStage = false;
        }

        //bet slip updater
        else if (betSlipUpdater != null && tag.equalsIgnoreCase(((WHBetSlipStatefulUpdater)betSlipUpdater).TAG)) {

            // A bet slip refresh only changes which rows are marked, so the selections are not
            // reloaded.
            syncSelectedSelectionIds();

            //Total the number of selections ids that are in the bet slip
            if (adapter != null) {
                adapter.setInBetSelectionIds(inBetSlipSelectionIds);
                adapter.notifyDataSetChanged();
            }
        }

        if (inBetSlipSelectionIds != null) {
            // Recorded after every finished callback, whichever source it came from.
            tempNumberInSlip = inBetSlipSelectionIds.size();
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Any shared progress dialog is closed first so it does not stay over the error.
        if (WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).isDialogShowing()) {
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
        }

        //hide spinner
        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            // Hidden at once, without the dismissal animation used on success.
            loadingSpinnerLayout.setVisibility(View.GONE);
        }

        // Session Expired
        if (errorCode == 401) {
            //handles un-authorized data refresh
            ((WHBaseActivity) getActivity()).logout();

            //display message
            WHUtility.showSessionExpiredToastMessage(getActivity());
        } else if (betSlipUpdater != null && tag.equalsIgnoreCase(((WHBetSlipStatefulUpdater)betSlipUpdater).TAG)) {
            // A bet slip failure only shows a toast and keeps the list that is already on screen.
            String error = getString(R.string.load_bet_slip_error_message_body);

            //display message
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        } else if (errorCode == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA) {
            ((WHBaseActivity) getActivity()).navigateToSplash();
        } else {
            // Any other failure replaces the content with the generic error layout.
            displayGenericErrorMessageLayout();
        }
    }

    @Override
    public void dataRefreshStart(String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Either source shows the spinner, and only when it is not already showing, so overlapping
        // starts do not restart the animation.
        if (selections != null && tag.equalsIgnoreCase(selections.TAG)) {
            if (loadingSpinnerLayout != null) {
                if (!loadingSpinnerLayout.isShowing()) {
                    showLoadingSpinnerLayoutWithAnimation(false);
                }
            }
        } else if (betSlipUpdater != null && tag.equalsIgnoreCase(((WHBetSlipStatefulUpdater)betSlipUpdater).TAG)) {
            if (loadingSpinnerLayout != null) {
                if (!loadingSpinnerLayout.isShowing()) {
                    showLoadingSpinnerLayoutWithAnimation(false);
                }
            }
        }
    }

    @Override
    public void selectionOnLongClick(View view, String selectionId) {
        if (null != getActivity()) {
            // Long presses do nothing unless quick bet is enabled.
            if (isQuickBetEnabled()) {
                // check if we have location permissions and for some reason don't and this is an attempt to launch quick bet
                if (!WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
                    // Picks the rationale-style request when the system allows asking again,
                    // otherwise points the user to app settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        WHPermissionHelper.showRequestLocationPermissionDialog((WHBaseActivity) getActivity());
                    } else {
                        // terminal
                        WHPermissionHelper.showRequestPermissionInAppSettingDialog(getActivity(), R.string.permission_location_deny);
                    }

                    //show permission details
                    WHPermissionHelper.showRequestLocationPermissionDialog((WHBaseActivity) getActivity());

                    // Quick bet is not opened in this case; the user has to long-press again once
                    // permission is granted.
                    return;
                }

                // get the selection
                WHSelection selection = WHSelectionHelper.findSelection(selections.getSelections(), selectionId);

                quickBetDialog.setSelection(selection);
                quickBetDialog.show();

                // The launch is reported to analytics only after the dialog has been shown.
                WHAnalyticsManager.shareManager(getContext()).createAndUploadQuickBetLaunchEvent();
            }
        }
    }

    @Override
    public void onRightDrawerOpened() {
        // do nothing
    }

    /**
     * The bet slip may have been edited in the drawer, so the in-slip marks are re-synced when it
     * closes.
     */
    @Override
    public void onRightDrawerClosed() {
        // sync selections
        syncSelectedSelectionIds();

        //Total the number of selections ids that are in the bet slip
        if (adapter != null) {
            adapter.setInBetSelectionIds(inBetSlipSelectionIds);
            adapter.notifyDataSetChanged();
        }
    }
}
