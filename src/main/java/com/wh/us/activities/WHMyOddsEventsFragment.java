/*
 * Shows the events of one competition. The competition must be set through setCompetition before
 * the fragment is created, because onCreate reads its id to start a WHMyOddsOpportunities load and
 * onCreateView shows its name. The adapter starts empty and is filled when the model reports a
 * finished load. A tap passes the event at that position in the model's list to the host listener.
 * The error callback leaves the screen unchanged.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHMyOddsEventsAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.WHMyOddsOpportunities;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;
import com.wh.us.views.WHProgressSpinnerLayout;

import java.util.ArrayList;

/**
 * Open MyOdds Events Fragment on any given Competition to see opportunities available for that Competition
 */
public class WHMyOddsEventsFragment extends WHBaseFragment implements WHDataRefreshListener {

    public static String TAG = "WHMyOddsEventsFragment";
    private WHMyOddsEventsAdapter myOddsEventsAdapter;
    private RecyclerView recyclerView;

    private WHMyOddsOpportunities myOddsOpportunities;
    /**
     * Required before onCreate and onCreateView, which both dereference it.
     */
    private WHCompetition competition;
    private SwipeRefreshLayout refreshLayout;
    private WHProgressSpinnerLayout spinnerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The model loads events for this competition id and reports back to this fragment through
        // the refresh callbacks.
        myOddsOpportunities = new WHMyOddsOpportunities(getActivity(), this, competition.getCompetitionId());
        myOddsOpportunities.loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_wh_my_odds, container, false);

        // This is the base fragment's spinner field, which is dismissed in dataRefreshDidFinish.
        loadingSpinnerLayout = rootView.findViewById(R.id.loadingSpinnerLayout);
        TextView titleTextView = rootView.findViewById(R.id.my_odds_competition_name_title_bar);
        titleTextView.setText(competition.getCompetitionName());
        titleTextView.setVisibility(View.VISIBLE);


        // Starts empty, so the list stays blank until the first successful finish calls setData.
        myOddsEventsAdapter = new WHMyOddsEventsAdapter(getActivity(), new ArrayList<WHEvent>());

        recyclerView = rootView.findViewById(R.id.sportList);
        recyclerView.setAdapter(myOddsEventsAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {

                // It could be null at load time
                if (listItemSelectedListener != null) {
                    // The root view is passed rather than the tapped row. The position indexes the
                    // model's events, which match the adapter's rows after setData.
                    listItemSelectedListener.onMyOddsEventSelected(rootView, position, myOddsOpportunities.getSportEvents().get(position));
                }
            }

            @Override
            public void onLongClick(View view, int position) {

                // We don't want to do anything here
            }
        }));

        // Link error
        errorMessageLayout = rootView.findViewById(R.id.errorMessageLayout);
        errorMessageLayout.setVisibility(View.GONE);

        refreshLayout = rootView.findViewById(R.id.myOddsCompetitionsListSwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A swipe reloads the same model, and the indicator is stopped in
                // dataRefreshDidFinish.
                if (myOddsOpportunities != null) {
                    myOddsOpportunities.loadData();
                }
            }
        });

        return rootView;
    }

    @Override
    public void dataRefreshStart(String tag) {

    }

    @Override
    public void dataRefreshDidFinish(String tag) {

        // A null or empty event list counts as no data and shows the error layout instead of the
        // list.
        boolean hasData = myOddsOpportunities.getSportEvents() != null && !myOddsOpportunities.getSportEvents().isEmpty();
        if (myOddsEventsAdapter == null || !hasData) {
            if (errorMessageLayout != null) {
                errorMessageLayout.setVisibility(View.VISIBLE);
            }
        } else {
            myOddsEventsAdapter.setData(myOddsOpportunities.getSportEvents());
            myOddsEventsAdapter.notifyDataSetChanged();
            errorMessageLayout.setVisibility(View.GONE);
        }

        // The spinner is animated away only while it is still showing, so later refreshes skip
        // this step.
        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            dismissLoadingSpinnerLayoutWithAnimation(true);
        }

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String tag) {

    }

    /**
     * Must be called before the fragment is created.
     */
    public void setCompetition(WHCompetition competition) {
        this.competition = competition;
    }
}
