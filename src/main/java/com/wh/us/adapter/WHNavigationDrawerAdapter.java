/*
 * Fills a navigation drawer list with one row per item, each showing the item's title and light
 * icon. Every bind first resets the row's decoration. Only the top divider can then be turned back
 * on, as the shared WHNavDrawerItems decides for that position. The bottom divider and the switch
 * stay hidden in every row.
 */
package com.wh.us.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHNavDrawerItems;
import com.wh.us.model.object.WHNavigationDrawerItem;

import java.util.Collections;
import java.util.List;

public class WHNavigationDrawerAdapter extends RecyclerView.Adapter<WHNavigationDrawerAdapter.WHNavigationDrawerViewHolder> {

    /**
     * The constructor replaces this empty default with the list it receives.
     */
    List<WHNavigationDrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Activity activity;

    public WHNavigationDrawerAdapter(Activity activity, List<WHNavigationDrawerItem> data) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.data = data;
    }

    @Override
    public WHNavigationDrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_navigation_drawer, parent, false);
        WHNavigationDrawerViewHolder viewHolder = new WHNavigationDrawerViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(WHNavigationDrawerViewHolder holder, int position) {
        WHNavigationDrawerItem currentItem = data.get(position);
        holder.title.setText(currentItem.getTitle());

        //Always use the light icon
        holder.iconView.setImageResource(currentItem.getLightIconId());

        //Hide dividers and switch by default
        holder.topDivider.setVisibility(View.GONE);
        // Holders are reused, so hiding these first stops a divider shown for an earlier position
        // from carrying over. For example, a holder that drew a top divider at position 3 and is
        // rebound where shouldDisplayTopDivider is false comes back with no divider.
        holder.bottomDivider.setVisibility(View.GONE);
        holder.drawerRowSwitchView.setVisibility(View.GONE);

        // The check uses only the position, not the item, so it matches a row only while the
        // manager's order matches this data list.
        if (WHNavDrawerItems.shared().shouldDisplayTopDivider(position)){
            holder.topDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Finds the row's views once at inflation, including the bottom divider and switch that
     * binding only hides.
     */
    class WHNavigationDrawerViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView title;
        View topDivider;
        View bottomDivider;
        Switch drawerRowSwitchView;

        public WHNavigationDrawerViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.drawerRowIcon);
            title = itemView.findViewById(R.id.drawerRowTitle);
            topDivider = itemView.findViewById(R.id.drawerDividerTop);
            bottomDivider = itemView.findViewById(R.id.drawerDivider);
            drawerRowSwitchView = itemView.findViewById(R.id.drawerRowSwitchView);
        }
    }
}
