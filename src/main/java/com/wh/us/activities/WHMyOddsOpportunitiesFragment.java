/*
 * Shows the pre-match markets of one event, which must be set through setEvent before the fragment
 * is created. onCreate starts a WHBaseMarkets load for the event's id, and the model reports back
 * with a tag. Only callbacks tagged WHBaseMarkets.TAG update the market list or the error layout,
 * while any finish hides the spinner and stops the refresh indicator. A tap looks up the market at
 * that position in the model's event and passes it to the host listener, and pull-to-refresh
 * reloads the same model.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHMyOddsOpportunitiesAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.model.object.WHBaseMarkets;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;

import java.util.ArrayList;

/**
 * Open MyOdds Opportunities for any given Event
 */
public class WHMyOddsOpportunitiesFragment extends WHBaseFragment implements WHDataRefreshListener {

    /**
     * Class.toString adds a "class " prefix to the fully qualified name, so the tag is not the
     * bare class name.
     */
    public static String TAG = WHMyOddsOpportunitiesFragment.class.toString();
    private WHMyOddsOpportunitiesAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Holds the loaded event; its market list feeds both the adapter and the tap lookup.
     */
    private WHBaseMarkets baseMarkets;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Required before onCreate and onCreateView, which read its id and name.
     */
    private WHEvent event;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks only for pre-match opportunities of this event.
        baseMarkets = new WHBaseMarkets(getActivity(), this, event.getEventId(), WHOpportunityType.OPPORTUNITY_PRE_MATCH);
        baseMarkets.loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_odds_opportunities, container, false);

        // Starts empty until a finish tagged WHBaseMarkets.TAG supplies the markets.
        adapter = new WHMyOddsOpportunitiesAdapter(getContext(), new ArrayList<WHMarket>());

        TextView titleTextView = rootView.findViewById(R.id.my_odds_sport_name_title_bar);
        titleTextView.setText(event.getEventName());

        recyclerView = rootView.findViewById(R.id.opportunityList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The lookup assumes the adapter shows the model's current market list in the same
                // order.
                WHMarket market = baseMarkets.getEvent().getMarkets().get(position);

                // It could be null at load time
                if (listItemSelectedListener != null) {
                    listItemSelectedListener.onMyOddsMarketSelected(view, position, market);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

                // We don't want to do anything here
            }
        }));

        // Link error
        errorMessageLayout = rootView.findViewById(R.id.my_odds_opportunities_error_layout);
        errorMessageLayout.setVisibility(View.GONE);

        loadingSpinnerLayout = rootView.findViewById(R.id.loadingSpinnerLayout);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (baseMarkets != null) {
                    baseMarkets.loadData();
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

        // check if fragment attached to activity
        // i.e. Fragment may be in background
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Callbacks with any other tag skip the list and error updates but still hide the spinner
        // and stop the refresh indicator below.
        if (tag.equalsIgnoreCase(WHBaseMarkets.TAG)) {
            // When the event is still null, the list keeps its old content, but the error layout
            // is hidden anyway.
            if (adapter != null && baseMarkets.getEvent() != null) {
                adapter.setMarkets(baseMarkets.getEvent().getMarkets());
                adapter.notifyDataSetChanged();
            }

            if (errorMessageLayout != null) {
                errorMessageLayout.setVisibility(View.GONE);
            }
        }

        if (loadingSpinnerLayout != null) {
            loadingSpinnerLayout.setVisibility(View.GONE);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String tag) {

        // check if fragment attached to activity
        // i.e. Fragment may be in background
        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // An error with any other tag is ignored entirely, including the spinner and the refresh
        // indicator.
        if (tag.equalsIgnoreCase(WHBaseMarkets.TAG)) {
            if (errorMessageLayout != null) {
                errorMessageLayout.setVisibility(View.VISIBLE);
            }

            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }

            if (loadingSpinnerLayout != null) {
                loadingSpinnerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must be called before the fragment is created.
     */
    public void setEvent(WHEvent event) {
        this.event = event;
    }
}
