/*
 * Shows parlay card menu items in a RecyclerView, one row per item, with a short icon label and
 * the item's description. The constructor keeps the given list by reference, while
 * setParlayCardMenuItems copies the entries into a fresh list. onBindViewHolder reads that list by
 * position and gets the label strings from the stored context.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;

import java.util.ArrayList;
import java.util.List;

public class WHParlayCardsAdapter extends RecyclerView.Adapter<WHParlayCardsAdapter.WHParlayCardsViewHolder> {
    private List<WHParlayCardMenuItem> parlayCardMenuItems;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Replaces the held list with a new ArrayList holding the given items, so later changes to the
     * argument list do not reach the adapter. The RecyclerView is not notified here.
     */
    public void setParlayCardMenuItems(List<WHParlayCardMenuItem> parlayCardMenuItems) {
        clearParlayCardMenuItems();
        this.parlayCardMenuItems.addAll(parlayCardMenuItems);
    }
    public void clearParlayCardMenuItems() {
        // Swaps in a new empty list instead of clearing the old one, so a list passed to the
        // constructor is left as it was.
        parlayCardMenuItems = new ArrayList<>();
    }
    public WHParlayCardsAdapter(Context context, List<WHParlayCardMenuItem> data) {
        this.parlayCardMenuItems = data;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public WHParlayCardsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_parlay_menu, parent, false);
        WHParlayCardsViewHolder holder = new WHParlayCardsViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(WHParlayCardsViewHolder holder, int position) {
        WHParlayCardMenuItem parlayCardMenuItem = parlayCardMenuItems.get(position);
        String iconText = "";
        // Picks the label by a case-insensitive substring of the parlay type, and "teaser" is
        // tested before "one". For example, "One Teaser" gets the teaser label, and any type
        // containing neither falls back to the third label.
        if (parlayCardMenuItem.getParlayType().toLowerCase().contains("teaser")) {
            iconText = context.getString(R.string.p_card_type_t);
        } else if (parlayCardMenuItem.getParlayType().toLowerCase().contains("one")) {
            iconText = context.getString(R.string.p_card_type_one);
        } else {
            iconText = context.getString(R.string.p_card_type_r);
        }
        holder.iconTextView.setText(iconText);
        holder.parlayNameTextView.setText(parlayCardMenuItem.getParlayDescription());

    }

    @Override
    public int getItemCount() {
        return parlayCardMenuItems.size();
    }

    class WHParlayCardsViewHolder extends RecyclerView.ViewHolder{
        TextView iconTextView;
        TextView parlayNameTextView;

        public WHParlayCardsViewHolder(View itemView) {
            super(itemView);
            iconTextView = itemView.findViewById(R.id.iconTextView);
            parlayNameTextView = itemView.findViewById(R.id.parlayNameTextView);
        }
    }

}
