/*
 * Binds one single bet selection into a bet slip row. The adapter must first supply the selection
 * model and a context, because layoutViews and the later methods read both. layoutViews resets the
 * recycled row to defaults, fills names, points and line, and applies off or suspended styling. It
 * also tags views so that one shared click listener can tell the remove and buy half point
 * controls apart. After that, the adapter can show price movement arrows, highlight changed line
 * or points, and fill the wager field and payout, which layoutViews leaves hidden.
 */
package com.wh.us.adapter.viewholders.betslip;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.awi.cbscore.R;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.betslip.WHBetSlipHelper;
import com.wh.us.model.betslip.WHBetSlipSelection;
import com.wh.us.model.betslip.WHBuyPoint;
import com.wh.us.utils.WHAnimationHelper;
import com.wh.us.views.WHWagerEditText;

import java.util.HashMap;

public class WHBetSlipSingleSelectionViewHolder extends WHBetSlipBaseViewHolder
{
    public String TAG = "BS Single ViewHolder";
    /**
     * layoutViews returns early while this is null, but the other public methods read it directly,
     * so it must be set before any of them.
     */
    private WHBetSlipSelection betSlipSelection;
    /**
     * Supplies string tags, colors and animations. It must be set before layoutViews or any
     * highlight or payout call.
     */
    private Context context;
    public LinearLayout mainSingleBetSlipCellLayout;
    public LinearLayout betSlipTypeLayout;
    public TextView singleBetCount;
    public LinearLayout betSlipHeaderLayout;
    public LinearLayout betSlipTitleLayout;
    public TextView betSlipSelectionName;
    public TextView betSlipWagerPointTextView;
    public ImageView betSlipRemoveItem;
    public TextView betSlipEventName;
    public TextView betSlipCompetitionNameAndMarket;
    public WHWagerEditText betSlipWagerEditText;
    public TextView betSlipWagerPrettyLine;
    public TextView betSlipPayoutLabel;
    public TextView betSlipSuspendedTag;
    public TextView betSlipOffTag;
    public ProgressBar betSlipLoadingSpinner;
    public RelativeLayout betSlipWagerLayout;
    public ImageView lineArrowImageView;
    public ImageView pointArrowImageView;
    public RelativeLayout buyHalfLabelLayout;
    public TextView buyHalfLabel;
    private View lastFocusField;

    /**
     * Resolves every view by id once. The header layout comes from betSlipCellHeaderLayout, the
     * spinner from loadingSpinner and the line arrow from selectionArrowImageView, so these field
     * names differ from their ids.
     */
    public WHBetSlipSingleSelectionViewHolder(View v)
    {
        super(v);
        mainSingleBetSlipCellLayout = v.findViewById(R.id.mainSingleBetSlipCellLayout);
        betSlipTypeLayout = v.findViewById(R.id.betSlipTypeLayout);
        singleBetCount = v.findViewById(R.id.singleBetCount);
        betSlipHeaderLayout = v.findViewById(R.id.betSlipCellHeaderLayout);
        betSlipTitleLayout = v.findViewById(R.id.betSlipTitleLayout);
        betSlipSelectionName = v.findViewById(R.id.betSlipSelectionName);
        betSlipWagerPointTextView = v.findViewById(R.id.betSlipWagerPointTextView);
        betSlipRemoveItem = v.findViewById(R.id.betSlipRemoveItem);
        betSlipEventName = v.findViewById(R.id.betSlipEventName);
        betSlipCompetitionNameAndMarket = v.findViewById(R.id.betSlipCompetitionNameAndMarket);
        betSlipWagerEditText = v.findViewById(R.id.betSlipWagerEditText);
        betSlipWagerPrettyLine = v.findViewById(R.id.betSlipWagerPrettyLine);
        betSlipPayoutLabel = v.findViewById(R.id.betSlipPayoutLabel);
        betSlipSuspendedTag = v.findViewById(R.id.betSlipSuspendedTag);
        betSlipOffTag = v.findViewById(R.id.betSlipOffTag);
        betSlipLoadingSpinner = v.findViewById(R.id.loadingSpinner);
        betSlipWagerLayout = v.findViewById(R.id.betSlipWagerLayout);
        lineArrowImageView = v.findViewById(R.id.selectionArrowImageView);
        pointArrowImageView = v.findViewById(R.id.pointArrowImageView);
        buyHalfLabelLayout = v.findViewById(R.id.buyHalfLabelLayout);
        buyHalfLabel = v.findViewById(R.id.buyHalfLabel);
    }

    public void setBetSlipSelection(WHBetSlipSelection betSlipSelection)
    {
        this.betSlipSelection = betSlipSelection;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setLastFocusField(View view)
    {
        this.lastFocusField = view;
    }

    /**
     * The one listener serves both the remove button and the buy half point label, and each view's
     * keyed tags let it tell them apart.
     */
    public void layoutViews(View.OnClickListener buyListener)
    {
        if (betSlipSelection == null) { return; }

        // Joins the selection's bet slip id with a fixed suffix string, giving each row's main
        // layout a distinct tag.
        mainSingleBetSlipCellLayout.setTag(betSlipSelection.getBetSlipSelectionId() + context.getString(R.string.bet_slip_cell_main_layout_tag));
        // The holder is recycled, so the arrows and the buy half label are reset to GONE on every
        // bind. showArrowsIfNeeded and setDisplayPointsAndLine turn them back on where needed.
        betSlipTypeLayout.setVisibility(View.VISIBLE);
        lineArrowImageView.setVisibility(View.GONE);
        pointArrowImageView.setVisibility(View.GONE);
        buyHalfLabelLayout.setVisibility(View.GONE);

        betSlipSelectionName.setText(betSlipSelection.getSelectionName());
        setDisplayPointsAndLine(buyListener);
        betSlipCompetitionNameAndMarket.setVisibility(View.VISIBLE);
        // Example: competition C, event E and market M give an event label of E and a second label
        // of "C: M". With a blank or null event, the event label shows M and the second label
        // shows only C.
        String market = betSlipSelection.getCompetitionName();
        if (betSlipSelection.getEventName() != null && !betSlipSelection.getEventName().trim().isEmpty())
        {
            betSlipEventName.setText(betSlipSelection.getEventName());
            market += ": " + betSlipSelection.getMarketName();
        }
        else
        {
            betSlipEventName.setText(betSlipSelection.getMarketName());
        }
        betSlipCompetitionNameAndMarket.setText(market);
        betSlipWagerLayout.setTag(context.getString(R.string.bet_slip_wager_layout_tag));
        betSlipTitleLayout.setTag(context.getString(R.string.bet_slip_title_layout_tag));
        betSlipHeaderLayout.setTag(context.getString(R.string.bet_slip_cell_header_layout_tag));
        // The layout type tag marks this view as the remove button, and the id tag names the
        // selection. This button uses getSelectionId, while the buy half label uses
        // getBetSlipSelectionId.
        betSlipRemoveItem.setTag(R.string.layout_type_tag, context.getString(R.string.bet_slip_remove_button_tag));
        betSlipRemoveItem.setTag(R.string.bet_slip_selection_id_tag, betSlipSelection.getSelectionId());
        betSlipRemoveItem.setOnClickListener(buyListener);
        betSlipOffTag.setVisibility(View.GONE);
        betSlipSuspendedTag.setVisibility(View.GONE);
        betSlipSuspendedTag.setTag(context.getString(R.string.bet_slip_cell_susp_tag));
        // Header color, name color and the enabled wager field are restored before the status
        // checks, so a row recycled from a closed or suspended selection loses that look.
        betSlipHeaderLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        betSlipSelectionName.setTextColor(context.getResources().getColor(R.color.textColorButtonMarket));
        betSlipWagerEditText.setEnabled(true);

        // A market that is not open for betting shows the off tag. Only an open market that is
        // also suspended shows the suspended tag, so at most one tag is visible.
        if (!betSlipSelection.getMarketBettingStatus())
        {
            betSlipOffTag.setVisibility(View.VISIBLE);
            betSlipHeaderLayout.setBackgroundColor(context.getResources().getColor(R.color.buttonColorDisableLight));
            betSlipSelectionName.setTextColor(context.getResources().getColor(R.color.textRed));
        }
        else if (betSlipSelection.getMarketBettingStatus() && betSlipSelection.isMarketSuspendedStatus())
        {
            betSlipSuspendedTag.setVisibility(View.VISIBLE);
            betSlipHeaderLayout.setBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
            betSlipSelectionName.setTextColor(context.getResources().getColor(R.color.textRed));
        }

        betSlipPayoutLabel.setTag(context.getString(R.string.bet_slip_payout_tag));
        betSlipLoadingSpinner.setTag(context.getString(R.string.bet_slip_loading_spinner_tag));
        // updateSingleSelectionPayoutAndWagerLabels must follow to show the payout when a wager is
        // present.
        betSlipLoadingSpinner.setVisibility(View.GONE);
        betSlipPayoutLabel.setVisibility(View.GONE);
    }

    private void setDisplayPointsAndLine(View.OnClickListener buyListener)
    {
        // The label is shown and made clickable only when buy point options exist. Otherwise it
        // stays GONE, as layoutViews set it.
        if (betSlipSelection.containsBuyPointOptions())
        {
            buyHalfLabelLayout.setTag(R.string.layout_type_tag, context.getString(R.string.bet_slip_buy_half_point_tag));
            buyHalfLabelLayout.setTag(R.string.bet_slip_selection_id_tag, betSlipSelection.getBetSlipSelectionId());
            buyHalfLabelLayout.setVisibility(View.VISIBLE);
            buyHalfLabelLayout.setOnClickListener(buyListener);
        }

        String points = betSlipSelection.getPointsFormatted();
        String line = betSlipSelection.getLineDisplay();
        WHBuyPoint buyPoint = betSlipSelection.getCurrentBuyPoint();
        // A chosen buy point replaces both the selection's own points and its line.
        if (buyPoint != null)
        {
            points = buyPoint.getPointsFormatted();
            line = buyPoint.getLineDisplay();
        }

        int type = Typeface.NORMAL;
        // Any bought points make both texts bold, and zero bought keeps normal weight.
        if (betSlipSelection.getNumBought() != 0)
        {
            type = Typeface.BOLD;
        }
        betSlipWagerPointTextView.setTypeface(null, type);
        betSlipWagerPrettyLine.setTypeface(null, type);

        // Cleared first so that bet types other than PLB and TOT show no points. For those two,
        // points such as -3.5 appear as (-3.5).
        betSlipWagerPointTextView.setText("");
        if (betSlipSelection.getBetType().equalsIgnoreCase("PLB") || betSlipSelection.getBetType().equalsIgnoreCase("TOT"))
        {
            betSlipWagerPointTextView.setText("(" + points + ")");
        }
        betSlipWagerPrettyLine.setText(line);

    }

    /**
     * Each map is looked up by the selection's bet slip id. A null map, an empty map or a missing
     * key leaves that arrow as layoutViews set it. SAME hides the arrow. Up or down shows it, with
     * dark arrows for TOT bets and a green up or red down arrow for any other type.
     */
    public void showArrowsIfNeeded(HashMap<String, WHPricingChangedType> pointsChanged, HashMap<String, WHPricingChangedType> linesChanged)
    {
        // Points Check
        if (pointsChanged != null && !pointsChanged.isEmpty() && pointsChanged.containsKey(betSlipSelection.getBetSlipSelectionId()))
        {
            WHPricingChangedType previousPoints = pointsChanged.get(betSlipSelection.getBetSlipSelectionId());
            // Only SAME and the POINTS_ values act here, and any other value leaves the points
            // arrow unchanged.
            if (previousPoints == WHPricingChangedType.PRICING_CHANGED_SAME)
            {
                pointArrowImageView.setVisibility(View.GONE);
            }
            else if (previousPoints == WHPricingChangedType.POINTS_CHANGED_UP)
            {
                pointArrowImageView.setVisibility(View.VISIBLE);
                if (betSlipSelection.getBetType().equalsIgnoreCase("TOT"))
                {
                    pointArrowImageView.setImageResource(R.drawable.dark_up_arrow);
                }
                else
                {
                    pointArrowImageView.setImageResource(R.drawable.green_arrow);
                }
            }
            else if (previousPoints == WHPricingChangedType.POINTS_CHANGED_DOWN)
            {
                pointArrowImageView.setVisibility(View.VISIBLE);
                if (betSlipSelection.getBetType().equalsIgnoreCase("TOT"))
                {
                    pointArrowImageView.setImageResource(R.drawable.dark_down_arrow);
                }
                else
                {
                    pointArrowImageView.setImageResource(R.drawable.red_arrow);
                }
            }
        }

        // Line Check
        if (linesChanged != null && !linesChanged.isEmpty() && linesChanged.containsKey(betSlipSelection.getBetSlipSelectionId()))
        {
            WHPricingChangedType previousLine = linesChanged.get(betSlipSelection.getBetSlipSelectionId());
            // Mirrors the points check but acts only on SAME and the LINE_ values.
            if (previousLine == WHPricingChangedType.PRICING_CHANGED_SAME)
            {
                lineArrowImageView.setVisibility(View.GONE);
            }
            else if (previousLine == WHPricingChangedType.LINE_CHANGED_UP)
            {
                lineArrowImageView.setVisibility(View.VISIBLE);
                if (betSlipSelection.getBetType().equalsIgnoreCase("TOT"))
                {
                    lineArrowImageView.setImageResource(R.drawable.dark_up_arrow);
                }
                else
                {
                    lineArrowImageView.setImageResource(R.drawable.green_arrow);
                }
            }
            else if (previousLine == WHPricingChangedType.LINE_CHANGED_DOWN)
            {
                lineArrowImageView.setVisibility(View.VISIBLE);
                if (betSlipSelection.getBetType().equalsIgnoreCase("TOT"))
                {
                    lineArrowImageView.setImageResource(R.drawable.dark_down_arrow);
                }
                else
                {
                    lineArrowImageView.setImageResource(R.drawable.red_arrow);
                }
            }
        }
    }

    /**
     * Writes the count in parentheses, so 3 becomes (3). It does nothing when the layout has no
     * count view.
     */
    public void setSingleBetCounts(int numberOfSingles)
    {
        if (singleBetCount != null)
        {
            singleBetCount.setText("(" + numberOfSingles + ")");
        }
    }

    public void highLightViewForLineChanges()
    {
        if (betSlipWagerPrettyLine != null)
        {
            betSlipWagerPrettyLine.setBackgroundColor(ContextCompat.getColor(context, R.color.william_hill_yellow));
        }
    }

    public void unHighLightViewForLineChanges()
    {
        if (betSlipWagerPrettyLine != null)
        {
            betSlipWagerPrettyLine.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
    }

    public void highLightViewForPointChanges()
    {
        if (betSlipWagerPointTextView != null)
        {
            // The points highlight is skipped for MLB bets, but unhighlighting always clears the
            // background.
            if (!betSlipSelection.getBetType().equalsIgnoreCase("MLB"))
            {
                betSlipWagerPointTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.william_hill_yellow));
            }
        }
    }

    public void unHighLightViewForPointChanges()
    {
        if (betSlipWagerPointTextView != null)
        {
            betSlipWagerPointTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
    }

    /**
     * A wager equal to the text 0.00 is shown as an empty field, and the payout stays hidden as
     * layoutViews left it. Any other wager also updates the payout unless the market is suspended.
     */
    public void updateSingleSelectionPayoutAndWagerLabels(HashMap<String, Boolean> animateViewsHashMap)
    {
        String wager = betSlipSelection.getWager();
        if (wager.equalsIgnoreCase("0.00"))
        {
            wager = "";
        }
        else
        {
            if (!betSlipSelection.isMarketSuspendedStatus())
            {
                updatePayoutLabel(animateViewsHashMap);
            }
        }

        betSlipWagerEditText.setText(wager);
        // Long press is turned off on the wager field each time it is filled.
        betSlipWagerEditText.setLongClickable(false);
    }

    /**
     * Shows the payout formatted by WHBetSlipHelper, using the current buy point's payout when one
     * is chosen.
     */
    private void updatePayoutLabel(HashMap<String, Boolean> animateViewsHashMap)
    {
        String payout = betSlipSelection.getPayout();
        WHBuyPoint buyPoint = betSlipSelection.getCurrentBuyPoint();
        if (buyPoint != null)
        {
            payout = betSlipSelection.getCurrentBuyPoint().getPayout();
        }

        betSlipPayoutLabel.setVisibility(View.VISIBLE);
        betSlipPayoutLabel.setText(WHBetSlipHelper.getPrettyPayoutLabel(context, payout, false));

        // Only the presence of the selection's bet slip id as a key triggers the animation, and
        // the Boolean values are not read.
        if (animateViewsHashMap != null
                && !animateViewsHashMap.isEmpty()
                && animateViewsHashMap.containsKey(betSlipSelection.getBetSlipSelectionId()))
        {
            WHAnimationHelper.scaleAlphaAnimation(context, betSlipPayoutLabel);
        }
    }
}
