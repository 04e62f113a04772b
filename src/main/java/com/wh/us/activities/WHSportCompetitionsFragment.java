/*
 * Shows a list of sport competitions under an optional featured header, fed by loaders that report
 * back through listener callbacks. onCreate starts the competitions load, and onCreateView binds
 * the list to whatever that loader already holds. dataRefreshDidFinish dispatches on the tag. A
 * competitions result replaces the list, configures the header and then starts the promotions
 * load. A promotions result is merged with the displayed list and sorted. Swipe-to-refresh reruns
 * the competitions load on the same loader object, error callbacks clear both loading indicators
 * and route 401 and the splash status to the activity, and header download callbacks show or hide
 * the header layout.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHSportCompetitionsAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHParseDownloadListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.WHPromotions;
import com.wh.us.model.WHSportCompetitions;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.manager.WHFeaturedHeaderManager;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHFeaturedHeader;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHProgressSpinnerLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WHSportCompetitionsFragment extends WHBaseFragment implements WHDataRefreshListener, WHParseDownloadListener {

    // data
    private WHPromotions promotions;
    /**
     * Created once by loadSportsCompetitions and reused for every refresh; onCreateView reads its
     * competitions, so onCreate must have run first.
     */
    private WHSportCompetitions sportCompetitions;
    /**
     * Its public data list is treated as the currently displayed list, both by the row click
     * handler and by the promotions merge.
     */
    private WHSportCompetitionsAdapter adapter;

    // UI
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView featureSportHeaderBackgroundImage;
    private TextView featureSportHeaderTitle;
    private RecyclerView recyclerView;
    private RelativeLayout featureSportHeaderLayout;
    private TextView featureSportHeaderSubhead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps the loaders and their data across activity recreation, so
        // onCreate, and with it this first load, does not run again on rotation.
        setRetainInstance(true);

        // Loading starts before any view exists; every callback checks
        // isFragmentReadyForViewUpdates before touching views.
        loadSportsCompetitions();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sport_competitions, container, false);

        featureSportHeaderLayout = rootView.findViewById(R.id.featureSportHeaderLayout);
        featureSportHeaderBackgroundImage = rootView.findViewById(R.id.featureSportHeaderBackgroundImage);
        featureSportHeaderTitle = rootView.findViewById(R.id.featureSportHeaderTitle);
        featureSportHeaderSubhead = rootView.findViewById(R.id.featureSportHeaderSubhead);

        loadingSpinnerLayout = rootView.findViewById(R.id.loadingSpinnerLayout);

        // Generic Error Message Layout
        errorMessageLayout = rootView.findViewById(R.id.errorMessageLayout);
        // Kept hidden until an empty result or a failure reports back.
        errorMessageLayout.setVisibility(View.GONE);
        errorImageView = rootView.findViewById(R.id.errorImageView);
        errorMessage = rootView.findViewById(R.id.errorMessage);

        // Swipe refresh layout for the sport list
        swipeRefreshLayout = rootView.findViewById(R.id.sportListSwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Reuses the same loader; because the swipe indicator is already refreshing,
                // dataRefreshStart skips the full-screen spinner for this load.
                loadSportsCompetitions();
            }
        });
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));

        recyclerView = rootView.findViewById(R.id.sportList);

        // May still be empty if the download has not finished; the adapter is refilled later
        // through setData.
        List<WHCompetition> competitions = sportCompetitions.getAllCompetitions();

        adapter = new WHSportCompetitionsAdapter(getActivity(), competitions);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // attach listener to scrolling list to capture user selection
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View itemView, int position) {
                // Position indexes the adapter's current data, which after a promotions merge is
                // the sorted combined list, so the listener receives the item as it is displayed.
                WHCompetition competition = adapter.data.get(position);
                // The listener belongs to the base fragment; when it is unset the tap does
                // nothing.
                if (listItemSelectedListener != null) {
                    listItemSelectedListener.onOpportunitiesItemSelected(itemView, position, competition);
                }
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        return rootView;
    }

    /**
     * Results come back through the WHDataRefreshListener callbacks below, which tell this loader
     * apart from the promotions loader by its tag.
     */
    private void loadSportsCompetitions() {
        if (sportCompetitions == null)
        {
            sportCompetitions = new WHSportCompetitions(getActivity(), this);
        }

        sportCompetitions.loadData();
    }

    /**
     * Built lazily like the competitions loader; run once the competitions are shown.
     */
    private void loadPromotions() {
        if (promotions == null)
        {
            promotions = new WHPromotions(getActivity(), this);
        }

        promotions.loadData();
    }

    private void configFeatureSportHeader() {
        // The header shows only when the configuration allows it and a cached header loads;
        // otherwise the layout keeps whatever visibility the caller set, which is GONE from
        // processSportCompetitionsResponse.
        if (WHFeatureManager.shared().isFeatureHeaderAllowed()
                && WHFeaturedHeaderManager.shareManager(getActivity(), this).loadHeaderFromCached()) {
            featureSportHeaderLayout.setVisibility(View.VISIBLE);
            updateFeatureSportHeaderContent(WHFeaturedHeaderManager.shareManager(getActivity(), this).getFeatureHeader());
        }
    }

    /**
     * Does nothing for a null header or a detached fragment. Missing texts are set INVISIBLE
     * rather than GONE, so they still take their space in the layout, and the layout then fades
     * in.
     */
    private void updateFeatureSportHeaderContent(WHFeaturedHeader header) {
        if (header == null || !isAdded()) {
            return;
        }

        String headerText = header.getHeaderText();
        String subHeaderText = header.getSubHeaderText();
        int showTextVisibility = View.VISIBLE;
        int hideTextVisibility = View.INVISIBLE;

        if (headerText != null) {
            featureSportHeaderTitle.setVisibility(showTextVisibility);
            featureSportHeaderTitle.setText(headerText);
        } else {
            featureSportHeaderTitle.setVisibility(hideTextVisibility);
        }

        if (subHeaderText != null) {
            featureSportHeaderSubhead.setVisibility(showTextVisibility);
            featureSportHeaderSubhead.setText(subHeaderText);
        } else {
            featureSportHeaderSubhead.setVisibility(hideTextVisibility);
        }

        featureSportHeaderBackgroundImage.setImageBitmap(header.getBackgroundImage());

        // Fades from 20% to full opacity over 1000 ms; fillAfter keeps the final full opacity once
        // the animation ends.
        AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(1000);
        animation.setFillAfter(true);

        featureSportHeaderLayout.startAnimation(animation);
    }
    
    // WHDataRefreshListeners

    /**
     * Implementation of the {@link com.wh.us.interfaces.WHDataRefreshListener}
     * @param tag tag
     */
    @Override
    public void dataRefreshDidFinish(String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Comparing against the constant means a null tag matches neither branch, yet the
        // indicators below are still cleared.
        if (WHSportCompetitions.TAG.equalsIgnoreCase(tag))
        {
            processSportCompetitionsResponse();
        }
        else if (WHPromotions.TAG.equalsIgnoreCase(tag))
        {
            List<WHCompetition> promotionCompetitions = promotions.getAllCompetitions();
            addPromotionCompetitionsAndReloadListView(promotionCompetitions);
        }

        // Both indicators are cleared whichever tag finished, so a promotions result also clears
        // them.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            dismissLoadingSpinnerLayoutWithAnimation(true);
        }
    }

    /**
     * Order matters: the header is hidden and reconfigured, the competitions are set into the
     * adapter, and only then are promotions loaded, so the promotions merge finds the competitions
     * already in adapter.data. An empty list skips all of this and leaves promotions unloaded.
     */
    private void processSportCompetitionsResponse() {
        List<WHCompetition> competitions = sportCompetitions.getAllCompetitions();

        if (competitions.size() == 0) {
            recyclerView.setVisibility(View.INVISIBLE);
            displayNoSportsLayout();
        } else {
            errorMessageLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            featureSportHeaderLayout.setVisibility(View.GONE); // hidden first; configFeatureSportHeader shows it again when a cached header exists
            configFeatureSportHeader();
            setSportCompetitionsAndReloadListView(sportCompetitions.getAllCompetitions());
            // Promotions are merged into the competitions just shown.
            loadPromotions();
        }
    }

    private void setSportCompetitionsAndReloadListView(List<WHCompetition> competitions) {
        if (competitions == null) {
            return;
        }
        adapter.setData(competitions);
    }

    /**
     * Builds a new list of promotions followed by the displayed items, then sorts it. For example,
     * promotions [P] and displayed [A, B] give [P, A, B], which is then placed in the order
     * defined by WHCompetition's natural ordering.
     */
    private void addPromotionCompetitionsAndReloadListView(List<WHCompetition> promotions) {
        if (promotions == null) {
            return;
        }

        // add all the promotions and other competitions
        List<WHCompetition> aggregatedCompetitions = new ArrayList<>(promotions);
        if (adapter.data != null) {
            aggregatedCompetitions.addAll(adapter.data);
        }

        // Collections.sort uses WHCompetition's compareTo, so the merged order depends entirely on
        // that comparison.
        Collections.sort(aggregatedCompetitions);
        adapter.setData(aggregatedCompetitions);
    }

    /**
     * Implementation of the {@link com.wh.us.interfaces.WHDataRefreshListener}
     * @param errorCode errorCode
     * @param tag tag
     */
    @Override
    public void dataRefreshWithError(int errorCode, String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Both indicators are cleared before the code is handled, so none stays on screen after
        // logout or navigation.
        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            dismissLoadingSpinnerLayoutWithAnimation(true);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // A 401 means the session expired: log out first, then tell the user. -205 sends the user
        // back to the splash screen. Other codes show the generic error layout, except for a
        // promotions failure, which leaves the competition list in place.
        if (errorCode == 401) {
            ((WHBaseActivity) getActivity()).logout();
            WHUtility.showSessionExpiredToastMessage(getActivity());
        } else if (errorCode == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA) {
            ((WHBaseActivity) getActivity()).navigateToSplash();
        } else if (!WHPromotions.TAG.equalsIgnoreCase(tag)) {
            displayGenericErrorMessageLayout();
        }
    }

    /**
     * Implementation of the {@link com.wh.us.interfaces.WHDataRefreshListener}
     * @param tag tag
     */
    @Override
    public void dataRefreshStart(String tag) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // show loading spinner for main list load only
        if (promotions != null && tag.equalsIgnoreCase(WHPromotions.TAG)) {
            // promotions is assigned before its loadData call, so a promotions start reaches this
            // point and returns; only competitions loads show the spinner.
            return;
        }

        // A pull-to-refresh already shows its own indicator, so no second spinner is added.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            return;
        }

        if (loadingSpinnerLayout != null && !loadingSpinnerLayout.isShowing()) {
            showLoadingSpinnerLayoutWithAnimation(false);
        }

        // A new load clears any error shown by an earlier failure.
        if (errorMessageLayout != null) {
            errorMessageLayout.setVisibility(View.GONE);
        }
    }

    // WHParseDownloadListener

    /**
     * Implementation for the download parse listener
     */
    @Override
    public void featureHeaderDownloadDidFinished(WHFeaturedHeader featureHeader) {
        // Called by WHFeaturedHeaderManager, which receives this fragment as its listener in
        // configFeatureSportHeader.
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Content is filled and the fade started before the layout is made visible.
        updateFeatureSportHeaderContent(featureHeader);
        featureSportHeaderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Implementation for the download parse listener
     */
    @Override
    public void downloadWithError(int errorCode) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // A failed header download hides only the header; the competition list is left as it is.
        featureSportHeaderLayout.setVisibility(View.GONE);
    }
}
