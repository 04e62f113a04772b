package com.wh.us.adapter.viewholders.betslip;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base Class for BetSlip Cells
 */

public class WHBetSlipBaseViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Constructor
     * @param v The view to pass to the super
     */
    public WHBetSlipBaseViewHolder(View v)
    {
        // All bet slip cells share this type so one adapter can hold them in a single list.
        super(v);
    }
}
