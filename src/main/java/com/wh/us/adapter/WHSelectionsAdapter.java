/*
 * Binds betting selections into RecyclerView rows, each with a title and a selection button, and
 * forwards button taps and long presses to a registered listener. The market flags set through
 * setMarketBetting and setMarketSuspended, and the list of in-bet selection ids, are fields shared
 * by every bind, so they only show after rows are bound again. When betting is 0, rows are shown
 * disabled and taps do nothing. Otherwise each button gets its selected state, a price-change
 * arrow and colour, and possibly a suspended flag.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.object.WHSelection;
import com.wh.us.views.WHSelectionMLBButton;

import java.util.ArrayList;
import java.util.List;

public class WHSelectionsAdapter extends RecyclerView.Adapter<WHSelectionsAdapter.WHSelectionViewHolder> {


    private List<WHSelection> selections;
    private List<String> inBetSelectionIds;
    private LayoutInflater inflater;
    private Context context;
    private WHSelectionOnClickListener selectionOnClickListener;
    private String TAG = "WHSelectionsAdapter";

    public WHSelectionsAdapter(Context context, List<WHSelection> selections) {
        this.context = context;
        this.selections = selections;
        inflater = LayoutInflater.from(context);
        inBetSelectionIds = new ArrayList<String>();
    }
    /**
     * A value of 0 means betting is off. Both onBindViewHolder and the click handlers read this
     * field, and the handlers read it at tap time, so a later change affects taps even without
     * rebinding.
     */
    private int marketBetting;
    public void setMarketSuspended(int marketSuspended) {
        this.marketSuspended = marketSuspended;
    }

    /**
     * Only the value 1 marks the buttons suspended; any other value leaves them active.
     */
    private int marketSuspended;
    public void setMarketBetting(int marketBetting) {
        this.marketBetting = marketBetting;
    }
    /**
     * Stores the list by reference, and a null list leaves every row unselected.
     */
    public void setInBetSelectionIds(List<String> inBetSelectionIds) {
        this.inBetSelectionIds = inBetSelectionIds;
    }

    public List<WHSelection> getSelections() {
        return selections;
    }

    public void setSelectionOnClickListener(
            WHSelectionOnClickListener selectionOnClickListener) {
        this.selectionOnClickListener = selectionOnClickListener;
    }

    public void setSelections(List<WHSelection> selections) {
        this.selections = selections;
    }

    @Override
    public WHSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View selectionItem = inflater.inflate(R.layout.row_sport_selection,parent,false);
        WHSelectionViewHolder holder = new WHSelectionViewHolder(selectionItem);
        return  holder;
    }

    @Override
    public void onBindViewHolder(final WHSelectionViewHolder holder, int position) {
        final WHSelection selection = selections.get(position);

        // The last row hides its divider with INVISIBLE, which keeps its space. Other rows show
        // the divider again because holders are reused.
        if (position == selections.size()-1) {
            holder.sectionDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.sectionDivider.setVisibility(View.VISIBLE);
        }
        holder.title.setText(selection.getSelectionNameDisplay());
        // With non-zero points, the title becomes the display name followed by the formatted
        // points in parentheses. Zero points leave the plain name set just above.
        if (selection.getPoints() != 0) {
            String title = selection.getSelectionNameDisplay()+" ("+selection.getPointsFormatted()+")";
            holder.title.setText(title);
        }

        holder.selectionButtonLayout.setButtonName(selection.getPrettyLine());
        holder.selectionButtonLayout.setSelectionId(selection.getSelectionId());

        holder.selectionButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while betting is off, and the check happens when the tap
                // occurs.
                if (marketBetting==0) {
                    return;
                }
                Log.i(TAG, "onClick: selectionId "+v);
                // Only taps from the clickable selection layout that carry a tag are forwarded,
                // and the tag's text is passed on as the selection id.
                if (v.getId() == R.id.clickableSelectionLayout) {
                    if (v.getTag() != null) {
                        String selectionId = v.getTag().toString();
                        Log.i(TAG, "onClick: selectionId "+selectionId);
                        if (selectionOnClickListener != null) {
                            selectionOnClickListener.selectionOnClick(v, selectionId);
                        }
                    }
                }

            }
        });

        holder.selectionButtonLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press even when betting is off, so no ordinary
                // click follows it.
                if (marketBetting==0) {
                    return true;
                }
                String selectionId = v.getTag().toString();
                Log.i(TAG, "onLongClick: selectionId "+selectionId);
                if (selectionOnClickListener != null) {
                    selectionOnClickListener.selectionOnLongClick(v, selectionId);
                }
                return true;
            }
        });
        // Resets the arrow, suspension and enabled state first, because a recycled holder may
        // still carry them from another selection.
        holder.selectionButtonLayout.hideSelectionArrowImageView();
        holder.selectionButtonLayout.setIsSuspended(false);
        if (!holder.selectionButtonLayout.isSelectionEnable()) {
            holder.selectionButtonLayout.setIsSelectionEnable(true);
        }

        // With betting off, the button is disabled and the bind stops here, so selected state,
        // price arrows and suspension are never applied.
        if (marketBetting == 0) {
            holder.selectionButtonLayout.setIsSelectionEnable(false);
            return;
        }

        updateButtonSelectedState(holder.selectionButtonLayout, selection);
        setupButtons(holder.selectionButtonLayout, selection);
        if (marketSuspended  == 1) {
            holder.selectionButtonLayout.setIsSuspended(true);
        }

    }
    /**
     * Shows the arrow for any pricing change other than same. A line or points rise gives a green
     * arrow and background, and a fall gives red ones.
     */
    private void setupButtons(WHSelectionMLBButton button, WHSelection selection) {
        button.setSelection(selection);
        WHPricingChangedType selectionChangedType = selection.getPricingChangedType();
        if (selectionChangedType != WHPricingChangedType.PRICING_CHANGED_SAME) {
            button.showSelectionArrowImageView();
        }
        if (selectionChangedType == WHPricingChangedType.LINE_CHANGED_UP
                || selectionChangedType == WHPricingChangedType.POINTS_CHANGED_UP) {
            button.setButtonArrowImageId(R.drawable.green_arrow);
            button.setBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
        }
        if (selectionChangedType == WHPricingChangedType.LINE_CHANGED_DOWN
                || selectionChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {
            button.setButtonArrowImageId(R.drawable.red_arrow);
            button.setBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
        }
    }

    private void updateButtonSelectedState(WHSelectionMLBButton button,WHSelection selection) {
        // A selection counts as in the bet only if its id is in the list; a null list leaves it
        // unselected.
        if (inBetSelectionIds != null && inBetSelectionIds.contains(selection.getSelectionId()))
        {
            button.setIsSelected(true);
        }else{
            button.setIsSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        if (selections==null) {
            return 0;
        }
        return selections.size();
    }

    class WHSelectionViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        WHSelectionMLBButton selectionButtonLayout;
        View sectionDivider;

        public WHSelectionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.selectionName);
            selectionButtonLayout = itemView.findViewById(R.id.selectionButtonLayout);
            sectionDivider = itemView.findViewById(R.id.sectionDivider);
        }
    }
}
