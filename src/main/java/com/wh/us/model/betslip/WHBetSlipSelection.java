/*
 * Holds one selection on a bet slip: its market and event details, wager and payout as strings,
 * line and points, teaser data and the list of points that can be bought. Most members are plain
 * accessors. The derived ones turn empty strings into zero, fall back from one start-time field to
 * another, report a teasable bet type whenever teased points are set, and pick the buy point at
 * the index given by the number bought.
 */
package com.wh.us.model.betslip;

import com.wh.us.misc.WHBetType;
import com.wh.us.model.object.WHLineFormatted;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHUtility;

import java.util.ArrayList;
import java.util.List;

public class WHBetSlipSelection {
    private boolean marketBettingStatus;
    private boolean marketSuspendedStatus;
    private String selectionId;
    private String selectionName;
    private String wager;
    /**
     * Payout starts at the default amount constant rather than null.
     */
    private String payout = String.valueOf(WHConstant.WH_DEFAULT_AMOUNT_NUMBER);
    private String prettyLine;
    /**
     * Returned by getSelectionBetType only while no teased points are set.
     */
    protected WHBetType selectionBetType = WHBetType.SINGLE;
    private double points;
    private double line;
    private String eventName;
    private String competitionName;
    private String marketId;
    private String marketType;
    private String marketName;
    private String betType;
    private String matchUpType;
    private String pointsFormatted;
    private WHLineFormatted lineFormatted;
    private String teasedPoints;
    private String dateStartTime;
    private String startDateTime;
    /**
     * Stored as an int; legs built from this selection hold bi in its string form, and matching
     * compares those strings.
     */
    private  int bi;
    private String teasedSelectionName;
    /**
     * Index into buyPoints used by getCurrentBuyPoint.
     */
    private int numBought;
    protected List<WHBuyPoint> buyPoints = new ArrayList<>();

    /**
     * Any non-empty teased points override the stored type, so setting teased points changes the
     * reported type without a call to setSelectionBetType.
     */
    public WHBetType getSelectionBetType() {

        if(WHUtility.isEmpty(teasedPoints)){
            return selectionBetType;
        } else {
            return WHBetType.TEASABLE_SELECTION;
        }

    }

    public String getTeasedPoints() {
        return teasedPoints;
    }

    public void setTeasedPoints(String teasedPoints) {
        this.teasedPoints = teasedPoints;
    }

    public void setSelectionBetType(WHBetType selectionBetType) {
        this.selectionBetType = selectionBetType;
    }

    public String getPayout(){return payout;}

    public void setPayout(String payout){
        this.payout = payout;
    }

    /**
     * An empty payout counts as 0.0; otherwise the string must parse as a double, or
     * Double.parseDouble throws NumberFormatException.
     */
    public double getPayoutValue(){

        if(WHUtility.isEmpty(payout)){
            return 0.0;
        } else {
            return Double.parseDouble(payout);
        }

    }

    public String getPrettyLine(){
        return prettyLine;
    }

    public void setPrettyLine(String prettyLine){this.prettyLine = prettyLine;}

    public boolean getMarketBettingStatus() {
        return marketBettingStatus;
    }

    public void setMarketBettingStatus(boolean aMarketBettingStatus) {
        marketBettingStatus = aMarketBettingStatus;
    }

    /**
     * dateStartTime wins when it is non-empty; otherwise startDateTime is returned, which may be
     * null.
     */
    public String getDateStartTime() {
        if (!WHUtility.isEmpty(dateStartTime)) {
            return dateStartTime;
        } else {
            return startDateTime;
        }
    }

    public void setDateStartTime(String aDateStartTime) {
        dateStartTime = aDateStartTime;
    }

    public boolean isMarketBettingStatus() {
        return marketBettingStatus;
    }

    public boolean isMarketSuspendedStatus() {
        return marketSuspendedStatus;
    }

    public void setMarketSuspendedStatus(boolean aMarketSuspendedStatus) {
        marketSuspendedStatus = aMarketSuspendedStatus;
    }

    /**
     * Returns the same field as getSelectionId.
     */
    public String getBetSlipSelectionId() {
        return selectionId;
    }

    public String getWager() {
        return wager;
    }

    /**
     * As with getPayoutValue, an empty wager reads as 0.0, and any other value must parse as a
     * double.
     */
    public double getWagerValue(){
        if(WHUtility.isEmpty(wager)){
            return 0.0;
        } else {
            return Double.parseDouble(wager);
        }

    }

    public void setWager(String wager) {
        this.wager = wager;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double aPoints) {
        points = aPoints;
    }

    public double getLine() {
        return line;
    }

    public void setLine(double aLine) {
        line = aLine;
    }


    public String getCompetitionName() {
        return competitionName;
    }

    public void setCompetitionName(String aCompetitionName) {
        competitionName = aCompetitionName;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String aMarketId) {
        marketId = aMarketId;
    }

    public String getMarketType() {
        return marketType;
    }

    public void setMarketType(String aMarketType) {
        marketType = aMarketType;
    }

    public String getBetType() {
        return betType;
    }

    public void setBetType(String aBetType) {
        betType = aBetType;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String aMarketName) {
        marketName = aMarketName;
    }

    public String getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(String aSelectionId) {
        selectionId = aSelectionId;
    }

    public String getSelectionName() {
        return selectionName;
    }

    public void setSelectionName(String aSelectionName) {
        selectionName = aSelectionName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String aEventName) {
        eventName = aEventName;
    }

    public void setNumBought(int aNumBought) {
        numBought = aNumBought;
    }

    public int getNumBought() {
        return numBought;
    }

    public void setBuyPoints(List<WHBuyPoint> aBuyPoints) {
        this.buyPoints = aBuyPoints;
    }

    public boolean containsBuyPointOptions(){
        // Needs at least two buy points; a single entry offers no choice.
        if(buyPoints != null && buyPoints.size() > 1){
            return true;
        } else {
            return false;
        }
    }

    public List<WHBuyPoint> getBuyPoints() {
        return buyPoints;
    }

    public void addBuyPoint(WHBuyPoint aBuyPoint){
        // Null points are ignored, and a list nulled by setBuyPoints is recreated before adding.
        if(aBuyPoint == null){
            return;
        } else if(buyPoints == null){
            buyPoints = new ArrayList<>();
        }

        buyPoints.add(aBuyPoint);
    }

    /**
     * With three buy points, numBought 1 returns the second, while numBought 3, past the end,
     * falls back to the first; a null or empty list gives null.
     */
    public WHBuyPoint getCurrentBuyPoint(){

        if(buyPoints == null || buyPoints.isEmpty()){
            return null;
        } else if(buyPoints.size() <= numBought){
            return buyPoints.get(0);
        }

        return buyPoints.get(numBought);
    }

    public String getMatchUpType() {
        return matchUpType;
    }

    public void setMatchUpType(String aMatchUpType) {
        this.matchUpType = aMatchUpType;
    }

    public int getBi() {
        return bi;
    }

    public void setBi(int bi) {
        this.bi = bi;
    }

    public String getPointsFormatted() {
        return pointsFormatted;
    }

    public void setPointsFormatted(String aPointsFormatted) {
        this.pointsFormatted = aPointsFormatted;
    }

    public WHLineFormatted getLineFormatted() {
        return lineFormatted;
    }

    public String getLineDisplay(){

        // Shows the American form of the formatted line, or an empty string when there is none.
        if(lineFormatted == null || WHUtility.isEmpty(lineFormatted.getAmerican())){
            return "";
        } else {
            return lineFormatted.getAmerican();
        }
    }

    public void setLineFormatted(WHLineFormatted aLineFormatted) {
        lineFormatted = aLineFormatted;
    }

    public String getTeasedSelectionName() {
        // The stored name is passed through WHBetSlipHelper on every read, so the getter may
        // return something other than what was set.
        return WHBetSlipHelper.getTeaseableSelectionName(teasedSelectionName);
    }

    public void setTeasedSelectionName(String teasedSelectionName) {
        this.teasedSelectionName = teasedSelectionName;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String aStartDateTime) {
        startDateTime = aStartDateTime;
    }

}
