/*
 * Shows the list of parlay card menu items loaded by WHParlayCards and passes a tapped item to
 * listItemSelectedListener along with this fragment's viewTag. onCreateView starts the load,
 * clears the shared entry selection manager and binds the adapter to the model's item list. The
 * model reports back through the WHDataRefreshListener methods below, which hide the spinner and
 * then show the list, an empty-state layout or an error path. isShowingSpinner records whether the
 * spinner is up, so start and finish callbacks toggle it only when needed.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHParlayCardsAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;
import com.wh.us.model.parlaycards.WHParlayCards;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

public class WHParlayCardFragment extends WHBaseFragment implements WHDataRefreshListener {

    public static String viewTag = "WHParlayCardFragment";

    private WHParlayCards parlayCards;
    /**
     * View Components
     */
    private RecyclerView recyclerView;

    private WHParlayCardsAdapter adapter;

    private ProgressBar progressSpinner;

    private boolean isShowingSpinner;

    // Override methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        // The model gets this fragment as its refresh listener, so load progress and results
        // arrive through dataRefreshStart, dataRefreshDidFinish and dataRefreshWithError.
        parlayCards = new WHParlayCards(getActivity(), this);
        parlayCards.loadData();

        // Clear any previous setup
        WHParlayCardEntriesSelectionManager.shareManager().clearManagerData();

        View view = inflater.inflate(R.layout.fragment_wh_parlay_card, container, false);
        progressSpinner = view.findViewById(R.id.loadingSpinner);
        // Marks the spinner as showing, so dataRefreshStart does not show it again and the first
        // finish or error callback hides it.
        isShowingSpinner = true;

        // Error message
        errorMessageLayout = view.findViewById(R.id.errorMessageLayout);
        // The error layout stays hidden until an empty result or an error code turns it on.
        errorMessageLayout.setVisibility(View.GONE);
        errorImageView = view.findViewById(R.id.errorImageView);
        errorMessage = view.findViewById(R.id.errorMessage);

        recyclerView = view.findViewById(R.id.parlayCardList);
        adapter = new WHParlayCardsAdapter(getActivity(), parlayCards.getParlayCardMenuItems());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes the model's current item list, which is read again at tap
                // time rather than taken from the adapter.
                WHParlayCardMenuItem item = parlayCards.getParlayCardMenuItems().get(position);
                if (listItemSelectedListener != null) {
                    listItemSelectedListener.onParlayCardItemSelected(view, viewTag, item);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        return view;
    }

    private void displayNoParlayCardLayout() {
        // getString needs an attached fragment, so the empty state is skipped once the fragment
        // has been detached.
        if(isAdded()) {
            errorMessageLayout.setVisibility(View.VISIBLE);
            errorImageView.setImageResource(R.drawable.no_parlaycards);
            errorMessage.setText(getString(R.string.no_parlay_card));
        }
    }

    @Override
    public void dataRefreshDidFinish(String refreshTag) {
        // Only refreshes tagged with the model's TAG, compared ignoring case, update the list; any
        // other tag goes straight to hiding the spinner.
        if (parlayCards != null && refreshTag.equalsIgnoreCase(parlayCards.TAG)) {
            adapter.setParlayCardMenuItems(parlayCards.getParlayCardMenuItems());

            // An empty list shows the no-parlay-card layout instead of redrawing the adapter.
            if(parlayCards.getParlayCardMenuItems().size() < 1) {
                displayNoParlayCardLayout();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // The spinner is hidden after every finished refresh, whatever its tag.
        if (getActivity() != null && isShowingSpinner && progressSpinner != null) {
            progressSpinner.setVisibility(View.GONE);
            isShowingSpinner = false;
        }
    }

    @Override
    public void dataRefreshWithError(final int errorCode, String errorMessage) {
        if(getActivity() != null) {
            // View changes are posted to the UI thread through runOnUiThread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowingSpinner && progressSpinner != null) {
                        progressSpinner.setVisibility(View.GONE);
                        isShowingSpinner = false;
                    }

                    // Codes 302 and 404 both show the empty layout, 401 returns to the splash
                    // screen with a session-expired toast, the RAWA mobile-data code returns to
                    // splash without a toast, and any other code shows the generic error layout.
                    if (errorCode == 302) {
                        if(getActivity() != null) {
                            displayNoParlayCardLayout();
                        }
                    } else if (errorCode == 401) {
                        ((WHBaseActivity) getActivity()).navigateToSplash();
                        WHUtility.showSessionExpiredToastMessage(getActivity());
                    } else if (errorCode == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA) {
                        ((WHBaseActivity) getActivity()).navigateToSplash();
                    } else if (errorCode == 404) {
                        if(getActivity() != null) {
                            displayNoParlayCardLayout();
                        }
                    } else {
                        displayGenericErrorMessageLayout();
                    }
                }
            });
        }
    }

    @Override
    public void dataRefreshStart(String refreshTag) {
        if(getActivity() != null) {
            // The spinner is shown again only when an earlier callback has hidden it.
            if (!isShowingSpinner) {
                if (progressSpinner != null) {
                    progressSpinner.setVisibility(View.VISIBLE);
                    isShowingSpinner = true;
                }
            }
        }
    }
}
