/*
 * Lets a host react when an item is picked in a list. The generic method passes the fragment, view
 * and position. The others pass the event, market, competition or parlay card item behind the pick
 * instead of the fragment. Market and parlay card picks also pass the name of their tab, and
 * parlay card picks send no position.
 */
package com.wh.us.interfaces;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;

public interface WHFragmentListItemSelectedListener {
    public void onItemSelected(Fragment fragment, View view, int position);
    public void onMyOddsEventSelected(View view, int position, WHEvent event);
    public void onMyOddsMarketSelected(View view, int position, WHMarket market);
    public void onMyOddsOpportunitiesSelected(View view, int position, WHCompetition competition);
    public void onOpportunitiesItemSelected(View view, int position, WHCompetition competition);
    public void onMarketItemSelected(View view, int position, String tabName, WHMarket market);
    public void onParlayCardItemSelected(View view, String tabName, WHParlayCardMenuItem parlayCardItem);
}
