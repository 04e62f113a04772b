/*
 * Drives a RecyclerView for one sporting event: position 0 is a primary card with money line,
 * point line and totals buttons, followed by one title row per secondary market, or by a single
 * placeholder row while the init stage flag is set. Callers fill the event, market lists, in-bet
 * selection ids and init flag through setters, and every bind reads those fields afresh. Binding
 * the card first resets visibility, arrows, typefaces and suspension on the recycled views, then
 * routes each primary market by bet type to a setup method that fills buttons, colours price moves
 * and marks selections already in a bet. The adapter registers itself as click and long-click
 * listener on buttons of bettable markets and forwards the tagged selection id to the registered
 * WHSelectionOnClickListener.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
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
 * Serves as its own View.OnClickListener and OnLongClickListener so one pair of handlers covers
 * every selection button on the card.
 */
public class WHMarketsAdapter extends RecyclerView.Adapter<WHMarketsAdapter.WHMarketsViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Log tag used by the click and long-click handlers.
     */
    private static String TAG = WHMarketsAdapter.class.getSimpleName();
    /**
     * Optional receiver of selection clicks; when null, clicks and long clicks are logged and
     * otherwise dropped.
     */
    private WHSelectionOnClickListener selectionOnClickListener;
    /**
     * While true, getItemCount reports exactly two rows and position 1 binds the ghost placeholder
     * instead of a secondary market.
     */
    private boolean initStage;

    private WHEvent event;
    private LayoutInflater inflater;
    /**
     * Each element is shown at adapter position index + 1, because position 0 is always the
     * primary card.
     */
    private List<WHMarket> secondaryMarkets;
    /**
     * Takes precedence over the event's own market list when binding the primary card.
     */
    private List<WHMarket> primaryMarkets;
    /**
     * Compared against each button's selection id on bind; a null value is tolerated and leaves
     * every button unselected.
     */
    private List<String> inBetSelectionIds;
    /**
     * Only OPPORTUNITY_IN_PLAY changes binding: it enables bold date and time and chooses between
     * the betting-on and betting-off tags.
     */
    private WHOpportunityType opportunityType;
    /**
     * Needed to resolve colour resources for price-change highlighting.
     */
    private Context context;

    /**
     * These three values are produced by getItemViewType and matched in onCreateViewHolder, so
     * they must stay distinct.
     */
    private int PRIMARY_BETS_VIEW_TYPE = 0;
    private int SECONDARY_BETS_VIEW_TYPE = 1;
    private int GHOST_BETS_VIEW_TYPE = 2;

    public WHMarketsAdapter(Context context, WHOpportunityType opportunityType) {
        this.opportunityType = opportunityType;
        this.context = context;
        inflater = LayoutInflater.from(context);
        inBetSelectionIds = new ArrayList<>();
    }

    public void setSelectionOnClickListener(WHSelectionOnClickListener selectionOnClickListener) {
        this.selectionOnClickListener = selectionOnClickListener;
    }

    /**
     * Only membership of ids is used, and only on the next bind; the adapter sends no change
     * notification, so callers must refresh rows themselves.
     */
    public void setInBetSelectionIds(List<String> inBetSelectionIds) {
        this.inBetSelectionIds = new ArrayList<>();
        this.inBetSelectionIds.addAll(inBetSelectionIds);
        this.inBetSelectionIds = inBetSelectionIds;
    }

    public void setEvent(WHEvent event) {
        this.event = event;
    }

    public WHOpportunityType getOpportunityType() {
        return opportunityType;
    }

    public void setOpportunityType(WHOpportunityType opportunityType) {
        this.opportunityType = opportunityType;
    }

    public List<WHMarket> getPrimaryMarkets() {
        return primaryMarkets;
    }

    /**
     * Like the other setters, this does not notify the RecyclerView; rebinding reflects the new
     * list.
     */
    public void setPrimaryMarkets(List<WHMarket> primaryMarkets) {
        this.primaryMarkets = primaryMarkets;
    }

    /**
     * May return null; getItemCount treats null and empty the same, giving a list with only the
     * primary card.
     */
    public List<WHMarket> getSecondaryMarket() {
        return secondaryMarkets;
    }

    public void setSecondaryMarkets(List<WHMarket> secondaryMarkets) {
        this.secondaryMarkets = secondaryMarkets;
    }

    /**
     * Switching this flag changes both the item count and the view type of position 1, so callers
     * must refresh the whole list after calling it.
     */
    public void setInitStage(boolean initStage) {
        this.initStage = initStage;
    }

    @Override
    public WHMarketsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PRIMARY_BETS_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.row_sport_opportunity, parent, false);
            return new WHPrimaryMarketViewHolder(view);
        } else if (viewType == SECONDARY_BETS_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.row_sport_opportunity_markets, parent, false);
            return new WHSecondaryMarketViewHolder(view);
        } else if (viewType == GHOST_BETS_VIEW_TYPE) {
            View view = inflater.inflate(R.layout.row_secondary_market_ghost, parent, false);
            return new WHMarketViewGhostViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(WHMarketsViewHolder holder, int position) {
        if (holder instanceof WHPrimaryMarketViewHolder) {
            final WHPrimaryMarketViewHolder marketHolder = (WHPrimaryMarketViewHolder) holder;
            marketHolder.eventName.setText(event.getEventName());

            // The secondary bet count area is always hidden on this card.
            marketHolder.secondaryBetCountLayout.setVisibility(View.GONE);
            marketHolder.dayNameInWeek.setText(WHUtility.getDayNameInWeekStringFromDateAndTimeString(event.getStartsAt()));
            marketHolder.monthYearString.setText(WHUtility.getDateStringFromDateAndTimeString(event.getStartsAt()));
            marketHolder.timeString.setText(WHUtility.getTimeStringFromDateAndTimeString(event.getStartsAt()));

            // Typefaces are reset to normal before any bolding because holders are recycled;
            // otherwise bold text from an earlier in-play event would carry over.
            marketHolder.monthYearString.setTypeface(Typeface.DEFAULT);
            marketHolder.timeString.setTypeface(Typeface.DEFAULT);
            if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                if (WHUtility.shouldBoldDate(event.getStartsAt())) {
                    marketHolder.monthYearString.setTypeface(Typeface.DEFAULT_BOLD);
                }
                if (WHUtility.shouldBoldTime(event.getStartsAt())) {
                    marketHolder.timeString.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }

            // Every market section, the middle money line column, price arrows and suspended flags
            // are cleared here so only the markets in this bind reappear on a recycled card.
            marketHolder.mlbLayout.setVisibility(View.GONE);
            marketHolder.plLayout.setVisibility(View.GONE);
            marketHolder.totLayout.setVisibility(View.GONE);
            marketHolder.marketNameLayout.setVisibility(View.GONE);
            marketHolder.mlbMiddleSelectionLayout.setVisibility(View.GONE);
            marketHolder.optionalThreeItemDividerMlb.setVisibility(View.GONE);
            marketHolder.middleSelectionTeamName.setVisibility(View.GONE);

            marketHolder.mlbFirstSelectionLayout.hideSelectionArrowImageView();
            marketHolder.mlbSecondSelectionLayout.hideSelectionArrowImageView();
            marketHolder.mlbMiddleSelectionLayout.hideSelectionArrowImageView();
            marketHolder.plFirstSelectionLayout.hideSelectionArrowImageView();
            marketHolder.plSecondSelectionLayout.hideSelectionArrowImageView();
            marketHolder.totFirstSelectionLayout.hideSelectionArrowImageView();
            marketHolder.totSecondSelectionLayout.hideSelectionArrowImageView();
            marketHolder.mlbFirstSelectionLayout.setIsSuspended(false);
            marketHolder.mlbMiddleSelectionLayout.setIsSuspended(false);
            marketHolder.mlbSecondSelectionLayout.setIsSuspended(false);
            marketHolder.plFirstSelectionLayout.setIsSuspended(false);
            marketHolder.plSecondSelectionLayout.setIsSuspended(false);
            marketHolder.totFirstSelectionLayout.setIsSuspended(false);
            marketHolder.totSecondSelectionLayout.setIsSuspended(false);
            marketHolder.bettingTagOff.setVisibility(View.GONE);
            marketHolder.inplayBettingTagOn.setVisibility(View.GONE);

            // Shown by default; only the in-play branch with a bettable market hides the date.
            marketHolder.opportunitySubTitleDateLayout.setVisibility(View.VISIBLE);

            List<WHMarket> markets;

            // If neither list is available the bind stops here, leaving the header with every
            // market section hidden.
            if (getPrimaryMarkets() != null) {
                markets = getPrimaryMarkets();
            } else if (event != null && event.getMarkets() != null) {
                markets = event.getMarkets();
            } else {
                return;
            }
            // True as soon as one market is bettable; for markets [not bettable, bettable] the
            // loop sets it on the second and stops.
            boolean anyBets = false;
            for (WHMarket market : markets) {
                if (market.isBettable()) {
                    anyBets = true;
                    break;
                }
            }
            // In play, a bettable market swaps the date for the betting-on tag; with none bettable
            // the betting-off tag shows beside the date. Outside in play both tags stay hidden
            // from the reset above.
            if (opportunityType == WHOpportunityType.OPPORTUNITY_IN_PLAY) {
                if (anyBets) {
                    marketHolder.inplayBettingTagOn.setVisibility(View.VISIBLE);
                    marketHolder.opportunitySubTitleDateLayout.setVisibility(View.GONE);
                } else {
                    marketHolder.bettingTagOff.setVisibility(View.VISIBLE);
                    marketHolder.opportunitySubTitleDateLayout.setVisibility(View.VISIBLE);
                }
            }

            // Markets sharing a bet type write into the same section of the holder, so the last
            // such market in the list is what is shown.
            for (final WHMarket market : markets) {
                if (market.getSelections() != null && market.getSelections().size() > 0) {
                    marketHolder.marketNameLayout.setVisibility(View.VISIBLE);
                }
                // A money line market needs at least two selections; markets of any other bet type
                // only affect the visibility of the market name layout.
                if (market.getBetType().equalsIgnoreCase("MLB") && market.getSelections().size() >= 2) {
                    setupMoneyLineLayout(marketHolder, market);
                } else if (market.getBetType().equalsIgnoreCase("PLB")) {
                    setupPointLineLayout(marketHolder, market);
                } else if (market.getBetType().equalsIgnoreCase("TOT")) {
                    // The market count is passed so totals writes the team name labels only when
                    // it is the sole market on the card.
                    setupTotalsLayout(marketHolder, market, markets.size());
                }
            }
        } else if (holder instanceof WHSecondaryMarketViewHolder) {
            // Position 0 is the primary card, so position 3 binds secondaryMarkets.get(2).
            WHMarket market = getSecondaryMarket().get(position - 1);

            final WHSecondaryMarketViewHolder marketHolder = (WHSecondaryMarketViewHolder) holder;
            marketHolder.selectionTitle.setText(market.getMarketName());
            // The header appears only above the first secondary row.
            if (position == 1) {
                marketHolder.proBetHeader.setVisibility(View.VISIBLE);
            } else {
                marketHolder.proBetHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * HEAD_TO_HEAD with exactly two selections fills the outer buttons and hides the middle
     * column; WIN_DRAW_WIN with exactly three puts index 0 first, index 1 in the middle and index
     * 2 last; any other shape hides the money line section.
     */
    private void setupMoneyLineLayout(final WHPrimaryMarketViewHolder marketHolder, final WHMarket market) {
        final WHSelectionMLBButton firstSelectionLayout;
        final WHSelectionMLBButton secondSelectionLayout;
        final WHSelectionMLBButton middleSelectionLayout;
        marketHolder.mlbLayout.setVisibility(View.VISIBLE);
        marketHolder.mlbLabel.setVisibility(View.VISIBLE);
        if (market.getMarketClass().equalsIgnoreCase("HEAD_TO_HEAD") && market.getSelections().size() == 2) {
            WHSelection home = market.getSelections().get(0);
            WHSelection away = market.getSelections().get(1);
            firstSelectionLayout = marketHolder.mlbFirstSelectionLayout;
            secondSelectionLayout = marketHolder.mlbSecondSelectionLayout;
            marketHolder.mlbMiddleSelectionLayout.setVisibility(View.GONE);
            marketHolder.optionalThreeItemDividerMlb.setVisibility(View.GONE);
            marketHolder.middleSelectionTeamName.setVisibility(View.GONE);
            marketHolder.marketNameViewHolder.setVisibility(View.VISIBLE);
            firstSelectionLayout.setSelectionId(home.getSelectionId());
            secondSelectionLayout.setSelectionId(away.getSelectionId());
            marketHolder.firstSelectionTeamName.setText(home.getSelectionNameDisplay());
            marketHolder.secondSelectionTeamName.setText(away.getSelectionNameDisplay());
            // For an unbettable market the buttons are only disabled: no prices, listeners,
            // suspension or arrows are set, so these keep their reset or earlier values.
            if (!market.isBettable()) {
                firstSelectionLayout.setIsSelectionEnable(false);
                secondSelectionLayout.setIsSelectionEnable(false);
            } else {
                firstSelectionLayout.setIsSelectionEnable(true);
                secondSelectionLayout.setIsSelectionEnable(true);
                firstSelectionLayout.setButtonName(home.getPrettyLine());
                secondSelectionLayout.setButtonName(away.getPrettyLine());

                firstSelectionLayout.setOnClickListener(this);
                secondSelectionLayout.setOnClickListener(this);
                firstSelectionLayout.setOnLongClickListener(this);
                secondSelectionLayout.setOnLongClickListener(this);
                firstSelectionLayout.setIsSuspended(market.isSuspended());
                secondSelectionLayout.setIsSuspended(market.isSuspended());

                setupMoneyLineButtons(firstSelectionLayout, home);
                setupMoneyLineButtons(secondSelectionLayout, away);

                updateButtonSelectedState(firstSelectionLayout, home);
                updateButtonSelectedState(secondSelectionLayout, away);
            }
        } else if (market.getMarketClass().equalsIgnoreCase("WIN_DRAW_WIN") && market.getSelections().size() == 3) {
            WHSelection home = market.getSelections().get(0);
            WHSelection draw = market.getSelections().get(1);
            WHSelection away = market.getSelections().get(2);

            firstSelectionLayout = marketHolder.mlbFirstSelectionLayout;
            secondSelectionLayout = marketHolder.mlbSecondSelectionLayout;
            middleSelectionLayout = marketHolder.mlbMiddleSelectionLayout;
            marketHolder.mlbMiddleSelectionLayout.setVisibility(View.VISIBLE);
            marketHolder.optionalThreeItemDividerMlb.setVisibility(View.VISIBLE);
            marketHolder.middleSelectionTeamName.setVisibility(View.VISIBLE);
            firstSelectionLayout.setSelectionId(home.getSelectionId());
            middleSelectionLayout.setSelectionId(draw.getSelectionId());
            secondSelectionLayout.setSelectionId(away.getSelectionId());
            marketHolder.firstSelectionTeamName.setText(home.getSelectionNameDisplay());
            marketHolder.middleSelectionTeamName.setText(draw.getSelectionNameDisplay());
            marketHolder.secondSelectionTeamName.setText(away.getSelectionNameDisplay());
            if (!market.isBettable()) {
                firstSelectionLayout.setIsSelectionEnable(false);
                secondSelectionLayout.setIsSelectionEnable(false);
                middleSelectionLayout.setIsSelectionEnable(false);
            } else {
                firstSelectionLayout.setIsSelectionEnable(true);
                middleSelectionLayout.setIsSelectionEnable(true);
                secondSelectionLayout.setIsSelectionEnable(true);
                firstSelectionLayout.setButtonName(home.getPrettyLine());
                middleSelectionLayout.setButtonName(draw.getPrettyLine());
                secondSelectionLayout.setButtonName(away.getPrettyLine());

                firstSelectionLayout.setOnClickListener(this);
                middleSelectionLayout.setOnClickListener(this);
                secondSelectionLayout.setOnClickListener(this);

                firstSelectionLayout.setOnLongClickListener(this);
                middleSelectionLayout.setOnLongClickListener(this);
                secondSelectionLayout.setOnLongClickListener(this);

                firstSelectionLayout.setIsSuspended(market.isSuspended());
                middleSelectionLayout.setIsSuspended(market.isSuspended());
                secondSelectionLayout.setIsSuspended(market.isSuspended());

                setupMoneyLineButtons(firstSelectionLayout, home);
                setupMoneyLineButtons(middleSelectionLayout, draw);
                setupMoneyLineButtons(secondSelectionLayout, away);

                updateButtonSelectedState(firstSelectionLayout, home);
                updateButtonSelectedState(middleSelectionLayout, draw);
                updateButtonSelectedState(secondSelectionLayout, away);
            }
        } else {
            marketHolder.mlbLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Point line needs exactly two selections; otherwise the section is hidden again right after
     * being shown.
     */
    private void setupPointLineLayout(final WHPrimaryMarketViewHolder marketHolder, final WHMarket market) {
        marketHolder.plLayout.setVisibility(View.VISIBLE);
        marketHolder.plbLabel.setVisibility(View.VISIBLE);

        if (market.getSelections().size() != 2) {
            marketHolder.plLayout.setVisibility(View.GONE);
            return;
        }
        WHSelection home = market.getSelections().get(0);
        WHSelection away = market.getSelections().get(1);

        marketHolder.plFirstSelectionLayout.setSelectionId(home.getSelectionId());
        marketHolder.plSecondSelectionLayout.setSelectionId(away.getSelectionId());
        marketHolder.firstSelectionTeamName.setText(home.getSelectionNameDisplay());
        marketHolder.secondSelectionTeamName.setText(away.getSelectionNameDisplay());

        if (!market.isBettable()) {
            marketHolder.plFirstSelectionLayout.setIsSelectionEnable(false);
            marketHolder.plSecondSelectionLayout.setIsSelectionEnable(false);
        } else {
            marketHolder.firstSelectionTeamName.setText(home.getSelectionNameDisplay());
            marketHolder.secondSelectionTeamName.setText(away.getSelectionNameDisplay());
            marketHolder.plFirstSelectionLayout.setIsSelectionEnable(true);
            marketHolder.plSecondSelectionLayout.setIsSelectionEnable(true);
            // Each point line button shows the formatted points on the left and the price on the
            // right.
            marketHolder.plFirstSelectionLayout.setRightSelectionText(home.getPrettyLine());
            marketHolder.plFirstSelectionLayout.setLeftSelectionText(home.getPointsFormatted());
            marketHolder.plSecondSelectionLayout.setRightSelectionText(away.getPrettyLine());
            marketHolder.plSecondSelectionLayout.setLeftSelectionText(away.getPointsFormatted());
            marketHolder.plFirstSelectionLayout.setOnClickListener(this);
            marketHolder.plSecondSelectionLayout.setOnClickListener(this);
            marketHolder.plFirstSelectionLayout.setOnLongClickListener(this);
            marketHolder.plSecondSelectionLayout.setOnLongClickListener(this);
            marketHolder.plFirstSelectionLayout.setIsSuspended(market.isSuspended());
            marketHolder.plSecondSelectionLayout.setIsSuspended(market.isSuspended());
            setupPointLineButtons(marketHolder.plFirstSelectionLayout, home);
            setupPointLineButtons(marketHolder.plSecondSelectionLayout, away);
            updateButtonSelectedState(marketHolder.plFirstSelectionLayout, home);
            updateButtonSelectedState(marketHolder.plSecondSelectionLayout, away);
        }
    }

    /**
     * Totals also needs exactly two selections; team names are written only when sizeOfMarkets is
     * 1, so with other markets the names come from their layouts.
     */
    private void setupTotalsLayout(final WHPrimaryMarketViewHolder marketHolder, final WHMarket market, int sizeOfMarkets) {
        if (market.getSelections().size() != 2) {
            marketHolder.totLayout.setVisibility(View.GONE);
            return;
        }
        WHSelection home = market.getSelections().get(0);
        WHSelection away = market.getSelections().get(1);
        marketHolder.totLayout.setVisibility(View.VISIBLE);
        marketHolder.totLabel.setVisibility(View.VISIBLE);
        if (sizeOfMarkets == 1) {
            marketHolder.firstSelectionTeamName.setText(home.getSelectionNameDisplay());
            marketHolder.secondSelectionTeamName.setText(away.getSelectionNameDisplay());
        }

        // Unbettable totals get selection ids and disabled buttons only, without prices, points
        // text or listeners.
        if (!market.isBettable()) {
            marketHolder.totFirstSelectionLayout.setIsSelectionEnable(false);
            marketHolder.totSecondSelectionLayout.setIsSelectionEnable(false);
            marketHolder.totFirstSelectionLayout.setSelectionId(home.getSelectionId());
            marketHolder.totSecondSelectionLayout.setSelectionId(away.getSelectionId());
        } else {
            marketHolder.totFirstSelectionLayout.setIsSelectionEnable(true);
            marketHolder.totSecondSelectionLayout.setIsSelectionEnable(true);
            marketHolder.totFirstSelectionLayout.setIsSuspended(market.isSuspended());
            marketHolder.totSecondSelectionLayout.setIsSuspended(market.isSuspended());
            // The first button always shows the over side with prefix "o" and the second the under
            // side with "u". For selections in order Under, Over the first button gets the second
            // selection's price, points and id, and the second button gets the first's; otherwise
            // index 0 is treated as over.
            if (home.getSelectionNameDisplay().equalsIgnoreCase("UNDER")) {
                marketHolder.totFirstSelectionLayout.setRightSelectionText(away.getPrettyLine());
                marketHolder.totFirstSelectionLayout.setLeftSelectionText("o" + away.getPointsFormatted());
                marketHolder.totFirstSelectionLayout.setSelectionId(away.getSelectionId());
                marketHolder.totSecondSelectionLayout.setRightSelectionText(home.getPrettyLine());
                marketHolder.totSecondSelectionLayout.setLeftSelectionText("u" + home.getPointsFormatted());
                marketHolder.totSecondSelectionLayout.setSelectionId(home.getSelectionId());
                setupTotalsButtons(marketHolder.totFirstSelectionLayout, away);
                setupTotalsButtons(marketHolder.totSecondSelectionLayout, home);
                updateButtonSelectedState(marketHolder.totFirstSelectionLayout, away);
                updateButtonSelectedState(marketHolder.totSecondSelectionLayout, home);
            } else {
                marketHolder.totFirstSelectionLayout.setRightSelectionText(home.getPrettyLine());
                marketHolder.totFirstSelectionLayout.setLeftSelectionText("o" + home.getPointsFormatted());
                marketHolder.totFirstSelectionLayout.setSelectionId(home.getSelectionId());
                marketHolder.totSecondSelectionLayout.setRightSelectionText(away.getPrettyLine());
                marketHolder.totSecondSelectionLayout.setLeftSelectionText("u" + away.getPointsFormatted());
                marketHolder.totSecondSelectionLayout.setSelectionId(away.getSelectionId());
                setupTotalsButtons(marketHolder.totFirstSelectionLayout, home);
                setupTotalsButtons(marketHolder.totSecondSelectionLayout, away);
                updateButtonSelectedState(marketHolder.totFirstSelectionLayout, home);
                updateButtonSelectedState(marketHolder.totSecondSelectionLayout, away);
            }
            // Listeners are attached after the branch so both orderings share the same click
            // handling.
            marketHolder.totFirstSelectionLayout.setOnClickListener(this);
            marketHolder.totSecondSelectionLayout.setOnClickListener(this);
            marketHolder.totFirstSelectionLayout.setOnLongClickListener(this);
            marketHolder.totSecondSelectionLayout.setOnLongClickListener(this);
        }
    }

    /**
     * Any change other than PRICING_CHANGED_SAME shows the arrow; line or points moving up paints
     * green, moving down paints red.
     */
    private void setupPointLineButtons(WHSelectionPointTypeButton selectionHolder, WHSelection selection) {
        selectionHolder.setSelection(selection);
        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();
        if (pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME) {
            selectionHolder.showSelectionArrowImageView();
        }
        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP || pricingChangedType == WHPricingChangedType.POINTS_CHANGED_UP) {
            selectionHolder.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
            selectionHolder.setButtonArrowImageId(R.drawable.green_arrow_border);
        }
        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN || pricingChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {
            selectionHolder.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
            selectionHolder.setButtonArrowImageId(R.drawable.red_arrow_border);
        }
    }

    /**
     * Only line changes set a colour here; a points change shows the arrow without setting its
     * image or colour in this method.
     */
    private void setupMoneyLineButtons(WHSelectionMLBButton selectionHolder, WHSelection selection) {
        selectionHolder.setSelection(selection);
        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();
        if (pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME) {
            selectionHolder.showSelectionArrowImageView();
        }
        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP) {
            selectionHolder.setButtonArrowImageId(R.drawable.green_arrow_border);
            selectionHolder.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
        }
        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN) {
            selectionHolder.setButtonArrowImageId(R.drawable.red_arrow_border);
            selectionHolder.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
        }
    }

    /**
     * Line changes use the green and red styling, while points changes use dark up or down arrows
     * on the hint colour, so price and points moves look different.
     */
    private void setupTotalsButtons(WHSelectionPointTypeButton selectionHolder, WHSelection selection) {
        selectionHolder.setSelection(selection);
        WHPricingChangedType pricingChangedType = selection.getPricingChangedType();
        if (pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME) {
            selectionHolder.showSelectionArrowImageView();
        }
        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP) {
            selectionHolder.setButtonArrowImageId(R.drawable.green_arrow_border);
            selectionHolder.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
        }
        if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN) {
            selectionHolder.setButtonArrowImageId(R.drawable.red_arrow_border);
            selectionHolder.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
        }
        if (pricingChangedType == WHPricingChangedType.POINTS_CHANGED_UP) {
            selectionHolder.setButtonArrowImageId(R.drawable.dark_up_arrow);
            selectionHolder.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.colorHints));
        }
        if (pricingChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN) {
            selectionHolder.setButtonArrowImageId(R.drawable.dark_down_arrow);
            selectionHolder.setButtonMotionUpdateBackgroundColor(context.getResources().getColor(R.color.colorHints));
        }
    }

    /**
     * A button is selected exactly when its selection id is in the in-bet list, and explicitly
     * unselected otherwise so recycled buttons lose stale state.
     */
    private void updateButtonSelectedState(WHSelectionButton selectionHolder, WHSelection selection) {
        if (inBetSelectionIds != null && inBetSelectionIds.contains(selection.getSelectionId())) {
            selectionHolder.setIsSelected(true);
        } else {
            selectionHolder.setIsSelected(false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return PRIMARY_BETS_VIEW_TYPE;
        if (initStage && position == 1) return GHOST_BETS_VIEW_TYPE;
        return SECONDARY_BETS_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        if (initStage)
            return 2;
        return (getSecondaryMarket() == null || getSecondaryMarket().isEmpty()) ? 1 : 1 + getSecondaryMarket().size();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.clickableSelectionLayout && view.getTag() != null) {
            String selectionId = view.getTag().toString();
            Log.i(TAG, "onClick: selectionId " + selectionId);

            if (selectionOnClickListener != null) {
                selectionOnClickListener.selectionOnClick(view, selectionId);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {

        if (view.getId() == R.id.clickableSelectionLayout && view.getTag() != null) {
            String selectionId = view.getTag().toString();
            Log.i(TAG, "onLongClick: selectionId " + selectionId);
            if (selectionOnClickListener != null) {
                selectionOnClickListener.selectionOnLongClick(view, selectionId);
            }
        }
        return true;
    }

    /**
     * Common holder type so the adapter's generic parameter covers the primary, secondary and
     * ghost rows.
     */
    class WHMarketsViewHolder extends RecyclerView.ViewHolder {
        public WHMarketsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up every view of the primary card once per inflation so binds avoid repeated
     * findViewById calls.
     */
    class WHPrimaryMarketViewHolder extends WHMarketsViewHolder {
        CardView cardView;
        TextView eventName, dayNameInWeek, monthYearString, timeString, inplayBettingTagOn, firstSelectionTeamName, secondSelectionTeamName, middleSelectionTeamName, mlbLabel, plbLabel, totLabel;
        LinearLayout secondaryBetCountLayout, clickableSecondaryBetCountLayout, marketNameLayout, mlbLayout, plLayout, totLayout;
        TextView futureMarketName;
        View listDivider, optionalThreeItemDividerMlb, marketNameViewHolder;
        LinearLayout opportunitySubTitleDateLayout;
        ImageView bettingTagOff;
        WHSelectionMLBButton mlbFirstSelectionLayout, mlbSecondSelectionLayout, mlbMiddleSelectionLayout;
        WHSelectionPointTypeButton plFirstSelectionLayout, plSecondSelectionLayout, totFirstSelectionLayout, totSecondSelectionLayout;

        public WHPrimaryMarketViewHolder(View itemView) {
            super(itemView);
            futureMarketName = itemView.findViewById(R.id.opportunity_selection_title);
            listDivider = itemView.findViewById(R.id.listDivider);
            cardView = itemView.findViewById(R.id.opportunityCard);
            eventName = itemView.findViewById(R.id.opportunityEventTitle);
            opportunitySubTitleDateLayout = itemView.findViewById(R.id.opportunitySubTitleDateLayout);
            dayNameInWeek = itemView.findViewById(R.id.dayNameInWeek);
            monthYearString = itemView.findViewById(R.id.monthYearString);
            timeString = itemView.findViewById(R.id.timeString);
            inplayBettingTagOn = itemView.findViewById(R.id.bettingOnTag);
            bettingTagOff = itemView.findViewById(R.id.bettingOffTag);
            firstSelectionTeamName = itemView.findViewById(R.id.firstSelectionTeamName);
            secondSelectionTeamName = itemView.findViewById(R.id.secondSelectionTeamName);
            secondaryBetCountLayout = itemView.findViewById(R.id.secondaryBetCountLayout);
            clickableSecondaryBetCountLayout = itemView.findViewById(R.id.clickableSecondaryBetCountLayout);
            // The bet count area is disabled at creation and hidden on every bind, so it never
            // responds to taps.
            clickableSecondaryBetCountLayout.setEnabled(false);
            marketNameLayout = itemView.findViewById(R.id.marketNameLayout);
            mlbLayout = itemView.findViewById(R.id.mlbLayout);
            plLayout = itemView.findViewById(R.id.plLayout);
            totLayout = itemView.findViewById(R.id.totLayout);
            mlbFirstSelectionLayout = itemView.findViewById(R.id.mlbFirstSelectionLayout);
            mlbSecondSelectionLayout = itemView.findViewById(R.id.mlbSecondSelectionLayout);
            plFirstSelectionLayout = itemView.findViewById(R.id.plFirstSelectionLayout);
            plSecondSelectionLayout = itemView.findViewById(R.id.plSecondSelectionLayout);
            totFirstSelectionLayout = itemView.findViewById(R.id.totFirstSelectionLayout);
            totSecondSelectionLayout = itemView.findViewById(R.id.totSecondSelectionLayout);
            middleSelectionTeamName = itemView.findViewById(R.id.middleSelectionTeamName);
            optionalThreeItemDividerMlb = itemView.findViewById(R.id.optionalThreeItemDivider);
            mlbMiddleSelectionLayout = itemView.findViewById(R.id.mlbMiddleSelectionLayout);
            mlbLabel = itemView.findViewById(R.id.mlbLabel);
            plbLabel = itemView.findViewById(R.id.plbLabel);
            totLabel = itemView.findViewById(R.id.totLabel);
            marketNameViewHolder = itemView.findViewById(R.id.marketNameViewHolder);
        }
    }

    /**
     * Holds the market title and the header that onBindViewHolder shows only on the first
     * secondary row.
     */
    class WHSecondaryMarketViewHolder extends WHMarketsViewHolder {
        TextView selectionTitle;
        RelativeLayout proBetHeader;

        public WHSecondaryMarketViewHolder(View itemView) {
            super(itemView);
            proBetHeader = itemView.findViewById(R.id.proBetHeader);
            selectionTitle = itemView.findViewById(R.id.opportunity_selection_title);
        }
    }

    /**
     * Has no fields; the placeholder layout is shown as inflated.
     */
    class WHMarketViewGhostViewHolder extends WHMarketsViewHolder {
        public WHMarketViewGhostViewHolder(View itemView) {
            super(itemView);
        }
    }

}
