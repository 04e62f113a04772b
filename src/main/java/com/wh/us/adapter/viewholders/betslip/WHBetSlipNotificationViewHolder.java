/*
 * Wraps a bet slip notification row, keeping only its warning text view for the adapter to fill.
 */
package com.wh.us.adapter.viewholders.betslip;

import android.view.View;
import android.widget.TextView;

import com.awi.cbscore.R;

public class WHBetSlipNotificationViewHolder extends WHBetSlipBaseViewHolder
{
    public TextView betSlipWarningTextView;
    /**
     * Constructor
     */
    public WHBetSlipNotificationViewHolder(View v)
    {
        super(v);

        betSlipWarningTextView = v.findViewById(R.id.betSlipWarningTextView);
    }
}
