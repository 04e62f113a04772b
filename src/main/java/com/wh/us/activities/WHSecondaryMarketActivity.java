/*
 * Hosts the secondary-market screens of one event, with a toolbar, a bet slip right drawer and a
 * fragment container. onCreate wires the toolbar and drawer, then reads the event, opportunity
 * type, market name and market id from intent extras. Futures and halves open a
 * WHSelectionFragment for the given market id directly; other types need an event and show
 * WHMarketsFragment, logging out when none was passed. Picking a market there calls
 * onMarketItemSelected, which swaps in a WHSelectionFragment and sets
 * shouldBackToSecondaryMarketFragment so Back rebuilds the markets list instead of leaving.
 * onBackPressed closes an open drawer first, then uses that flag, then finishes.
 */
package com.wh.us.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;

public class WHSecondaryMarketActivity extends WHBaseActivity implements WHFragmentListItemSelectedListener {

    /**
     * Read from the intent; picks the startup branch and becomes the markets fragment's default
     * type.
     */
    private WHOpportunityType opportunityType;

    /**
     * Set only in the markets branch; onBackPressed needs it to rebuild the markets fragment.
     */
    private WHEvent event;

    /**
     * True only while a selection list opened from the markets list is showing; cleared when Back
     * returns to the markets list.
     */
    private boolean shouldBackToSecondaryMarketFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wh_secondary_market);

        //setup drawer layout
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setFocusableInTouchMode(false);

        //set our drawerLayout
        setDrawerLayout(drawerLayout);

        //setup container layout (contains fragments)
        containerLayout = findViewById(R.id.container_body);
        containerLayout.getForeground().setAlpha(0); //Need this line otherwise right drawer will turn dark

        //setup toolbar
        toolBar = findViewById(R.id.whToolbar);
        toolBarTitle = findViewById(R.id.toolBarTitle);
        setToolBarTitle("");

        setSupportActionBar(toolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        disableHamburgerIcon = true;

        // Set up rightDrawerFragment
        rightDrawerFragment = (WHBetSlipFragmentRightDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_right_drawer);

        //set up the right drawer
        rightDrawerFragment.setUp(R.id.fragment_navigation_right_drawer, drawerLayout);
        resetDrawerFragmentWidth(rightDrawerFragment, true);

        setUpDrawerToggle(containerLayout, findViewById(R.id.fragment_navigation_right_drawer));

        //disable drawer toggle, navigation uses the back button
        drawerToggle.setDrawerIndicatorEnabled(false);

        //setup toolbar (on navigation) listener
        toolBar.setNavigationOnClickListener(new Toolbar.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow goes through onBackPressed so it follows the same drawer and
                // back-stack rules as the system Back key.
                onBackPressed();
            }
        });

        //user balance amount
        userBalance = findViewById(R.id.userBalance);

        //bet slip count
        betSlipCountLabel = findViewById(R.id.betSlipCount);

        betSlipIcon = findViewById(R.id.betSlipIcon);

        profileIconLayout = findViewById(R.id.profileLayout);

        toolBarBetSlipLayout = findViewById(R.id.tooBarBetSlipLayout);
        setUpToolBarBetSlipLayoutAction();
        setUpProfileIconLayout();

        //setup event
        Intent intent = getIntent();
        // Each getSerializableExtra returns null when that extra is absent; the event is only
        // required for non-futures, non-halves types.
        WHEvent eventFromIntent = (WHEvent) intent.getSerializableExtra("com.wh.us.wh.model.object.event");
        opportunityType = (WHOpportunityType) intent.getSerializableExtra("com.wh.us.wh.misc.opportunity.type");

        String secondaryMarketName = intent.getStringExtra("com.wh.us.wh.model.object.market.name");
        // Futures and halves skip the markets list and go straight to selections for the market id
        // in the intent.
        if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
            //create the fragment and data bundle
            WHSelectionFragment selectionFragment = new WHSelectionFragment();
            selectionFragment.setOpportunityType(opportunityType);
            selectionFragment.setMarketId(intent.getStringExtra("com.wh.us.wh.model.object.market"));
            selectionFragment.setMarketName(secondaryMarketName);

            //fire up selection fragment
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_body, selectionFragment);
            // Unlike onMarketItemSelected, this path leaves the flag false because there is no
            // markets list to return to.
            shouldBackToSecondaryMarketFragment = false; // back press leaves this activity instead of returning to the markets fragment
            fragmentTransaction.commit();
        } else {
            // Without an event the markets list cannot be built, so the user is logged out
            // instead.
            if (eventFromIntent == null) {
                Log.d(TAG, "eventFromIntent is null. Logging user out");
                logout();
            } else {
                event = eventFromIntent;
                // Leaves the flag false so that Back from the markets list closes the activity.
                navigateToSecondaryMarketFragment();
            }
        }
    }

    private void navigateToSecondaryMarketFragment() {
        //setup fragment
        WHMarketsFragment secondaryMarketFragment = new WHMarketsFragment();
        secondaryMarketFragment.setListItemSelectedListener(this);
        secondaryMarketFragment.setEvent(event);
        secondaryMarketFragment.setDefaultOpportunityType(opportunityType);

        //show markets for the event
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, secondaryMarketFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Balance and bet slip count are refreshed on every resume so changes made on other
        // screens show up here.
        updateUserBalance();
        loadBetSlipCount(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_whsecondary_market, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        } else if (id == android.R.id.home) {
            // The action bar home button behaves exactly like Back.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Close the drawer if it's opened
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            resetRightDrawerDisplayFragment();
        } else if (shouldBackToSecondaryMarketFragment) {
            navigateToSecondaryMarketFragment();
            // Cleared after rebuilding, so the next Back from the markets list finishes the
            // activity.
            shouldBackToSecondaryMarketFragment = false;
        } else {
            super.onBackPressed();
            // finish runs after the default handling so the activity closes even when the fragment
            // manager has something to pop.
            finish();
        }
    }

    /**
     * This activity reacts only to onMarketItemSelected; this and the other list callbacks are
     * no-ops.
     */
    @Override
    public void onItemSelected(Fragment fragment, View view, int position) {

    }

    @Override
    public void onOpportunitiesItemSelected(View view, int position, WHCompetition opportunity) {

    }

    @Override
    public void onMyOddsOpportunitiesSelected(View view, int position, WHCompetition opportunity) {

    }

    @Override
    public void onMyOddsEventSelected(View view, int position, WHEvent event) {

    }

    @Override
    public void onMyOddsMarketSelected(View view, int position, WHMarket market) {

    }

    @Override
    public void onParlayCardItemSelected(View view, String tag, WHParlayCardMenuItem whParlayCardMenuItem) {

    }

    /**
     * Opens the selections of the tapped market, passing its name, id, type and object, with the
     * row's display name as the event title.
     */
    @Override
    public void onMarketItemSelected(View view, int position, String displayName, WHMarket market) {
        //create the fragment and data bundle
        WHSelectionFragment selectionFragment = new WHSelectionFragment();
        selectionFragment.setEventName(displayName);
        selectionFragment.setOpportunityType(market.getOpportunityType());
        selectionFragment.setMarketName(market.getMarketName());
        selectionFragment.setMarketId(market.getMarketId());
        selectionFragment.setMarket(market);

        //show selections for the market
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, selectionFragment);
        // Set before commit so that Back from these selections rebuilds the markets list rather
        // than leaving the activity.
        shouldBackToSecondaryMarketFragment = true;
        fragmentTransaction.commit();
    }
}
