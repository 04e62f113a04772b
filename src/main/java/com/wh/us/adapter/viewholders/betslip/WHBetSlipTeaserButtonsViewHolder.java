/*
 * Holds the header label and button container of a bet slip teaser buttons row, each resolved by
 * id once.
 */
package com.wh.us.adapter.viewholders.betslip;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awi.cbscore.R;

/**
 * Betslip teaser buttons cell view holder
 */

public class WHBetSlipTeaserButtonsViewHolder extends WHBetSlipBaseViewHolder
{
    /**
     * Typed as RelativeLayout here, while other bet slip holders read the same id as LinearLayout,
     * so each layout's view must match the type its own holder expects.
     */
    public RelativeLayout betSlipTypeLayout;
    public TextView teaserButtonTypeName;
    public LinearLayout betSlipTeaserButtonsLayout;
    /**
     * Constructor
     */
    public WHBetSlipTeaserButtonsViewHolder(View v)
    {
        super(v);

        betSlipTypeLayout = v.findViewById(R.id.betSlipTypeLayout);
        teaserButtonTypeName = v.findViewById(R.id.teaserButtonTypeName);
        betSlipTeaserButtonsLayout = v.findViewById(R.id.betSlipTeaserButtonsLayout);
    }
}
