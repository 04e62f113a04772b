/*
 * A bet slip row with no views beyond the base holder's item view.
 */
package com.wh.us.adapter.viewholders.betslip;

import android.view.View;

public class WHBetSlipPlaceHolderViewHolder extends WHBetSlipBaseViewHolder
{
    /**
     * Constructor
     */
    public WHBetSlipPlaceHolderViewHolder(View v)
    {
        super(v);
    }
}
