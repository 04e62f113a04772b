/*
 * Lists competitions as single-type RecyclerView rows showing each competition's name and, where
 * the row has one, its icon. setData replaces the backing list and redraws all rows. When a
 * different list is passed, the old list object is emptied in place first, so any other holder of
 * that list sees it cleared. getItemCount treats a null list as zero rows.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHCompetition;

import java.util.Collections;
import java.util.List;

public class WHMyOddsCompetitionsAdapter extends RecyclerView.Adapter<WHMyOddsCompetitionsAdapter.WHSportListViewHolder> {
    public String TAG = "WHMyOddsCompetitionAdapter";
    private LayoutInflater inflater;
    private Context context;
    private final int SPORT_COMPETITION_VIEW_TYPE = 0;
    public List<WHCompetition> data = Collections.emptyList();

    public WHMyOddsCompetitionsAdapter(Context context, List<WHCompetition> data){
        this.context = context;
        inflater = LayoutInflater.from(context);
        setData(data);
    }

    public void clearData(){
        // Empties the current list object itself, not just this adapter's view of it.
        if (data != null) {
            data.clear();
        }
    }

    public void setData(List<WHCompetition> newData){
        // The old list is cleared only when a different list is passed, so calling setData again
        // with the same list keeps its contents.
        if (data != newData) {
            clearData();
        }
        data = newData;

        notifyDataSetChanged();
    }

    @Override
    public WHSportListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_my_odds_competitions, parent, false);
        return new WHSportListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WHSportListViewHolder holder, int position) {
        WHCompetition  currentCompetition  = data.get(position);
        if (holder == null && holder.title == null){
            return;
        }
        holder.title.setText(currentCompetition.getName());
        // The icon view is optional, so the icon resource is applied only when the layout provides
        // it.
        if (holder.iconView != null){
            holder.iconView.setImageResource(currentCompetition.getCompetitionIconId());
        }
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one constant view type is returned for all positions.
        return SPORT_COMPETITION_VIEW_TYPE;
    }


    class WHSportListViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView title;
        TextView subTitle;
        LinearLayout inPlayLayout;
        LinearLayout parlayInfoLayout;
        TextView parlayInfoText;


        /**
         * Looks up all the row views once; binding uses only the title and the icon.
         */
        public WHSportListViewHolder(View itemView) {
            super(itemView);

            title =  itemView.findViewById(R.id.sportListTitle);
            subTitle = itemView.findViewById(R.id.sportListSubTitle);
            iconView = itemView.findViewById(R.id.sportListRowIcon);
            inPlayLayout = itemView.findViewById(R.id.inPlayLayout);
            parlayInfoText = itemView.findViewById(R.id.parlayInfoText);
            parlayInfoLayout = itemView.findViewById(R.id.parlayInfoLayout);
        }
    }

}
