/*
 * Lists competitions in a RecyclerView. The competition whose name matches the parlay title string
 * gets a parlay row layout, and all others get a sport row with an icon and an in-play marker.
 * Creating a parlay row starts a WHParlayCards load, and when it finishes the callback stores the
 * card count in parlayCardCount and updates the parlay info views under the parent.
 * onBindViewHolder reuses that stored count. The data list is shared state: setData clears the old
 * list before swapping in the new one, and deleteItem removes from it in place.
 */
package com.wh.us.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.manager.WHEnvironmentManager;
import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.parlaycards.WHParlayCards;
import com.wh.us.utils.WHUtility;

import java.util.Collections;
import java.util.List;

public class WHSportCompetitionsAdapter extends RecyclerView.Adapter<WHSportCompetitionsAdapter.WHSportListViewHolder>{

    /**
     * Starts as an immutable empty list. setData calls clear() on it before replacing it with a
     * different list, which
     * works on an empty list; deleteItem needs a list that supports removal.
     */
    public List<WHCompetition> data= Collections.emptyList();
    private String TAG = "WHSportCompetitionAdapter";

    private final int SPORT_COMPETITION_VIEW_TYPE = 0;
    private final int PARLAY_COMPETITION_VIEW_TYPE = 1;
    private Activity activity;
    private LayoutInflater inflater;
    private WHParlayCards parlayCards;
    /**
     * Holds the card count from the last finished load and stays 0 until then, so a parlay row
     * bound before the load shows its info layout hidden.
     */
    private int parlayCardCount = 0;


    public WHSportCompetitionsAdapter(Activity activity, List<WHCompetition> data){
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        setData(data);
    }

    public void deleteItem(int index){
        // Only indexes below the size are removed, and notifyItemRemoved animates the removal of
        // that one row.
        if(data.size() > index ){
            data.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void clearData(){
        data.clear();
    }
    public void setData(List<WHCompetition> data){
        // Clearing only when a different list arrives keeps a repeat call with the current list
        // from emptying it. The old list is cleared in place, so any holder of that list sees it
        // empty too.
        if (this.data != data) {
            clearData();
        }
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public WHSportListViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = null;
        if(viewType == PARLAY_COMPETITION_VIEW_TYPE) {
            view = inflater.inflate(R.layout.row_parlay_competitions, parent, false);


            // Each parlay row created builds its own WHParlayCards and overwrites the field, so
            // the callback reads whichever instance was created last.
            parlayCards = new WHParlayCards(activity, new WHDataRefreshListener() {
                @Override
                public void dataRefreshStart(String TAG) {

                }

                @Override
                public void dataRefreshDidFinish(String TAG) {
                    if (parlayCards != null) {
                        if (parlayCards.getParlayCardMenuItems() != null) {
                            if (parent != null) {
                                // parent.findViewById searches the whole RecyclerView, so the
                                // first parlay info view found there is the one updated.
                                if (parent.findViewById(R.id.parlayInfoText) != null) {
                                    // Goes on only for refreshes carrying the parlay cards' own
                                    // tag, and updates views only when the count changes. For
                                    // example, going from 0 to 3 cards sets the formatted text
                                    // with 3 and shows the layout, and a later 0 hides it.
                                    if (TAG.equalsIgnoreCase(parlayCards.TAG)) {
                                        int currentParlayCardCount = parlayCards.getParlayCardMenuItems().size();
                                        if (currentParlayCardCount != parlayCardCount) {
                                            parlayCardCount = currentParlayCardCount;
                                            if (parlayCardCount > 0) {
                                                ((TextView) parent.findViewById(R.id.parlayInfoText)).setText(String.format(activity.getResources().getString(R.string.parlay_cards_available), parlayCardCount));
                                                parent.findViewById(R.id.parlayInfoLayout).setVisibility(View.VISIBLE);
                                            } else {
                                                parent.findViewById(R.id.parlayInfoLayout).setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void dataRefreshWithError(int TAG, String errorMessage) {

                }
            });
            parlayCards.loadData();
        }else{
            view = inflater.inflate(R.layout.row_sport_competitions, parent, false);
        }
        WHSportListViewHolder holder = new WHSportListViewHolder(view);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        WHCompetition competition = data.get(position);
        // The row type comes from a case-insensitive match of the name against the parlay title
        // string, so any competition with that name gets the parlay layout.
        if (competition.getCompetitionName().equalsIgnoreCase(activity.getString(R.string.competition_parlay_title))){
            return PARLAY_COMPETITION_VIEW_TYPE;
        }else {
            return SPORT_COMPETITION_VIEW_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(WHSportListViewHolder holder, int position) {
        WHCompetition competition = data.get(position);
        if (holder != null && holder.title != null) {
            holder.title.setText(competition.getCompetitionName());
            // The type is recomputed from the name here to choose which group of holder views to
            // fill.
            if(getItemViewType(position) == SPORT_COMPETITION_VIEW_TYPE){

                if (holder.iconView != null) {
                    holder.iconView.setImageResource(competition.getCompetitionIconId());
                }

                if (holder.inPlayLayout != null) {
                    // Hidden first and shown only for in-play competitions, so a reused holder
                    // does not keep an old in-play marker.
                    holder.inPlayLayout.setVisibility(View.INVISIBLE);
                    if (competition.isInPlay()) {
                        holder.inPlayLayout.setVisibility(View.VISIBLE);
                    }
                }
            }else if(getItemViewType(position) == PARLAY_COMPETITION_VIEW_TYPE){
                // The parlay views are filled only when all three exist in the inflated layout.
                if (holder.parlayInfoLayout != null && holder.parlayInfoText != null && holder.subTitle != null) {
                    if (parlayCardCount > 0) {
                        holder.parlayInfoText.setText(String.format(activity.getResources().getString(R.string.parlay_cards_available), parlayCardCount));
                        holder.parlayInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.parlayInfoLayout.setVisibility(View.INVISIBLE);
                    }

                    // A non-empty message from WHEnvironmentManager is used; otherwise the
                    // built-in marketing string is used.
                    String parlayCardMessage = WHEnvironmentManager.shared().getParlayCardMessage();
                    if (!WHUtility.isEmpty(parlayCardMessage)) {
                        holder.subTitle.setText(parlayCardMessage);
                    } else {
                        holder.subTitle.setText(activity.getResources().getString(R.string.parlay_marketing_message));
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class WHSportListViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView subTitle;
        ImageView iconView;
        LinearLayout inPlayLayout;
        TextView parlayInfoText;
        LinearLayout parlayInfoLayout;

        public WHSportListViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.sportListTitle);
            subTitle = itemView.findViewById(R.id.sportListSubTitle);
            iconView = itemView.findViewById(R.id.sportListRowIcon);
            inPlayLayout = itemView.findViewById(R.id.inPlayLayout);
            parlayInfoText = itemView.findViewById(R.id.parlayInfoText);
            parlayInfoLayout = itemView.findViewById(R.id.parlayInfoLayout);
        }
    }
}
