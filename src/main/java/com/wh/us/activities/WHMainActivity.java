/*
 * Hosts the main screen: a toolbar, a left navigation drawer and a right bet-slip drawer around
 * one container, container_body, whose fragment is swapped as the user moves around. Drawer taps
 * reach onItemSelected and then navigateToDrawerItem, which clears the back-tracking state and
 * shows a new top-level fragment. Child fragments call back through the listener methods to drill
 * into parlay-card or My Odds screens. The fields currentParlayCardViewTag, currentMyOddsTag,
 * shouldBackToMainFragment and isWebFragment record where the user is, and onBackPressed reads
 * them to rebuild the previous screen or, failing all of them, to ask for logout; any new screen
 * change must keep them in step.
 */
package com.wh.us.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.awi.cbscore.R;
import com.wh.us.action.velvetec.WHGCLicenseGetter;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.manager.WHMyOddsCompetitionSelectionManager;
import com.wh.us.model.manager.WHNavDrawerItems;
import com.wh.us.model.manager.WHParlayCardEntriesSelectionManager;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHNavigationDrawerItem;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;

public class WHMainActivity extends WHBaseActivity implements WHFragmentListItemSelectedListener
{
    /**
     * Tag of the parlay-card drill-down screen now shown, or null/empty when none is;
     * onBackPressed checks it before the web and My Odds cases, so a stale value would hijack
     * Back.
     */
    private String currentParlayCardViewTag;
    /**
     * One of WHMyOddsEventsFragment.TAG, WHMyOddsOpportunitiesFragment.TAG or
     * WHMyOddsSelectionFragment.TAG while a My Odds drill-down is shown; navigateToDrawerItem and
     * resetBackProcessIndex clear it to "".
     */
    private String currentMyOddsTag;
    /**
     * When true and no drill-down tag is set, Back returns to drawer item 0 instead of asking to
     * log out; navigateToDrawerItem sets it for every position except 0.
     */
    private boolean shouldBackToMainFragment  =  false;
    /**
     * True only after navigateToDrawerItem opened an in-app external-link page, so Back first
     * walks that page's web history.
     */
    private boolean isWebFragment  =  false;

    private RelativeLayout tutorialOverlayLayout;
    /**
     * Fragment last placed by navigateToDrawerItem or replaceFragment; onParlayCardItemSelected
     * and displayOpportunities run their own transactions and leave it unchanged.
     */
    private WHBaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_wh_sport_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setFocusableInTouchMode(false);
        containerLayout = findViewById(R.id.container_body);
        tutorialOverlayLayout = findViewById(R.id.tutorialOverlayLayout);
        tutorialOverlayLayout.setVisibility(View.GONE);

        setDrawerLayout(drawerLayout);

        toolBar = findViewById(R.id.whToolbar);
        toolBarTitle = findViewById(R.id.toolBarTitle);
        toolBarBetSlipTitle = findViewById(R.id.toolBarBetSlipTitle);
        profileIconLayout = findViewById(R.id.profileLayout);
        toolBarBetSlipLayout = findViewById(R.id.tooBarBetSlipLayout);
        userBalance = findViewById(R.id.userBalance);
        betSlipCountLabel = findViewById(R.id.betSlipCount);
        betSlipIcon = findViewById(R.id.betSlipIcon);
        setUpToolBarBetSlipLayoutAction();

        setSupportActionBar(toolBar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setUpProfileIconLayout();

        // Both drawers are fragments declared in the layout and found by id; the left one gets
        // this activity as listener, so its item taps come back through onItemSelected.
        leftDrawerFragment = (WHFragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        leftDrawerFragment.setUp(R.id.fragment_navigation_drawer, drawerLayout);
        leftDrawerFragment.setListItemSelectedListener(this);

        rightDrawerFragment = (WHBetSlipFragmentRightDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_right_drawer);
        rightDrawerFragment.setUp(R.id.fragment_navigation_right_drawer, drawerLayout);

        resetDrawerFragmentWidth(rightDrawerFragment, true);
        resetDrawerFragmentWidth(leftDrawerFragment, false);

        setUpDrawerToggle(containerLayout, findViewById(R.id.fragment_navigation_right_drawer));

        //Initially select Item
        navigateToDrawerItem(0);

        // On the first launch after the tutorial a tap-to-dismiss overlay is shown, and the
        // VelveTec license fetch in the else branch is not started on that launch.
        boolean isFirstTutorialLaunch = (boolean) getIntent().getBooleanExtra(WHTutorialActivity.IS_FIRST_TUTORIAL_LAUNCH, false);
        // The else-if below makes the license fetch and the overlay mutually exclusive on one
        // launch.
        if(isFirstTutorialLaunch)
        {
            tutorialOverlayLayout.setVisibility(View.VISIBLE);
            tutorialOverlayLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Fades the overlay from fully opaque to fully transparent over 500 ms,
                    // starting at once; setFillAfter keeps it transparent until onAnimationEnd
                    // hides it.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(500);
                    alphaAnimation.setStartOffset(0);
                    alphaAnimation.setFillAfter(true);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // Hiding alone is paired with setClickable(false) so the overlay can
                            // no longer swallow taps meant for the screen below.
                            tutorialOverlayLayout.setVisibility(View.GONE);
                            tutorialOverlayLayout.setClickable(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }
                    });
                    tutorialOverlayLayout.startAnimation(alphaAnimation);
                }
            });
        }
        else if(WHEnvironmentManager.shared().getUseVelveTecInitiatedFlow().equalsIgnoreCase("Y"))
        {
            licenseGetter = new WHGCLicenseGetter(this, this);
            licenseGetter.doGet(true);
        }

        // The heartbeat starts only when time limits are on and the login limit is positive; a
        // limit of 0 or less leaves it off.
        if(WHEnvironmentManager.shared().getUseTimeLimits().equalsIgnoreCase("Y")&& WHEnvironmentManager.shared().getTimeLimitAtLogin()>0)
        {
            startHeartbeatTimer();
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to the foreground, including after the tutorial or browser intents
        // started by navigateToDrawerItem, so balance and bet-slip count are refreshed each time.
        updateUserBalance();
        loadBetSlipCount(true);
    }


    @Override
    public void onBackPressed()
    {
        // Precedence is: close right drawer, close left drawer, parlay step back, web history, My
        // Odds step back, main screen, logout prompt; only the first matching case runs.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            // Closing the bet-slip drawer also resets its inner display so it reopens on its
            // default view.
            resetRightDrawerDisplayFragment();
        } else if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if(currentParlayCardViewTag != null && currentParlayCardViewTag.isEmpty() == false)
            {
                Log.i(TAG, "currentParlayCardViewTag: "+ currentParlayCardViewTag + " " + WHParlayCardSelectionFragment.viewTag);
                if (currentParlayCardViewTag.equalsIgnoreCase(WHParlayCardSelectionFragment.viewTag)) {
                    // getNavItemPosition gives -1 when the item is missing, and the ternary then
                    // falls back to position 0.
                    int pos = WHNavDrawerItems.shared().getNavItemPosition(getResources().getString(R.string.nav_item_parlay_cards));
                    navigateToDrawerItem(pos==-1?0:pos);
                } else if (currentParlayCardViewTag.equalsIgnoreCase(WHParlayCardPlaceBetFragment.viewTag)) {
                    // Back from the place-bet screen rebuilds the selection screen: passing
                    // WHParlayCardFragment.viewTag makes onParlayCardItemSelected create
                    // WHParlayCardSelectionFragment for the saved menu item.
                    WHParlayCardMenuItem parlayCardMenuItem =  WHParlayCardEntriesSelectionManager.shareManager().getParlayCardMenuItem();
                    onParlayCardItemSelected(null, WHParlayCardFragment.viewTag, parlayCardMenuItem);
                }
            }
            else if(isWebFragment && currentFragment instanceof WHExternalLinkWebFragment
                    && ((WHExternalLinkWebFragment) currentFragment).webview != null
                    && ((WHExternalLinkWebFragment) currentFragment).webview.canGoBack())
            {
                ((WHExternalLinkWebFragment) currentFragment).webview.goBack();
            }
            else if (currentMyOddsTag != null && currentMyOddsTag.isEmpty() == false) {
                // Each My Odds level steps back one: events return to the My Odds drawer entry,
                // opportunities rebuild events from the saved competition, and selections rebuild
                // opportunities from the saved event.
                if (currentMyOddsTag.equalsIgnoreCase(WHMyOddsEventsFragment.TAG)) {
                    int pos = WHNavDrawerItems.shared().getNavItemPosition(getString(R.string.nav_item_my_odds));
                    navigateToDrawerItem(pos==-1?0:pos);
                } else if (currentMyOddsTag.equalsIgnoreCase(WHMyOddsOpportunitiesFragment.TAG)) {
                    // The competition comes from the shared manager, filled in
                    // onMyOddsOpportunitiesSelected; if it is null, displayMyOddsOpportunityEvents
                    // returns and Back does nothing.
                    WHCompetition competition = WHMyOddsCompetitionSelectionManager.shared().getCompetition();
                    displayMyOddsOpportunityEvents(competition);
                }
                else if (currentMyOddsTag.equalsIgnoreCase(WHMyOddsSelectionFragment.TAG)) {
                    WHEvent event = WHMyOddsCompetitionSelectionManager.shared().getEvent();
                    displayMyOddsOpportunities(event);
                }
            }
            else if (shouldBackToMainFragment) {
                navigateToDrawerItem(0);
            }
            else {
                // Reached on the root screen, for example after navigateToDrawerItem(0), which
                // leaves all tags empty and shouldBackToMainFragment false.
                askForLogout();
            }
        }
    }

    /**
     * Clears both drill-down tags and forces the next Back to go to drawer item 0 rather than
     * stepping back or asking to log out.
     */
    public void resetBackProcessIndex()
    {
        currentMyOddsTag = "";
        currentParlayCardViewTag = "";
        shouldBackToMainFragment = true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wh_sport_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_settings is consumed, with no action; every other item goes to the
        // superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //  Implementation of WHFragmentListItemSelectedListener
    //
    @Override
    public void onItemSelected(Fragment fragment, View view, int selectedItem)
    {
        // Only selections from the navigation drawer change the screen; the other fragment types
        // are just logged.
        if(fragment instanceof WHOpportunityFragment)
        {
            Log.i(TAG, "WHSportCompetitionsFragment selected:"+ selectedItem + " view:"+view);
        }
        if(fragment instanceof WHFragmentDrawer)
        {
            navigateToDrawerItem(selectedItem);
        }
        else if(fragment instanceof WHSportCompetitionsFragment)
        {
            Log.i(TAG, "WHSportCompetitionsFragment selected:" + selectedItem);
        }
    }


    @Override
    public void onOpportunitiesItemSelected(View view, int selectedItem, WHCompetition competition)
    {
        // A competition whose name matches the parlay-card or My Odds drawer title redirects to
        // that drawer entry; unlike onBackPressed, a missing entry (-1) leaves the screen
        // unchanged rather than going to item 0.
        if(competition.getCompetitionName().equalsIgnoreCase(getResources().getString(R.string.nav_item_parlay_cards)))
        {

            int pos = WHNavDrawerItems.shared().getNavItemPosition(getResources().getString(R.string.nav_item_parlay_cards));
            if (pos!=-1)
            {
                navigateToDrawerItem(pos);
            }
        }
        else if(competition.getCompetitionName().equalsIgnoreCase(getString(R.string.nav_item_my_odds)))
        {
            int pos = WHNavDrawerItems.shared().getNavItemPosition(getString(R.string.nav_item_my_odds));
            if(pos!=-1){
                navigateToDrawerItem(pos);
            }
        }
        else
        {
            displayOpportunities(selectedItem, competition); // else display opportunities
        }
    }

    @Override
    public void onMyOddsOpportunitiesSelected(View view, int selectedItem, WHCompetition competition)
    {
        // Storing the competition lets onBackPressed rebuild the events screen later from the
        // shared manager.
        WHMyOddsCompetitionSelectionManager.shared().setCompetition(competition);
        displayMyOddsOpportunityEvents(competition);
    }

    @Override
    public void onMyOddsEventSelected(View view, int selectedItem, WHEvent event)
    {
        // Storing the event lets Back from the selections screen rebuild the opportunities screen.
        WHMyOddsCompetitionSelectionManager.shared().setEvent(event);
        displayMyOddsOpportunities(event);
    }

    @Override
    public void onMyOddsMarketSelected(View view, int selectedItem, WHMarket market)
    {
        // The market is not stored, since Back from selections only needs the saved event.
        displayMyOddsSelections(selectedItem, market);
    }
    @Override
    public void onMarketItemSelected(View view, int selectedItem, String selectedTitle, WHMarket market)
    {

    }
    /**
     * A null competition returns before any state changes, so the back-tracking fields stay as
     * they were.
     */
    private void displayMyOddsOpportunityEvents(WHCompetition competition)
    {
        if(competition==null){
            return;
        }
        WHMyOddsEventsFragment events = new WHMyOddsEventsFragment();
        events.setListItemSelectedListener(this);
        events.setCompetition(competition);

        replaceFragment(events);

        // Cleared so that, if the My Odds tag is later emptied without navigation, Back does not
        // jump to item 0.
        shouldBackToMainFragment = false;
        currentMyOddsTag = WHMyOddsEventsFragment.TAG;
    }

    private void displayMyOddsOpportunities(WHEvent event)
    {
        if(event==null){
            return;
        }
        WHMyOddsOpportunitiesFragment myOddsOpportunitiesFragment = new WHMyOddsOpportunitiesFragment();
        myOddsOpportunitiesFragment.setListItemSelectedListener(this);
        myOddsOpportunitiesFragment.setEvent(event);

        replaceFragment(myOddsOpportunitiesFragment);

        shouldBackToMainFragment = false;
        currentMyOddsTag = WHMyOddsOpportunitiesFragment.TAG;
    }

    private void displayMyOddsSelections(int selectedItem, WHMarket market)
    {
        if(market==null){
            return;
        }
        WHMyOddsSelectionFragment myOddsSelectionFragment = new WHMyOddsSelectionFragment();
        myOddsSelectionFragment.setListItemSelectedListener(this);
        myOddsSelectionFragment.setMarket(market);

        replaceFragment(myOddsSelectionFragment);

        // Unlike the two methods above, shouldBackToMainFragment is left as it was.
        currentMyOddsTag = WHMyOddsSelectionFragment.TAG;
    }

    /**
     * commit schedules the swap asynchronously, but currentFragment is updated at once, so
     * onBackPressed sees the new fragment even before it is attached.
     */
    private void replaceFragment(WHBaseFragment fragment)
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
        currentFragment = fragment;
    }

    @Override
    public void onParlayCardItemSelected(View view, String viewTag, WHParlayCardMenuItem parlayCardMenuItem)
    {
        // A null menu item returns before any state or tag changes.
        if(parlayCardMenuItem==null)
        {
            return;
        }
        WHBaseFragment fragment = null;
        // Tag of the screen the tap came from picks the next level: the card list leads to the
        // selection screen, and the selection screen leads to the place-bet screen.
        if (viewTag.equalsIgnoreCase(WHParlayCardFragment.viewTag))
        {
            fragment = new WHParlayCardSelectionFragment();
            fragment.setListItemSelectedListener(this);
            ((WHParlayCardSelectionFragment)fragment).setParlayCardMenuItem(parlayCardMenuItem);
            currentParlayCardViewTag =  WHParlayCardSelectionFragment.viewTag;
        }
        else if(viewTag.equalsIgnoreCase(WHParlayCardSelectionFragment.viewTag))
        {
            fragment = new WHParlayCardPlaceBetFragment();
            fragment.setListItemSelectedListener(this);
            ((WHParlayCardPlaceBetFragment)fragment).setParlayCardMenuItem(parlayCardMenuItem);
            currentParlayCardViewTag =  WHParlayCardPlaceBetFragment.viewTag;
        }

        FragmentTransaction fragmentTransaction =  getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Shows the markets of one sports competition and titles the toolbar with its name; the parlay
     * and My Odds tags are not touched here.
     */
    private void displayOpportunities(int selectedItem, WHCompetition competition)
    {
        Log.i(TAG, "selectedCompetition selected:"+ competition.getCompetitionName() + " pos:"+ selectedItem);

        if(competition==null)
            return;

        String selectedTitle = competition.getCompetitionName();

        WHOpportunitiesFragment opportunitiesFragment = new WHOpportunitiesFragment();
        opportunitiesFragment.setListItemSelectedListener(this);
        opportunitiesFragment.setCompetition(competition);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, opportunitiesFragment);
        fragmentTransaction.commit();

        // With no drill-down tag set, this makes Back return to drawer item 0.
        shouldBackToMainFragment =  true;
        setToolBarTitle(selectedTitle);
    }

    /**
     * Resets all back-tracking state before looking up the item, so even the early returns below
     * leave Back in the fresh state; for example, position 0 sets shouldBackToMainFragment false,
     * so Back there asks to log out.
     */
    public void navigateToDrawerItem(int position)
    {
        isWebFragment = false;
        currentParlayCardViewTag = "";
        currentMyOddsTag = "";
        shouldBackToMainFragment = (position!=0);
        // Null when the position has no drawer item, in which case nothing is shown and only the
        // reset above takes effect.
        WHNavigationDrawerItem selectedItem = WHNavDrawerItems.shared().getSingleItem(position);
        if (selectedItem == null)
            return;
        // Links marked for the browser open through an ACTION_VIEW intent and return before
        // currentFragment is cleared, so the visible fragment and its record stay as they were.
        if(selectedItem.isExternalLinkItem() && selectedItem.getExternalLink() != null )
        {
            if(selectedItem.getExternalLink().isShouldOpenInBrowser())
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedItem.getExternalLink().getUrl()));
                startActivity(intent);
                return;
            }
        }
        // Cleared so branches that create no fragment (tutorial, logout, unmatched title) skip the
        // transaction below and leave the container as it is.
        currentFragment = null;
        String selectedTitle = selectedItem.getTitle();

        // The external-link check comes before the title checks, so a link item is always shown as
        // a web page whatever its title.
        if(selectedItem.isExternalLinkItem())
        {
            currentFragment = new WHExternalLinkWebFragment();
            ((WHExternalLinkWebFragment) currentFragment).setExternalLink(selectedItem.getExternalLink());
            isWebFragment = true;
        }
        else if(selectedItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_available_sports)))
        {
            currentFragment = new WHSportCompetitionsFragment();
            currentFragment.setListItemSelectedListener(this);
        }
        else if(selectedItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_parlay_cards)))
        {
            currentFragment = new WHParlayCardFragment();
            currentFragment.setListItemSelectedListener(this);
        }
        else if(selectedItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_my_odds)))
        {
            currentFragment = new WHMyOddsCompetitionsFragment();
            currentFragment.setListItemSelectedListener(this);
        }
        else if(selectedItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_quick_bet)))
        {
            currentFragment = new WHQuickBetConfigFragment();
        }
        else if(selectedItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_sportsbooks)))
        {
            currentFragment =  new WHSportsBooksMapFragment();
        }
        else if(selectedItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_tutorial)))
        {
            Intent intent = new Intent(this, WHTutorialActivity.class);
            startActivity(intent);
        }

        else if(selectedItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_about)))
        {
            currentFragment =  new WHAboutFragment();
        }
        else if(selectedItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_logout)))
        {
            askForLogout();
        }
        else if(selectedItem.getTitle().equalsIgnoreCase("Settings"))
        {
            currentFragment =  new WHSettingsFragment();
        }
        else if(selectedItem.getTitle().equalsIgnoreCase(getString(R.string.nav_item_cooling_off)))
        {
            currentFragment =  new WHCoolingOffFragment();
        }

        // The title only changes when a fragment was created, so tutorial and logout keep the
        // previous title.
        if(currentFragment != null)
        {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_body, currentFragment);
            fragmentTransaction.commit();
            // The My Odds title gets a "#" prefix: a title T is shown as "#T".
            if(selectedTitle.equalsIgnoreCase(getString(R.string.nav_item_my_odds)))
            {
                selectedTitle = "#" + selectedTitle;
            }
            setToolBarTitle(selectedTitle);
        }
    }

}
