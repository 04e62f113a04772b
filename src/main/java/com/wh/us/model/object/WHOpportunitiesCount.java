/*
 * Works out which opportunity tabs to show, as an ordered list of WHOpportunityType, from either a
 * competition's flags or an event's market types, and also carries four counts set from outside.
 * Each constructor runs one setup overload; the no-argument one runs the event version on a new
 * WHEvent. The list order is the tab order: getOpportunitiesCount gives its size and
 * getOpportunityType reads it by index. The count fields and toString never touch the list or the
 * has* flags.
 */
package com.wh.us.model.object;

import com.wh.us.misc.WHOpportunityType;

import java.util.ArrayList;
import java.util.List;

public class WHOpportunitiesCount {

    /**
     * Market type keys, matched ignoring case; the primary and secondary key of a kind set the
     * same flag.
     */
    protected static String INPLAY_PRIMARY_KEY = "INPLAY_PRIMARY";
    protected static String INPLAY_SECONDARY_KEY = "INPLAY_SECONDARY";
    protected static String PRE_MATCH_PRIMARY_KEY = "PREMATCH_PRIMARY";
    protected static String PRE_MATCH_SECONDARY_KEY = "PREMATCH_SECONDARY";

    private int inPlayCount;
    private int preMatchCount;
    private int futuresCount;
    private int halfCount;
    private WHOpportunityType defaultTab = null;
    private List<WHOpportunityType> opportunityTypes = new ArrayList<>();
    private boolean hasInPlay;
    private boolean hasPreMatch;
    private boolean hasHalftime;
    private boolean hasFutures;

    public WHOpportunitiesCount()
    {
        // Runs the event setup on a new WHEvent, so the tabs depend only on the markets that event
        // starts with.
        this(new WHEvent());
    }

    public WHOpportunitiesCount(WHCompetition currentCompetition) {
        setup(currentCompetition);
    }

    public WHOpportunitiesCount(WHEvent selectedEvent) {
        setup(selectedEvent);
    }

    protected void setup(WHCompetition currentCompetition)
    {
        // A null competition leaves defaultTab null, the list empty and all flags false.
        if (currentCompetition == null)
        {
            return;
        }

        setDefaultTab(WHOpportunityType.getType(currentCompetition.getDefaultTab()));
        opportunityTypes.clear();
        // Tabs go in a fixed order, in-play, pre-match, halves, futures, skipping any whose flag
        // is off; for example, prematch and future alone give [PRE_MATCH, FUTURES], so position 0
        // is pre-match.
        if (currentCompetition.isInPlay()) {
            hasInPlay = currentCompetition.isInPlay();
            opportunityTypes.add(WHOpportunityType.OPPORTUNITY_IN_PLAY);
        }

        if (currentCompetition.isPrematch()) {
            hasPreMatch = currentCompetition.isPrematch();
            opportunityTypes.add(WHOpportunityType.OPPORTUNITY_PRE_MATCH);
        }
        if (currentCompetition.isHalves()) {
            hasHalftime = currentCompetition.isHalves();
            opportunityTypes.add(WHOpportunityType.OPPORTUNITY_HALVES);
        }

        if (currentCompetition.isFuture()) {
            hasFutures = currentCompetition.isFuture();
            opportunityTypes.add(WHOpportunityType.OPPORTUNITY_FUTURES);
        }
    }

    protected void setup(WHEvent selectedEvent)
    {
        // Only in-play and pre-match can come from an event; halves and futures are never added
        // here. The two flags are not reset, so earlier true values still count; from a
        // constructor they start false.
        opportunityTypes.clear();
        if (selectedEvent != null
                && selectedEvent.getMarkets() != null)
        {
            for (WHMarket market : selectedEvent.getMarkets()) {
                // Stops scanning once both flags are true, since later markets can't change the
                // result.
                if (!hasInPlay || !hasPreMatch) {
                    if (!hasInPlay
                            && (INPLAY_PRIMARY_KEY.equalsIgnoreCase(market.getMarketType())
                            || INPLAY_SECONDARY_KEY.equalsIgnoreCase(market.getMarketType()))) {
                        hasInPlay = true;
                        // A market matched as in-play skips the pre-match test for that same
                        // market.
                        continue;
                    } else if (!hasPreMatch
                            && (PRE_MATCH_PRIMARY_KEY.equalsIgnoreCase(market.getMarketType())
                            || PRE_MATCH_SECONDARY_KEY.equalsIgnoreCase(market.getMarketType()))) {
                        hasPreMatch = true;
                    }
                } else {
                    break;
                }
            }

            // Added after the scan, so the order is always in-play then pre-match, whichever
            // market came first.
            if (hasInPlay) {
                opportunityTypes.add(WHOpportunityType.OPPORTUNITY_IN_PLAY);
            }

            if (hasPreMatch) {
                opportunityTypes.add(WHOpportunityType.OPPORTUNITY_PRE_MATCH);
            }
        }
    }
    public List<WHOpportunityType> getOpportunityTypes()
    {
        return opportunityTypes;
    }

    public int getInPlayCount() {
        return inPlayCount;
    }

    public void setInPlayCount(int inPlayCount) {
        this.inPlayCount = inPlayCount;
    }

    public int getPreMatchCount() {
        return preMatchCount;
    }

    public void setPreMatchCount(int preMatchCount) {
        this.preMatchCount = preMatchCount;
    }

    public void setHalfCount(int halfCount) {
        this.halfCount = halfCount;
    }

    public int getHalfCount() {
        return halfCount;
    }

    public int getFuturesCount() {
        return futuresCount;
    }

    public void setFuturesCount(int futuresCount) {
        this.futuresCount = futuresCount;
    }

    public WHOpportunityType getDefaultTab() {
        return defaultTab;
    }

    public void setDefaultTab(WHOpportunityType defaultTab) {
        this.defaultTab = defaultTab;
    }

    public int getOpportunitiesCount()
    {
        // Null is possible only after setOpportunityTypes(null); the constructors start with an
        // empty list.
        if(opportunityTypes == null)
            return 0;
        return opportunityTypes.size();
    }

    public WHOpportunityType getOpportunityType(int position)
    {
        // Returns null on an empty list; otherwise position must be from 0 to size minus one, or
        // get throws IndexOutOfBoundsException.
        if(opportunityTypes == null || opportunityTypes.size()<1)
            return null;

        return opportunityTypes.get(position);
    }

    @Override
    public String toString() {
        return "inPlayCount: " + inPlayCount + ". preMatchCount: " + preMatchCount + "." +
                "halfCount:" + halfCount + ". futuresCount: " + futuresCount + ".";
    }

    public boolean hasInPlay() {
        return hasInPlay;
    }

    public void setHasInPlay(boolean hasInPlay) {
        this.hasInPlay = hasInPlay;
    }

    public boolean hasPreMatch() {
        return hasPreMatch;
    }

    public void setHasPreMatch(boolean hasPreMatch) {
        this.hasPreMatch = hasPreMatch;
    }

    public boolean hasFutures() {
        return hasFutures;
    }

    public void setHasFutures(boolean hasFutures) {
        this.hasFutures = hasFutures;
    }

    public boolean hasHalftime() {
        return hasHalftime;
    }

    public void setHasHalftime(boolean hasHalftime) {
        this.hasHalftime = hasHalftime;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show here.
     */
    public void setOpportunityTypes(List<WHOpportunityType> opportunityTypes) {
        this.opportunityTypes = opportunityTypes;
    }
}
