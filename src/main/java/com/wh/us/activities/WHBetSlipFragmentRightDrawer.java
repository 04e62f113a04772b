/*
 * Shows the bet slip in a right-hand drawer: a list of wagers with editable stakes, running
 * totals, a message box and a place-bet button. Refresh, wager, tease, half-point and removal
 * requests go through WHBetSlipStatefulUpdater, and every asynchronous result comes back through
 * the four listener interfaces, told apart by the sender's TAG. On each refresh the new slip is
 * compared with the previously saved snapshot to build change maps, which the adapter uses and
 * which drive highlights and animations on the cells currently on screen. Placing a bet runs in
 * order: an optional IP-hops check, then location verification, then the place-bet request, then
 * either the receipt fragment or an error alert.
 */
package com.wh.us.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.action.WHIPHopsTracker;
import com.wh.us.action.WHLocationTracker;
import com.wh.us.action.velvetec.WHGCLocator;
import com.wh.us.activities.base.WHBaseDrawerFragment;
import com.wh.us.adapter.WHBetSlipAdapter;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationUpdatedListener;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.interfaces.WHWagerEditTextChangedTextListener;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.betslip.WHBetSlipBasedDataModel;
import com.wh.us.model.betslip.WHBetSlipHelper;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.betslip.WHBetSlipPlaceBet;
import com.wh.us.model.betslip.WHBetSlipSelection;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.model.betslip.WHBuyPoint;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHFeatureManager;
import com.wh.us.model.manager.WHProgressDialogManager;
import com.wh.us.model.manager.WHUserInfo;
import com.wh.us.model.object.WHCombo;
import com.wh.us.model.object.WHMessage;
import com.wh.us.utils.WHAnimationHelper;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;
import com.wh.us.views.WHBuyPointDialog;
import com.wh.us.views.WHWagerEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One object serves as the data-refresh, selection-click, wager-text and location listener, so all
 * asynchronous results land in the callback methods below and share the fields of this instance.
 */
public class WHBetSlipFragmentRightDrawer extends WHBaseDrawerFragment implements WHDataRefreshListener, WHSelectionOnClickListener, WHWagerEditTextChangedTextListener, WHLocationUpdatedListener {

    /**
     * Starts with an empty list in onCreateView, and real data arrives through setBetSlipData in
     * updateBetSlipModelData. It also supplies the error messages that gate the place-bet button.
     */
    private WHBetSlipAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in onCreate and recreated lazily in loadBetSlip if null. Its TAG is how
     * dataRefreshDidFinish and dataRefreshWithError recognise slip responses.
     */
    private WHBetSlipStatefulUpdater betSlipUpdater;
    private boolean isViewVisible = false;

    private Button btnClearSlip;
    private Button btnBetSlipPlaceBet;
    /**
     * Replaced with a new instance by every placeBet call and null until the first one. Its TAG
     * identifies place-bet callbacks, and its tickets and errors are read once placement finishes.
     */
    private WHBetSlipPlaceBet betSlipPlaceBet;
    private RelativeLayout checkOutLayout;
    private RelativeLayout betSlipPlaceBetLayout;
    /**
     * Created alongside betSlipPlaceBet in placeBet and handed to the place-bet request. It is
     * shown only when placement succeeds.
     */
    private WHBetSlipReceiptFragment confirmationBetFragment;
    /**
     * While true, dataRefreshDidFinish returns right after re-enabling the button, so slip
     * refreshes do not redraw behind the receipt. It is cleared only by
     * detachConfirmationFragmentIfAny.
     */
    private boolean isShownConfirmationBetFragment;

    private LinearLayoutManager linearLayoutManager;

    //Currency Text fields.
    private TextView checkOutTotalCostAmount;
    private TextView checkOutTotalPayoutAmount;
    /**
     * The last totals written to the screen. They are compared with new values to decide whether
     * to animate, and currentTotalCost is also the stake checked against the balance in
     * updatePlaceBetLayout.
     */
    private double currentTotalCost = 0;
    private double currentTotalPayout = 0;
    /**
     * The last WHWagerEditText that held focus when a refresh finished. It is handed back to the
     * adapter after every data change.
     */
    private View lastFocusView;

    /**
     * Copied from each saved model. While true, updatePlaceBetLayout never enables the place-bet
     * button.
     */
    private boolean containsSuspWager;
    /**
     * Set to true by handleBetPlacementFinish and dataRefreshWithError when placement fails.
     */
    private boolean placeBetFailed;
    /**
     * Taken from the latest model. Together with an empty message list, a false value makes
     * dataRefreshDidFinish show the empty-slip layout.
     */
    private boolean hasSingleSelections;

    // Location Service support
    private WHLocationTracker locationTracker;
    /**
     * One ProgressDialog reference serves network validation, location progress and the
     * placing-bet message. Each init method replaces it with a new dialog carrying a different
     * starting message.
     */
    private ProgressDialog locationUpdateDialog;
    //Privacy requirements check
    private WHIPHopsTracker ipHopsTracker;
    //VelveTec support
    private WHGCLocator velveTecLocator;

    private RelativeLayout betSlipMessageBox;
    private TextView betSlipWarningTextView;

    /**
     * True from initBetSlipRefresh until the delayed runnable in dataRefreshDidFinish clears it.
     * While true, the empty/list layout swap waits for that runnable instead of happening at once.
     */
    boolean initialRefresh = false;

    /**
     * The adapter position read from the remove button's tag when a removal is requested.
     */
    private int removedPosition;

    /**
     * Change maps rebuilt from scratch on each comparison. Line, point and single payout entries
     * are keyed by betSlipSelectionId, combo entries by combo key, and teased entries by
     * selectionId. The fields stay null until the first comparison runs.
     */
    private HashMap<String, WHPricingChangedType> selectionLineChangeMap;
    private HashMap<String, WHPricingChangedType> selectionPointChangeMap;
    private HashMap<String, Boolean> comboBetsPricingChangeMap;
    private HashMap<String, Boolean> teasedBetsPricingChangeMap;
    private HashMap<String, Boolean> payoutChangedMap;

    /**
     * Snapshot of the previous slip, compared against each new response and then replaced by
     * saveBetSlipData. The lists start empty, so the first response has nothing to compare with.
     */
    private List<WHBetSlipSelection> betSlipSingleSelections;
    private List<WHCombo> comboSelectionsParlay;
    private List<WHCombo> comboSelectionsRoundRobins;
    private List<WHBetSlipSelection> teasedSelections;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The updater is created before any view exists and reports back to this fragment as its
        // WHDataRefreshListener.
        betSlipUpdater = new WHBetSlipStatefulUpdater(getActivity(),this);

        //Location init
        locationTracker = new WHLocationTracker(getActivity());
        // Location results come back to locationDidUpdated, locationUpdateWithError and
        // locationUpdateProgress on this fragment.
        locationTracker.setLocationUpdatedListener(this);

        // Null change maps mean that no comparison has run yet; updateSingleBetVisibleCellsUI
        // returns early in that state.
        selectionLineChangeMap = null;
        selectionPointChangeMap = null;
        comboBetsPricingChangeMap = null;

        // Empty snapshots make the first comparison in saveBetSlipUpdatedStatusToAdapter skip each
        // section, so no change is flagged on first load.
        betSlipSingleSelections = new ArrayList<WHBetSlipSelection>();
        comboSelectionsParlay = new ArrayList<WHCombo>();
        comboSelectionsRoundRobins = new ArrayList<WHCombo>();
        teasedSelections = new ArrayList<WHBetSlipSelection>();
        // The WHGCLocator is used instead of the location tracker when the isDC resource flag is
        // set, and it also reports through this fragment.
        velveTecLocator = new WHGCLocator(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the layout
        View view = inflater.inflate(R.layout.fragment_wh_betslip_right_drawer, container, false);


        //Message box
        betSlipMessageBox = view.findViewById(R.id.betSlipMessageBox);
        // The message box is shown or hidden by displayLineOrPointNotificationMessageIfAny,
        // depending on whether the manager holds line or point changes.
        betSlipWarningTextView = view.findViewById(R.id.betSlipWarningTextView);

        //Init error message layout
        this.errorMessageLayout = view.findViewById(R.id.errorMessageLayout);
        // errorMessageLayout, errorImageView, errorMessage, drawerBalance and recyclerView are
        // assigned without declarations here, so they come from WHBaseDrawerFragment.
        this.errorMessageLayout.setVisibility(View.GONE);

        errorImageView = view.findViewById(R.id.errorImageView);
        errorMessage = view.findViewById(R.id.errorMessage);
        errorMessageLayout.setVisibility(View.GONE);

        drawerBalance = view.findViewById(R.id.userBalance);
        // The balance can be filled only while the fragment is attached to an activity; otherwise
        // the field is hidden but keeps its space.
        if (getActivity() != null){
            updateDrawerAccountBalance();
        }else {
            drawerBalance.setVisibility(View.INVISIBLE);
        }

        this.setupCloseButton(view);

        checkOutLayout = view.findViewById(R.id.checkOutLayout);
        checkOutTotalCostAmount = view.findViewById(R.id.checkOutTotalCostAmount);
        checkOutTotalPayoutAmount = view.findViewById(R.id.checkOutTotalPayoutAmount);
        betSlipPlaceBetLayout = view.findViewById(R.id.betSlipPlaceBetLayout);

        btnClearSlip = view.findViewById(R.id.btnClearSlip);
        btnClearSlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is asynchronous, and the emptied slip arrives through
                // dataRefreshDidFinish like any other slip response.
                betSlipUpdater.clearBetSlip();
            }
        });

        btnBetSlipPlaceBet = view.findViewById(R.id.btnBetSlipPlaceBet);
        // The button starts disabled and is only enabled by a callback, after updatePlaceBetLayout
        // has checked totals, messages and balance.
        disablePlaceBet();
        btnBetSlipPlaceBet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Disable place bet when the button is clicked
                disablePlaceBet();
                // With isRAWAAllowed, an IP-hops check runs first, and its success in
                // dataRefreshDidFinish starts locationTracker.verifyLocation. Without it, location
                // verification starts directly.
                if(WHFeatureManager.shared().isRAWAAllowed()) {
                    trackIPAddress();
                }else {
                    startVerifyLocationProcess();
                }
            }
        });

        recyclerView = view.findViewById(R.id.betSlipList);
        // If the updater already holds a slip with selections, it is snapshotted now so that the
        // next response has a baseline to compare against.
        if (betSlipUpdater != null && betSlipUpdater.getBetSlip() != null) {
            if (!betSlipUpdater.getBetSlip().getSelections().isEmpty()) {
                saveBetSlipData(betSlipUpdater.getBetSlip());
            }
        }
        List<WHBetSlipSelection> selections = new ArrayList<WHBetSlipSelection>();
        // The adapter starts with an empty list; the real data comes from the manager's slip in
        // updateBetSlipModelData.
        adapter = new WHBetSlipAdapter(getActivity(),selections);
        // Stable ids let RecyclerView keep item views matched to the same items across
        // notifyDataSetChanged, which the adapter must support through getItemId.
        adapter.setHasStableIds(true);
        adapter.setSelectionOnClickListener(this);
        adapter.setWagerEditTextChangedTextListener(this);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Only logs when a child holds focus during scrolling and does not change focus.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView.getFocusedChild() != null) {
                    Log.i(TAG, "FOCUSSTEP - Recycler ClearFocuse()");
                }

            }
        });

        swipeRefreshLayout = view.findViewById(R.id.sportListSwipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh reloads without setting initialRefresh, so the finishing
                        // callback swaps layouts at once rather than after the one-second pause.
                        loadBetSlip();
                    }
                }
        );

        // We're done
        return view;
    }

    /**
     * Closes the drawer through the host activity, which is cast to WHBaseActivity; any other host
     * type would throw ClassCastException on tap.
     */
    private void setupCloseButton(View view) {
        ((LinearLayout) view.findViewById(R.id.betSlipCloseButtonLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    ((WHBaseActivity) getActivity()).closeRightDrawer();
                }

            }
        });
    }

    /**
     * The DC build uses VelveTec, and all others use the location tracker. The dialog is created
     * here only if none exists; it is shown by locationUpdateProgress.
     */
    private void startVerifyLocationProcess() {
        if(getResources().getBoolean(R.bool.isDC)) {
            velveTecLocator.doGeoLocate("BET PLACEMENT");
        }else {
            locationTracker.verifyLocation();
        }
        if(locationUpdateDialog == null) {
            initUpdatingLocationDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is rebuilt on resume unless one is still showing, which is kept so it can
        // be dismissed later.
        if (locationUpdateDialog == null || !locationUpdateDialog.isShowing()) {
            initUpdatingLocationDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The updater's topic subscriptions are dropped each time the fragment pauses.
        betSlipUpdater.unsubscribeToTopics();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The dialog is cancelled and released on detach, so the next init creates one tied to
        // whichever activity is current then.
        if(this.locationUpdateDialog != null) {
            this.locationUpdateDialog.cancel();
            this.locationUpdateDialog = null;
        }
        betSlipUpdater.unsubscribeToTopics();
    }

    private void trackIPAddress(){
        // Replaces the dialog with the network-validation one and shows it at once. The tracker's
        // answer comes back through dataRefreshDidFinish or dataRefreshWithError, matched by
        // ipHopsTracker.TAG.
        initValidatingNetworkSetupDialog();
        if(locationUpdateDialog != null){
            locationUpdateDialog.show();
        }

        if(WHFeatureManager.shared().isRAWAAllowed())
        {
            // A new tracker each time means isValid in the callback reflects only this attempt.
            ipHopsTracker = new WHIPHopsTracker(getActivity(), this);
            ipHopsTracker.validIpHops();
        }
    }

    private void initValidatingNetworkSetupDialog() {
        // Not cancellable by back press or an outside touch, so the user cannot dismiss it while
        // the check runs. Callbacks dismiss it instead.
        locationUpdateDialog = new ProgressDialog(getActivity());
        locationUpdateDialog.setMessage(getString(R.string.validate_network));
        locationUpdateDialog.setCancelable(false);
        locationUpdateDialog.setCanceledOnTouchOutside(false);
    }

    private void initUpdatingLocationDialog() {
        // Built but not shown. locationUpdateProgress shows it and replaces its message as
        // verification reports progress.
        locationUpdateDialog = new ProgressDialog(getActivity());
        locationUpdateDialog.setMessage(getString(R.string.pre_locate));
        locationUpdateDialog.setCancelable(false);
        locationUpdateDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * We display the no bet slip layout here when necessary
     */
    private void displayNoBetSlipLayout()
    {
        // getString needs an attached fragment and throws IllegalStateException otherwise, so the
        // method returns instead.
        if(getActivity() == null || !isAdded()) {
            return;
        }
        errorMessage.setText(getString(R.string.bet_slip_no_open_bet_message));
        errorImageView.setImageResource(R.drawable.no_open_bets_large);
        this.errorMessageLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Helper method to set visibility status of the CheckOut layout
     * @param displayLayout
     */
    private void shouldDisplayCheckOutLayout(boolean displayLayout) {
        // The checkout area holds the totals and the place-bet button, and dataRefreshDidFinish
        // hides it whenever the empty-slip layout applies.
        if(displayLayout) {
            this.checkOutLayout.setVisibility(View.VISIBLE);
        }
        else {
            this.checkOutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Display empty Bet slip layout when empty is true
     * @param shouldDisplayEmptyLayout
     */
    private void shouldDisplayEmptyItemLayout(boolean shouldDisplayEmptyLayout) {
        //check if layout exist
        if(shouldDisplayEmptyLayout) {
            //display layout
            displayNoBetSlipLayout();
            // The list and the empty layout are mutually exclusive: one is GONE whenever the other
            // shows.
            swipeRefreshLayout.setVisibility(View.GONE);
        }
        else {
            //Remove layout
            this.errorMessageLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detach fragment if any is displayed
     */
    public void detachConfirmationFragmentIfAny() {
        try {
            // Detaching keeps the receipt fragment in the FragmentManager while removing its view.
            // The flag is cleared only after a successful commit.
            if (isShownConfirmationBetFragment && confirmationBetFragment != null && confirmationBetFragment.isAdded()) {
                getFragmentManager().beginTransaction().detach(confirmationBetFragment).commit();
                isShownConfirmationBetFragment = false;
            }
        }catch (Exception e)
        {
            // A commit after the activity state has been saved throws IllegalStateException; it is
            // logged here, and the flag stays true.
            Log.e(TAG, "error detaching confirmation fragment", e);
        }
    }

    private void updateTotalPayoutAndTotalStakeValue(double TotalStake, double TotalPayout) {

        // The formatter gets the raw String.valueOf form, so a stake of 12.5 arrives as "12.5" and
        // 1.0E7 would arrive in exponent form.
        String costAmount  = String.valueOf(TotalStake);
        String payoutAmount  = String.valueOf(TotalPayout);

        checkOutTotalCostAmount.setText(WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(costAmount, false));
        // The animation plays only when the value differs from the one shown last. The comparison
        // is exact on doubles, so 10.0 then 10.0 does not animate.
        if (currentTotalCost != TotalStake){
            WHAnimationHelper.scaleAlphaAnimation(getActivity(), checkOutTotalCostAmount);
        }

        checkOutTotalPayoutAmount.setText(WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(payoutAmount,false));
        if (currentTotalPayout != TotalPayout){
            WHAnimationHelper.scaleAlphaAnimation(getActivity(), checkOutTotalPayoutAmount);
        }

        // Stored after the comparisons, so the next call animates against these values, and
        // updatePlaceBetLayout reads the stake from here.
        currentTotalCost = TotalStake;
        currentTotalPayout = TotalPayout;
    }

    /**
     * This method is used to mainly update the UI information for the Place Bet Layout
     * if there are no errors and Stake is less then available balance Place bet button will
     * show true green colors.
     */
    private void updatePlaceBetLayout() {
        if (!isAdded()) {
            return;
        }
        // The display balance is turned back into a number by stripping "$" and ",", for example
        // "$1,234.50" becomes "1234.50" and then 1234.5. Any other character left makes
        // Double.valueOf throw NumberFormatException.
        String bal = WHUserInfo.shared().getPrettyBalance().replace("$", "").replace(",", "");
        double accountBalance = Double.valueOf(bal);

        // With no messages, enabling needs a stake above zero, no more than the balance, wagering
        // allowed by the environment, and no suspended wager.
        if ((adapter.getErrorMessages() == null || adapter.getErrorMessages().isEmpty()) && currentTotalCost > 0 && currentTotalCost <= accountBalance && WHEnvironmentManager.shared().isWagerAllowed() && !containsSuspWager) {
            enablePlaceBet();
        }
        else {

            List<WHMessage> notificationMessagesBetSlip = adapter.getErrorMessages();

            // allNotification stays true only if every message's level matches the notification
            // string, ignoring case. One warning or error level turns it false.
            boolean allNotification = true;
            //Check if the messages are notifications. If they are notifications we do not disable place Bet
            if (notificationMessagesBetSlip != null) {
                for (WHMessage message: notificationMessagesBetSlip) {
                    if (!message.getLevel().equalsIgnoreCase(getString(R.string.notification))) {
                        allNotification = false;
                    }
                }
            }

            // Notification-only messages do not block the bet, but the stake, balance, environment
            // and suspension rules still apply. Example: a 0 stake with one notification fails
            // currentTotalCost > 0 and disables. If the message list is null or empty here, the
            // first test failed on another rule, so this branch disables too.
            if (allNotification && notificationMessagesBetSlip != null && !notificationMessagesBetSlip.isEmpty() && currentTotalCost > 0 && currentTotalCost <= accountBalance && WHEnvironmentManager.shared().isWagerAllowed() && !containsSuspWager) {
                enablePlaceBet();
            } else {
                disablePlaceBet();
            }
        }
    }

    /**
     * The look and the enabled state change together, so a disabled-looking button never accepts
     * taps.
     */
    private void disablePlaceBet() {
        this.betSlipPlaceBetLayout.setBackgroundColor(getResources().getColor(R.color.buttonColorDisableLight));
        this.btnBetSlipPlaceBet.setTextColor(getResources().getColor(R.color.buttonTextColorDisabled));
        this.btnBetSlipPlaceBet.setEnabled(false);
    }

    private void enablePlaceBet() {
        this.betSlipPlaceBetLayout.setBackgroundColor(getResources().getColor(R.color.buttonColorPrimary));
        this.btnBetSlipPlaceBet.setTextColor(getResources().getColor(R.color.white));
        this.btnBetSlipPlaceBet.setEnabled(true);
    }
    /**
     * Must be called while attached, since getActivity() is dereferenced. containerView and
     * mDrawerLayout belong to the base drawer fragment.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        containerView = getActivity().findViewById(fragmentId);

        this.mDrawerLayout = drawerLayout;
    }

    public void initBetSlipRefresh() {

        // Returns before touching any view when the base class reports the fragment is not ready.
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Prep loading indicators
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shouldDisplayEmptyItemLayout(false);
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        swipeRefreshLayout.setVisibility(View.VISIBLE);
        errorMessageLayout.setVisibility(View.GONE);

        // Keep track of inital load for the loading indicator propagation
        initialRefresh = true;

        //Disable place bet when the beting slip is being refreshed or shown
        disablePlaceBet();

        // Dive right in..
        loadBetSlip();
    }

    private void loadBetSlip() {

        // The updater can be null here if the fragment was reused without onCreate, so it is
        // rebuilt against the current activity.
        if (betSlipUpdater == null) {
            betSlipUpdater = new WHBetSlipStatefulUpdater(getActivity(),this);
        }
        // Start and completion arrive through dataRefreshStart, dataRefreshDidFinish or
        // dataRefreshWithError, carrying the updater's TAG.
        betSlipUpdater.performBetSlipRequest();
    }

    /**
     * Display Bet Slip Confirmation Fragment
     */
    private void showBetSlipConfirmationBetFragment() {

        // Requires placeBet to have run, since both betSlipPlaceBet and confirmationBetFragment
        // are created there.
        confirmationBetFragment.setTickets(betSlipPlaceBet.getTickets());
        // Replaces whatever occupies fragment_navigation_right_drawer with the receipt. The flag
        // set next stops slip refreshes from redrawing this fragment.
        getFragmentManager().beginTransaction().replace(R.id.fragment_navigation_right_drawer, confirmationBetFragment).commit();

        isShownConfirmationBetFragment = true;
    }

    /**
     * Returns null if either side is null; otherwise it returns the direction of the points
     * difference, current minus previous.
     */
    private WHPricingChangedType getSelectionPointChangedType(WHBetSlipSelection currentSelection,WHBetSlipSelection previousSelection) {

        if (currentSelection != null && previousSelection != null)
        {
            double updatedPoint = 0;

            // When the previous selection's bet type is "MLB", the difference is forced to 0, so
            // the result is always PRICING_CHANGED_SAME.
            if(previousSelection.getBetType().equalsIgnoreCase("MLB"))
            {
                updatedPoint = 0;
            }
            else
            {
                // Example: previous -3.5 and current -2.5 give +1.0, which is POINTS_CHANGED_UP;
                // previous 47 and current 46.5 give -0.5, which is POINTS_CHANGED_DOWN.
                updatedPoint = currentSelection.getPoints() - previousSelection.getPoints();
            }

            if (updatedPoint > 0)
            {
                return WHPricingChangedType.POINTS_CHANGED_UP;
            }
            else
                if (updatedPoint < 0)
            {
                return WHPricingChangedType.POINTS_CHANGED_DOWN;
            }
            else {
                return WHPricingChangedType.PRICING_CHANGED_SAME;
            }
        }

        return null;
    }

    private WHPricingChangedType getSelectionLineChangedType(WHBetSlipSelection currentSelection,WHBetSlipSelection previousSelection) {

        if (currentSelection != null && previousSelection != null)
        {
            // Example: previous -110 and current -105 give +5, which is LINE_CHANGED_UP; equal
            // lines give PRICING_CHANGED_SAME. The comparison is exact on doubles.
            double updatedLine = currentSelection.getLine() - previousSelection.getLine();

            if (updatedLine > 0)
            {
                return WHPricingChangedType.LINE_CHANGED_UP;
            }
            else
                if (updatedLine < 0)
                {
                    return WHPricingChangedType.LINE_CHANGED_DOWN;
                }
                else {
                    return WHPricingChangedType.PRICING_CHANGED_SAME;
                }
        }

        return null;
    }

    /**
     * Must run after saveBetSlipUpdatedStatusToAdapter, which compares the new model against these
     * lists before they are replaced here.
     */
    private void saveBetSlipData(WHBetSlipBasedDataModel betSlipBasedDataModel) {
        if (betSlipBasedDataModel == null) {
            return;
        }

        // This flag feeds updatePlaceBetLayout, which runs later in dataRefreshDidFinish.
        this.containsSuspWager = betSlipBasedDataModel.isContainsSuspendedWager();

        //Reset and refill the list data
        betSlipSingleSelections = new ArrayList<WHBetSlipSelection>();
        betSlipSingleSelections.addAll(betSlipBasedDataModel.getSelections());

        comboSelectionsParlay = new ArrayList<WHCombo>();
        comboSelectionsParlay.addAll(betSlipBasedDataModel.getParlays());

        comboSelectionsRoundRobins = new ArrayList<WHCombo>();
        comboSelectionsRoundRobins.addAll(betSlipBasedDataModel.getRoundRobins());

        teasedSelections = new ArrayList<WHBetSlipSelection>();
        teasedSelections.addAll(betSlipBasedDataModel.getTeasedSelections());
    }

    /**
     * Builds the change maps by matching each new entry against the saved snapshot and hands them
     * to the adapter. Null models and a missing adapter end the method before any map is replaced.
     */
    private void saveBetSlipUpdatedStatusToAdapter(WHBetSlipBasedDataModel betSlipBasedDataModel) {
        if (betSlipBasedDataModel == null) {
            return;
        }

        if (adapter == null) return;

        WHBetSlipSelection currentSelection = null;
        WHBetSlipSelection previousSelection = null;

        // Fresh maps on every call mean only changes since the last snapshot are flagged; older
        // flags drop away.
        selectionLineChangeMap = new HashMap<>();
        selectionPointChangeMap = new HashMap<>();
        comboBetsPricingChangeMap = new HashMap<>();
        teasedBetsPricingChangeMap = new HashMap<>();
        payoutChangedMap = new HashMap<>();

        List<WHBetSlipSelection> tempSelectionList = new ArrayList<WHBetSlipSelection>();
        tempSelectionList.addAll(betSlipBasedDataModel.getSelections());
        List<String> tempBetSlipSelectionIdList = new ArrayList<String>();
        for (WHBetSlipSelection selection : tempSelectionList) {
            tempBetSlipSelectionIdList.add(selection.getBetSlipSelectionId());
        }

       //Calculate Line and Point Changes
        if (betSlipSingleSelections != null && !betSlipSingleSelections.isEmpty()) {
            // Nested loop over new and previous singles, matched by betSlipSelectionId ignoring
            // case. Entries without a selectionId are skipped even though matching uses the slip
            // id.
            for (WHBetSlipSelection selection: betSlipBasedDataModel.getSelections()) {
                if(!WHUtility.isEmpty(selection.getSelectionId())){
                    // The previous list is iterated through a copy, so the loop reads a fixed set
                    // of entries.
                    List<WHBetSlipSelection> betSlipSingleSelectionsTemp = new ArrayList<WHBetSlipSelection>();
                    betSlipSingleSelectionsTemp.addAll(betSlipSingleSelections);

                    for (WHBetSlipSelection betSlipSelection: betSlipSingleSelectionsTemp) {
                        if (!WHUtility.isEmpty(betSlipSelection.getBetSlipSelectionId())) {
                            if (selection.getBetSlipSelectionId().equalsIgnoreCase(betSlipSelection.getBetSlipSelectionId())) {
                                previousSelection = betSlipSelection;
                                currentSelection = selection;

                                WHPricingChangedType lineChangedType = getSelectionLineChangedType(currentSelection, previousSelection);
                                if (lineChangedType != null) {
                                    selectionLineChangeMap.put(currentSelection.getBetSlipSelectionId(), lineChangedType);
                                }

                                WHPricingChangedType pointChangedType = getSelectionPointChangedType(currentSelection, previousSelection);
                                if (pointChangedType != null) {
                                    selectionPointChangeMap.put(currentSelection.getBetSlipSelectionId(), pointChangedType);
                                }

                                // A payout change is flagged only when the new payout is not the
                                // default sentinel and differs exactly. Example: 25.0 then 27.5 is
                                // flagged, and 25.0 then 25.0 is not.
                                if (currentSelection.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER
                                        && currentSelection.getPayoutValue() != previousSelection.getPayoutValue()) {
                                    payoutChangedMap.put(currentSelection.getBetSlipSelectionId(), true);
                                }
                            }
                        }
                    }
                }
            }
            // The maps are passed even when empty, which clears the adapter's earlier line and
            // point flags.
            adapter.setSelectionLineChangeMap(selectionLineChangeMap);
            adapter.setSelectionPointChangeMap(selectionPointChangeMap);
        }

        // Parlays
        if (comboSelectionsParlay != null && !comboSelectionsParlay.isEmpty()
                && betSlipBasedDataModel.getParlays() != null && !betSlipBasedDataModel.getParlays().isEmpty()) {

            List<WHCombo> comboSelectionsParlayTemp = new ArrayList<WHCombo>();
            comboSelectionsParlayTemp.addAll(comboSelectionsParlay);

            for (WHCombo currentCombo: betSlipBasedDataModel.getParlays()) {

                // Combos without a key cannot be matched and are skipped on both sides.
                if(WHUtility.isEmpty(currentCombo.getKey())){
                    continue;
                }

                for (WHCombo previousCombo: comboSelectionsParlayTemp) {
                    if(WHUtility.isEmpty(previousCombo.getKey())){
                        continue;
                    }
                    if (previousCombo.getKey().equalsIgnoreCase(currentCombo.getKey())) {
                        if (!WHUtility.isEmpty(previousCombo.getEstimateOdds()) && !WHUtility.isEmpty(currentCombo.getEstimateOdds())) {
                            if (!previousCombo.getEstimateOdds().equalsIgnoreCase(currentCombo.getEstimateOdds())) {
                                // Estimated odds are compared as strings ignoring case, and only
                                // when both are present. The entry uses the previous key, which
                                // equals the current one ignoring case.
                                comboBetsPricingChangeMap.put(previousCombo.getKey(), true);
                            }
                        }

                        // Unlike singles, both the new and the previous payout must differ from
                        // the default sentinel, so a payout appearing for the first time is not
                        // flagged.
                        if (currentCombo.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER
                                && previousCombo.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER
                                && currentCombo.getPayoutValue() != previousCombo.getPayoutValue()) {
                            payoutChangedMap.put(currentCombo.getKey(), true);
                        }
                    }
                }
            }

            adapter.setComboBetsPricingChangeMap(comboBetsPricingChangeMap);
        }

        // Round robins
        if (comboSelectionsRoundRobins != null && !comboSelectionsRoundRobins.isEmpty()
                && betSlipBasedDataModel.getRoundRobins() != null && !betSlipBasedDataModel.getRoundRobins().isEmpty()) {

            List<WHCombo> comboSelectionsRoundRobinsTemp = new ArrayList<WHCombo>();
            comboSelectionsRoundRobinsTemp.addAll(comboSelectionsRoundRobins);

            for (WHCombo currentCombo: betSlipBasedDataModel.getRoundRobins()) {
                if(WHUtility.isEmpty(currentCombo.getKey())){
                    continue;
                }

                for (WHCombo previousCombo: comboSelectionsRoundRobinsTemp) {

                    if (WHUtility.isEmpty(previousCombo.getKey())) {
                        continue;
                    }

                    if (previousCombo.getKey().equalsIgnoreCase(currentCombo.getKey())) {
                        if (!WHUtility.isEmpty(previousCombo.getEstimateOdds()) && !WHUtility.isEmpty(currentCombo.getEstimateOdds())) {
                            if (!previousCombo.getEstimateOdds().equalsIgnoreCase(currentCombo.getEstimateOdds())) {
                                // Round robins write into the same comboBetsPricingChangeMap as
                                // parlays, keyed by combo key, so the map passed to the adapter
                                // holds both kinds.
                                comboBetsPricingChangeMap.put(currentCombo.getKey(), true);
                            }
                        }

                        if (currentCombo.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER
                                && previousCombo.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER
                                && currentCombo.getPayoutValue() != previousCombo.getPayoutValue()) {
                            payoutChangedMap.put(currentCombo.getKey(), true);
                        }
                    }
                }
            }

            adapter.setComboBetsPricingChangeMap(comboBetsPricingChangeMap);
        }

        // Teased selections
        if (teasedSelections != null && !teasedSelections.isEmpty()) {

            // Teased selections match on selectionId rather than betSlipSelectionId, and only an
            // exact points difference is flagged.
            if (betSlipBasedDataModel.getTeasedSelections() != null && !betSlipBasedDataModel.getTeasedSelections().isEmpty()) {

                List<WHBetSlipSelection> teasedSelectionsTemp = new ArrayList<WHBetSlipSelection>();
                teasedSelectionsTemp.addAll(teasedSelections);

                for (WHBetSlipSelection previousSelectionTeased : teasedSelectionsTemp) {
                    if (WHUtility.isEmpty(previousSelectionTeased.getSelectionId())) {
                        continue;
                    }

                    for (WHBetSlipSelection currentSelectionTeased : betSlipBasedDataModel.getTeasedSelections()) {
                        if (WHUtility.isEmpty(currentSelectionTeased.getSelectionId()) ) {
                            continue;
                        }
                        if(previousSelectionTeased.getSelectionId().equalsIgnoreCase(currentSelectionTeased.getSelectionId())){
                            if ( previousSelectionTeased.getPoints() != currentSelectionTeased.getPoints()) {
                                teasedBetsPricingChangeMap.put(currentSelectionTeased.getSelectionId(), true);
                            }
                        }
                    }
                }
            }

            // Passed whenever a previous teased snapshot exists, even if the new list is empty and
            // the map stays empty.
            adapter.setTeasedBetsPricingChangeMap(teasedBetsPricingChangeMap);
        }
        // The payout map is passed every time, so flags from the previous refresh never linger in
        // the adapter.
        adapter.setPayoutChangeMap(payoutChangedMap);
    }
    /**
     * Redraws the tease label of one visible teased cell, with no adapter rebind. Cells scrolled
     * off screen are not found and are left to the adapter.
     */
    public void updateTeasedBetVisibleCellUI(WHBetSlipSelection betSlipSelection) {

        if (betSlipSelection == null || WHUtility.isEmpty(betSlipSelection.getSelectionId())) {
            return;
        }

        // The label's tag is the teased-selection tag string followed by the selectionId, so the
        // adapter must tag views the same way.
        TextView textViewTeaseLevel = recyclerView.findViewWithTag(getString(R.string.bet_slip_teased_selection_tag) + betSlipSelection.getSelectionId());
        if(textViewTeaseLevel == null) {
            return;
        }

        try {

            textViewTeaseLevel.setText(betSlipSelection.getTeasedSelectionName());

            //Animate changed value
            if (teasedBetsPricingChangeMap != null && !teasedBetsPricingChangeMap.isEmpty()) {
                // The animation plays only for selections flagged in the last comparison.
                if (teasedBetsPricingChangeMap.containsKey(betSlipSelection.getSelectionId())) {
                    WHAnimationHelper.scaleAlphaAnimation(getActivity(), textViewTeaseLevel);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the payout or estimated-odds label of a combo cell in place. It is called for each
     * parlay after a slip response.
     */
    public void updateComboBetVisibleCellUI(WHCombo currentCombo) {

        if (currentCombo == null || WHUtility.isEmpty(currentCombo.getKey())) {
            return;
        }

        //Find the parent layout
        RelativeLayout mainWagerLayout = recyclerView.findViewWithTag(currentCombo.getKey() + getString(R.string.bet_slip_wager_layout_tag));
        if(mainWagerLayout == null) {
            return;
        }

        try {

            TextView textViewPayout = null;
            TextView textViewEstOddsLabel = null;

            //Iterate through each children (Edit Text, payout & spinner & Combos extra)
            for (int indexWagerLayout = 0; indexWagerLayout < mainWagerLayout.getChildCount(); indexWagerLayout++) {

                View wagerLayoutChild = mainWagerLayout.getChildAt(indexWagerLayout);

                if (wagerLayoutChild.getTag() != null) {

                    if (wagerLayoutChild.getTag().equals(getString(R.string.bet_slip_payout_tag))) {
                        textViewPayout = (TextView) wagerLayoutChild;
                    }

                    if (wagerLayoutChild.getTag().equals(getString(R.string.bet_slip_combo_est_odds_tag))) {
                        textViewEstOddsLabel = (TextView) wagerLayoutChild;
                    }

                    // A payout shows only when it is neither the default sentinel nor 0. In that
                    // case the estimated odds are hidden, and otherwise the odds show instead.
                    boolean displayPayout = currentCombo.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER && currentCombo.getPayoutValue() != 0;

                    // Payout
                    if (textViewPayout != null) {
                        // Since this runs inside the loop, it repeats for each tagged child after
                        // the label is found; the final state does not change.
                        if (displayPayout) {
                            textViewPayout.setVisibility(View.VISIBLE);
                            String payoutText = String.valueOf(currentCombo.getPayout());
                            textViewPayout.setText(WHBetSlipHelper.getPrettyPayoutLabel(getActivity(), payoutText, true));

                            //Animate changed value
                            if (payoutChangedMap != null && !payoutChangedMap.isEmpty()) {
                                if (payoutChangedMap.containsKey(currentCombo.getKey())) {
                                    WHAnimationHelper.scaleAlphaAnimation(getActivity(), textViewPayout);
                                }
                            }

                        } else {
                            textViewPayout.setVisibility(View.GONE);
                        }
                    }

                    // Estimate Odds
                    if (textViewEstOddsLabel != null) {
                        if (displayPayout) {
                            textViewEstOddsLabel.setVisibility(View.GONE);
                        } else {
                            textViewEstOddsLabel.setVisibility(View.VISIBLE);
                            textViewEstOddsLabel.setText(WHBetSlipHelper.getPrettyEstimatedOddsLabel(getActivity(), currentCombo.getEstimateOdds()));

                            //Animate changed value
                            if (comboBetsPricingChangeMap != null && !comboBetsPricingChangeMap.isEmpty()) {

                                if (comboBetsPricingChangeMap.containsKey(currentCombo.getKey())) {
                                    WHAnimationHelper.scaleAlphaAnimation(getActivity(), textViewEstOddsLabel);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSingleBetVisibleCellsUI(WHBetSlipSelection betSlipSelection) {

        if (betSlipSelection == null || WHUtility.isEmpty(betSlipSelection.getBetSlipSelectionId())) {
            return;
        }

        // Both maps are assigned together, null in onCreate and new in
        // saveBetSlipUpdatedStatusToAdapter, so this single check covers the containsKey calls
        // below.
        if (selectionLineChangeMap == null && selectionPointChangeMap == null ) {
            return;
        }

        WHPricingChangedType lineChangedType = null;
        WHPricingChangedType pointChangedType = null;

        if (selectionLineChangeMap.containsKey(betSlipSelection.getBetSlipSelectionId())) {
            lineChangedType = selectionLineChangeMap.get(betSlipSelection.getBetSlipSelectionId());
        }

        if (selectionPointChangeMap.containsKey(betSlipSelection.getBetSlipSelectionId())) {
            pointChangedType = selectionPointChangeMap.get(betSlipSelection.getBetSlipSelectionId());
        }

        // Only selections matched against the previous snapshot have entries, so new selections
        // and the first load stop here.
        if (lineChangedType == null && pointChangedType == null) {
            return;
        }

        try {

            // Singles are found through the betSlipSelectionId followed by the main-layout tag.
            // findViewWithTag also searches nested children, so the header and wager layouts below
            // are found wherever they sit.
            LinearLayout cellLayout = recyclerView.findViewWithTag(betSlipSelection.getBetSlipSelectionId() + getString(R.string.bet_slip_cell_main_layout_tag));

            if (cellLayout == null) {
                return;
            }

            LinearLayout cellHeaderLayout = cellLayout.findViewWithTag(getString(R.string.bet_slip_cell_header_layout_tag));

            RelativeLayout mainWagerLayout = cellLayout.findViewWithTag(getString(R.string.bet_slip_wager_layout_tag));

            //Iterate through each children in the Header Cell and update them accordingly
            if (cellHeaderLayout != null) {

                LinearLayout titleLayout = cellHeaderLayout.findViewWithTag(getString(R.string.bet_slip_title_layout_tag));

                if (titleLayout != null) {

                    TextView textViewSelectionName = null;
                    TextView textViewPoint = null;
                    ImageView imageViewPointImage = null;

                    // The name, point and arrow views are picked out of the title layout's direct
                    // children by their tag strings.
                    for (int i = 0; i < titleLayout.getChildCount(); i++) {
                        View viewtv = titleLayout.getChildAt(i);

                        if (viewtv.getTag() != null) {
                            if (viewtv.getTag().equals(getString(R.string.bet_slip_selection_name_tag))) {
                                textViewSelectionName = (TextView) viewtv;
                            }

                            if (viewtv.getTag().equals(getString(R.string.bet_slip_point_tag))) {
                                textViewPoint = (TextView) viewtv;
                            }

                            if (viewtv.getTag().equals(getString(R.string.inPlayPricingChangingArrowImage))) {
                                imageViewPointImage = (ImageView) viewtv;
                            }
                        }
                    }

                    if (textViewPoint != null) {

                        // The points text is rewritten only for "PLB" and "TOT" bet types, wrapped
                        // in brackets; for example "-3.5" becomes "(-3.5)".
                        if (betSlipSelection.getBetType().equalsIgnoreCase("PLB") || betSlipSelection.getBetType().equalsIgnoreCase("TOT")) {
                            textViewPoint.setText("(" + betSlipSelection.getPointsFormatted() + ")");
                        }

                        // The header is reset to white, then recoloured by any message referencing
                        // this selectionId: the warning background by default, red for "blocking"
                        // or "error". When several messages match, the last one wins.
                        cellHeaderLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        List<WHMessage> error = new ArrayList<WHMessage>();
                        error.addAll(adapter.getErrorMessages());

                        for (WHMessage tempMessage: error) {
                            for (String msgRef: tempMessage.getReference()) {
                                if(msgRef.equalsIgnoreCase(betSlipSelection.getSelectionId())){
                                    int colorId = R.color.betSlipWarningTextColorBackground;
                                    if (tempMessage.getLevel().equalsIgnoreCase("blocking") || tempMessage.getLevel().equalsIgnoreCase("error")) {
                                        colorId = R.color.textRedBackground;
                                    }
                                    cellHeaderLayout.setBackgroundColor(getActivity().getResources().getColor(colorId));
                                }
                            }
                        }

                        // The yellow highlight follows the manager's record of point changes,
                        // which can differ from the per-refresh map built here.
                        if (WHBetSlipManager.shareManager().hasPointChangesSelectionId(betSlipSelection.getSelectionId())) {
                            textViewPoint.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.william_hill_yellow));
                        } else {
                            textViewPoint.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                        }

                    }

                    if (textViewSelectionName != null) {

                        // This runs after the message colouring, so a suspended market always ends
                        // with a red header whatever the messages say.
                        if (betSlipSelection.isMarketSuspendedStatus()) {
                            cellHeaderLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.textRedBackground));
                            textViewSelectionName.setTextColor(getActivity().getResources().getColor(R.color.textRed));
                        } else {
                            textViewSelectionName.setTextColor(getActivity().getResources().getColor(R.color.textColorButtonMarket));
                        }
                    }

                    //Update point Image
                    if (imageViewPointImage != null) {

                        // An arrow shows only for a real up or down change. "TOT" bets get dark
                        // arrows, and others get red for down and green for up.
                        if (pointChangedType != null && pointChangedType != WHPricingChangedType.PRICING_CHANGED_SAME) {
                            imageViewPointImage.setVisibility(View.VISIBLE);

                            //Update image per label value
                            if (pointChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {

                                //Show dark arrow for total bets
                                if (betSlipSelection.getBetType().equalsIgnoreCase("TOT")) {
                                    imageViewPointImage.setImageResource(R.drawable.dark_down_arrow);
                                }  else {
                                    imageViewPointImage.setImageResource(R.drawable.red_arrow);
                                }
                            } else if (pointChangedType == WHPricingChangedType.POINTS_CHANGED_UP) {

                                //Show dark arrow for total bets
                                if (betSlipSelection.getBetType().equalsIgnoreCase("TOT")) {
                                    imageViewPointImage.setImageResource(R.drawable.dark_up_arrow);
                                } else  {
                                    imageViewPointImage.setImageResource(R.drawable.green_arrow);
                                }
                            }
                        } else {
                            imageViewPointImage.setVisibility(View.GONE);
                        }
                    }
                }
            }

            //Iterate through each children (Edit Text, payout & spinner)
            if (mainWagerLayout != null) {

                // In the wager row, the arrow image reflects line changes rather than point
                // changes.
                TextView textViewPrettyLine = null;
                ImageView imageViewPointImage = null;
                TextView textViewPayout = null;
                TextView textViewSusp = null;
                WHWagerEditText wagerEditText = null;

                for (int indexWagerLayout = 0; indexWagerLayout < mainWagerLayout.getChildCount(); indexWagerLayout++) {

                    View viewtv = mainWagerLayout.getChildAt(indexWagerLayout);
                    if (viewtv.getTag() != null) {

                        if (viewtv.getTag().equals(getString(R.string.bet_slip_payout_tag))) {
                            textViewPayout = (TextView) viewtv;
                        }

                        if (viewtv.getTag().equals(getString(R.string.inPlayPricingChangingArrowImage))) {
                            imageViewPointImage = (ImageView) viewtv;
                        }

                        if (viewtv.getTag().equals(getString(R.string.bet_slip_pretty_line_tag))) {
                            textViewPrettyLine = (TextView) viewtv;
                        }

                        if (viewtv.getTag().equals(getString(R.string.bet_slip_cell_susp_tag))) {
                            textViewSusp = (TextView) viewtv;
                        }

                        if (viewtv.getTag().equals(getString(R.string.wager_edit_text_tag))) {
                            wagerEditText = (WHWagerEditText) viewtv;
                        }
                    }
                }

                if (textViewPrettyLine != null) {

                    textViewPrettyLine.setText(betSlipSelection.getPrettyLine());

                    // As with points, the yellow line highlight comes from the manager's stored
                    // line changes.
                    if (WHBetSlipManager.shareManager().hasLineChangesSelectionId(betSlipSelection.getSelectionId())) {
                        textViewPrettyLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.william_hill_yellow));
                    } else {
                        textViewPrettyLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                    }
                }

                //Update line image
                if (imageViewPointImage != null) {

                    // LINE_CHANGED_DOWN shows the red arrow and LINE_CHANGED_UP the green one;
                    // PRICING_CHANGED_SAME or no entry hides it.
                    if (lineChangedType != null && lineChangedType != WHPricingChangedType.PRICING_CHANGED_SAME) {
                        imageViewPointImage.setVisibility(View.VISIBLE);

                        //Update image per label value
                        if (lineChangedType == WHPricingChangedType.LINE_CHANGED_DOWN) {
                            imageViewPointImage.setImageResource(R.drawable.red_arrow);
                        } else if (lineChangedType == WHPricingChangedType.LINE_CHANGED_UP) {
                            imageViewPointImage.setImageResource(R.drawable.green_arrow);
                        }
                    } else {
                        imageViewPointImage.setVisibility(View.GONE);
                    }
                }

                if (betSlipSelection.isMarketSuspendedStatus()) {

                    //Show the Suspension message
                    if (textViewSusp != null) {
                        textViewSusp.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (textViewSusp != null) {
                        textViewSusp.setVisibility(View.GONE);
                    }
                }

                if (textViewPayout != null) {

                    // Suspension hides the payout even when a value exists. Otherwise the same
                    // sentinel and zero rules as for combos apply.
                    if (betSlipSelection.isMarketSuspendedStatus()) {
                        textViewPayout.setVisibility(View.GONE);
                    } else {
                        if (betSlipSelection.getPayoutValue() != WHConstant.WH_DEFAULT_AMOUNT_NUMBER && betSlipSelection.getPayoutValue() != 0) {
                            textViewPayout.setVisibility(View.VISIBLE);
                            String payoutText = String.valueOf(betSlipSelection.getPayout());
                            textViewPayout.setText(WHBetSlipHelper.getPrettyPayoutLabel(getActivity(), payoutText, false));

                            //Animate changed value
                            if (payoutChangedMap != null && !payoutChangedMap.isEmpty()) {
                                if (payoutChangedMap.containsKey(betSlipSelection.getBetSlipSelectionId())) {
                                    WHAnimationHelper.scaleAlphaAnimation(getActivity(), textViewPayout);
                                }
                            }
                        } else {
                            textViewPayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Wrong-type casts and missing message lists during the update are caught and logged,
            // leaving the cell partly updated.
            Log.e(TAG, "error updating ui", e);
        }
    }

    /**
     * Display Error Message in a Dialog box if there is an error placing a bet
     *
     * @param errorMessage
     */
    private void displayPlaceBetErrorAlert(String errorMessage) {

        // Pressing OK reloads the whole slip, so any prices or lines that changed during the
        // failed attempt are refetched.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setMessage(errorMessage);
        adb.setTitle("WARNING");
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //There was an issue.  Reload the bet slip to make sure everything is fresh.
                loadBetSlip();
            }
        });
        AlertDialog ad = adb.create();
        ad.show();
    }

    /**
     * This method will be called to display the Message Box RelativeLayout
     */
    private void showMessageBox() {
        if (betSlipMessageBox != null) {
            betSlipMessageBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method will be called to hide the Message Box RelativeLayout
     */
    private void hideAndMessageBox() {
        if (betSlipMessageBox != null) {
            betSlipMessageBox.setVisibility(View.GONE);
        }
    }

    /**
     * This method displays Line and Point Notification Messages.
     */
    private void displayLineOrPointNotificationMessageIfAny() {

        // The decision comes from the manager's stored line or point changes, not from this
        // refresh's change maps.
        if (!WHBetSlipManager.shareManager().containsLineOrPointChangesSelectionIds()) {

            //Hide the Message Box
            hideAndMessageBox();
        } else {

            //Show the Message Box
            showMessageBox();
        }

    }

    /**
     * Place Bet placed in this method
     */
    private void placeBet() {

        // A new request object and a new receipt fragment for each attempt, so callbacks and
        // tickets belong to this attempt only.
        betSlipPlaceBet = new WHBetSlipPlaceBet(getActivity(), this);
        confirmationBetFragment = new WHBetSlipReceiptFragment();

        //Initialize Place bet
        betSlipPlaceBet.placeBet(WHBetSlipManager.shareManager().getBetSlip(), confirmationBetFragment,new Handler());

        // The submit event is uploaded as soon as the request starts, whatever its outcome.
        WHAnalyticsManager.shareManager(getContext()).createAndUploadBetSlipSubmitEvent();
    }

    private void updateBuyHalfPoint(WHBuyPoint buyPoint, String betSlipSelectionId) {
        if (!WHUtility.isEmpty(betSlipSelectionId) && buyPoint != null) {
            // Sends the number of half points bought from the dialog, and shows a progress dialog
            // that dataRefreshDidFinish later dismisses after a 500 ms delay.
            betSlipUpdater.updateHalfPoint(betSlipSelectionId, buyPoint.getNumBought());
            showBetSlipMessageDialog("updateHalfPoint");
        }
    }


    /**
     * Process the bet slip response
     */
    private void processBetSlipResponse() {
        if (betSlipUpdater == null) {
            return;
        }

        // The wager listener is set again on every response, so edits keep reaching this fragment.
        adapter.setWagerEditTextChangedTextListener(this);

        // getBetSlip() must be non-null from here on, because the lines below dereference it
        // directly.
        updateBetSlipModelData(betSlipUpdater.getBetSlip());


        if (betSlipUpdater.getBetSlip().getMessages() != null
                && !betSlipUpdater.getBetSlip().getMessages().isEmpty()) {
            betSlipUpdater.getBetSlip().isContainsBlockerMessage();
        }

        // After the model update, each parlay's visible cell is redrawn directly, using the change
        // maps just built.
        if( betSlipUpdater.getBetSlip().getParlays() != null) {
            for ( WHCombo tempParlay: betSlipUpdater.getBetSlip().getParlays()) {
                updateComboBetVisibleCellUI(tempParlay);
            }
        }


    }

    /**
     * Applies the bet slip model to the totals, the adapter and the change maps
     *
     * @param betSlipBasedDataModel
     */
    private void updateBetSlipModelData(WHBetSlipBasedDataModel betSlipBasedDataModel) {

        if (betSlipBasedDataModel == null) {
            return;
        }

        // Read first, because dataRefreshDidFinish uses this flag to choose the empty layout once
        // the model is applied.
        this.hasSingleSelections = betSlipBasedDataModel.hasSingleSelections();

        // Update values as necessary

        updateTotalPayoutAndTotalStakeValue(betSlipBasedDataModel.getTotalStake(), betSlipBasedDataModel.getTotalPayout());

        // The adapter shows the manager's shared slip, while the totals and change maps come from
        // the model passed in.
        adapter.setBetSlipData(WHBetSlipManager.shareManager().getBetSlip());

        // The order matters: clear the old flags, compare against the old snapshot, and only then
        // overwrite the snapshot. Swapping the last two would compare the slip with itself and
        // flag nothing.
        adapter.resetChangeMaps();

        //Save BetSlip Data
        saveBetSlipUpdatedStatusToAdapter(betSlipBasedDataModel);

        saveBetSlipData(betSlipBasedDataModel);

        displayLineOrPointNotificationMessageIfAny();

        // A full rebind is done after the maps are set, so every bound cell reads the new flags.
        adapter.notifyDataSetChanged();

        // The focus view saved on an earlier refresh is handed back, so the adapter can restore
        // focus to the stake field.
        adapter.setLastFocused(lastFocusView);

        if (betSlipBasedDataModel.isContainsBlockerMessage() && betSlipBasedDataModel.getMessages() != null) {
            betSlipBasedDataModel.getMessages().isEmpty();
        }
    }

    @Override
    public void dataRefreshDidFinish(String TAG) {

        //Reset place bet when a data refresh or place bet response arrives
        enablePlaceBet();

        // While the receipt is showing, or the fragment cannot update views, nothing beyond the
        // button state changes.
        if (!isFragmentReadyForViewUpdates() || isShownConfirmationBetFragment) {
            return;
        }

        // Callbacks are told apart only by TAG, so the slip updater, place-bet request, IP tracker
        // and VelveTec locator must each carry a distinct TAG or the wrong branch runs.
        if (this.betSlipUpdater != null && this.betSlipUpdater.TAG.equalsIgnoreCase(TAG)) {
           // A slip response rebuilds totals, adapter data and change maps before the layout
           // decisions further down.
           processBetSlipResponse();
        }
        else if(this.betSlipPlaceBet != null && this.betSlipPlaceBet.TAG.equalsIgnoreCase(TAG)) {
            // A finished placement closes the location/placing dialog before showing the receipt
            // or the error alert.
            if(locationUpdateDialog != null && locationUpdateDialog.isShowing()) {
                locationUpdateDialog.dismiss();
            }
            handleBetPlacementFinish();
        } else if (this.ipHopsTracker != null && this.ipHopsTracker.TAG.equalsIgnoreCase(TAG)){

            // A valid IP-hops result moves on to location verification, whose outcome arrives in
            // locationDidUpdated. A failure ends the chain with an error layout.
            if (this.ipHopsTracker.isValid()) {
                locationTracker.verifyLocation();
            } else {
                locationUpdateDialog.dismiss();
                displayErrorMessageLayout(getString(R.string.ip_hops_failed_message));
            }
            // Returning here skips the layout and focus handling below, leaving the button enabled
            // by the first step.
            return;

        } else if( velveTecLocator != null && velveTecLocator.TAG.equalsIgnoreCase(this.TAG)) {
            // we ran into a VelveTec error warn user?
            displayErrorMessageLayout(getString(R.string.validate_location_error_bet_body));
            swipeRefreshLayout.setVisibility(View.GONE);
        }

        // Only focus held by a WHWagerEditText is remembered, matched by exact class, so
        // subclasses and other views are ignored.
        View focusView = getActivity().getCurrentFocus();
        if(focusView != null && focusView.getClass() == WHWagerEditText.class)
        {
            //Skip invalid focus views
            lastFocusView = focusView;
        }

        updatePlaceBetLayout();

        View currentFocus = getActivity().getCurrentFocus();

        boolean shouldDisplayEmptyItemLayout = false;

        //No data available scenario
        if (!hasSingleSelections && (adapter.getErrorMessages() == null || adapter.getErrorMessages().isEmpty())) {
            hideAndMessageBox();
            shouldDisplayEmptyItemLayout = true;
        }

        // The checkout area is hidden exactly when the empty layout applies.
        shouldDisplayCheckOutLayout(!shouldDisplayEmptyItemLayout);

        currentFocus = getActivity().getCurrentFocus();

        //Show layout when data refresh has not started.
       if(!initialRefresh) {
           shouldDisplayEmptyItemLayout(shouldDisplayEmptyItemLayout);
       }

        currentFocus = getActivity().getCurrentFocus();

        // Update our loading indicators as necessary, we do this here to make sure we're synced up
        // with data availibility
        if (this.swipeRefreshLayout != null && this.swipeRefreshLayout.isRefreshing()) {
            if (initialRefresh) {
                // The choice is copied into a final local, so the delayed runnable uses the value
                // computed for this response.
                final boolean shouldDisplayFinal =  shouldDisplayEmptyItemLayout;

                //Visual Pause for the loading indicator
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run(){

                        initialRefresh = false;
                        swipeRefreshLayout.setRefreshing(false);

                        //Display Empty Item Layout based on betslip items availability
                        shouldDisplayEmptyItemLayout(shouldDisplayFinal);
                    }
                }, 1000);

            } else {
                this.swipeRefreshLayout.setRefreshing(false);
            }
        }

        currentFocus = getActivity().getCurrentFocus();

        // A progress dialog opened for removal, half points or placing is closed 500 ms after the
        // response, unless the receipt is showing.
        if (WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).isDialogShowing() && !isShownConfirmationBetFragment) {
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run(){
                    WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();
                }
            }, 500);
        }
    }

    /**
     * Handle Bet Placement Completion
     */
    private void handleBetPlacementFinish() {
        //  Finished placing the bet
        if (betSlipPlaceBet.isHasErrors()) {

            placeBetFailed = true;

            String placeBetErrorMessage = getString(R.string.generic_error_placing_bet_body);

            // The first server message replaces the generic text. The list's elements are cast to
            // String, so any other element type would throw ClassCastException.
            if (betSlipPlaceBet.getErrorMessages() != null && betSlipPlaceBet.getErrorMessages().size() > 0) {
                placeBetErrorMessage = (String) betSlipPlaceBet.getErrorMessages().get(0);
            }

            displayPlaceBetErrorAlert(placeBetErrorMessage);

            //FA Analytics
            WHAnalyticsManager.shareManager(getActivity()).createAndUploadBetSlipErrorEvent(placeBetErrorMessage);

        } else {

            // On success the adapter's selections are cleared and the list rebound before the
            // receipt replaces this fragment in the container.
            adapter.clearBetSlipSelections();
            adapter.notifyDataSetChanged();

            //Show Bet Slip Receipt fragment
            showBetSlipConfirmationBetFragment();

            //FA Analytics
            WHAnalyticsManager.shareManager(getActivity()).createAndUploadBetSlipPurchaseEvent(null, betSlipUpdater.getBetSlip().getTotalStake(), betSlipUpdater.getBetSlip().getTotalBets(), betSlipSingleSelections.size(), comboSelectionsRoundRobins.size(), comboSelectionsParlay.size(), WHUserInfo.shared().getAccountNumber());
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String TAG) {
        // The button is enabled even when the fragment is not ready, so a failed request never
        // leaves it locked.
        enablePlaceBet();
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // The progress dialog and the location dialog are both closed, whichever of them the
        // failing request had opened.
        WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).dismissDialog();

        if (this.locationUpdateDialog != null && this.locationUpdateDialog.isShowing()) {
            this.locationUpdateDialog.dismiss();
        }


        // A 401 response logs the user out and shows the session-expired toast, whichever request
        // failed.
        if (errorCode == 401) {
            ((WHBaseActivity) getActivity()).logout();
            WHUtility.showSessionExpiredToastMessage(getActivity());

        } else if (errorCode == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA) {

            ((WHBaseActivity) getActivity()).navigateToSplash();

        } else {

            // A place-bet failure shows the server's error text, or the generic message when that
            // text is an empty string, and stops here without touching the list.
            if (this.betSlipPlaceBet != null && TAG.equalsIgnoreCase(betSlipPlaceBet.TAG)) {
                //Handle specifically to place bet API request error
                String genericError = getString(R.string.generic_error_placing_bet_body);
                String errorMessage = !this.betSlipPlaceBet.getPlaceBetError().equalsIgnoreCase("") ? this.betSlipPlaceBet.getPlaceBetError() : genericError;
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                placeBetFailed = true;
                return;
            }

            // A slip load failure hides the list and shows the error layout with the same text as
            // the toast.
            if (this.betSlipUpdater != null && this.betSlipUpdater.TAG.equalsIgnoreCase(TAG)) {
                // Generic error message
                String errorMessage = getString(R.string.load_bet_slip_error_message_body);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setVisibility(View.GONE);
                displayErrorMessageLayout(errorMessage);
            } else if (errorCode == WHConstant.JSON_DATA_PARSE_ERROR) {
                displayGenericErrorMessageLayout();
                displayErrorMessageLayout(getString(R.string.refresh_bet_slip_message));
                swipeRefreshLayout.setVisibility(View.GONE);
            } else if (ipHopsTracker != null && ipHopsTracker.TAG.equalsIgnoreCase(TAG)) {
                    //Failed to get the IP response
                    displayErrorMessageLayout(getString(R.string.ip_hops_failed_message));
                    swipeRefreshLayout.setVisibility(View.GONE);
                    return;
            }  else if (velveTecLocator != null && velveTecLocator.TAG.equalsIgnoreCase(TAG)) {
                // we ran into a VelveTec error warn user?
                displayErrorMessageLayout(getString(R.string.validate_location_error_bet_body));
                swipeRefreshLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dataRefreshStart(String TAG) {

        // Don't prcoess if we're delivering results
        boolean shouldDisplayEmptyLayout = swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();

        if (shouldDisplayEmptyLayout || getActivity() == null || !isAdded()) {
            return;
        }

        // Only the place-bet request opens a progress dialog on start; other senders start
        // silently.
        if (this.betSlipPlaceBet != null && TAG.equalsIgnoreCase(betSlipPlaceBet.TAG)) {
            String placingBetProgressText = getString(R.string.placing_bet);
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).displayDialog(placingBetProgressText);
        }
    }


    protected void showBetSlipMessageDialog(String action){
        String progressText = null;

        // Only "removeSelection" and "updateHalfPoint" map to messages; any other action shows
        // nothing.
        if (action.equalsIgnoreCase("removeSelection")) {
            progressText = getString(R.string.removing_bet);
        }else if (action.equalsIgnoreCase("updateHalfPoint")) {
            progressText = getString(R.string.updating_point);
        }

        if (progressText != null) {
            WHProgressDialogManager.shareDialogManager((WHBaseActivity) getActivity()).displayDialog(progressText);
        }

    }

    @Override
    public void selectionOnClick(View view,String selectionIndex) {
        Log.i(TAG, "selectionOnClick: " + selectionIndex);

        // The view must carry a default tag and a selection id. The layout-type tag under
        // R.string.layout_type_tag must then be a non-null String, or the comparison below throws.
        if(view.getTag() != null && selectionIndex != null){

            String currentViewType = (String) view.getTag(R.string.layout_type_tag);

            // Handle teaser
            if (currentViewType.equalsIgnoreCase(getString(R.string.bet_slip_teaser_tag))) {
                this.betSlipUpdater.updateTeaseLevel(selectionIndex);
            }
            // Handle half buy point
            else if (currentViewType.equalsIgnoreCase(getString(R.string.bet_slip_buy_half_point_tag))) {
                handleHalfPointClick(selectionIndex);
            }
            // Handle remove bet
            else {
                // Any layout type other than teaser or half point counts as removal. The remove
                // button's tag must be an Integer, or the cast throws.
                this.removedPosition = ((int) (Integer) view.getTag(R.string.bet_slip_remove_button_tag));
                showBetSlipMessageDialog("removeSelection");
                this.betSlipUpdater.updateBetSlipWithoutSelection(selectionIndex);
            }
        }

    }

    /**
     * When half point is clicked find the selection model and display view
     * @param selectionIndex
     */
    private void handleHalfPointClick(String selectionIndex) {

        // The selection is looked up in the saved snapshot, so it reflects the last completed
        // refresh.
        WHBetSlipSelection selection = getBetSlipSelectionByBetSlipSelectionId(selectionIndex);
        if(selection == null) {
            return;
        }

        WHBuyPointDialog buyPointDialog = new WHBuyPointDialog(getActivity(), selection);

        // The dialog reports the chosen WHBuyPoint with the selection id, which updateBuyHalfPoint
        // sends to the updater.
        buyPointDialog.setBuyHalfPointListener(new WHBuyPointDialog.buyHalfPointListener() {
            @Override
            public void buyHalfPointClick(WHBuyPoint buyPoint, String selectionId) {
                updateBuyHalfPoint(buyPoint, selectionId);
            }
        });

        buyPointDialog.show();
    }

    @Override
    public void textEditedChanged(String amount, String id, boolean isCombo, View focus) {

       // The focus argument is dropped; both listener variants share the same handling.
       textEditedChanged(amount, id, isCombo);
    }

    @Override
    public void textEditedChanged(String amount, String betSlipSelectionId, boolean isCombo) {
        // Handles a committed stake: it shows a spinner on the affected cell, then sends the new
        // wager through the updater and the refreshed slip redraws the cell.
        Log.i(TAG, "FOCUSSTEP textEditedChanged:" + amount + " betSlipSelectionId:" + betSlipSelectionId);
        if(getActivity().getCurrentFocus() != null) {
            Log.i(TAG, "FOCUSSTEP textEditedChanged: focus");
        }

        // Without a selection id there is nothing to update, and no request is sent.
        if (null == betSlipSelectionId) {
            return;
        }

        // Empty input counts as 0.00
        String newAmount = "0.00";
        // Blank or whitespace-only input becomes "0.00", so "   " gives 0.0 and "12.5" gives 12.5.
        // Non-numeric text such as "1,000" makes parseDouble throw NumberFormatException.
        if(!amount.trim().equalsIgnoreCase("") && !amount.isEmpty()) {
            newAmount = amount;
        }
        double cost = Double.parseDouble(newAmount);

        String bal = WHUserInfo.shared().getPrettyBalance().replace("$", "").replace(",", "");
        double doubleBal = Double.valueOf(bal);

        // Going over the balance only shows a warning; the wager is still sent, and
        // updatePlaceBetLayout keeps the button disabled.
        if (cost > doubleBal) {
            Toast toast = Toast.makeText(getActivity(), "You have wagered more than your account balance.", Toast.LENGTH_SHORT);
            toast.show();
        }

        if (isCombo) {

            //Find the parent layout
            RelativeLayout mainWagerLayout = recyclerView.findViewWithTag(betSlipSelectionId + getString(R.string.bet_slip_wager_layout_tag));
            if(mainWagerLayout != null) {

                TextView textViewPayout = null;
                TextView textViewEstOddsLabel = null;
                ProgressBar progressBar = null;

                //Iterate through each children (Edit Text, payout & spinner & Combos extra)
                for (int indexWagerLayout = 0; indexWagerLayout < mainWagerLayout.getChildCount(); indexWagerLayout++) {

                    View viewtv = mainWagerLayout.getChildAt(indexWagerLayout);
                    if (viewtv.getTag() != null) {

                        if (viewtv.getTag().equals(getString(R.string.bet_slip_payout_tag))) {
                            textViewPayout = (TextView) viewtv;
                        }

                        if (viewtv.getTag().equals(getString(R.string.bet_slip_combo_est_odds_tag))) {
                            textViewEstOddsLabel = (TextView) viewtv;
                        }

                        if (viewtv.getTag().equals(getString(R.string.bet_slip_loading_spinner_tag))) {
                            progressBar = (ProgressBar) viewtv;
                        }

                        if (textViewPayout != null) {
                            textViewPayout.setVisibility(View.GONE);
                        }

                        if (textViewEstOddsLabel != null) {
                            textViewEstOddsLabel.setVisibility(View.GONE);
                        }

                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            //Check if the combo is a Parlay or Round Robins
            if (comboSelectionsParlay != null
                    && !WHBetSlipHelper.isParlay(comboSelectionsParlay, betSlipSelectionId)
                    && WHBetSlipHelper.getBetSlipRoundRobinsSelectionById(comboSelectionsRoundRobins, betSlipSelectionId) == null) {
                return;
            }
        }

        else {

            //Find the cell layout
            LinearLayout cellLayout = recyclerView.findViewWithTag(betSlipSelectionId + getString(R.string.bet_slip_cell_main_layout_tag));

            //Find the parent layout
            RelativeLayout mainWagerLayout = cellLayout == null ? null : cellLayout.findViewWithTag(getString(R.string.bet_slip_wager_layout_tag));

            if (mainWagerLayout == null) {
                return;
            }

            TextView textViewPayout = null;
            ProgressBar wagerLoadingSpinner = null;
            EditText wagerEditText = null;
            //Suspension
            TextView textViewSusp = null;

            //Iterate through each children (Edit Text, payout & spinner)
            for (int indexWagerLayout = 0; indexWagerLayout < mainWagerLayout.getChildCount(); indexWagerLayout++) {

                View viewtv = mainWagerLayout.getChildAt(indexWagerLayout);
                if (viewtv.getTag() != null) {

                    if (viewtv.getTag().equals(getString(R.string.bet_slip_payout_tag))) {
                        textViewPayout = (TextView) viewtv;
                    }

                    if (viewtv.getTag().equals(getString(R.string.wager_edit_text_tag))) {
                        wagerEditText = (EditText) viewtv;
                    }

                    if (viewtv.getTag().equals(getString(R.string.bet_slip_loading_spinner_tag))) {
                        wagerLoadingSpinner = (ProgressBar) viewtv;
                    }

                    if (viewtv.getTag().equals(getString(R.string.bet_slip_cell_susp_tag))) {
                        textViewSusp = (TextView) viewtv;
                    }
                }
            }

            // The spinner shows only if both views were found and the suspension label is not
            // visible, so suspended cells never show loading.
            if (wagerLoadingSpinner != null && textViewSusp != null) {
                //Make sure the selection is not suspended.
                if (textViewSusp.getVisibility() != View.VISIBLE) {
                    wagerLoadingSpinner.setVisibility(View.VISIBLE);
                }
            }

            if (textViewPayout != null) {
                textViewPayout.setVisibility(View.GONE);
            }

            if (cost == 0 && wagerEditText != null) {

                //Set text and Disable Wager EditText to resign its position to the parent Layout
                // in order to make the wager EditText look enabled again!
                wagerEditText.setText("");
                wagerEditText.setEnabled(false);
                wagerEditText.setEnabled(true);
            }
        }
        // The wager goes out through the updater, and the recalculated slip comes back through
        // dataRefreshDidFinish.
        if (isCombo) {
            this.betSlipUpdater.updateComboWager(betSlipSelectionId, cost);
        }
        else {
            this.betSlipUpdater.updateSelectionWager(betSlipSelectionId, cost);
        }

        //FA Analytics
        WHAnalyticsManager.shareManager(getContext()).createInitiatedCheckOutEvent(cost, betSlipSelectionId);
    }

    @Override
    public void onTextEditing(String text, String id) {

        //Find the parent layout
        RelativeLayout mainWagerLayout = recyclerView.findViewWithTag(id + getString(R.string.bet_slip_wager_layout_tag));
        if(mainWagerLayout == null) {
            return;
        }

        ProgressBar loadingSpinner = null;
        TextView textViewPayout = null;

        //Iterate through each children (Edit Text, payout & spinner)
        for (int indexWagerLayout = 0; indexWagerLayout < mainWagerLayout.getChildCount(); indexWagerLayout++) {

            View viewtv = mainWagerLayout.getChildAt(indexWagerLayout);

            if (viewtv.getTag() != null) {

                if (viewtv.getTag().equals(getString(R.string.bet_slip_loading_spinner_tag))) {
                    loadingSpinner = (ProgressBar) viewtv;
                }

                if (viewtv.getTag().equals(getString(R.string.bet_slip_payout_tag))) {
                    textViewPayout = (TextView) viewtv;
                }
            }
        }

        // While typing, the spinner replaces the payout, since the old payout no longer matches
        // the entered stake.
        if (loadingSpinner != null) {
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        if (textViewPayout != null) {
            textViewPayout.setVisibility(View.GONE);
        }

    }
    /**
     * Searches the saved snapshot of singles, matching betSlipSelectionId ignoring case. It
     * returns null for an empty snapshot or an empty id.
     */
    private WHBetSlipSelection getBetSlipSelectionByBetSlipSelectionId(String selectionId) {

        WHBetSlipSelection currentSelection = null;

        if (betSlipSingleSelections == null || betSlipSingleSelections.isEmpty()) {
            return currentSelection;
        }

        if(WHUtility.isEmpty(selectionId)) {
            return currentSelection;
        }

        // There is no early break, so if ids repeat, the last matching selection is returned.
        for (WHBetSlipSelection selection : betSlipSingleSelections) {

            if (!WHUtility.isEmpty(selection.getBetSlipSelectionId())) {
                if (selectionId.equalsIgnoreCase(selection.getBetSlipSelectionId())) {
                    currentSelection = selection;
                }
            }

        }

        return currentSelection;
    }

    @Override
    public void locationDidUpdated(boolean locationOk, String message) {

        if (!isFragmentReadyForViewUpdates())
        {
            return;
        }

        // Once the location is confirmed, the same dialog switches to the placing-bet message and
        // the place-bet request starts; its result comes back through dataRefreshDidFinish.
        if (locationOk) {
            locationUpdateDialog.setMessage(getString(R.string.placing_bet));
            placeBet();

        } else {

            // At-border failures get a dialog whose retry calls verifyLocationAtBorder, which
            // reports back here again. Other failures show the message as a toast.
            if (locationTracker != null && locationTracker.getLocationErrorCode() == WHConstant.LOCATION_ERROR_CODE_AT_BORDER)
            {
                parseResponseAndDisplayAtBorderErrorDialog(message);
                enablePlaceBet();

            } else {
                enablePlaceBet();

                Toast errorToast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                errorToast.show();
            }

        }
    }

    private void parseResponseAndDisplayAtBorderErrorDialog(String message) {
        AlertDialog.Builder errorWithLocationTracker = new AlertDialog.Builder(getActivity());

        errorWithLocationTracker.setTitle(R.string.location_failure);
        errorWithLocationTracker.setMessage(message);

        errorWithLocationTracker.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A retry runs the border-specific check, whose result comes back through
                // locationDidUpdated or locationUpdateWithError.
                locationTracker.verifyLocationAtBorder();
            }
        });

        errorWithLocationTracker.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        errorWithLocationTracker.create().show();
    }

    @Override
    public void locationUpdateWithError(int errorCode) {
        // The button is re-enabled before the readiness check, so even an early return leaves it
        // usable.
        enablePlaceBet();
        if (!isFragmentReadyForViewUpdates())
        {
            return;
        }

        if (null != locationUpdateDialog && locationUpdateDialog.isShowing()) {
            locationUpdateDialog.dismiss();
        }

        // GPS timeout, shot timeout and unavailable location services all share the GPS popup;
        // other codes show a toast.
        if(errorCode == WHLocationTracker.ERROR_LOCATION_GPS_TIMEOUT || errorCode == WHLocationTracker.ERROR_LOCATION_SHOT_TIMEOUT || errorCode == WHLocationTracker.ERROR_LOCATION_SERVICES_NOT_AVAILABLE) {
            WHUtility.popupGPSTimeoutDialog(getActivity());
        } else {
            String locationError = getString(R.string.validate_location_error_bet_body);
            if (errorCode == WHLocationTracker.ERROR_LOCATION_EXTERNAL_IP_FAILED)
            {
                locationError = getString(R.string.validate_external_ip_error_bet_body);
            }

            // When the isDC flag is set, the generic location message always wins, even for an
            // external IP failure.
            if(getResources().getBoolean(R.bool.isDC)) {
                locationError = getString(R.string.validate_location_error_bet_body);
            }

            Toast errorMsgToast = Toast.makeText(getActivity(), locationError, Toast.LENGTH_LONG);
            errorMsgToast.show();
        }
    }

    @Override
    public void locationUpdateProgress(String locationStatusMessage) {

        if (!isFragmentReadyForViewUpdates())
        {
            return;
        }

        // Verification can report progress before any dialog exists, for example after onDetach
        // released it, so one is created here on demand.
        if (null == locationUpdateDialog)
        {
            initUpdatingLocationDialog();
        }

        // This is where the location dialog first becomes visible; each progress report then
        // replaces its message.
        if (!locationUpdateDialog.isShowing()) {
            locationUpdateDialog.show();

        }

        locationUpdateDialog.setMessage(locationStatusMessage);
    }

    /**
     * Stores the visibility flag and unsubscribes the bet slip updater from its topics.
     * @param viewVisible
     */
    public void setViewVisible(boolean viewVisible) {
        isViewVisible = viewVisible;

        if (betSlipUpdater != null) {
            betSlipUpdater.unsubscribeToTopics();
        }
    }

    /**
     * Not handled in this class for this screen
     * @param view
     * @param selectionIndex
     */
    @Override
    public void selectionOnLongClick(View view, String selectionIndex) {

    }
}
