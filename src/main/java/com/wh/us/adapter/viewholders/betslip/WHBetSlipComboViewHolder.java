/*
 * Holds the views of a bet slip combo row. Each view is looked up by id once, when the holder is
 * created, so an adapter can fill them through the public fields.
 */
package com.wh.us.adapter.viewholders.betslip;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awi.cbscore.R;
import com.wh.us.views.WHWagerEditText;

/**
 * BetSlip Combo Cell to show the bet combo names and wager amount
 */

public class WHBetSlipComboViewHolder extends WHBetSlipBaseViewHolder
{
    public LinearLayout betSlipTypeLayout;
    public TextView comboBetCount;
    public TextView comboTypeName;
    public TextView betSlipComboName;
    public TextView betSlipComboBets;
    public TextView betSlipPayoutLabel;
    public TextView betSlipComboOdds;
    /**
     * The matching view in the layout must be a WHWagerEditText, because the typed lookup casts to
     * it.
     */
    public WHWagerEditText betSlipWagerEditText;
    public RelativeLayout betSlipWagerLayout;
    /**
     * Resolved from the loadingSpinner id, the same id the single selection holder uses for its
     * spinner.
     */
    public ProgressBar loadingSpinner;

    /**
     * Constructor
     */
    public WHBetSlipComboViewHolder(View v)
    {
        super(v);
        betSlipTypeLayout = v.findViewById(R.id.betSlipTypeLayout);
        comboBetCount = v.findViewById(R.id.comboBetCount);
        comboTypeName = v.findViewById(R.id.comboTypeName);
        betSlipComboName = v.findViewById(R.id.betSlipComboName);
        betSlipComboBets = v.findViewById(R.id.betSlipComboBets);
        betSlipPayoutLabel = v.findViewById(R.id.betSlipPayoutLabel);
        betSlipComboOdds = v.findViewById(R.id.betSlipComboOdds);
        betSlipWagerEditText = v.findViewById(R.id.betSlipWagerEditText);
        betSlipWagerLayout = v.findViewById(R.id.betSlipWagerLayout);
        loadingSpinner = v.findViewById(R.id.loadingSpinner);
    }
}
