/*
 * Builds a paged view of a competition's opportunity types (in-play, pre-match, halves, futures),
 * with one WHOpportunityFragment per page, a tab strip and a row of indicator dots. The
 * competition must be set before onCreateView, which inflates the views, installs
 * SectionsPagerAdapter and then calls setupOpportunityCounts. That method derives the page count
 * from a new WHOpportunitiesCount, picks the default page with determineDefaultTabIndex, and draws
 * the dots. The adapter records every page fragment it creates in a position map. onPageSelected
 * uses this map to give the right-drawer listener and the selected flag to the visible page only.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHOpportunitiesCount;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHProgressSpinnerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WHOpportunitiesFragment extends WHBaseFragment implements  ViewPager.OnPageChangeListener {

    /* Private Instance Vars */
    private WHCompetition competition;
    private ViewPager viewPager;
    private SectionsPagerAdapter mSelectionsPagerAdapter;
    private WHOpportunitiesCount opportunitiesCount;
    private PagerTabStrip pagerTabStrip;
    private LinearLayout pagerTabStripIndicatorDots;
    /**
     * Number of dots drawn; it stays 0 until drawPageIndicatorDots runs, which happens only when
     * there is more than one page and a default tab.
     */
    private int dotsCounts;
    /**
     * The dot views in page order, so the index here is the same as the pager position.
     */
    private List<View> dotsLayout;

    /* Public Constants */
    public final int SELECTED_DOT_SIZE = 8;
    public final int UNSELECTED_DOT_SIZE = 6;

    public void setCompetition(WHCompetition competition) {
        this.competition = competition;
    }

    /* Life Cycle Methods */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this Fragment
        View view = inflater.inflate(R.layout.fragment_wh_opportunities, container, false);

        // Loading spinner and copy
        loadingSpinnerLayout = view.findViewById(R.id.loadingSpinnerLayout);

        // Error Layout Settings
        errorMessageLayout = view.findViewById(R.id.errorMessageLayout);
        errorMessageLayout.setVisibility(View.GONE);

        errorImageView = view.findViewById(R.id.errorImageView);
        errorMessage = view.findViewById(R.id.errorMessage);

        // View Pager Settings
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);

        pagerTabStripIndicatorDots = view.findViewById(R.id.opportunitiesViewPagerIndicatorDots);
        dotsLayout = new ArrayList<>();

        // Strip Settings
        pagerTabStrip = view.findViewById(R.id.pager_tab_strip);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.tabBarColor));

        // View Pager Adapter
        mSelectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mSelectionsPagerAdapter.setListItemSelectedListener(listItemSelectedListener);
        // On the first creation opportunitiesCount is still null here, so getCount returns 0 until
        // setupOpportunityCounts sets the real count and notifies the adapter.
        mSelectionsPagerAdapter.setOpportunitiesCount(opportunitiesCount);
        viewPager.setAdapter(mSelectionsPagerAdapter);


        // Setup View based on Opportunity Count for the sport
        setupOpportunityCounts(competition);

        return view;
    }

    /* Page Change Listener Methods */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.i(TAG, "onPageSelected:" + position);
        // The map only holds pages that getItem has created, so a page without an entry is
        // ignored.
        if (mSelectionsPagerAdapter.fragments == null ||
                mSelectionsPagerAdapter.fragments.isEmpty() ||
                mSelectionsPagerAdapter.fragments.containsKey(position) == false){
            return;
        }

        // Remove the listeners from all fragments
        for (Map.Entry<Integer, WHOpportunityFragment> entry : mSelectionsPagerAdapter.fragments.entrySet()) {
            // Remove Listener
            WHOpportunityFragment fragment = entry.getValue();
            // Clearing every page first means that at most one page fragment listens to the drawer
            // and is flagged as selected.
            fragment.removeRightDrawerOpenListener();
            fragment.setIsSelectedPagerFragment(false);
        }

        redrawPageIndicatorDots(position);

        // Find the fragment that is shown
        WHOpportunityFragment fragment = mSelectionsPagerAdapter.fragments.get(position);
        fragment.setIsSelectedPagerFragment(true);
        fragment.setRightDrawerOpenListener();
        fragment.updatedSelectedSelectionLayout();
    }


    /**
     * Resets every dot to gray at the unselected size, then makes the dot at position white and
     * larger. The size check skips the highlight when the dots were never drawn.
     */
    private void redrawPageIndicatorDots(int position) {
        int pixelsUnSelected =  WHUtility.getPixelFromDpValue(getContext(), UNSELECTED_DOT_SIZE);
        for (int i = 0; i < dotsCounts; i++) {
            dotsLayout.get(i).setBackgroundResource(R.drawable.circle_pager_indicator_gray);

            int pixelFromDpValue = WHUtility.getPixelFromDpValue(getContext(), UNSELECTED_DOT_SIZE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixelFromDpValue, pixelFromDpValue);
            // The horizontal margin always uses the unselected size, so the spacing stays the same
            // whether a dot is 6 or 8 dp wide.
            params.setMargins(pixelsUnSelected, 0, pixelsUnSelected, 0);
            dotsLayout.get(i).setLayoutParams(params);
        }
        if (dotsLayout != null && dotsLayout.size() > position) {
            dotsLayout.get(position).setBackgroundResource(R.drawable.circle_pager_indicator_white);

            int pixelFromSelectedDpValue = WHUtility.getPixelFromDpValue(getContext(), SELECTED_DOT_SIZE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixelFromSelectedDpValue, pixelFromSelectedDpValue);
            params.setMargins(pixelsUnSelected, 0, pixelsUnSelected, 0);
            dotsLayout.get(position).setLayoutParams(params);
        }
    }

    private void setupOpportunityCounts(WHCompetition competition) {
        this.opportunitiesCount = new WHOpportunitiesCount(competition);
        // With no opportunities the no-sports layout is shown and the method returns before the
        // loading spinner is dismissed.
        if (this.opportunitiesCount.getOpportunitiesCount() == 0) {
            displayNoSportsLayout();
            return;
        }
        mSelectionsPagerAdapter.setOpportunitiesCount(opportunitiesCount);
        mSelectionsPagerAdapter.notifyDataSetChanged();
        // getResources needs an attached fragment, so the tab colours, dots and default page are
        // skipped when the fragment is not added.
        if (this.isAdded() == false){
            return;
        }

        int numberOfOpportunities = opportunitiesCount.getOpportunitiesCount();
        if (numberOfOpportunities == 1) {
            pagerTabStrip
                    .setTabIndicatorColor(getResources().getColor(R.color.tabBarColor));
        } else {
            pagerTabStrip
                    .setTabIndicatorColor(getResources().getColor(R.color.william_hill_yellow));
        }

        // A single page gets no dots and stays at index 0. With several pages, the dots are drawn
        // before they are highlighted and before the pager moves to the default page.
        if (opportunitiesCount.getDefaultTab() != null && numberOfOpportunities > 1){
            int defaultIndex = determineDefaultTabIndex(this.opportunitiesCount);
            drawPageIndicatorDots();
            redrawPageIndicatorDots(defaultIndex);
            viewPager.setCurrentItem(defaultIndex);
        }

        // Hide Loading Spinner
        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            loadingSpinnerLayout.dismissProgressSpinner();

            dismissLoadingSpinnerLayoutWithAnimation(true);
        }
    }

    /**
     * Maps the default opportunity type to a page index, given which types exist. The indices
     * treat the pages as ordered in-play, pre-match, halves, futures, leaving out any type that is
     * absent. Counts other than 2, 3 or 4 give 0. getItem calls this too, to flag the default
     * page.
     */
    protected int determineDefaultTabIndex(WHOpportunitiesCount count){
        int opportuntiesCount = count.getOpportunitiesCount();
        WHOpportunityType defaultTabType = count.getDefaultTab();
        switch (opportuntiesCount){
            // Example with two pages and in-play present: index 0 when the default is in-play,
            // otherwise 1. Without in-play but with pre-match, the same test is made against
            // pre-match. Otherwise index 1 is chosen only when halves exist and are not the
            // default.
            case 2: // Check for First/Second Half
                 if (count.hasInPlay()){
                     return (defaultTabType != WHOpportunityType.OPPORTUNITY_IN_PLAY) ? 1 : 0;
                } else if (count.hasPreMatch()) {
                     return (defaultTabType != WHOpportunityType.OPPORTUNITY_PRE_MATCH) ? 1 : 0;
                } else if (count.hasHalftime() && defaultTabType != WHOpportunityType.OPPORTUNITY_HALVES) {
                     return 1;
                 }
                return 0;
            // Example with three pages, pre-match as the default and in-play present: in-play
            // holds index 0, so the result is 1. With halves as the default, the result is 1 when
            // futures exist and 2 otherwise.
            case 3: // Check for In Play, Prematch and First/Second Half
                if (count.hasInPlay() && defaultTabType == WHOpportunityType.OPPORTUNITY_IN_PLAY){
                    return 0;
                } else if (count.hasPreMatch() && defaultTabType == WHOpportunityType.OPPORTUNITY_PRE_MATCH) {
                    return (count.hasInPlay()) ? 1 : 0;
                } else if (count.hasHalftime() && defaultTabType == WHOpportunityType.OPPORTUNITY_HALVES) {
                    return (count.hasFutures()) ? 1 : 2;
                } else if (count.hasFutures() && defaultTabType == WHOpportunityType.OPPORTUNITY_FUTURES) {
                    return 2;
                }
                return 0;
            case 4: // Check for all opp types
                if (defaultTabType == WHOpportunityType.OPPORTUNITY_IN_PLAY){
                    return 0;
                } else if (defaultTabType == WHOpportunityType.OPPORTUNITY_PRE_MATCH) {
                    return 1;
                } else if (defaultTabType == WHOpportunityType.OPPORTUNITY_HALVES) {
                    return 2;
                } else if (defaultTabType == WHOpportunityType.OPPORTUNITY_FUTURES) {
                    return 3;
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Adds one gray dot per adapter page to the indicator row and to dotsLayout.
     */
    private void drawPageIndicatorDots() {

        dotsCounts = mSelectionsPagerAdapter.getCount();

        for (int i = 0; i < dotsCounts; i++) {
            View dot = new View(getActivity());

            int pixelFromDpValue = WHUtility.getPixelFromDpValue(getContext(), UNSELECTED_DOT_SIZE);
            int pixelsUnSelected =  WHUtility.getPixelFromDpValue(getContext(), UNSELECTED_DOT_SIZE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixelFromDpValue, pixelFromDpValue);
            params.setMargins(pixelsUnSelected, 0, pixelsUnSelected, 0);
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.circle_pager_indicator_gray);
            // The first dot starts out highlighted; setupOpportunityCounts calls
            // redrawPageIndicatorDots right after this to move the highlight to the default page.
            if (i == 0){
                dot.setBackgroundResource(R.drawable.circle_pager_indicator_white);
                int pixelFromSelectedDpValue = WHUtility.getPixelFromDpValue(getContext(), SELECTED_DOT_SIZE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixelFromSelectedDpValue, pixelFromSelectedDpValue);
                layoutParams.setMargins(pixelsUnSelected, 0, pixelsUnSelected, 0);
                dot.setLayoutParams(layoutParams);
            }

            dotsLayout.add(dot);
            pagerTabStripIndicatorDots.addView(dot);
        }


    }

    /* Internal Class extending FragmentPagerAdapter to
      * Handle Fragment adaption for the View Pager Adapter.
      */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /* Private Instance Vars */
        Map<Integer, WHOpportunityFragment> fragments = new HashMap<Integer, WHOpportunityFragment>();
        private WHFragmentListItemSelectedListener listItemSelectedListener;
        private WHOpportunitiesCount opportunitiesCount;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setListItemSelectedListener(
                WHFragmentListItemSelectedListener listItemSelectedListener) {
            this.listItemSelectedListener = listItemSelectedListener;
        }

        public void setOpportunitiesCount(WHOpportunitiesCount opportunitiesCount) {
            this.opportunitiesCount = opportunitiesCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            WHOpportunityType opportunityType = opportunitiesCount.getOpportunityType(position);

            String title = "";
            if (opportunityType == null) {
                // A position with no type gets the fixed title; a type not matched below gives an
                // empty title.
                return "OPPORTUNITY";
            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                title = (String) getResources().getString(R.string.opportunities_in_play);
            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_PRE_MATCH) {
                title = (String) getResources().getString(R.string.opportunities_prematch);
            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
                title = (String) getResources().getString(R.string.opportunities_half);
            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES) {
                title = (String) getResources().getString(R.string.opportunities_futures);
            }

            return title;
        }

        @Override
        public Fragment getItem(int position) {

            WHOpportunityType opportunityType = opportunitiesCount.getOpportunityType(position);

            WHOpportunityFragment f = new WHOpportunityFragment();
            f.setListItemSelectedListener(listItemSelectedListener);

            // With no type, the fragment gets neither an opportunity type nor the competition.
            if (opportunityType != null) {
                f.setOpportunityType(opportunityType);
                f.setCompetition(competition);
            }

            // The default page is flagged at creation, because onPageSelected does not run for the
            // page shown first.
            if (position == determineDefaultTabIndex(opportunitiesCount)) {
                f.setIsSelectedPagerFragment(true);
            }

            // Store the current fragments for this view pager in a map
            fragments.put(position, f);

            return f;

        }

        @Override
        public int getCount() {
            // Zero pages until both the count and its type list exist.
            if (opportunitiesCount != null && opportunitiesCount.getOpportunityTypes() != null) {
                return opportunitiesCount.getOpportunityTypes().size();
            }

            return 0;
        }
    }
}
