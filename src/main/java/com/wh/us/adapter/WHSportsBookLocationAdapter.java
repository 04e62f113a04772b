package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

public class WHSportsBookLocationAdapter extends RecyclerView.Adapter<WHSportsBookLocationAdapter.WHSportsBookLocationListViewHolder> {

    public interface LocationItemOnClickListener {
        void onImHereButtonClick(WHSportsBookLocation sportsBookLocation);
        void onContentViewClick(int position);
    }
    private String TAG = "WHSportsBookLocationAdapter";
    private LayoutInflater inflater;
    private Context context;
    private LocationItemOnClickListener locationItemOnClickListener;
    private List<WHSportsBookLocation> sportsBookLocationList;
    /**
     * Holds -1 for no selection, the value set in the constructor.
     */
    private int selectedLocationIndex;

    private boolean isClickable = true;

    public boolean isClickable() {
        return isClickable;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    /**
     * Returns the location at the selected index, or null when no list is set or the index is out
     * of range, which includes the initial -1.
     */
    public WHSportsBookLocation getSelectedLocationIndex() {
        if (sportsBookLocationList != null) {
            if (selectedLocationIndex >= 0 && selectedLocationIndex < sportsBookLocationList.size()) {
                return sportsBookLocationList.get(selectedLocationIndex);
            }
        }
        return null;
    }

    public void setLocationItemOnClickListener(
            LocationItemOnClickListener locationItemOnClickListener) {
        this.locationItemOnClickListener = locationItemOnClickListener;
    }

    public void setSelectedLocationIndex(int selectedLocationIndex) {
        // notifyDataSetChanged rebinds every row, so the old row loses its highlight and the new
        // one gains it.
        this.selectedLocationIndex = selectedLocationIndex;
        notifyDataSetChanged();
    }



    public void setSportsBookLocationList(List<WHSportsBookLocation> sportsBookLocationList) {
        // Copying first matters when the argument is the adapter's own list, since clearing it
        // would empty the source before addAll and leave no rows. The RecyclerView is not notified
        // here.
        List<WHSportsBookLocation> newLocations = new ArrayList<>(sportsBookLocationList);
        clearSportsbookAddressList();
        this.sportsBookLocationList.addAll(newLocations);
    }

    private boolean isImHereButtonsVisable = false;
    public WHSportsBookLocationAdapter(Context context,List<WHSportsBookLocation> sportsBookLocationList) {
        this.context  = context;
        inflater = LayoutInflater.from(context);
        this.sportsBookLocationList = sportsBookLocationList;
        selectedLocationIndex=-1;
    }
    private void clearSportsbookAddressList() {
        // A null list, which the constructor can store, is replaced by a new one so that addAll
        // has a target.
        if (sportsBookLocationList == null) {
            sportsBookLocationList = new ArrayList<>();
        }else {
            sportsBookLocationList.clear();
        }
    }

    @Override
    public WHSportsBookLocationListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View locationView = inflater.inflate(R.layout.row_sportbook_locations, parent,false);
        WHSportsBookLocationListViewHolder holder =
                new WHSportsBookLocationListViewHolder(
                        locationView,
                        isImHereButtonsVisable);
        return  holder;
    }

    @Override
    public void onBindViewHolder(final WHSportsBookLocationListViewHolder holder, int position) {
        // Rows past the list size skip the content step but still get click handlers.
        if (sportsBookLocationList.size() > position) {
            WHSportsBookLocation sportsBookLocation = sportsBookLocationList.get(position);

            holder.setSportsBookLocation(sportsBookLocation);
            holder.updateContent();

            if (position == selectedLocationIndex) {
                 holder.setSelectedLocation();
                // The selection is pushed to WHACManager every time the selected row is bound, not
                // only when the index changes.
                WHACManager.shareManager(context).setSelectedLocation(sportsBookLocation);
            }else {
                holder.setUnselectedLocation();
            }
        }

        holder.imHereButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationItemOnClickListener != null) {
                    locationItemOnClickListener.onImHereButtonClick(holder.getSportsBookLocation());
                }
            }
        });
        holder.contentViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationItemOnClickListener != null) {
                    // getLayoutPosition is read at tap time, so the index is the row's current
                    // place rather than the position it was bound at.
                    locationItemOnClickListener.onContentViewClick(holder.getLayoutPosition());
                }
            }
        });


        // Only the last row hides its bottom divider; for example, with 5 locations that is row 4.
        holder.shouldHideBottomDivider(position == sportsBookLocationList.size()-1);
    }

    @Override
    public int getItemCount() {
        if (sportsBookLocationList != null) {
            return sportsBookLocationList.size();
        }else {
            return 0;
        }
    }
    public void showImHereButtons() {
        this.isImHereButtonsVisable = true;
    }

    class WHSportsBookLocationListViewHolder extends RecyclerView.ViewHolder {
        TextView addressTitle;
        TextView address;
        Button imHereButton;
        View bottomDivider;
        LinearLayout contentViewLayout;


        public void setSportsBookLocation(WHSportsBookLocation sportsBookLocation) {
            this.sportsBookLocation = sportsBookLocation;
        }

        public WHSportsBookLocation getSportsBookLocation() {
            return sportsBookLocation;
        }

        private WHSportsBookLocation sportsBookLocation;
        public WHSportsBookLocationListViewHolder(View itemView,boolean showImHere) {
            super(itemView);

            addressTitle = itemView.findViewById(R.id.sportsBookLocationTitle);
            address = itemView.findViewById(R.id.streetAddress);
            bottomDivider = itemView.findViewById(R.id.bottomDivider);
            imHereButton = itemView.findViewById(R.id.imHereButton);
            // Only ever sets the button visible; when the flag is false, the layout's own
            // visibility stays.
            if (showImHere) {
                imHereButton.setVisibility(View.VISIBLE);
            }
            contentViewLayout = itemView.findViewById(R.id.contentViewLayout);
        }
        /*
        returns whether the bottom divider is actually hidden
         */
        public boolean shouldHideBottomDivider(boolean shouldHide) {
            if (bottomDivider == null) {
                return false;
            }
            if (shouldHide) {
                bottomDivider.setVisibility(View.GONE);
            }else {
                bottomDivider.setVisibility(View.VISIBLE);
            }
            return bottomDivider.getVisibility() == View.GONE;
        }

        public void updateContent() {
            if (sportsBookLocation != null) {
                // The title is set only for a non-empty name, while the address is always set from
                // toDisplayString.
                if (!WHUtility.isEmpty(sportsBookLocation.getName())) {
                    addressTitle.setText(sportsBookLocation.getName());
                }
                address.setText(sportsBookLocation.toDisplayString());
            }
        }

        public void setSelectedLocation() {
            // Selected rows get a gray background and others white, and every bind sets one of the
            // two so a recycled row does not stay highlighted.
            this.itemView.setBackgroundColor(context.getResources().getColor(R.color.gray75) );

        }
        public void setUnselectedLocation() {
            this.itemView.setBackgroundColor(context.getResources().getColor(R.color.white) );
        }
    }
}
