/*
 * Holds the views of one teased selection in the bet slip. These are a type header with a count,
 * the selection name, and separate event, competition and market labels, all resolved by id once
 * for the adapter to fill.
 */
package com.wh.us.adapter.viewholders.betslip;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awi.cbscore.R;

/**
 * Betslip Teaser Cell Selection ViewHolder
 */

public class WHBetSlipTeaserSelectionViewHolder extends WHBetSlipBaseViewHolder
{
    public LinearLayout betSlipTypeLayout;
    public TextView teasedBetCount;
    public TextView betSlipTeaserSelectionTypeName;
    public TextView betSlipTeaseSelectionName;
    /**
     * Unlike the single selection row, which combines competition and market in one text, this row
     * gives each its own label.
     */
    public TextView betSlipEventName;
    public TextView betSlipCompetitionName;
    public TextView betSlipMarketName;

    /**
     * Constructor
     */
    public WHBetSlipTeaserSelectionViewHolder(View v)
    {
        super(v);

        betSlipTypeLayout =                  v.findViewById(R.id.betSlipTypeLayout);
        // Count label in the type header, the teaser counterpart of the single rows' count.
        teasedBetCount =                     v.findViewById(R.id.teasedBetCount);
        betSlipTeaserSelectionTypeName =     v.findViewById(R.id.betSlipTeaserSelectionTypeName);
        betSlipTeaseSelectionName =          v.findViewById(R.id.betSlipTeaseSelectionName);
        betSlipEventName =                   v.findViewById(R.id.betSlipEventName);
        betSlipCompetitionName =             v.findViewById(R.id.betSlipCompetitionName);
        betSlipMarketName =                  v.findViewById(R.id.betSlipMarketName);
    }
}
