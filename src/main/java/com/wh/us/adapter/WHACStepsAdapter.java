/*
 * Binds a list of step items to a RecyclerView, one row each, and sets each row's title text and
 * its checkmark image resource.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHACStepItem;

import java.util.Collections;
import java.util.List;

public class WHACStepsAdapter extends RecyclerView.Adapter<WHACStepsAdapter.WHAccountCreationStepsViewHolder>{
    /**
     * Starts as an empty list, then the constructor stores the caller's list itself rather than a
     * copy, so changes made to it show up once the adapter is notified.
     */
    List<WHACStepItem> data = Collections.emptyList();
    private LayoutInflater layoutInflater;
    private Context context;

    public WHACStepsAdapter(Context context, List<WHACStepItem> data) {
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public WHAccountCreationStepsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.row_account_creation_steps, parent, false);
        WHAccountCreationStepsViewHolder holder = new WHAccountCreationStepsViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(WHAccountCreationStepsViewHolder holder, int position) {
        // The checkmark resource ID comes from the item, so the item decides whether the step's
        // check icon shows as done.
        WHACStepItem current = data.get(position);
        holder.accountCreationStepName.setText(current.getTitle());
        holder.accountCreationStepCompletedCheckmark.setImageResource(current.getCheckmarkId());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class WHAccountCreationStepsViewHolder extends RecyclerView.ViewHolder {
        TextView accountCreationStepName;
        ImageView accountCreationStepCompletedCheckmark;

        public WHAccountCreationStepsViewHolder(View itemView) {
            super(itemView);
            accountCreationStepName = itemView.findViewById(R.id.accountCreationStepName);
            accountCreationStepCompletedCheckmark = itemView.findViewById(R.id.accountCreationStepCompletedCheckmark);
        }
    }
}
