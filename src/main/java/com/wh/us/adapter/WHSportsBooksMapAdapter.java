/*
 * Feeds a RecyclerView with sportsbook locations, one row per location inflated from
 * row_sportbook_locations, showing a title and a display address. setSportsbookAddressList
 * replaces the data, clearing the old rows first. Each bind copies the item at its position into
 * the inner holder, has the holder refresh its text, and hides the divider under the final row.
 * Neither list method notifies the RecyclerView, so callers must request a refresh after changing
 * the data. askForCalling passes a title and phone number to WHUtility when a context is present.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

public class WHSportsBooksMapAdapter extends RecyclerView.Adapter<WHSportsBooksMapAdapter.WHSportsBookLocationsListViewHolder>
{
    /**
     * Created lazily by clearSporstbookAddressList. It stays null until a list is first set or
     * cleared, and getItemCount reports that state as zero rows.
     */
    private List<WHSportsBookLocation> sportsBookLocationList;
    private LayoutInflater inflater;
    private Context context;

    public WHSportsBooksMapAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setSportsbookAddressList(List<WHSportsBookLocation> sportsBookLocationList)
    {
        // Clearing first creates the list on first use and drops the previous rows, so this call
        // replaces the data rather than appending to it.
        clearSporstbookAddressList();
        this.sportsBookLocationList.addAll(sportsBookLocationList);
    }

    public void clearSporstbookAddressList()
    {
        if (sportsBookLocationList == null)
        {
            this.sportsBookLocationList = new ArrayList<>();
        }
        else
        {
            this.sportsBookLocationList.clear();
        }
    }

    @Override
    public WHSportsBookLocationsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = inflater.inflate(R.layout.row_sportbook_locations, parent, false);
        WHSportsBookLocationsListViewHolder holder = new WHSportsBookLocationsListViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final WHSportsBookLocationsListViewHolder holder, final int position)
    {
        // A position past the end of the current list leaves the holder's earlier content in place
        // instead of throwing.
        if (sportsBookLocationList.size() > position)
        {
            holder.setSportsbookLocation(sportsBookLocationList.get(position));
            holder.updateContent();
        }

        // Only the last row loses its divider. With three locations, position 2 equals size minus
        // one and hides it, while positions 0 and 1 show it.
        holder.shouldHideBottomDivider((position == sportsBookLocationList.size() - 1));
    }

    public void askForCalling(String title, String phoneNumber)
    {
        // The call does nothing without a context.
        if (context == null) { return; }

        WHUtility.askForCall(context, title, phoneNumber);
    }

    @Override
    public int getItemCount()
    {
        if (sportsBookLocationList != null)
        {
            return sportsBookLocationList.size();
        }
        else
        {
            return 0;
        }
    }

    class WHSportsBookLocationsListViewHolder extends RecyclerView.ViewHolder
    {
        TextView sportsBookLocationTitle;
        TextView streetAddress;
        View bottomDivider;
        private WHSportsBookLocation sportsBookLocation;

        public void setSportsbookLocation(WHSportsBookLocation sportsBookLocation)
        {
            this.sportsBookLocation = sportsBookLocation;
        }

        public WHSportsBookLocationsListViewHolder(View view)
        {
            super(view);
            sportsBookLocationTitle = view.findViewById(R.id.sportsBookLocationTitle);
            streetAddress = view.findViewById(R.id.streetAddress);
            bottomDivider = view.findViewById(R.id.bottomDivider);
        }

        /**
         * Returns true only when the divider exists and ends up GONE. A layout without the divider
         * view returns false and nothing changes.
         */
        public boolean shouldHideBottomDivider(boolean shouldHide)
        {
            if (bottomDivider == null)
            {
                return false;
            }

            if (shouldHide)
            {
                bottomDivider.setVisibility(View.GONE);
            }
            else
            {
                bottomDivider.setVisibility(View.VISIBLE);
            }
            return bottomDivider.getVisibility() == View.GONE;
        }

        public void updateContent()
        {
            if(sportsBookLocation != null )
            {
                // The title is written only for a non-empty name, so otherwise the view keeps
                // whatever text it already holds. The address is rewritten on every update.
                if (!WHUtility.isEmpty(sportsBookLocation.getName()))
                {
                    sportsBookLocationTitle.setText(sportsBookLocation.getName());
                }
                streetAddress.setText(sportsBookLocation.toDisplayString());
            }
        }

    }
}
