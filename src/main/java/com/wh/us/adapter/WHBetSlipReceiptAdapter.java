/*
 * Shows bet-placement receipts as RecyclerView rows, one per ticket. Each row gets a status banner
 * (icon, colours, text), a stacked block of legs with price-change arrows and formatted names, the
 * stake and payout amounts, and, for MISMATCH tickets, a yes/no prompt. onBindViewHolder does all
 * the per-row work and calls the private helpers to classify price changes and build text. The
 * yes/no buttons carry the ticket key as their tag. Their clicks go through this adapter's onClick
 * to whatever listener setSelectionOnClickListener stored. setTickets swaps the list and redraws
 * every row.
 */
package com.wh.us.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.interfaces.WHSelectionOnClickListener;
import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.model.object.WHBetPlacementStatus;
import com.wh.us.model.object.WHLeg;
import com.wh.us.model.object.WHTicket;
import com.wh.us.utils.WHUtility;

import java.util.List;

public class WHBetSlipReceiptAdapter extends RecyclerView.Adapter<WHBetSlipReceiptAdapter.WHBetSlipReceiptViewHolder> implements
        View.OnClickListener {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Backing list, read by position. The reference is stored as given, so later changes to the
     * list by the caller show up on the next rebind.
     */
    private List<WHTicket> tickets;
    /**
     * Receives yes/no clicks from mismatch prompts; while it is null those clicks do nothing.
     */
    private WHSelectionOnClickListener selectionOnClickListener;

    public WHBetSlipReceiptAdapter(Context context, List<WHTicket> tickets) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tickets = tickets;
    }

    /**
     * Replaces the list reference and rebinds every visible row through notifyDataSetChanged.
     */
    public void setTickets(List<WHTicket> tickets) {
        this.tickets = tickets;
        notifyDataSetChanged();
    }

    public void setSelectionOnClickListener(WHSelectionOnClickListener listener){
        selectionOnClickListener = listener;
    }

    /**
     * Caches the view lookups for one row_bet_slip_receipt row so binding does not search the view
     * tree again.
     */
    class WHBetSlipReceiptViewHolder extends RecyclerView.ViewHolder{
        TextView betSlipReceiptTicketDescription;
        TextView betSlipReceiptTicketStatus;
        ImageView rejectIcon;
        TextView betSlipReceiptLegsName;
        TextView betSlipReceiptEventMarketName;
        TextView betSlipReceiptStartAt;
        TextView betSlipReceiptCost;
        TextView betSlipReceiptPayout;
        RelativeLayout betSlipReceiptTicketStatusLayout;
        LinearLayout betSlipReceiptLegsLayout;
        LinearLayout betSlipReceiptLegLayout;
        LinearLayout betSlipReceiptMisMatchLayout;

        public WHBetSlipReceiptViewHolder(View itemView) {
            super(itemView);
            betSlipReceiptTicketDescription = itemView.findViewById(R.id.betSlipReceiptTicketDescription);
            betSlipReceiptTicketStatus = itemView.findViewById(R.id.betSlipReceiptTicketStatus);
            rejectIcon = itemView.findViewById(R.id.rejectIcon);
            betSlipReceiptLegsName = itemView.findViewById(R.id.betSlipReceiptLegsName);
            betSlipReceiptEventMarketName = itemView.findViewById(R.id.betSlipReceiptEventMarketName);
            betSlipReceiptStartAt = itemView.findViewById(R.id.betSlipReceiptStartAt);
            betSlipReceiptCost = itemView.findViewById(R.id.betSlipReceiptCost);
            betSlipReceiptPayout = itemView.findViewById(R.id.betSlipReceiptPayout);
            betSlipReceiptTicketStatusLayout = itemView.findViewById(R.id.betSlipReceiptTicketStatusLayout);
            betSlipReceiptLegsLayout = itemView.findViewById(R.id.betSlipReceiptLegsLayout);
            betSlipReceiptLegLayout = itemView.findViewById(R.id.betSlipReceiptLegLayout);
            betSlipReceiptMisMatchLayout = itemView.findViewById(R.id.betSlipReceiptMisMatchLayout);
        }
    }

    @Override
    public WHBetSlipReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_bet_slip_receipt, parent, false);
        WHBetSlipReceiptAdapter.WHBetSlipReceiptViewHolder holder = new WHBetSlipReceiptAdapter.WHBetSlipReceiptViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final WHBetSlipReceiptViewHolder holder, int position) {
        final WHTicket ticket = tickets.get(position);
        holder.betSlipReceiptTicketDescription.setText(ticket.getDescription());
        // Holders are recycled, so the icon is hidden first; each status branch below then sets
        // and shows the right image.
        holder.rejectIcon.setVisibility(View.GONE);
        Log.d("Adapter", ticket.getDescription());

        // Picks one of three styles. REJECTED and TIMED_OUT are red with the rejected icon,
        // ACCEPTED is green with the tick, and every other status, MISMATCH included, gets the
        // amber warning colours and the pending icon.
        if (ticket.getStatus() == WHBetPlacementStatus.REJECTED ||
                ticket.getStatus() == WHBetPlacementStatus.TIMED_OUT) {
            holder.rejectIcon.setImageResource(R.drawable.rejected);
            holder.rejectIcon.setVisibility(View.VISIBLE);
            holder.betSlipReceiptTicketStatusLayout.setBackgroundColor(context.getResources().getColor(R.color.textRedBackground));
            holder.betSlipReceiptTicketStatus.setTextColor(context.getResources().getColor(R.color.textRed));
            holder.betSlipReceiptTicketStatus.setText(ticket.getStatus().toString());
        } else {
            if (ticket.getStatus() == WHBetPlacementStatus.ACCEPTED){
                holder.rejectIcon.setImageResource(R.drawable.tick);
                holder.rejectIcon.setVisibility(View.VISIBLE);
                holder.betSlipReceiptTicketStatusLayout.setBackgroundColor(context.getResources().getColor(R.color.textGreenBackground));
                holder.betSlipReceiptTicketStatus.setTextColor(context.getResources().getColor(R.color.textGreen));

                // For example, ticket id 123 with messages ["Good luck"] gives the two-line text
                // "TSN: 123" then "Good luck".
                String statusDescription = "TSN: " + ticket.getTicketId();
                if (ticket.getMessages().size() > 0){
                    statusDescription = statusDescription + "\n" + ticket.getMessages().get(0);
                }

                holder.betSlipReceiptTicketStatus.setText(statusDescription);
            } else {
                holder.rejectIcon.setImageResource(R.drawable.pending);
                holder.rejectIcon.setVisibility(View.VISIBLE);
                holder.betSlipReceiptTicketStatusLayout.setBackgroundColor(context.getResources().getColor(R.color.betSlipWarningTextColorBackground));
                holder.betSlipReceiptTicketStatus.setTextColor(context.getResources().getColor(R.color.betSlipWarningTextColor));
                holder.betSlipReceiptTicketStatus.setText(ticket.getStatus().toString());
            }
        }

        // For statuses other than ACCEPTED and MISMATCH, a non-empty first message replaces the
        // status text; REJECTED gets a "Rejected: " prefix. TIMED_OUT text is overwritten again at
        // the end of binding.
        if (ticket.getMessages().size() > 0 &&
                !ticket.getMessages().get(0).isEmpty() &&
                ticket.getStatus() != WHBetPlacementStatus.ACCEPTED &&
                ticket.getStatus() != WHBetPlacementStatus.MISMATCH) {

            if (ticket.getStatus() == WHBetPlacementStatus.REJECTED) {
                holder.betSlipReceiptTicketStatus.setText("Rejected: " + ticket.getMessages().get(0));
            } else {
                holder.betSlipReceiptTicketStatus.setText(ticket.getMessages().get(0));
            }

        }

        if (ticket.getLegs().size() > 0) {
            // Old leg views from a recycled row are removed before the new vertical container is
            // built for this ticket's legs.
            holder.betSlipReceiptLegsLayout.removeAllViews();
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            for (WHLeg leg : ticket.getLegs()) {
                // Each leg gets its own inflated bet_slip_leg_content view with its arrow hidden;
                // the arrow is shown only when the leg's price differs from its original.
                LinearLayout linear = (LinearLayout) inflater.inflate(R.layout.bet_slip_leg_content, null);
                TextView selectionTeamName = linear.findViewById(R.id.betSlipReceiptLegsName);
                TextView eventMarketName = linear.findViewById(R.id.betSlipReceiptEventMarketName);
                TextView selectionStartAt = linear.findViewById(R.id.betSlipReceiptStartAt);
                ImageView arrow = linear.findViewById(R.id.selectionArrowImageView);
                arrow.setVisibility(View.GONE);
                WHPricingChangedType pricingChangedType = getLegPointOrLineDifference(leg);

                if (pricingChangedType != WHPricingChangedType.PRICING_CHANGED_SAME) {
                    arrow.setVisibility(View.VISIBLE);

                    // A line change uses a green arrow when it goes up and red when it goes down.
                    // A points change on UND or OVR bet types uses the dark up or down arrows
                    // instead, since direction there is not good or bad; other bet types use green
                    // or red.
                    if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_UP){
                        arrow.setImageResource(R.drawable.green_arrow);
                    } else if (pricingChangedType == WHPricingChangedType.LINE_CHANGED_DOWN){
                        arrow.setImageResource(R.drawable.red_arrow);
                    } else {
                        if (pricingChangedType == WHPricingChangedType.POINTS_CHANGED_UP){
                            if (leg.getBetType().equalsIgnoreCase("UND") || leg.getBetType().equalsIgnoreCase("OVR")){
                                arrow.setImageResource(R.drawable.dark_up_arrow);
                            } else {
                                arrow.setImageResource(R.drawable.green_arrow);
                            }
                        } else if (pricingChangedType == WHPricingChangedType.POINTS_CHANGED_DOWN){
                            if (leg.getBetType().equalsIgnoreCase("UND") || leg.getBetType().equalsIgnoreCase("OVR")){
                                arrow.setImageResource(R.drawable.dark_down_arrow);
                            } else {
                                arrow.setImageResource(R.drawable.red_arrow);
                            }
                        }
                    }
                }

                // Accepted tickets never show the arrow, whatever the price change.
                if(ticket.getStatus() ==  WHBetPlacementStatus.ACCEPTED){
                    arrow.setVisibility(View.GONE);
                }
                selectionTeamName.setText(getBetSlipReceiptLegsName(leg, pricingChangedType));
                eventMarketName.setText(getBetSlipReceiptEventMarketName(leg));
                selectionStartAt.setText(getBetSlipReceiptStartAt(leg));
                // Inserting at index 0 reverses the order, so legs A, B, C from getLegs() are
                // shown as C, B, A.
                linearLayout.addView(linear, 0);
            }
            holder.betSlipReceiptLegsLayout.addView(linearLayout);
        }

       // Both totals go through String.valueOf and then the shared formatter, which forces two
       // decimals and adds thousands separators.
       holder.betSlipReceiptCost.setText(getPrettyAmountString(String.valueOf(ticket.getTotalStake())));
       holder.betSlipReceiptPayout.setText(getPrettyAmountString(String.valueOf(ticket.getTotalPayout())));

        // Cleared on every bind so a recycled row never keeps another ticket's mismatch prompt.
        holder.betSlipReceiptMisMatchLayout.removeAllViews();
        if (ticket.getStatus() == WHBetPlacementStatus.MISMATCH) {
            LinearLayout misMatchLayout = (LinearLayout) inflater.inflate(R.layout.bet_slip_line_mismatch_layout, null);
            TextView misMatchMessage = misMatchLayout.findViewById(R.id.misMatchMessage);
            Button yesButton = misMatchLayout.findViewById(R.id.yesButton);
            Button noButton = misMatchLayout.findViewById(R.id.noButton);

            // Both buttons carry the ticket key; onClick reads it back and passes it to the
            // listener with the clicked view, which lets the listener tell yes from no.
            yesButton.setTag(ticket.getKey());
            noButton.setTag(ticket.getKey());
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);

            // The prompt text is the first message, or empty when there are no messages.
            String message = "";
            if (ticket.getMessages() != null  && ticket.getMessages().size() > 0){
                message = ticket.getMessages().get(0);
            }

            misMatchMessage.setText(message);
            holder.betSlipReceiptMisMatchLayout.addView(misMatchLayout);

        }
        // Runs last so it overrides any message text set for a timed-out ticket above.
        if(ticket.getStatus() ==  WHBetPlacementStatus.TIMED_OUT){
            holder.betSlipReceiptTicketStatus.setText("Time Out");
        }

    }

    private String getPrettyAmountString(String amountString) {
        return WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(amountString, false);
    }

    /**
     * Check leg points and line changes
     */
    private WHPricingChangedType getLegPointOrLineDifference(WHLeg leg) {
        // Points take precedence over the line. Any points change is reported even if the line
        // also moved, and MLB legs never report points. For example, points 3.5 against original
        // 2.5 give POINTS_CHANGED_UP. With equal points, line -110 against original -120 gives a
        // difference of 10, so LINE_CHANGED_UP. Equal points and line give PRICING_CHANGED_SAME.
        double pointsDifference = 0;
        if (!leg.getBetType().equalsIgnoreCase("MLB")){
            pointsDifference =  leg.getPoints() - leg.getOriginalPoints();
        }
        double lineDifference = leg.getLine() - leg.getOriginalLine();

        if (pointsDifference > 0){
            return WHPricingChangedType.POINTS_CHANGED_UP;
        } else if (pointsDifference < 0){
            return WHPricingChangedType.POINTS_CHANGED_DOWN;
        } else{
            if (lineDifference > 0){
                return WHPricingChangedType.LINE_CHANGED_UP;
            } else if (lineDifference < 0) {
                return WHPricingChangedType.LINE_CHANGED_DOWN;
            } else {
                return WHPricingChangedType.PRICING_CHANGED_SAME;
            }
        }
    }

    /**
     * Builds the leg's start text from three separate parses of the same start string: time, then
     * the upper-cased day name, a comma, then the date.
     */
    private String getBetSlipReceiptStartAt(WHLeg leg) {
        String dayName = WHUtility.getDayNameInWeekStringFromDateAndTimeString(leg.getStartAt());
        String dateStr = WHUtility.getDateStringFromDateAndTimeString(leg.getStartAt());
        String timeStr = WHUtility.getTimeStringFromDateAndTimeString(leg.getStartAt());
        return timeStr + " " + dayName.toUpperCase() + ", " + dateStr;
    }


    /**
     * Future markets show only the market name. Otherwise, when both names are present and differ
     * ignoring case, they are joined, e.g. "Game" and "Spread" give "Game: Spread"; if not, the
     * event name is used alone.
     */
    private String getBetSlipReceiptEventMarketName(WHLeg leg){
        String eventName = leg.getEventName();
        String marketName = leg.getMarketName();
        String marketType = leg.getMarketType();
        if (!WHUtility.isEmpty(marketType) && marketType.equalsIgnoreCase("future")) {
            eventName = marketName;
        } else if (!WHUtility.isEmpty(eventName) && !WHUtility.isEmpty(marketName) && !eventName.equalsIgnoreCase(marketName)) {
            eventName += ": " + marketName;
        }
        return eventName;
    }
    /**
     * Teased legs return their teased selection name with no price detail. Points are shown only
     * for PLB bet types or legs named OVER or UNDER, with the original points in brackets.
     * lineChanged is filled only when both line displays exist and differ ignoring case. For
     * example, "Team" with points 2.5 to 3.5 and line -110 to -105 gives "Team, (2.5 to 3.5), -110
     * to -105".
     */
    private String getBetSlipReceiptLegsName(WHLeg leg, WHPricingChangedType pointsOrLineChangedType) {
        if (leg.isTeased()) {
            return leg.getTeasedSelectionName();
        } else {
            String legName = leg.getLegName();

            String oldPoints = "";
            String newPoints  = "";
            String selectionPoints = "";

            if (leg.getBetType().equalsIgnoreCase("PLB")) {
                oldPoints = leg.getOriginPointsFormatted();
                newPoints = leg.getPointsFormatted();
                selectionPoints = "(" + oldPoints + "), ";
            } else if (legName.equalsIgnoreCase("OVER") || legName.equalsIgnoreCase("UNDER")) {
                oldPoints = leg.getOriginPointsFormatted();
                newPoints = leg.getPointsFormatted();
                selectionPoints = "(" + oldPoints + "), ";
            }

            String oldLine = leg.getOriginalLineDisplay();
            String newLine = leg.getLineDisplay();
            String lineChanged = "";
            if (!WHUtility.isEmpty(oldLine) && !WHUtility.isEmpty(newLine) && !oldLine.equalsIgnoreCase(newLine)) {
                lineChanged = ", " + oldLine + " to " + newLine;
            }

            // Prefer the original line for display, falling back to the current one
            if (!WHUtility.isEmpty(oldLine)) {
                newLine = oldLine;
            } else if (WHUtility.isEmpty(newLine)) {
                newLine = "";
            }

            String legNameWithPointsAndLine;
            // Line changes put selectionPoints straight after the name, e.g. "OVER(2.5), -110 to
            // -105", or "Team, -110 to -105" without points. An unchanged price gives "Team,
            // (2.5), -110" or "Team, -110".
            switch (pointsOrLineChangedType) {
                case POINTS_CHANGED_UP:
                case POINTS_CHANGED_DOWN:
                    legNameWithPointsAndLine = legName + ", " + oldPoints + " to " + newPoints;
                    if (!WHUtility.isEmpty(lineChanged)) {
                        legNameWithPointsAndLine = legName + ", (" + oldPoints + " to " + newPoints + ")" + lineChanged;
                    } else {
                        if (!WHUtility.isEmpty(newLine)) {
                            legNameWithPointsAndLine = legName + ", (" + oldPoints + " to " + newPoints + "), " + newLine;
                        }
                    }
                    break;

                case LINE_CHANGED_UP:
                case LINE_CHANGED_DOWN:
                    if (!WHUtility.isEmpty(selectionPoints)) {
                        legNameWithPointsAndLine = legName + selectionPoints + leg.getOriginalLineDisplay() + " to " + leg.getLineDisplay();
                    } else {
                        legNameWithPointsAndLine = legName + ", " + leg.getOriginalLineDisplay() + " to " + leg.getLineDisplay();
                    }
                    break;

                case PRICING_CHANGED_SAME:
                default:
                    legNameWithPointsAndLine = legName + ", " + selectionPoints + oldLine;
                    break;
            }
            return legNameWithPointsAndLine;
        }
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }


    /**
     * The tag cast to String is the ticket key set on the mismatch buttons during binding.
     */
    @Override
    public void onClick(View v) {
        if (selectionOnClickListener != null){
            String key = (String) v.getTag();
            selectionOnClickListener.selectionOnClick(v, key);
        }
    }
}
