/*
 * Shows the markets of one event for a single opportunity type as a list, with pull-to-refresh,
 * tap-through to secondary markets and quick bet on long press. The host must call setEvent and
 * the inherited setters for opportunity type and listener before the view is created, because
 * setupLayout passes the event to the adapter and loadData refuses to run without it. loadData
 * lazily builds a WHBaseMarkets with this fragment as its refresh listener. Results come back
 * through dataRefreshStart, dataRefreshDidFinish and dataRefreshWithError, which route by refresh
 * tag to either the market list or the bet-slip updater. Topic subscriptions held by markets are
 * dropped on pause and on detach.
 */
package com.wh.us.activities;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseSelectionFragment;
import com.wh.us.adapter.WHMarketsAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.object.WHBaseMarkets;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHSelection;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHSelectionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

import java.util.HashMap;

public class WHMarketFragment extends WHBaseSelectionFragment {

    private String TAG = "WHMarketFragment";
    private WHMarketsAdapter adapter;
    private WHEvent event;
    private WHBaseMarkets markets;
    /**
     * Set true by the hosting pager only for the page at position 0.
     */
    private boolean isSelectedFragment;
    /**
     * Counts consecutive empty market results that are absorbed before the no-markets layout
     * appears; reset to zero on resume and whenever a non-empty result arrives.
     */
    private int noSportCount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wh_market, container, false);
        setupLayout(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setRightDrawerOpenListener();
        // Each return to the page gets the full tolerance for empty results again.
        noSportCount = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // markets is created only in loadData, which may not have run before the fragment paused
        // or detached.
        if (markets != null) {
            markets.unsubscribeToTopics();
        }
        // Pairs with setRightDrawerOpenListener in onResume, so the drawer listener is only
        // registered while the page is resumed.
        removeRightDrawerOpenListener();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (markets != null) {
            markets.unsubscribeToTopics();
        }
        // Clearing the reference makes the next loadData build a fresh WHBaseMarkets, because
        // loadData only creates one when this field is null.
        markets = null;
    }


    @Override
    public void loadData() {

        // Without an event there is no id to load markets for, so the user is sent back to splash
        // instead of seeing an empty list.
        if (event == null) {
            displayNullReferenceReloadAppToastAndBackToSplash();
            return;
        }

        // setupLayout starts the adapter in init stage; the first load switches it out of that
        // stage.
        isInitStage = false;
        adapter.setInitStage(isInitStage);

        // The same WHBaseMarkets instance is reused on later refreshes, including
        // swipe-to-refresh.
        if (markets == null) {
            markets = new WHBaseMarkets(getActivity(), this, event.getEventId(), opportunityType);
        }
        markets.loadData();
    }

    public void setEvent(WHEvent event) {
        this.event = event;
    }


    public void setIsSelectedFragment(boolean selectedFragment) {
        isSelectedFragment = selectedFragment;
    }


    /**
     * Binds the view fields inherited from the base fragment and wires up the adapter,
     * pull-to-refresh and row taps. If markets already exists, for example when the view is
     * recreated after loadData has run, its last results go into the adapter at once so the list
     * does not start blank.
     */
    private void setupLayout(View rootView) {

        this.loadingSpinnerLayout = rootView.findViewById(R.id.loadingSpinnerLayout);
        this.errorMessageLayout = rootView.findViewById(R.id.errorMessageLayout);
        this.errorMessageLayout.setVisibility(View.GONE);
        this.errorImageView = rootView.findViewById(R.id.errorImageView);
        this.errorMessage = rootView.findViewById(R.id.errorMessage);

        //bet slip ids
        inBetSlipSelectionIds = WHBetSlipManager.shareManager().getInBetSlipSelectionIds();
        adapter = new WHMarketsAdapter(getActivity(), opportunityType);
        adapter.setEvent(event);
        // Registering this fragment as the click listener is what lets the selectionOnClick and
        // selectionOnLongClick overrides below receive taps on selections.
        adapter.setSelectionOnClickListener(this);
        adapter.setInBetSelectionIds(inBetSlipSelectionIds);
        adapter.setInitStage(true);
        if (markets != null) {
            adapter.setPrimaryMarkets(markets.getPrimaryMarkets());
            adapter.setSecondaryMarkets(markets.getSecondaryMarkets());
        }

        this.swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull before the first loadData has nothing to reload and is ignored.
                if (markets != null) {
                    loadData();
                }
            }
        });

        this.recyclerView = rootView.findViewById(R.id.marketsRecyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(adapter);

        this.recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {
                /**
                 * position == 0 is for the selection header
                 */
                if (position == 0) return;
                int newPosition;
                // Row 0 is the header, so row p maps to secondary market p - 1. For example, a tap
                // on row 3 opens secondary market 2, but only when at least three secondary
                // markets exist; otherwise the tap does nothing.
                if (markets.getSecondaryMarkets().size() > (position - 1)) {
                    newPosition = position - 1;
                    WHMarket market = markets.getSecondaryMarkets().get(newPosition);
                    // The market carries this page's opportunity type to the listener.
                    market.setOpportunityType(opportunityType);
                    if (listItemSelectedListener != null) {
                        listItemSelectedListener.onMarketItemSelected(view, newPosition, event.getEventName(), market);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public void dataRefreshDidFinish(String refreshTag) {

        // Callbacks can arrive after the view is gone, so nothing is updated unless the base
        // fragment reports the view can be changed.
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Routes by tag. A markets refresh rebuilds the list, while a bet-slip refresh only
        // redraws rows so they reflect the current bet-slip ids.
        if ((markets != null) && (refreshTag.equalsIgnoreCase(WHBaseMarkets.TAG))) {
            setupMarketView();
        } else if ((betSlipUpdater != null) && (refreshTag.equalsIgnoreCase(((WHBetSlipStatefulUpdater) betSlipUpdater).TAG))) {
            adapter.notifyDataSetChanged();
        }

        if (inBetSlipSelectionIds != null) {
            // Stores the slip size seen at this refresh in the inherited tempNumberInSlip.
            tempNumberInSlip = inBetSlipSelectionIds.size();
        }
    }

    private void setupMarketView() {

        dismissSwipeRefreshLayout();

        // Treats a null list and an empty list alike; there are no markets only when both primary
        // and secondary are empty.
        if ((markets.getPrimaryMarkets() == null || markets.getPrimaryMarkets().size() < 1)
                && (markets.getSecondaryMarkets() == null || markets.getSecondaryMarkets().size() < 1)) {

            // While isTimerStart is set, two consecutive empty results are absorbed: noSportCount
            // goes from 0 to 1, then from 1 to 2, and the third empty result fails noSportCount <=
            // 1 and shows the empty layout. Without the timer, the layout shows on the first empty
            // result.
            if (noSportCount <= 1 && isTimerStart) {

                noSportCount++;
            } else {

                displayNoSportsLayout();
                if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                    dismissLoadingSpinnerLayoutWithAnimation(true);
                }
            }

        } else {

            hideNoSportsLayout();

            noSportCount = 0;

            //tracking selection changes
            selectionPricingChangeMap = new HashMap<String, WHPricingChangedType>();
            /*
             * Collect PricingChanged flag to the Selection History as well
             */
            for (WHMarket market : markets.getPrimaryMarkets()) {
                // Only primary markets feed the map, keyed by selection id. A fresh map on each
                // refresh means ids no longer present are dropped.
                for (WHSelection selection : market.getSelections()) {
                    WHPricingChangedType pricingChanged = selection.getPricingChangedType();
                    selectionPricingChangeMap.put(selection.getSelectionId(), pricingChanged);
                }
            }

            // An open quick-bet dialog gets the refreshed primary markets so its selection follows
            // the new data.
            if (quickBetDialog != null && quickBetDialog.isShowing()) {
                quickBetDialog.updateSelectionFromMarkets(markets.getPrimaryMarkets());
                quickBetDialog.updatedUIValue(false);
            }

            adapter.setPrimaryMarkets(markets.getPrimaryMarkets());
            adapter.setSecondaryMarkets(markets.getSecondaryMarkets());
            // The adapter always receives the new lists, but it only redraws while the fragment is
            // attached.
            if (isAdded()) {
                adapter.notifyDataSetChanged();
            }

            if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                dismissLoadingSpinnerLayoutWithAnimation(true);
            }
        }

    }

    @Override
    public void dataRefreshWithError(int errorCode, String refreshTag) {

        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        dismissSwipeRefreshLayout();
        // Closes both the pull indicator and the shared progress dialog first, so an error does
        // not leave either one running.
        WHProgressDialogManager.shareDialogManager(((WHBaseActivity) getActivity())).dismissDialog();

        // Order matters here. A 401 logs out whatever the tag, before the bet-slip check runs. A
        // bet-slip failure only shows a toast and leaves the list as it is. The special status
        // sends the app to splash, and anything else shows the generic error layout.
        if (errorCode == 401) {
            ((WHBaseActivity) getActivity()).logout();
            WHUtility.showSessionExpiredToastMessage(getActivity());
        } else if ((betSlipUpdater != null) && (refreshTag.equalsIgnoreCase(((WHBetSlipStatefulUpdater) betSlipUpdater).TAG))) {
            String errorMsgBody = getString(R.string.load_bet_slip_error_message_body);
            Toast.makeText(getActivity(), errorMsgBody, Toast.LENGTH_LONG).show();
        } else if (errorCode == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA) {
            ((WHBaseActivity) getActivity()).navigateToSplash();
        } else {
            displayGenericErrorMessageLayout();
        }
    }

    @Override
    public void dataRefreshStart(String refreshTag) {

        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if ((markets != null) && (refreshTag.equalsIgnoreCase(markets.TAG))) {
            //market refreshes show no loading spinner
            if (swipeRefreshLayout == null || !swipeRefreshLayout.isRefreshing()) {
            }
        } else if ((betSlipUpdater != null) && (refreshTag.equalsIgnoreCase(((WHBetSlipStatefulUpdater) betSlipUpdater).TAG))) {
            // Only bet-slip work shows the full loading spinner, and only when it is not already
            // showing, so overlapping starts do not show it twice.
            if (loadingSpinnerLayout != null && !loadingSpinnerLayout.isShowing()) {
                showLoadingSpinnerLayoutWithAnimation(false);
            }
        }
    }

    @Override
    public void onRightDrawerClosed() {

        // The bet slip may have changed while the drawer was open, so the ids are synced again and
        // every row is redrawn.
        syncSelectedSelectionIds();
        if (adapter != null) {
            adapter.setInBetSelectionIds(inBetSlipSelectionIds);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onRightDrawerOpened() {
    }

    @Override
    public void selectionOnClick(View view, String selectionID) {

        // Taps before markets have loaded are ignored, so the base handling never runs without
        // primary markets to search.
        if (markets == null || markets.getPrimaryMarkets() == null) {
            return;
        }

        super.selectionOnClick(view, selectionID);
    }

    @Override
    public void selectionOnLongClick(View view, String selectionID) {

        // A detached fragment has no activity for permission checks or dialogs.
        if (getActivity() == null) {
            return;
        }

        // Quick bet needs location permission. When neither coarse nor fine location warrants a
        // rationale, the app settings dialog is used; otherwise a request dialog is shown.
        if (isQuickBetEnabled() && quickBetDialog != null) {
            if (!WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    WHPermissionHelper.showRequestPermissionInAppSettingDialog(getActivity(), R.string.permission_location_deny);
                } else {
                    WHPermissionHelper.showRequestLocationPermissionDialog(((WHBaseActivity) getActivity()));
                }
                WHPermissionHelper.showRequestLocationPermissionDialog(((WHBaseActivity) getActivity()));
            } else {
                // The selection is looked up only among primary markets, and the analytics launch
                // event is sent once the dialog is shown.
                WHSelection sel = WHSelectionHelper.findSelectionInMarkets(markets.getPrimaryMarkets(), selectionID);
                quickBetDialog.setSelection(sel);
                quickBetDialog.show();
                WHAnalyticsManager.shareManager(getContext()).createAndUploadQuickBetLaunchEvent();
            }
        }
    }
}
