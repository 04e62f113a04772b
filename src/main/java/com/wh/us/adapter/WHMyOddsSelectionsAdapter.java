/*
 * Shows a list of betting selections as rows, each with a name label and a price button. The
 * button is shaded when the selection's id is in a separately held list of bet-slip ids. The owner
 * supplies the selections at construction or through setSelections, and the bet-slip ids through
 * setInBetSlipSelectionIds. Binding reads both lists each time a row is shown. A tap on a button
 * goes to the listener given at construction, together with the row view and the selection id.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.model.object.WHSelection;
import com.wh.us.views.WHSelectionMLBButton;

import java.util.ArrayList;
import java.util.List;

public class WHMyOddsSelectionsAdapter extends RecyclerView.Adapter<WHMyOddsSelectionsAdapter.WHMyOddsSelectionsAdapterViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    private WHSelectionOnClickListener selectionOnClickListener;

    private List<WHSelection> selections;
    /**
     * Starts empty, so no button is shaded until ids are set.
     */
    private List<String> inBetSlipSelectionIds;

    public WHMyOddsSelectionsAdapter(Context context, List<WHSelection> selections, WHSelectionOnClickListener selectionOnClickListener) {
        this.context = context;
        this.selections = selections;
        this.selectionOnClickListener = selectionOnClickListener;

        inBetSlipSelectionIds = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public WHMyOddsSelectionsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_sport_selection, parent, false);
        WHMyOddsSelectionsAdapterViewHolder viewHolder = new WHMyOddsSelectionsAdapterViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final WHMyOddsSelectionsAdapterViewHolder holder, int position) {
        final WHSelection selection = selections.get(position);
        if (selection != null){
            holder.selectionName.setText(selection.getSelectionNameDisplay());

            holder.selectionMLBButton.setButtonName(selection.getPrettyLine());
            holder.selectionMLBButton.setIsSelectionEnable(true);
            holder.selectionMLBButton.setIsSuspended(false);
            // A new listener is set on every bind and captures this row's selection, so a reused
            // holder reports the id it shows now, not the one it showed before.
            holder.selectionMLBButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectionOnClickListener != null){
                        selectionOnClickListener.selectionOnClick(holder.itemView,selection.getSelectionId());
                    }
                }
            });

            //Check if we need to shade
            if (isSelectionInBetSlip(selection.getSelectionId())){
                // Both branches set the state because holders are reused; setting only true would
                // leave shading from an earlier row.
                holder.selectionMLBButton.setIsSelected(true);
            }else{
                holder.selectionMLBButton.setIsSelected(false);
            }
        }
    }


    /**
     * Matches the id string with equals; a null list counts as no match.
     */
    private boolean isSelectionInBetSlip(String selectionId){
        return (inBetSlipSelectionIds != null && inBetSlipSelectionIds.contains(selectionId));
    }

    /**
     * The field ends up holding the caller's own list, so later changes to that list affect
     * shading; rows already on screen change only when they are bound again, for example after
     * setSelections.
     */
    public void setInBetSlipSelectionIds(List<String> inBetSlipSelectionIds) {
        this.inBetSlipSelectionIds = new ArrayList<>();
        this.inBetSlipSelectionIds.addAll(inBetSlipSelectionIds);
        this.inBetSlipSelectionIds = inBetSlipSelectionIds;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        if (selections == null){
            return 0;
        }else{
            return selections.size();
        }
    }

    /**
     * Keeps the given list by reference and rebinds every visible row, which also reapplies
     * shading from the current bet-slip ids.
     */
    public void setSelections(List<WHSelection> selectionList){
        this.selections = selectionList;
        notifyDataSetChanged();
    }

    /**
     * Finds the label and button once per inflated row, so binding does not search the view tree
     * again.
     */
    class WHMyOddsSelectionsAdapterViewHolder extends RecyclerView.ViewHolder {

        TextView selectionName;
        WHSelectionMLBButton selectionMLBButton;

        WHMyOddsSelectionsAdapterViewHolder(View itemView) {
            super(itemView);

            selectionName = itemView.findViewById(R.id.selectionName);
            selectionMLBButton = itemView.findViewById(R.id.selectionButtonLayout);
        }
    }
}
