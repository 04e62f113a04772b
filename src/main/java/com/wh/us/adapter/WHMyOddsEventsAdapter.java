/*
 * Binds events into the shared opportunities event row, showing each event's name and its start
 * day, date and time. Every bind hides the moneyline, spread, total and market-name sections and
 * the betting tags, and resets the suspended state of each selection layout. The only counter
 * shown is the number of the event's markets. setData replaces the list and redraws; each bind
 * resets everything it touches, because holders are recycled.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.adapter.viewholders.opportunities.WHOpportunitiesEventViewHolder;
import com.wh.us.model.object.WHEvent;
import com.wh.us.utils.WHUtility;

import java.util.Collections;
import java.util.List;

public class WHMyOddsEventsAdapter extends RecyclerView.Adapter<WHOpportunitiesEventViewHolder>
        implements View.OnClickListener {
    private LayoutInflater inflater;
    private Context context;
    public List<WHEvent> data = Collections.emptyList();

    public WHMyOddsEventsAdapter(Context context, List<WHEvent> data){
        this.context = context;
       inflater = LayoutInflater.from(context);
       setData(data);
    }

    /**
     * Clear data.
     */
    public  void clearData(){data.clear();}

    /**
     * Update Data
     */
    public void setData(List<WHEvent> data){
        // A different list empties the old list in place first. A null argument leaves the
        // now-emptied old list in place, so the adapter shows zero rows.
        if (this.data != data) {
            clearData();
        }
        if (data != null){
            this.data = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public WHOpportunitiesEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_sport_opportunity, parent, false);
        WHOpportunitiesEventViewHolder holder = new WHOpportunitiesEventViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(WHOpportunitiesEventViewHolder holder, int position) {
        WHEvent currentEvent = data.get(position);

        holder.eventName.setText(currentEvent.getEventName());
        holder.dayNameInWeek.setText(WHUtility.getDayNameInWeekStringFromDateAndTimeString(currentEvent.getStartsAt()));
        holder.monthYearString.setText(WHUtility.getDateStringFromDateAndTimeString(currentEvent.getStartsAt()));
        holder.timeString.setText(WHUtility.getTimeStringFromDateAndTimeString(currentEvent.getStartsAt()));

        // Plain typefaces are set explicitly because this holder class and its recycled views are
        // shared with other row bindings.
        holder.monthYearString.setTypeface(Typeface.DEFAULT);
        holder.timeString.setTypeface(Typeface.DEFAULT);

        holder.mlbLayout.setVisibility(View.GONE);
        holder.plLayout.setVisibility(View.GONE);
        holder.totLayout.setVisibility(View.GONE);
        holder.marketNameLayout.setVisibility(View.GONE);

        // hide the 3rd selection layout for MLB
        holder.mlbMiddleSelectionLayout.setVisibility(View.GONE);
        holder.optionalThreeItemDividerMlb.setVisibility(View.GONE);
        holder.middleSelectionTeamName.setVisibility(View.GONE);
        // Every selection layout is marked not suspended, so no suspended state carries over from
        // a recycled row.
        holder.mlbFirstSelectionLayout.setIsSuspended(false);
        holder.mlbMiddleSelectionLayout.setIsSuspended(false);
        holder.mlbSecondSelectionLayout.setIsSuspended(false);
        // Spread line
        holder.plFirstSelectionLayout.setIsSuspended(false);
        holder.plSecondSelectionLayout.setIsSuspended(false);
        // Total
        holder.totFirstSelectionLayout.setIsSuspended(false);
        holder.totSecondSelectionLayout.setIsSuspended(false);


        // Set layout for secondary bet count, and click listener
        holder.secondaryBetCountLayout.setTag(position);
        holder.clickableSecondaryBetCountLayout.setTag(position);

        // Check if there are additional markets
        if (currentEvent.getMarkets() != null && !currentEvent.getMarkets().isEmpty()) {
            holder.secondaryBetCountLayout.setVisibility(View.VISIBLE);

            // The count shown is the size of the event's market list; a null or empty list hides
            // the counter and makes it not clickable.
            int numberOfAdditionalBets = currentEvent.getMarkets().size();

            holder.secondaryBetCountTextView.setText(String.valueOf(numberOfAdditionalBets));

            holder.clickableSecondaryBetCountLayout.setClickable(true);
            holder.clickableSecondaryBetCountLayout.setOnClickListener(this);
        }
        else {
            holder.secondaryBetCountLayout.setVisibility(View.GONE);
            holder.clickableSecondaryBetCountLayout.setClickable(false);
        }

        // hide betting tags
        holder.bettingTagOff.setVisibility(View.GONE);
        holder.inplayBettingTagOn.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        if(data == null){
            return 0;
        }
        return data.size();
    }

    @Override
    public void onClick(View v) {

    }
}
