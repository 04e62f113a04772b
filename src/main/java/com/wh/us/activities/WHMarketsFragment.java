/*
 * Hosts a tabbed pager with one WHMarketFragment per opportunity type of an event. setEvent and
 * setDefaultOpportunityType must be called before the fragment is created, since onCreate
 * immediately starts a WHBaseMarkets load for that event and does nothing without one. When that
 * load finishes, processMarketResponse builds a WHOpportunitiesCount from the returned event. That
 * count sets how many tabs the pager adapter reports and which type each tab gets, and the pager
 * then opens on the tab matching the default type. Each page later loads its own markets for its
 * type.
 */
package com.wh.us.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.awi.cbscore.R;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHFragmentListItemSelectedListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.model.object.WHBaseMarkets;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHOpportunitiesCount;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

public class WHMarketsFragment extends WHBaseFragment implements WHDataRefreshListener, ViewPager.OnPageChangeListener {

    private WHEvent event;
    private ViewPager viewPager;
    private PagerTabStrip pagerTabStrip;
    private WHBaseMarkets markets;
    /**
     * Null until a load starts; replaced each time a market load finishes.
     */
    private WHOpportunitiesCount opportunitiesCount;
    private SectionsPagerAdapter mSelectionsPagerAdapter;
    /**
     * The type used for the initial market load and for picking which tab opens afterwards.
     */
    private WHOpportunityType defaultOpportunityType;

    public void setEvent(WHEvent event) {
        this.event = event;
    }

    public void setDefaultOpportunityType(WHOpportunityType type) {
        defaultOpportunityType = type;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPreLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wh_markets, container, false);

        loadingSpinnerLayout = rootView.findViewById(R.id.loadingSpinnerLayout);
        errorMessageLayout = rootView.findViewById(R.id.errorMessageLayout);
        errorMessageLayout.setVisibility(View.GONE);
        errorImageView = rootView.findViewById(R.id.errorImageView);
        errorMessage = rootView.findViewById(R.id.errorMessage);

        viewPager = rootView.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);

        pagerTabStrip = rootView.findViewById(R.id.pager_tab_strip);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.tabBarColor));
        mSelectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        // The adapter keeps the listener value passed here, so the inherited listener must already
        // be set before the view is created for taps in any page to reach it.
        mSelectionsPagerAdapter.setListItemSelectedListener(listItemSelectedListener);
        viewPager.setAdapter(mSelectionsPagerAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadPreLoader() {
        // Without an event nothing is loaded and no callback arrives, so the pager keeps reporting
        // zero tabs.
        if (event == null) {
            return;
        }
        // This fragment is the refresh listener, so results arrive through dataRefreshDidFinish
        // and dataRefreshWithError.
        markets = new WHBaseMarkets(getActivity(), this, event.getEventId(), defaultOpportunityType);
        markets.loadData();
        opportunitiesCount = new WHOpportunitiesCount();
    }

    @Override
    public void dataRefreshDidFinish(String refreshTag) {

        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        // Only market results are acted on; any other tag is ignored.
        if (WHBaseMarkets.TAG.equalsIgnoreCase(refreshTag)) {
            processMarketResponse();
        }
    }

    private void processMarketResponse() {

        // Counts are taken from the event returned by markets, not from the one passed to
        // setEvent.
        opportunitiesCount = new WHOpportunitiesCount(markets.getEvent());
        int marketsCount = 0;
        if (markets.getEvent() != null && markets.getEvent().getMarkets() != null) {
            marketsCount = markets.getEvent().getMarkets().size();
        }

        // The tabs are still refreshed when there are no markets, so the pager shows whatever
        // types were counted.
        if (marketsCount == 0) {
            displayNoSportsLayout();
        }

        mSelectionsPagerAdapter.setOpportunitiesCount(opportunitiesCount);
        // Makes the pager read getCount again; until now it reported zero tabs.
        mSelectionsPagerAdapter.notifyDataSetChanged();

        // Adapter state is updated first, but the steps below need resources and the views, so
        // they stop if the fragment is detached.
        if (!isAdded()) {
            return;
        }
        /**
         * tab indicator color depends on the number of opportunity types
         */
        if (opportunitiesCount.getOpportunitiesCount() == 1) {
            pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.tabBarColor));
        } else {
            pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.william_hill_yellow));
        }

        /**
         * default selected tab is first tab
         */
        viewPager.setCurrentItem(0);
        /**
         * show the option which is clicked
         */
        if ((opportunitiesCount.getOpportunityTypes() != null) && (opportunitiesCount.getOpportunityTypes().size() > 0) && (defaultOpportunityType != null)) {

            // Selects the first tab whose type equals the default. For example, with types in-play
            // and pre-match and a default of pre-match, tab 1 opens. If nothing matches, tab 0
            // stays selected.
            for (int i = 0; i < opportunitiesCount.getOpportunityTypes().size(); i++) {
                if (defaultOpportunityType == opportunitiesCount.getOpportunityType(i)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }

        if (loadingSpinnerLayout != null && loadingSpinnerLayout.isShowing()) {
            loadingSpinnerLayout.dismissProgressSpinner();
            dismissLoadingSpinnerLayoutWithAnimation(true);
        }
    }

    @Override
    public void dataRefreshWithError(int httpErrorCode, String refreshTag) {

        if (!isFragmentReadyForViewUpdates()) {
            return;
        }

        if ((loadingSpinnerLayout != null) && (loadingSpinnerLayout.isShowing())) {
            dismissLoadingSpinnerLayoutWithAnimation(false);
        }

        // A 401 logs the user out, the special status returns to splash, and any other code shows
        // the generic error layout.
        if (httpErrorCode == 401) {
            ((WHBaseActivity) getActivity()).logout();
            WHUtility.showSessionExpiredToastMessage(getActivity());
        } else if (httpErrorCode == WHConstant.HTTP_STATUS_RAWA_ENABLED_USING_MOBILE_DATA) {
            ((WHBaseActivity) getActivity()).navigateToSplash();
        } else {
            displayGenericErrorMessageLayout();
        }
    }

    @Override
    public void dataRefreshStart(String tag) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Every page built by getItem is appended here.
         */
        List<WHMarketFragment> fragments = new ArrayList<>();
        private WHFragmentListItemSelectedListener listItemSelectedListener;
        private WHOpportunitiesCount opportunitiesCount;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setListItemSelectedListener(final WHFragmentListItemSelectedListener listItemSelectedListener) {
            this.listItemSelectedListener = listItemSelectedListener;
        }

        public void setOpportunitiesCount(WHOpportunitiesCount opportunitiesCount) {
            this.opportunitiesCount = opportunitiesCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            WHOpportunityType opportunityType = opportunitiesCount.getOpportunityType(position);

            // A position with no type gets the title MARKETS, and a type outside the four handled
            // below gets an empty title.
            if (opportunityType == null) {
                return "MARKETS";
            }
            String title = "";
            if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {

                title = getResources().getString(R.string.opportunities_in_play);

            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_PRE_MATCH) {

                title = getResources().getString(R.string.opportunities_prematch);

            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {

                title = getResources().getString(R.string.opportunities_half);

            } else if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES) {

                title = getResources().getString(R.string.opportunities_futures);

            }

            return title;
        }

        @Override
        public Fragment getItem(int position) {

            // The pager creates pages on demand. Each page gets the host's listener, the type for
            // its position and the host's event, which it needs before its own view is created.
            final WHOpportunityType opportunityType = opportunitiesCount.getOpportunityType(position);
            WHMarketFragment whMarketFragment = new WHMarketFragment();
            whMarketFragment.setListItemSelectedListener(listItemSelectedListener);
            whMarketFragment.setOpportunityType(opportunityType);
            whMarketFragment.setEvent(event);

            // Only the first page is flagged as selected, even when the default type opens a later
            // tab.
            if (position == 0) whMarketFragment.setIsSelectedFragment(true);

            fragments.add(whMarketFragment);
            return whMarketFragment;
        }

        @Override
        public int getCount() {
            // Reports zero tabs until the first market response sets the count.
            if (opportunitiesCount == null) {
                return 0;
            }
            return opportunitiesCount.getOpportunitiesCount();
        }
    }
}
