/*
 * Holds direct references to the sub-views of one opportunity event row so that code binding data
 * to the row can reach them without searching the view tree again. The constructor is the only
 * place the fields are assigned, and it looks each one up once by resource id inside the given
 * item view. The fields are public and grouped by role: the card and its header, the event title
 * and date parts, the betting tags, the secondary bet count, and three bet rows whose names begin
 * with mlb, pl and tot.
 */
package com.wh.us.adapter.viewholders.opportunities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.wh.us.views.WHSelectionMLBButton;
import com.wh.us.views.WHSelectionPointTypeButton;

/**
 * Each field is filled once here and is not reassigned in this class. A field is null if the
 * inflated row has no view with the matching id.
 */
public class WHOpportunitiesEventViewHolder extends RecyclerView.ViewHolder {
    public TextView futureMarketName;
    public RelativeLayout proBetHeader;
    /**
     * The event date is shown as three separate text views: the day name, the month and year, and
     * the time.
     */
    public TextView eventName, dayNameInWeek, monthYearString, timeString, secondaryBetCountTextView;
    public LinearLayout opportunitySubTitleDateLayout, secondaryBetCountLayout, clickableSecondaryBetCountLayout, marketNameLayout;
    public CardView cardView;
    public TextView inplayBettingTagOn;
    public ImageView bettingTagOff;
    public View listDivider;
    /**
     * The middle team name and the middle mlb button have their own fields beside the first and
     * second ones, so a row can show three selections instead of two.
     */
    public TextView firstSelectionTeamName, secondSelectionTeamName, middleSelectionTeamName, mlbLabel, plbLabel, totLabel;
    public View marketNameViewHolder, optionalThreeItemDividerMlb;
    public LinearLayout mlbLayout, plLayout, totLayout;
    /**
     * The mlb row uses a different button class from the pl and tot rows.
     */
    public WHSelectionMLBButton mlbFirstSelectionLayout, mlbSecondSelectionLayout, mlbMiddleSelectionLayout;
    public WHSelectionPointTypeButton plFirstSelectionLayout, plSecondSelectionLayout, totFirstSelectionLayout, totSecondSelectionLayout;

    public WHOpportunitiesEventViewHolder(View itemView) {
        super(itemView);
        // This field's name does not match its resource id; look it up by
        // opportunity_selection_title.
        futureMarketName = itemView.findViewById(R.id.opportunity_selection_title);
        listDivider = itemView.findViewById(R.id.listDivider);
        proBetHeader = itemView.findViewById(R.id.proBetHeader);
        cardView = itemView.findViewById(R.id.opportunityCard);
        eventName = itemView.findViewById(R.id.opportunityEventTitle);
        opportunitySubTitleDateLayout = itemView.findViewById(R.id.opportunitySubTitleDateLayout);
        dayNameInWeek = itemView.findViewById(R.id.dayNameInWeek);
        monthYearString = itemView.findViewById(R.id.monthYearString);
        timeString = itemView.findViewById(R.id.timeString);
        // The two tag fields are different widget types: a text view for the on tag and an image
        // view for the off tag.
        inplayBettingTagOn = itemView.findViewById(R.id.bettingOnTag);
        bettingTagOff = itemView.findViewById(R.id.bettingOffTag);
        firstSelectionTeamName = itemView.findViewById(R.id.firstSelectionTeamName);
        secondSelectionTeamName = itemView.findViewById(R.id.secondSelectionTeamName);
        secondaryBetCountTextView = itemView.findViewById(R.id.secondaryBetCountTextView);
        secondaryBetCountLayout = itemView.findViewById(R.id.secondaryBetCountLayout);
        clickableSecondaryBetCountLayout = itemView.findViewById(R.id.clickableSecondaryBetCountLayout);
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
        // The id lacks the Mlb suffix that the field name has.
        optionalThreeItemDividerMlb = itemView.findViewById(R.id.optionalThreeItemDivider);
        mlbMiddleSelectionLayout = itemView.findViewById(R.id.mlbMiddleSelectionLayout);
        mlbLabel = itemView.findViewById(R.id.mlbLabel);
        plbLabel = itemView.findViewById(R.id.plbLabel);
        totLabel = itemView.findViewById(R.id.totLabel);
        // Despite its name, this field is a plain View, not a RecyclerView.ViewHolder.
        marketNameViewHolder = itemView.findViewById(R.id.marketNameViewHolder);
    }
}
