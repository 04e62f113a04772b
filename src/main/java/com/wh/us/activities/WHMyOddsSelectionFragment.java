/*
 * Shows the selections of one market in a pull-to-refresh list and marks the rows whose selections
 * are already in the bet slip. The market must be set with setMarket before onCreate, because
 * onCreate starts the WHSelections load for that market. The load and the bet slip request both
 * report back through dataRefreshDidFinish or dataRefreshWithError, which update the spinner, the
 * error layout and the adapter. The bet-slip ids are always re-read from WHBetSlipManager into the
 * inherited inBetSlipSelectionIds list before they are pushed to the adapter, both when a refresh
 * finishes and when the right drawer closes.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseSelectionFragment;
import com.wh.us.adapter.WHMyOddsSelectionsAdapter;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.model.WHSelections;
import com.wh.us.model.betslip.WHBetSlipManager;
import com.wh.us.model.betslip.WHBetSlipStatefulUpdater;
import com.wh.us.model.object.WHMarket;
import com.wh.us.views.WHProgressSpinnerLayout;

import java.util.ArrayList;

public class WHMyOddsSelectionFragment extends WHBaseSelectionFragment implements WHDataRefreshListener, WHSelectionOnClickListener {

    /* Public Instance Vars */
    public static String TAG = WHMyOddsSelectionFragment.class.toString();

    /* Private Instance Vars */
    private WHMyOddsSelectionsAdapter adapter;
    /**
     * Loader for this market's selections; it calls this fragment back as its
     * WHDataRefreshListener, and its TAG tells its callbacks apart from the bet slip updater's.
     */
    private WHSelections myOddsSelections;
    /**
     * Set only through setMarket; onCreate reads its id and onCreateView reads its name, so it
     * must be non-null before the fragment is created.
     */
    private WHMarket market;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /* Lifecycle */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // opportunityType is inherited from the base fragment. Loading starts before any view
        // exists, so the finish callback can come before onCreateView; dataRefreshDidFinish
        // therefore returns early while the fragment is not ready for view updates.
        myOddsSelections = new WHSelections(getActivity(), this, market.getMarketId(), opportunityType);
        myOddsSelections.loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this Fragment
        View view = inflater.inflate(R.layout.fragment_my_odds_selection, container, false);

        // Recycler View Adapter and Data
        adapter = new WHMyOddsSelectionsAdapter(getContext(), myOddsSelections.getSelections(), this);

        // Recycler View
        recyclerView = view.findViewById(R.id.selectionsList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Error Messaging
        errorMessageLayout = view.findViewById(R.id.my_odds_opportunities_error_layout);
        // Hidden at start; only dataRefreshWithError shows it, and a later successful load hides
        // it again.
        errorMessageLayout.setVisibility(View.GONE);

        // Loading spinner and copy
        loadingSpinnerLayout = view.findViewById(R.id.loadingSpinnerLayout);

        // Set the selection / market name in the toolbar
        TextView toolbarTextView = view.findViewById(R.id.my_odds_selection_name_title_bar);
        toolbarTextView.setText(market.getMarketName());

        // Swipe Refresh Layout
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reruns the same WHSelections load; the refreshing indicator is stopped
        // in both the finish path and the error path.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            if (myOddsSelections != null) {
                myOddsSelections.loadData();
              }
            }
        });

        return view;
    }

    /* Custom Setters */
    public void setMarket(WHMarket market) {
        this.market = market;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The drawer listener is held only between onResume and onPause, so only a visible
        // fragment reacts to the right drawer closing.
        removeRightDrawerOpenListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        setRightDrawerOpenListener();
    }

    /* Base Fragment Override Methods */
    @Override
    public void loadData() {
        // Do Nothing, handled in onCreate;
    }

    /* Data Refresh Delegate Methods */
    @Override
    public void dataRefreshStart(String tag) {

    }

    @Override
    public void dataRefreshDidFinish(String tag) {
        // Views may not exist yet, because the load is started in onCreate before the views are
        // inflated.
        if (!isFragmentReadyForViewUpdates()) {
            return;
        } else if (tag.equalsIgnoreCase(myOddsSelections.TAG)) {
            displayMyOddsDownloadFinished();
        } else if (betSlipUpdater != null && tag.equalsIgnoreCase(betSlipUpdater.TAG)) {
            inBetSlipSelectionIds = WHBetSlipManager.shareManager().getInBetSlipSelectionIds();
        }
        // Runs for every tag that passes the guard, so any finished refresh resets the ids from
        // WHBetSlipManager and redraws the rows.
        syncSelectedSelectionIds();
        adapter.setInBetSlipSelectionIds(inBetSlipSelectionIds);
        adapter.notifyDataSetChanged();
        if (inBetSlipSelectionIds != null){
            tempNumberInSlip = inBetSlipSelectionIds.size();
        }
    }

    /**
     * Hides the spinner, gives the adapter the new selections, stops the swipe indicator and
     * clears any earlier error; each view is null-checked.
     */
    private void displayMyOddsDownloadFinished() {
        if (loadingSpinnerLayout != null) {
            loadingSpinnerLayout.setVisibility(View.GONE);
        }

        if (adapter != null) {
            adapter.setSelections(myOddsSelections.getSelections());
            adapter.notifyDataSetChanged();
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (errorMessageLayout != null) {
            errorMessageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String message) {
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if(loadingSpinnerLayout != null) {
            loadingSpinnerLayout.setVisibility(View.GONE);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Display Error layout only
        if (errorMessageLayout != null) {
            // The list is not cleared here, so the adapter still holds the rows it last received.
            errorMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    /* Recycler View OnClick Listener */
    @Override
    public void selectionOnLongClick(View v, String selectionId){
        // Do nothing, not needed here
    };

    /* Betslip Overrides */

    @Override
    public void loadBetSlip() {
        // The request reports back through dataRefreshDidFinish, using the updater's TAG.
        betSlipUpdater = new WHBetSlipStatefulUpdater(getActivity(), this);
        betSlipUpdater.performBetSlipRequest();
    }

    @Override
    public void syncSelectedSelectionIds(){
        // The ids are copied into a new list, so the adapter gets a copy of the manager's ids and
        // never the manager's own list. A null from the manager leaves the list empty and the
        // count at 0.
        inBetSlipSelectionIds = new ArrayList<>();
        if (WHBetSlipManager.shareManager().getInBetSlipSelectionIds() != null){
            inBetSlipSelectionIds.addAll(WHBetSlipManager.shareManager().getInBetSlipSelectionIds());
        }
        tempNumberInSlip = inBetSlipSelectionIds.size();
    }

    @Override
    public void onRightDrawerOpened() {
        // do nothing
    }

    @Override
    public void onRightDrawerClosed(){
        // Re-reads the slip ids when the drawer closes, so the row marks match the bet slip.
        syncSelectedSelectionIds();
        if (adapter != null){
            adapter.setInBetSlipSelectionIds(inBetSlipSelectionIds);
            adapter.notifyDataSetChanged();
        }
    }

}
