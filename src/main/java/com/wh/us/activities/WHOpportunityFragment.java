/*
 * Shows a competition's betting opportunities in a pull-to-refresh list, choosing a data model by
 * opportunity type: futures and halves list markets, while every other type lists events whose
 * selections can be tapped or long-pressed. loadData builds the model once and asks it to load.
 * The model and the bet slip updater report back through dataRefreshStart, dataRefreshDidFinish
 * and dataRefreshWithError, which tell them apart by comparing the callback tag with each one's
 * TAG. onResume starts each cycle by showing the spinner and loading the bet slip. onPause
 * unsubscribes the model from its topics, and onDetach also drops it so the next loadData rebuilds
 * it.
 */
package com.wh.us.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseSelectionFragment;
import com.wh.us.adapter.WHOpportunitiesAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.WHFuturesOpportunities;
import com.wh.us.model.WHHalfOpportunities;
import com.wh.us.model.WHInPlayOpportunities;
import com.wh.us.model.WHPreMatchOpportunities;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.object.WHBaseOpportunities;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHSelection;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHSelectionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;
import com.wh.us.views.WHProgressSpinnerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WHOpportunityFragment extends WHBaseSelectionFragment {
    /**
     * Copied from the competition when loadData builds the model, and passed to the model's
     * constructor.
     */
    private String competitionId;
    private WHCompetition competition;
    /**
     * Null until loadData builds it and again after onDetach, so every use checks for null first.
     */
    private WHBaseOpportunities sportOpportunities;
    private WHOpportunitiesAdapter adapter;

    /**
     * Rows for futures and halves; replaced by the model's market list on each refresh and read by
     * position when a row is tapped.
     */
    private List<WHMarket> markets;
    /**
     * Rows for the other types; cleared and refilled from the model on each refresh, and indexed
     * by position for secondary-market and quick-bet lookups.
     */
    private List<WHEvent> events;
    /**
     * Only the selected page listens for the right drawer and shows refresh spinners or error
     * messages.
     */
    private boolean isSelectedPagerFragment;
    /**
     * When true, the next successful event refresh sends a bet slip request; cleared in
     * onCreateView and once that request is sent.
     */
    private boolean requestLoadBetSlip;

    public boolean isSelectedPagerFragment() {
        return isSelectedPagerFragment;
    }

    public void setIsSelectedPagerFragment(boolean isSelectedPagerFragment) {
        this.isSelectedPagerFragment = isSelectedPagerFragment;
    }

    @Override
    public WHOpportunityType getOpportunityType() {
        return opportunityType;
    }

    public void setCompetition(WHCompetition competition) {
        this.competition = competition;
    }

    @Override
    public void setOpportunityType(WHOpportunityType opportunityType) {
        this.opportunityType = opportunityType;
    }

    /**
     * Ends the init stage that initProcess began; runs when the bet slip updater reports a
     * finished refresh.
     */
    private void initOpportunities() {
        isInitStage = false;
    }

    @Override
    public void loadData() {
        // Without a competition there is no id to load by, so the user is sent back to the splash
        // screen.
        if (competition == null) {
            displayNullReferenceReloadAppToastAndBackToSplash();
            return;
        }
        // The model is built only when none exists, so repeat calls and pull-to-refresh reuse it
        // and just reload. In-play, futures and halves each get their own model; any other value,
        // including a null type, gets the pre-match model.
        if (sportOpportunities == null) {
            competitionId = competition.getCompetitionId();
            if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                sportOpportunities = new WHInPlayOpportunities(getActivity(), this,
                        competitionId);
            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES) {
                sportOpportunities = new WHFuturesOpportunities(getActivity(), this,
                        competitionId);
            } else if(opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
                sportOpportunities = new WHHalfOpportunities(getActivity(), this,
                        competitionId);
            } else {
                sportOpportunities = new WHPreMatchOpportunities(getActivity(), this,
                        competitionId);
            }
        }
        sportOpportunities.loadData();
    }

    public void updatedSelectedSelectionLayout() {
        // Re-marks selections that are in the bet slip without reloading any data; does nothing to
        // the list until the adapter exists.
        syncSelectedSelectionIds();
        if (adapter != null) {
            adapter.setInBetSelectionIds(inBetSlipSelectionIds);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Function init opportunity process
     */
    public void initProcess() {
        // The spinner goes up first, then the bet slip loads; isInitStage stays true until
        // dataRefreshDidFinish sees the bet slip tag.
        showLoadingSpinnerLayoutWithAnimation(true);
        loadBetSlip();
        isInitStage = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Cleared on each new view, so a stale request from an earlier view is not sent.
        requestLoadBetSlip = false;

        rootView = inflater.inflate(R.layout.fragment_wh_opportunity, container, false);

        errorMessageLayout = rootView.findViewById(R.id.errorMessageLayout);
        errorMessageLayout.setVisibility(View.GONE);
        errorImageView = rootView.findViewById(R.id.errorImageView);
        errorMessage = rootView.findViewById(R.id.errorMessage);

        loadingSpinnerLayout = rootView.findViewById(R.id.loadingSpinnerLayout);

        // Futures and halves hand the adapter the model's market list itself. Other types copy the
        // events into a separate list, which later refreshes clear and refill.
        if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES
                || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
            markets = new ArrayList<>();
            if (sportOpportunities != null) {
                markets = sportOpportunities.getMarkets();
            }
            adapter = new WHOpportunitiesAdapter(getActivity(), markets, opportunityType);
        } else {
            events = new ArrayList<>();
            if (sportOpportunities != null) {
                events.addAll(sportOpportunities.getSportEvents());
            }
            adapter = new WHOpportunitiesAdapter(getActivity(), events);
            adapter.setOpportunityType(opportunityType);
            adapter.setSelectionOnClickListener(this);
        }

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        // Pull-to-refresh reloads through the existing model. dataRefreshStart skips the spinner
        // while this indicator is showing.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (sportOpportunities != null) {
                    sportOpportunities.loadData();
                }
            }
        });

        recyclerView = rootView.findViewById(R.id.opportunityList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;
        float heightInches = ((float) heightPixels) / dm.ydpi;

        float widthInches = ((float) widthPixels) / dm.xdpi;
        Math.sqrt((double) ((widthInches * widthInches) + (heightInches * heightInches)));

        opportunityType.getValue().equalsIgnoreCase("futures");

        // Row taps act only for futures and halves, opening the secondary market screen for the
        // tapped market. The position indexes markets, the same list the adapter was given.
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(),
                recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {

                if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES
                        || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
                    String marketId = markets.get(position).getMarketId();

                    Intent intent = new Intent(getActivity(), WHSecondaryMarketActivity.class);
                    intent.putExtra("com.wh.us.wh.model.object.market", marketId);
                    intent.putExtra("com.wh.us.wh.misc.opportunity.type", opportunityType);
                    intent.putExtra("com.wh.us.wh.model.object.market.name", markets.get(position).getMarketName());
                    startActivity(intent);

                } else {
                    WHFragmentListItemSelectedListener listener = listItemSelectedListener;
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the selected page takes right-drawer callbacks; onPause removes the listener under
        // the same condition.
        if (isSelectedPagerFragment) {
            setRightDrawerOpenListener();
        }
        // Runs on every resume, so each return to the page reloads the bet slip and shows the
        // spinner.
        initProcess();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (sportOpportunities != null) {
            // Unsubscribes before dropping the model, so no topic updates reach a detached
            // fragment.
            sportOpportunities.unsubscribeToTopics();
            sportOpportunities = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isSelectedPagerFragment) {
            removeRightDrawerOpenListener();
        }
        // The model may not exist yet if loadData has not created it before this pause.
        if (sportOpportunities != null) {
            sportOpportunities.unsubscribeToTopics();
        }
    }

    @Override
    public void dataRefreshDidFinish(String tag) {
        // Callbacks can arrive after the view is gone, so view work is skipped until the fragment
        // is ready again.
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if (errorMessageLayout != null) {
            errorMessageLayout.setVisibility(View.GONE);
        }

        // The model's own refresh finished; the bet slip updater's refresh is handled in the else
        // branch.
        if (sportOpportunities != null && tag.equalsIgnoreCase(sportOpportunities.TAG)) {
            dismissSwipeRefreshLayout();

            if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES
                    || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
                markets = sportOpportunities.getMarkets();

                // With no markets the empty-state layout is shown and the adapter keeps its
                // previous markets.
                if (markets.size() < 1) {
                    displayNoSportsLayout();
                } else {
                    adapter.setMarkets(markets);
                    adapter.notifyDataSetChanged();
                }

                if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                    dismissLoadingSpinnerLayoutWithAnimation(true);
                }
            } else {
                if (sportOpportunities.getSportEvents().size() < 1) {
                    displayNoSportsLayout();
                    if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                        dismissLoadingSpinnerLayoutWithAnimation(true);
                    }
                } else {
                    // The pricing map is rebuilt before the quick bet dialog and the adapter
                    // update, so both see the new price changes.
                    updateSelectionPricingChangeMap(sportOpportunities.getSportEvents());
                    if (quickBetDialog != null && quickBetDialog.isShowing()) {
                        quickBetDialog.updateSelectionFromEvents(sportOpportunities.getSportEvents());
                        quickBetDialog.updatedUIValue(false);
                    }
                    // The same list object is cleared and refilled rather than replaced.
                    events.clear();
                    events.addAll(sportOpportunities.getSportEvents());
                    syncSelectedSelectionIds();
                    adapter.setInBetSelectionIds(inBetSlipSelectionIds);
                    adapter.setEvents(events);
                    // If the fragment has lost its activity, the return also skips the bet slip
                    // request and the spinner dismissal below.
                    if (getActivity() == null) {
                        return;
                    }
                    // runOnUiThread runs the notify at once when already on the main thread, and
                    // otherwise posts it there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                    if (requestLoadBetSlip && betSlipUpdater != null) {
                        betSlipUpdater.performBetSlipRequest();
                        requestLoadBetSlip = false;
                    }

                    if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
                        dismissLoadingSpinnerLayoutWithAnimation(true);
                    }
                }
            }
        } else if (betSlipUpdater != null && tag.equalsIgnoreCase(((WHBetSlipStatefulUpdater) betSlipUpdater).TAG)) {
            syncSelectedSelectionIds();
            if (adapter != null) {
                adapter.setInBetSelectionIds(inBetSlipSelectionIds);
                adapter.notifyDataSetChanged();
            }

            if (isInitStage) {
                initOpportunities();
                isInitStage = false;
            }
        }
        // Records how many selections the bet slip holds after each finished refresh.
        if (inBetSlipSelectionIds != null) {
            tempNumberInSlip = inBetSlipSelectionIds.size();
        }
    }

    protected void updateSelectionPricingChangeMap(List<WHEvent> events) {
        // A new map each time, so selections no longer in the events drop out. Keys are selection
        // ids, so a repeated id keeps the value from the last event scanned.
        selectionPricingChangeMap = new HashMap<>();

        for (WHEvent event : events) {
            for (WHMarket market : event.getMarkets()) {
                for (WHSelection selection : market.getSelections()) {
                    WHPricingChangedType selectionPricingChange =
                            selection.getPricingChangedType();
                    selectionPricingChangeMap.put(selection.getSelectionId(), selectionPricingChange);
                }
            }
        }
    }

    @Override
    public void dataRefreshWithError(int statusCode, String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Hidden pages stay quiet, and their swipe indicator, dialog and spinner are also left as
        // they are.
        if (!isSelectedPagerFragment) {
            // do not display error message if the fragment is not visible
            return;
        }

        dismissSwipeRefreshLayout();

        // Any progress dialog is closed so the error is not shown behind it.
        if (WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity())
                .isDialogShowing()) {
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity())
                    .dismissDialog();
        }

        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            loadingSpinnerLayout.setVisibility(View.GONE);
        }

        // 401 is checked first, whatever the tag: the user is logged out. Bet slip failures then
        // get a toast, and the special status code returns to splash. Any other error shows the
        // generic error layout.
        if (statusCode == 401) {
            ((WHBaseActivity) getActivity()).logout();
            WHUtility.showSessionExpiredToastMessage(getActivity());
        } else if (betSlipUpdater != null && tag.equalsIgnoreCase(((WHBetSlipStatefulUpdater) betSlipUpdater).TAG)) {
            String message = getString(R.string.load_bet_slip_error_message_body);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        } else if (statusCode == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA) {
            ((WHBaseActivity) getActivity()).navigateToSplash();
        } else {
            displayGenericErrorMessageLayout();
        }
    }

    @Override
    public void dataRefreshStart(String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if (!isSelectedPagerFragment) {
            return;
        }

        if (sportOpportunities != null && tag.equalsIgnoreCase(sportOpportunities.TAG)) {
            // A running pull-to-refresh already shows its own indicator, so no spinner is added
            // over it.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                return;
            }

            // The isShowing check keeps a spinner that is already up from being animated in again.
            if (loadingSpinnerLayout != null && !loadingSpinnerLayout.isShowing()) {
                showLoadingSpinnerLayoutWithAnimation(false);
            }

        } else if (betSlipUpdater != null && tag.equalsIgnoreCase(((WHBetSlipStatefulUpdater) betSlipUpdater).TAG)) {
            if (loadingSpinnerLayout != null && !loadingSpinnerLayout.isShowing()) {
                showLoadingSpinnerLayoutWithAnimation(false);
            }
        }
    }

    @Override
    public void selectionOnClick(View view, String index) {
        // For the secondary-count view, index is the event's row position as text. For example,
        // "3" with five events opens event 3, while "3" with three events does nothing. Other
        // views go to the base class.
        if (view.getId() == R.id.clickableSecondaryBetCountLayout
                &&  index != null && events != null) {
            int position = Integer.parseInt(index);
            if (events.size() > position) {
                WHEvent event = events.get(position);
                Intent intent = new Intent(getActivity(), WHSecondaryMarketActivity.class);
                intent.putExtra("com.wh.us.wh.model.object.event", event);
                intent.putExtra("com.wh.us.wh.misc.opportunity.type", opportunityType);
                startActivity(intent);
            }
        } else {
            super.selectionOnClick(view, index);
        }
    }

    @Override
    public void selectionOnLongClick(View view, String index) {
        // Quick bet needs location permission. Without it, the user gets a rationale dialog when
        // the system allows one, or is pointed to the app settings, and no quick bet opens.
        if (getActivity() != null && isQuickBetEnabled()) {
            if (!WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
                boolean shouldShow1 =
                        ActivityCompat.shouldShowRequestPermissionRationale(
                                getActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION);
                boolean shouldShow2 =
                        ActivityCompat.shouldShowRequestPermissionRationale(
                                getActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION);
                if (shouldShow1 || shouldShow2) {
                    WHPermissionHelper.showRequestLocationPermissionDialog((WHBaseActivity)getActivity());
                } else {
                    WHPermissionHelper.showRequestPermissionInAppSettingDialog(getActivity(),
                        R.string.permission_location_deny);
                }

                WHPermissionHelper.showRequestLocationPermissionDialog((WHBaseActivity)getActivity());
                return;
            }

            // With permission granted, the selection is looked up in the events by index, shown in
            // the quick bet dialog, and the launch is logged for analytics.
            WHSelection selection =
                    WHSelectionHelper.findSelectionInEvents(events, index);
            quickBetDialog.setSelection(selection);
            quickBetDialog.show();
            WHAnalyticsManager.shareManager(getContext()).createAndUploadQuickBetLaunchEvent();
        }
    }

    @Override
    public void onRightDrawerClosed() {
        syncSelectedSelectionIds();
        if (adapter != null) {
            adapter.setInBetSelectionIds(inBetSlipSelectionIds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRightDrawerOpened() {

    }
}
