package com.wh.us.activities.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wh.us.activities.WHBaseActivity;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHRightDrawerOpenListener;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;
import com.wh.us.views.WHProgressSpinnerLayout;
import com.wh.us.views.WHQuickBetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base fragment used for the display of bets
 */
public abstract class WHBaseSelectionFragment extends WHBaseFragment implements WHDataRefreshListener, WHSelectionOnClickListener, WHRightDrawerOpenListener {

    //Main view of the fragment
    protected View rootView;

    //The recycler view that holds the list contents
    protected RecyclerView recyclerView;

    //Spinner to be displayed when data is being fetched
    protected WHProgressSpinnerLayout loadingSpinnerLayout;

    //Spinner to be displayed when getting new data
    protected SwipeRefreshLayout swipeRefreshLayout;

    //Quick bet dialog object
    protected WHQuickBetDialog quickBetDialog;

    /**
     * Initialization stage - Set to true in onResume()
     */
    protected boolean isInitStage;

    /**
     * The fields below are only declared in this class; their values are managed by subclasses.
     */
    protected boolean isTimerStart;
    /**
     * Defaults to true before any pricing update arrives.
     */
    protected boolean pricingChangesInitialized = true;
    protected WHOpportunityType opportunityType;
    public WHOpportunityType getOpportunityType() {
        return opportunityType;
    }
    public void setOpportunityType(WHOpportunityType opportunityType) {
        this.opportunityType = opportunityType;
    }

    /**
     * Snapshot copy of the bet slip manager's ids, refreshed on every resume; null until the first
     * resume.
     */
    protected List<String> inBetSlipSelectionIds;
    /**
     * Size of the snapshot at sync time, e.g. 3 ids gives 3.
     */
    protected int tempNumberInSlip;

    protected WHBetSlipStatefulUpdater betSlipUpdater;

    /**
     * Keyed by selection id; left null here.
     */
    protected HashMap<String, WHPricingChangedType> selectionPricingChangeMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, which may run before the fragment is attached, so getActivity() can
        // be null at this point.
        quickBetDialog = new WHQuickBetDialog((WHBaseActivity) getActivity());
        // Set to null in onDetach; callers must check for null, as selectionOnClick does.
        betSlipUpdater = new WHBetSlipStatefulUpdater(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {

            // super.onResume has already made the same check, so a navigation to splash may be
            // requested twice.
            if (getActivity() != null && WHUtility.shouldNavigateToSplash(getActivity())) {
                //Navigate to splash screen
                ((WHBaseActivity) getActivity()).navigateToSplash();
                return;
            }

            // Data is loaded before the bet slip ids are synced, and isInitStage is set only once
            // both succeed.
            loadData();

            syncSelectedSelectionIds();

            isInitStage = true;

        } catch (Exception e) {
            // Failures are logged and swallowed, so a throwing loadData leaves isInitStage unset.
            Log.e(TAG, "Error resuming fragment", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the reference so callbacks arriving after detach cannot use the updater.
        betSlipUpdater = null;
    }

    /**
     * Registers this fragment with the host; this throws if the fragment is detached or hosted
     * elsewhere.
     */
    public void setRightDrawerOpenListener() {
        ((WHBaseActivity) getActivity()).setRightDrawerOpenListener(this);
    }

    /**
     * Clears the host's listener even if a different fragment registered it.
     */
    public void removeRightDrawerOpenListener() {
        ((WHBaseActivity) getActivity()).setRightDrawerOpenListener(null);
    }

    /**
     * A method that removes or de-animates the spinner layout and also stops the throbber to show
     * the user that data has been fully loaded.
     * @param dismissWithAnimation - Set to true if animation is to be used on the progress spinner when its dismissed
     */
    @Override
    protected void dismissLoadingSpinnerLayoutWithAnimation(boolean dismissWithAnimation) {
        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            loadingSpinnerLayout.setClickable(false);
            loadingSpinnerLayout.showProgressSpinner();
            if (dismissWithAnimation) {
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(500);
                animation.setStartOffset(500);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadingSpinnerLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                loadingSpinnerLayout.startAnimation(animation);
            } else {
                loadingSpinnerLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A method that shows the spinner layout, fading it in when requested.
     * @param showWithAnimation - Set to true if animation is to be used on the progress spinner when its displayed
     */
    @Override
    protected void showLoadingSpinnerLayoutWithAnimation(final boolean showWithAnimation) {
        // Visibility is set to VISIBLE at once, so it applies even when there is no activity to
        // post the animation to.
        if (loadingSpinnerLayout != null && !loadingSpinnerLayout.isShowing()) {

            loadingSpinnerLayout.setClickable(true);
            loadingSpinnerLayout.setVisibility(View.VISIBLE);

            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingSpinnerLayout.showProgressSpinner();

                    // A 0 ms duration keeps one code path; the end callback still runs.
                    int animationDuration = 500;
                    if (!showWithAnimation) {
                        animationDuration = 0;
                    }

                    AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(animationDuration);
                    animation.setStartOffset(0);
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            loadingSpinnerLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    loadingSpinnerLayout.startAnimation(animation);
                }
            });
        }
    }

    /**
     * A method that removes or de-animates the spinner layout used for pull to refresh
     */
    protected void dismissSwipeRefreshLayout() {
        // Leaves a layout that is not refreshing as it is.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses must override this to give the fragment a view; this base returns none.
        return null;
    }

    /**
     * Method that populates the betSlip with the data from the server
     */
    public void loadBetSlip() {
        // Throws if called after onDetach, since the updater is null then.
        betSlipUpdater.performBetSlipRequest();
    }

    /**
     * Method that populates the betslip selectionIds with the selectionIds from the betslipmanager
     */
    public void syncSelectedSelectionIds() {

        // A fresh list each time, so later changes in the manager do not alter this snapshot.
        inBetSlipSelectionIds = new ArrayList<String>();
        //Add all
        if (WHBetSlipManager.shareManager().getInBetSlipSelectionIds() != null) {
            inBetSlipSelectionIds.addAll(WHBetSlipManager.shareManager().getInBetSlipSelectionIds());
        }
        tempNumberInSlip = inBetSlipSelectionIds.size();
    }

    /**
     * This is called when a user clicks on a selection on the list displayed on the screen
     * @param view - Selection view where the event originated from
     * @param selectionId - Selection id related to the respective selection view
     */
    @Override
    public void selectionOnClick(View view, String selectionId) {
        // Ignores clicks with no view, no id, or after detach; nothing is sent to analytics in
        // those cases.
        if (view == null || WHUtility.isEmpty(selectionId) || betSlipUpdater == null)
            return;

        // The bet slip is updated before the analytics event is sent, so the event is recorded
        // even if the update is still in progress.
        betSlipUpdater.updateBetSlip(selectionId);

        //Create and upload 'Add to betSlip' analytic event
        WHAnalyticsManager.shareManager(getContext()).createAndUploadAddToBetSlipEvent(selectionId);
    }

}
