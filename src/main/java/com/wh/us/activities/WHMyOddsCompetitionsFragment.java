/*
 * Lists competitions held by a WHMyOddsCompetitions model and reports taps to the host's item
 * listener. Loading starts in onCreate, before the view exists, and the model answers through the
 * WHDataRefreshListener callbacks. A finished load either swaps the new list into the adapter or
 * shows the error layout; both finish and error hide the spinner and stop the pull-to-refresh
 * indicator. Pull-to-refresh simply reloads the same model. Building the view casts the host
 * activity to WHMainActivity, so this fragment must be hosted there.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHMyOddsCompetitionsAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.WHMyOddsCompetitions;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.views.WHProgressSpinnerLayout;

import java.util.List;

/**
 * Lists the MyOdds competitions; selecting one opens its opportunities
 */
public class WHMyOddsCompetitionsFragment extends WHBaseFragment implements WHDataRefreshListener {

    public static String TAG = "WHMyOddsCompetitionsFragment";
    private WHMyOddsCompetitionsAdapter myOddsCompetitionsAdapter;
    private RecyclerView recyclerView;

    /**
     * Owns the competition list. The adapter gets the model's list at creation and again on each
     * successful finish, so row positions match the model's indexes.
     */
    private WHMyOddsCompetitions myOddsCompetitions;
    private SwipeRefreshLayout refreshLayout;
    private WHProgressSpinnerLayout spinnerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started here so the request is in flight before onCreateView runs; results arrive later
        // through the callbacks below.
        myOddsCompetitions = new WHMyOddsCompetitions(getActivity(), this);
        myOddsCompetitions.loadData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_wh_my_odds, container, false);

        recyclerView = rootView.findViewById(R.id.sportList);
        // Whatever the model holds right now, which may be empty before the first load completes.
        List<WHCompetition> whCompetitions = myOddsCompetitions.getAllCompetitions();
        myOddsCompetitionsAdapter = new WHMyOddsCompetitionsAdapter(getContext(), whCompetitions);
        recyclerView.setAdapter(myOddsCompetitionsAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The position indexes straight into the model's list, which relies on the adapter
                // showing that same list in the same order.
                WHCompetition competition = myOddsCompetitions.getMyOddsCompetition(position);

                // It could be null at load time
                if (listItemSelectedListener != null) {
                    listItemSelectedListener.onMyOddsOpportunitiesSelected(view, position, competition);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

                // We don't want to do anything here
            }
        }));

        refreshLayout = rootView.findViewById(R.id.myOddsCompetitionsListSwipeRefreshLayout);
        // A refresh reloads the same model, and the indicator is stopped in the finish or error
        // callback.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myOddsCompetitions.loadData();
            }
        });

        // Reset back press handling
        if (getActivity() != null) {
            ((WHMainActivity)getActivity()).resetBackProcessIndex();
        }

        // Link error
        errorMessageLayout = rootView.findViewById(R.id.errorMessageLayout);
        // Kept hidden until a callback decides whether the load produced data.
        errorMessageLayout.setVisibility(View.GONE);

        // This class only ever hides the spinner, in the two callbacks; it never shows it.
        spinnerLayout = rootView.findViewById(R.id.loadingSpinnerLayout);

        return rootView;
    }

    @Override
    public void dataRefreshStart(String tag) {

    }

    @Override
    public void dataRefreshDidFinish(String tag) {

        // check if fragment attached to activity
        // i.e. Fragment may be in background
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.GONE);
        }

        // A null or empty list counts as no data. A successful load with zero competitions
        // therefore shows the error layout, just like a failure.
        boolean hasData = myOddsCompetitions.getAllCompetitions() != null && myOddsCompetitions.getAllCompetitions().size() > 0;
        // An unset adapter is handled like missing data, so the error layout is shown and no list
        // update is attempted.
        if (myOddsCompetitionsAdapter == null || !hasData) {
            if (errorMessageLayout != null) {
                errorMessageLayout.setVisibility(View.VISIBLE);
            }
        } else {
            myOddsCompetitionsAdapter.setData(myOddsCompetitions.getAllCompetitions());
            myOddsCompetitionsAdapter.notifyDataSetChanged();
            errorMessageLayout.setVisibility(View.GONE);
        }

        // Stops the pull-to-refresh indicator whether the load came from a swipe or from onCreate.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String tag) {

        // check if fragment attached to activity
        // i.e. Fragment may be in background
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if (spinnerLayout != null) {
            spinnerLayout.setVisibility(View.GONE);
        }

        // A failed load shows the error layout but leaves the previous list in the adapter.
        if (errorMessageLayout != null) {
            errorMessageLayout.setVisibility(View.VISIBLE);
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
}
