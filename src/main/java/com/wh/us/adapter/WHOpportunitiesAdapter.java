/*
 * Binds betting opportunities into a RecyclerView list in one of two modes, chosen by the
 * opportunity type. Futures and halves show one row per market with just its name. Every other
 * type, null included, shows one row per event with its date, in-play badge, secondary-market
 * count and up to three bet blocks: money line, point line and totals. onCreateViewHolder,
 * onBindViewHolder and getItemCount each branch on the same type test, so the type and the
 * matching list must agree. The adapter itself takes clicks and long clicks on the bound buttons
 * and forwards the tapped view's tag to the registered selection listener.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.adapter.viewholders.opportunities.WHOpportunitiesEventViewHolder;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.misc.WHOpportunityType;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHSelection;
import com.wh.us.utils.WHUtility;
import com.wh.us.views.WHSelectionButton;
import com.wh.us.views.WHSelectionMLBButton;
import com.wh.us.views.WHSelectionPointTypeButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is the one click and long-click listener for every button it binds, so onClick and
 * onLongClick tell views apart by resource id rather than by listener instance.
 */
public class WHOpportunitiesAdapter extends RecyclerView.Adapter<WHOpportunitiesEventViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Log tag for the click traces written in onClick and onLongClick.
     */
    private static String TAG = "WHOpportunitiesAdapter";

    private Context context;
    /**
     * Rows for every type except futures and halves; the markets constructor leaves this null, so
     * it must be set before such a list is counted or bound.
     */
    private List<WHEvent> events;
    /**
     * Rows for futures and halves; the events constructor leaves this null.
     */
    private List<WHMarket> markets;
    private LayoutInflater inflater;
    private WHSelectionOnClickListener selectionOnClickListener;
    /**
     * Chooses row layout, source list and in-play styling; a null value falls through to the
     * event-row mode.
     */
    private WHOpportunityType opportunityType;
    /**
     * Ids of selections already in the bet, used only to mark buttons as selected; the events
     * constructor leaves it null, which updateButtonSelectedState treats as an empty list.
     */
    private List<String> inBetSelectionIds;

    /**
     * None of these setters refresh rows; the caller must notify the adapter for a new value to
     * show.
     */
    public void setOpportunityType(WHOpportunityType opportunityType) {
        this.opportunityType = opportunityType;
    }

    public void setEvents(List<WHEvent> events) {
        this.events = events;
    }

    public void setMarkets(List<WHMarket> markets) {
        this.markets = markets;
    }

    /**
     * Constructor for market-driven lists; it starts with an empty in-bet id list rather than
     * null.
     */
    public WHOpportunitiesAdapter(Context context, List<WHMarket> markets, WHOpportunityType opportunityType) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.markets = markets;
        this.opportunityType = opportunityType;
        inBetSelectionIds = new ArrayList<>();
    }

    /**
     * Copies the ids into a new list, so later changes to the caller's list are not seen; null
     * becomes an empty list, leaving every button unselected on the next bind.
     */
    public void setInBetSelectionIds(List<String> inBetSelectionIds) {
        this.inBetSelectionIds = new ArrayList<>();
        if(inBetSelectionIds != null) {
            this.inBetSelectionIds.addAll(inBetSelectionIds);
        }
    }

    public void setSelectionOnClickListener(WHSelectionOnClickListener selectionOnClickListener){
        this.selectionOnClickListener = selectionOnClickListener;
    }

    /**
     * Constructor for event lists; opportunityType stays null, so rows use the event layout with
     * no in-play styling until setOpportunityType is called.
     */
    public WHOpportunitiesAdapter(Context context,List<WHEvent> events){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.events = events;
    }

    /**
     * Futures and halves inflate the market-row layout and every other type inflates the event-row
     * layout, so the holder's layout follows the type current at creation time.
     */
    @Override
    public WHOpportunitiesEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if(opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
            view = inflater.inflate(R.layout.row_sport_opportunity_markets, parent, false);
        } else {
            view = inflater.inflate(R.layout.row_sport_opportunity, parent, false);
        }
        WHOpportunitiesEventViewHolder viewHolder = new WHOpportunitiesEventViewHolder(view);
        return viewHolder;
    }

    /**
     * Binds one row; the same type test as onCreateViewHolder and getItemCount picks markets or
     * events, so position indexes the list that was counted.
     */
    @Override
    public void onBindViewHolder(WHOpportunitiesEventViewHolder holder, int position) {
        if (opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
            WHMarket market = markets.get(position);

            holder.futureMarketName.setText(market.getMarketName());

            // The divider under the last market row is made invisible but keeps its space; with
            // five markets, position 4 hides it and positions 0 to 3 show it.
            if (position == markets.size() - 1) {
                holder.listDivider.setVisibility(View.INVISIBLE);
            } else {
                holder.listDivider.setVisibility(View.VISIBLE);
            }

            // Market rows never show the pro-bet header.
            holder.proBetHeader.setVisibility(View.GONE);
        }else {
            WHEvent event = events.get(position);
            holder.eventName.setText(event.getEventName());

            // Day name, date and time all come from the same start string; both text views are
            // reset to the default typeface because a recycled holder may still be bold from an
            // earlier in-play row.
            holder.dayNameInWeek.setText(WHUtility.getDayNameInWeekStringFromDateAndTimeString(event.getStartsAt()));
            holder.monthYearString.setText(WHUtility.getDateStringFromDateAndTimeString(event.getStartsAt()));
            holder.timeString.setText(WHUtility.getTimeStringFromDateAndTimeString(event.getStartsAt()));
            holder.monthYearString.setTypeface(Typeface.DEFAULT);
            holder.timeString.setTypeface(Typeface.DEFAULT);
            // Only in-play rows bold the date or the time, and each depends on its own WHUtility
            // check of the start string.
            if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                if (WHUtility.shouldBoldDate(event.getStartsAt())) {
                    holder.monthYearString.setTypeface(Typeface.DEFAULT_BOLD);
                }
                if (WHUtility.shouldBoldTime(event.getStartsAt())) {
                    holder.timeString.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }

            //BEGIN OF SETTING DISPLAY CHANGES BASED ON EVENT DETAILS
            holder.mlbLayout.setVisibility(View.GONE);
            holder.plLayout.setVisibility(View.GONE);
            holder.totLayout.setVisibility(View.GONE);
            holder.marketNameLayout.setVisibility(View.GONE);
            holder.mlbMiddleSelectionLayout.setVisibility(View.GONE);
            holder.optionalThreeItemDividerMlb.setVisibility(View.GONE);//used only for soccor three item moneyline
            holder.middleSelectionTeamName.setVisibility(View.GONE);
            // Every block and middle slot is hidden and every button unsuspended before the market
            // loop, since a recycled holder keeps whatever the previous event showed; the setup
            // methods below turn on only what this event's markets need.
            holder.mlbFirstSelectionLayout.setIsSuspended(false);
            holder.mlbMiddleSelectionLayout.setIsSuspended(false);
            holder.mlbSecondSelectionLayout.setIsSuspended(false);
            holder.plFirstSelectionLayout.setIsSuspended(false);
            holder.plSecondSelectionLayout.setIsSuspended(false);
            holder.totFirstSelectionLayout.setIsSuspended(false);
            holder.totSecondSelectionLayout.setIsSuspended(false);


            //END OF SETTING DISPLAY CHANGES BASED ON EVENT DETAILS

            holder.secondaryBetCountLayout.setTag(Integer.valueOf(position));
            // Both secondary-count views are tagged with the row position, which onClick later
            // passes to the listener as a string such as "3" for position 3.
            holder.clickableSecondaryBetCountLayout.setTag(Integer.valueOf(position));
            // A zero count hides the badge and stops the clickable layout from taking taps; a
            // nonzero count shows the number and registers this adapter as its listener.
            if (event.getSecondaryMarketCount() != 0) {
                holder.secondaryBetCountLayout.setVisibility(View.VISIBLE);
                holder.secondaryBetCountTextView.setText(String.valueOf(event.getSecondaryMarketCount()));
                holder.clickableSecondaryBetCountLayout.setClickable(true);
                holder.clickableSecondaryBetCountLayout.setOnClickListener(this);
            } else {
                holder.secondaryBetCountLayout.setVisibility(View.GONE);
                holder.clickableSecondaryBetCountLayout.setClickable(false);
            }

            // This local list shadows the markets field; from here on it means the event's own
            // markets.
            List<WHMarket> markets = event.getMarkets();
            // The event counts as bettable as soon as any one market is bettable; an empty market
            // list leaves it false.
            boolean isEventBettable = false;
            for (WHMarket market : markets) {
                if (market.isBettable()) {
                    isEventBettable = true;
                    break;
                }
            }

            // Both badges are hidden and the date is shown by default; in-play rows then show the
            // on badge in place of the date when bettable, or the off badge beside the date when
            // not.
            holder.bettingTagOff.setVisibility(View.GONE);
            holder.inplayBettingTagOn.setVisibility(View.GONE);
            holder.opportunitySubTitleDateLayout.setVisibility(View.VISIBLE);
            if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                if (isEventBettable) {
                    holder.inplayBettingTagOn.setVisibility(View.VISIBLE);
                    holder.opportunitySubTitleDateLayout.setVisibility(View.GONE);
                } else {
                    holder.bettingTagOff.setVisibility(View.VISIBLE);
                    holder.opportunitySubTitleDateLayout.setVisibility(View.VISIBLE);
                }
            }
            // Each market is routed by bet type to its block; the blocks share the team-name
            // views, so the last market that writes names wins, and a second market of the same
            // bet type overwrites the first one's buttons.
            for (WHMarket market : markets) {
                // The market-name row appears if at least one market has any selections.
                if (market.getSelections() != null && market.getSelections().size() > 0) {
                    holder.marketNameLayout.setVisibility(View.VISIBLE);
                }
                // Money line needs at least two selections here, and setupMoneyLineLayout then
                // narrows this to exactly two or three by market class; point line and totals
                // check their own counts.
                if (market.getBetType().equalsIgnoreCase("MLB") && market.getSelections().size() >= 2) {
                    setupMoneyLineLayout(holder, market);
                } else if (market.getBetType().equalsIgnoreCase("PLB")) {
                    setupPointLineLayout(holder, market);
                } else if (market.getBetType().equalsIgnoreCase("TOT")) {
                    setupTotalsLayout(holder, market, markets);
                }
            }
        }
    }

    /**
     * Fills the money-line block from a head-to-head market with exactly two selections or a
     * win-draw-win market with exactly three; any other class or count hides the whole block.
     */
    private void setupMoneyLineLayout(WHOpportunitiesEventViewHolder holder, WHMarket market){
        holder.mlbLayout.setVisibility(View.VISIBLE);
        holder.mlbLabel.setVisibility(View.VISIBLE);
        WHSelection selection1, selection2, selection3;

        if(market.getMarketClass().equalsIgnoreCase("HEAD_TO_HEAD") && market.getSelections().size() == 2){

            selection1 = (WHSelection) market.getSelections().get(0);
            selection2 = (WHSelection) market.getSelections().get(1);

            // hide middle layout and soccer MLB middle selection team name
            holder.mlbMiddleSelectionLayout.setVisibility(View.GONE);
            holder.optionalThreeItemDividerMlb.setVisibility(View.GONE);
            holder.middleSelectionTeamName.setVisibility(View.GONE);
            holder.marketNameViewHolder.setVisibility(View.VISIBLE);

            holder.mlbFirstSelectionLayout.setSelectionId(selection1.getSelectionId());
            holder.mlbSecondSelectionLayout.setSelectionId(selection2.getSelectionId());

            holder.firstSelectionTeamName.setText(selection1.getSelectionNameDisplay());
            holder.secondSelectionTeamName.setText(selection2.getSelectionNameDisplay());

            // A market that isn't bettable only disables both buttons; prices, listeners, arrows,
            // suspension and selected state are applied only on the bettable path.
            if(!market.isBettable()){
                holder.mlbFirstSelectionLayout.setIsSelectionEnable(false);
                holder.mlbSecondSelectionLayout.setIsSelectionEnable(false);
            } else {
                holder.mlbFirstSelectionLayout.setIsSelectionEnable(true);
                holder.mlbSecondSelectionLayout.setIsSelectionEnable(true);

                holder.mlbFirstSelectionLayout.setButtonName(selection1.getPrettyLine());
                holder.mlbSecondSelectionLayout.setButtonName(selection2.getPrettyLine());

                holder.mlbFirstSelectionLayout.setOnClickListener(this);
                holder.mlbSecondSelectionLayout.setOnClickListener(this);

                holder.mlbFirstSelectionLayout.setOnLongClickListener(this);
                holder.mlbSecondSelectionLayout.setOnLongClickListener(this);

                setupMoneyLineButtons(holder.mlbFirstSelectionLayout, selection1);
                setupMoneyLineButtons(holder.mlbSecondSelectionLayout, selection2);

                // Suspension follows the market, so both buttons always share one state.
                holder.mlbFirstSelectionLayout.setIsSuspended(market.isSuspended());
                holder.mlbSecondSelectionLayout.setIsSuspended(market.isSuspended());

                //if user these selections.. update their status
                updateButtonSelectedState(holder.mlbFirstSelectionLayout, selection1);
                updateButtonSelectedState(holder.mlbSecondSelectionLayout, selection2);
            }
        } else if(market.getMarketClass().equalsIgnoreCase("WIN_DRAW_WIN") && market.getSelections().size() == 3){
            // Index 0 goes to the first slot, index 1 to the middle slot with its own team name,
            // and index 2 to the second slot.
            selection1 = (WHSelection) market.getSelections().get(0);
            selection2 = (WHSelection) market.getSelections().get(1);
            selection3 = (WHSelection) market.getSelections().get(2);

            holder.mlbMiddleSelectionLayout.setVisibility(View.VISIBLE);

            // show middle layout and soccer MLB middle selection team name
            holder.optionalThreeItemDividerMlb.setVisibility(View.VISIBLE);
            holder.middleSelectionTeamName.setVisibility(View.VISIBLE);

            holder.mlbFirstSelectionLayout.setSelectionId(selection1.getSelectionId());
            holder.mlbMiddleSelectionLayout.setSelectionId(selection2.getSelectionId());
            holder.mlbSecondSelectionLayout.setSelectionId(selection3.getSelectionId());

            holder.firstSelectionTeamName.setText(selection1.getSelectionNameDisplay());
            holder.middleSelectionTeamName.setText(selection2.getSelectionNameDisplay());
            holder.secondSelectionTeamName.setText(selection3.getSelectionNameDisplay());

            if(!market.isBettable()) {
                holder.mlbFirstSelectionLayout.setIsSelectionEnable(false);
                holder.mlbSecondSelectionLayout.setIsSelectionEnable(false);
                holder.mlbMiddleSelectionLayout.setIsSelectionEnable(false);
            } else {
                holder.mlbFirstSelectionLayout.setIsSelectionEnable(true);
                holder.mlbMiddleSelectionLayout.setIsSelectionEnable(true);
                holder.mlbSecondSelectionLayout.setIsSelectionEnable(true);

                holder.mlbFirstSelectionLayout.setButtonName(selection1.getPrettyLine());
                holder.mlbMiddleSelectionLayout.setButtonName(selection2.getPrettyLine());
                holder.mlbSecondSelectionLayout.setButtonName(selection3.getPrettyLine());

                holder.mlbFirstSelectionLayout.setOnClickListener(this);
                holder.mlbMiddleSelectionLayout.setOnClickListener(this);
                holder.mlbSecondSelectionLayout.setOnClickListener(this);

                holder.mlbFirstSelectionLayout.setOnLongClickListener(this);
                holder.mlbMiddleSelectionLayout.setOnLongClickListener(this);
                holder.mlbSecondSelectionLayout.setOnLongClickListener(this);

                setupMoneyLineButtons(holder.mlbFirstSelectionLayout, selection1);
                setupMoneyLineButtons(holder.mlbMiddleSelectionLayout, selection2);
                setupMoneyLineButtons(holder.mlbSecondSelectionLayout, selection3);

                holder.mlbFirstSelectionLayout.setIsSuspended(market.isSuspended());
                holder.mlbMiddleSelectionLayout.setIsSuspended(market.isSuspended());
                holder.mlbSecondSelectionLayout.setIsSuspended(market.isSuspended());

                //if user these selections.. update their status
                updateButtonSelectedState(holder.mlbFirstSelectionLayout, selection1);
                updateButtonSelectedState(holder.mlbMiddleSelectionLayout, selection2);
                updateButtonSelectedState(holder.mlbSecondSelectionLayout, selection3);
            }


        } else {
            // Any other class or count, for example a head-to-head market with three selections,
            // leaves no money-line block.
            holder.mlbLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the point-line block from a market with exactly two selections; other counts hide the
     * block and return before any button is touched.
     */
    private void setupPointLineLayout(WHOpportunitiesEventViewHolder holder, WHMarket market){
        WHSelection selection1, selection2;
        holder.plLayout.setVisibility(View.VISIBLE);
        holder.plbLabel.setVisibility(View.VISIBLE);
        if(market.getSelections().size() != 2){
            holder.plLayout.setVisibility(View.GONE);
            return;
        }

        selection1 = (WHSelection) market.getSelections().get(0);
        selection2 = (WHSelection) market.getSelections().get(1);

        holder.plFirstSelectionLayout.setSelectionId(selection1.getSelectionId());
        holder.plSecondSelectionLayout.setSelectionId(selection2.getSelectionId());

        // Overwrites any team names an earlier money-line market set for this row.
        holder.firstSelectionTeamName.setText(selection1.getSelectionNameDisplay());
        holder.secondSelectionTeamName.setText(selection2.getSelectionNameDisplay());

        if(!market.isBettable()){
            holder.plFirstSelectionLayout.setIsSelectionEnable(false);
            holder.plSecondSelectionLayout.setIsSelectionEnable(false);
        } else {
            holder.plFirstSelectionLayout.setIsSelectionEnable(true);
            holder.plSecondSelectionLayout.setIsSelectionEnable(true);

            // Each button shows the formatted points on the left and the price on the right.
            holder.plFirstSelectionLayout.setRightSelectionText(selection1.getPrettyLine());
            holder.plFirstSelectionLayout.setLeftSelectionText(selection1.getPointsFormatted());

            holder.plSecondSelectionLayout.setRightSelectionText(selection2.getPrettyLine());
            holder.plSecondSelectionLayout.setLeftSelectionText(selection2.getPointsFormatted());

            holder.plFirstSelectionLayout.setOnClickListener(this);
            holder.plSecondSelectionLayout.setOnClickListener(this);

            holder.plFirstSelectionLayout.setOnLongClickListener(this);
            holder.plSecondSelectionLayout.setOnLongClickListener(this);

            setupPointLineButtons(holder.plFirstSelectionLayout, selection1);
            setupPointLineButtons(holder.plSecondSelectionLayout, selection2);

            holder.plFirstSelectionLayout.setIsSuspended(market.isSuspended());
            holder.plSecondSelectionLayout.setIsSuspended(market.isSuspended());

            //if user these selections.. update their status
            updateButtonSelectedState(holder.plFirstSelectionLayout, selection1);
            updateButtonSelectedState(holder.plSecondSelectionLayout, selection2);
        }
    }

    /**
     * Fills the totals block from a two-selection market, placing the over side on the first
     * button and the under side on the second when bettable; other counts hide the block.
     */
    private void setupTotalsLayout(WHOpportunitiesEventViewHolder holder, WHMarket market, List<WHMarket> marketList){
        WHSelection selection1, selection2;
        if(market.getSelections().size() != 2){
            holder.totLayout.setVisibility(View.GONE);
            return;
        }

        selection1 = (WHSelection) market.getSelections().get(0);
        selection2 = (WHSelection) market.getSelections().get(1);

        holder.totLayout.setVisibility(View.VISIBLE);
        holder.totLabel.setVisibility(View.VISIBLE);

        // Team names come from the totals selections only when this is the event's sole market;
        // otherwise the names set by other market blocks are left as they are.
        if(marketList.size() == 1){
            holder.firstSelectionTeamName.setText(selection1.getSelectionNameDisplay());
            holder.secondSelectionTeamName.setText(selection2.getSelectionNameDisplay());
        }


        // Not bettable: the buttons are disabled and get ids in list order, with no swap, prices
        // or listeners.
        if(!market.isBettable()){
            holder.totFirstSelectionLayout.setIsSelectionEnable(false);
            holder.totSecondSelectionLayout.setIsSelectionEnable(false);
            holder.totFirstSelectionLayout.setSelectionId(selection1.getSelectionId());
            holder.totSecondSelectionLayout.setSelectionId(selection2.getSelectionId());
        } else {
            holder.totFirstSelectionLayout.setIsSelectionEnable(true);
            holder.totSecondSelectionLayout.setIsSelectionEnable(true);

            // When the first selection's display name is UNDER in any case, the two are swapped:
            // for selections [Under, Over] the first button gets index 1 with the "o" prefix and
            // the second gets index 0 with "u". The button handed to setupTotalsButtons and
            // updateButtonSelectedState must match that swap.
            if(selection1.getSelectionNameDisplay().equalsIgnoreCase("UNDER")){
                holder.totFirstSelectionLayout.setRightSelectionText(selection2.getPrettyLine());
                holder.totFirstSelectionLayout.setLeftSelectionText("o" + selection2.getPointsFormatted());
                holder.totFirstSelectionLayout.setSelectionId(selection2.getSelectionId());

                holder.totSecondSelectionLayout.setRightSelectionText(selection1.getPrettyLine());
                holder.totSecondSelectionLayout.setLeftSelectionText("u" + selection1.getPointsFormatted());
                holder.totSecondSelectionLayout.setSelectionId(selection1.getSelectionId());

                setupTotalsButtons(holder.totFirstSelectionLayout, selection2);
                setupTotalsButtons(holder.totSecondSelectionLayout, selection1);


                //if user these selections.. update their status
                updateButtonSelectedState(holder.totFirstSelectionLayout, selection2);
                updateButtonSelectedState(holder.totSecondSelectionLayout, selection1);
            } else {
                holder.totFirstSelectionLayout.setRightSelectionText(selection1.getPrettyLine());
                holder.totFirstSelectionLayout.setLeftSelectionText("o" + selection1.getPointsFormatted());
                holder.totFirstSelectionLayout.setSelectionId(selection1.getSelectionId());

                holder.totSecondSelectionLayout.setRightSelectionText(selection2.getPrettyLine());
                holder.totSecondSelectionLayout.setLeftSelectionText("u" + selection2.getPointsFormatted());
                holder.totSecondSelectionLayout.setSelectionId(selection2.getSelectionId());

                setupTotalsButtons(holder.totFirstSelectionLayout, selection1);
                setupTotalsButtons(holder.totSecondSelectionLayout, selection2);


                //if user these selections.. update their status
                updateButtonSelectedState(holder.totFirstSelectionLayout, selection1);
                updateButtonSelectedState(holder.totSecondSelectionLayout, selection2);
            }


            // Suspension and listeners are set after either ordering, so they apply to both
            // buttons alike.
            holder.totFirstSelectionLayout.setIsSuspended(market.isSuspended());
            holder.totSecondSelectionLayout.setIsSuspended(market.isSuspended());

            holder.totFirstSelectionLayout.setOnClickListener(this);
            holder.totSecondSelectionLayout.setOnClickListener(this);

            holder.totFirstSelectionLayout.setOnLongClickListener(this);
            holder.totSecondSelectionLayout.setOnLongClickListener(this);

        }
    }

    /**
     * Sets the button's selection and movement styling: any change other than PRICING_CHANGED_SAME
     * shows the arrow, a line or points rise gives green, and a line or points drop gives red.
     */
    private void setupPointLineButtons(WHSelectionPointTypeButton button, WHSelection selection){
        button.setSelection(selection);

        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();

        if(pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME) {
            button.showSelectionArrowImageView();
        }

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP ||
                pricingChangedType == WHPricingChangedType.POINTS_CHANGED_UP) {
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
            button.setButtonArrowImageId(R.drawable.green_arrow_border);
        }

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN ||
                pricingChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
            button.setButtonArrowImageId(R.drawable.red_arrow_border);
        }
    }

    /**
     * Money-line buttons colour only line changes; a points change still shows the arrow but sets
     * no colour or image here.
     */
    private void setupMoneyLineButtons(WHSelectionMLBButton button, WHSelection selection){
        button.setSelection(selection);

        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();

        if(pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME) {
            button.showSelectionArrowImageView();
        }

        if(pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP) {
            button.setButtonArrowImageId(R.drawable.green_arrow_border);
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
        }

        if(pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN) {
            button.setButtonArrowImageId(R.drawable.red_arrow_border);
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
        }
    }

    /**
     * Totals separate the two kinds of movement: line changes get a green or red arrow and colour,
     * while points changes get the dark up or down arrow on the hint colour.
     */
    private void setupTotalsButtons(WHSelectionPointTypeButton button, WHSelection selection){
        button.setSelection(selection);

        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();
        if(pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME)
        {
            button.showSelectionArrowImageView();
        }

        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP) {
            button.setButtonArrowImageId(R.drawable.green_arrow_border);
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
        }
        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN) {
            button.setButtonArrowImageId(R.drawable.red_arrow_border);
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
        }
        if (pricingChangedType == WHPricingChangedType.POINTS_CHANGED_UP) {
            button.setButtonArrowImageId(R.drawable.dark_up_arrow);
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.colorHints));
        }
        if (pricingChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {
            button.setButtonArrowImageId(R.drawable.dark_down_arrow);
            button.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.colorHints));
        }
    }

    /**
     * A button is selected only if its selection id is in the in-bet list; a null list counts as
     * empty, so every button is cleared.
     */
    private void updateButtonSelectedState(WHSelectionButton button, WHSelection selection) {
        if(inBetSelectionIds != null && inBetSelectionIds.contains(selection.getSelectionId())) {
            button.setIsSelected(true);
        } else {
            button.setIsSelected(false);
        }
    }

    /**
     * Counts the same list onBindViewHolder reads for the current type, so that list must not be
     * null.
     */
    @Override
    public int getItemCount() {
        if(opportunityType == WHOpportunityType.OPPORTUNITY_FUTURES || opportunityType == WHOpportunityType.OPPORTUNITY_HALVES) {
            return markets.size();
        } else {
            return events.size();
        }
    }

    /**
     * Selection buttons and the secondary-count layout are told apart by view id; untagged views
     * are ignored and nothing is forwarded when no listener is set. Both cases call
     * selectionOnClick, so the listener gets the selection button's tag in one case and the row
     * position string in the other.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.clickableSelectionLayout && view.getTag() != null){
            String selectionId = view.getTag().toString();
            Log.i(TAG, "onClick: selectionId " + selectionId);
            if(selectionOnClickListener != null) {
                selectionOnClickListener.selectionOnClick(view, selectionId);
            }
        } else if(view.getId() == R.id.clickableSecondaryBetCountLayout && view.getTag() != null){
            String eventId = view.getTag().toString();
            Log.i(TAG, "onClick: eventId " + eventId);
            if(selectionOnClickListener != null) {
                selectionOnClickListener.selectionOnClick(view, eventId);
            }
        }
    }

    /**
     * Only selection buttons forward a long click, but true is returned for every view, so the
     * long click is always consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        if(view.getId() == R.id.clickableSelectionLayout && view.getTag() != null){
            String selectionId = view.getTag().toString();
            Log.i(TAG, "onLongClick: selectionId " + selectionId);
            if(selectionOnClickListener != null) {
                selectionOnClickListener.selectionOnLongClick(view, selectionId);
            }
        }
        return true;
    }

}
