/*
 * Reads one parlay card leg from a JSON object into string fields: chart odds id, number, leg
 * count, minimum and maximum bet amounts, odds and point level.
 */
package com.wh.us.model.parlaycards;

import org.json.JSONObject;

public class WHParlayCardLeg {
    private String paralyCardLegChartOddsID;
    private String parlayCardLegNumber;
    private String parlayCardLegLegs;
    private String parlayCardLegMinimumBetAmount;
    private String parlayCardLegMaximumBetAmount;
    private String parlayCardLegOdds;
    private String parlayCardLegPointLevel;

    /**
     * Keys are read in a fixed order. A missing key or a null jsonObject throws, and the exception
     * is caught and printed. Fields read before the failure keep their values, and the rest stay
     * null. For example, if "legs" is missing, only the chart odds id and number are set. Amounts
     * and odds stay strings and are not checked as numbers here.
     */
    public WHParlayCardLeg(JSONObject jsonObject) {
        try {
            setParalyCardLegChartOddsID(jsonObject.getString("pcardChartOddsId"));
            setParlayCardLegNumber(jsonObject.getString("number"));
            setParlayCardLegLegs(jsonObject.getString("legs"));
            setParlayCardLegMinimumBetAmount(jsonObject.getString("minimumBetAmount"));
            setParlayCardLegMaximumBetAmount(jsonObject.getString("maximumBetAmount"));
            setParlayCardLegOdds(jsonObject.getString("odds"));
            setParlayCardLegPointLevel(jsonObject.getString("pointLevel"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getParalyCardLegChartOddsID() {
        return paralyCardLegChartOddsID;
    }

    public void setParalyCardLegChartOddsID(String paralyCardLegChartOddsID) {
        this.paralyCardLegChartOddsID = paralyCardLegChartOddsID;
    }

    public String getParlayCardLegNumber() {
        return parlayCardLegNumber;
    }

    public void setParlayCardLegNumber(String parlayCardLegNumber) {
        this.parlayCardLegNumber = parlayCardLegNumber;
    }

    public String getParlayCardLegLegs() {
        return parlayCardLegLegs;
    }

    public void setParlayCardLegLegs(String parlayCardLegLegs) {
        this.parlayCardLegLegs = parlayCardLegLegs;
    }

    public String getParlayCardLegMinimumBetAmount() {
        return parlayCardLegMinimumBetAmount;
    }

    public void setParlayCardLegMinimumBetAmount(String parlayCardLegMinimumBetAmount) {
        this.parlayCardLegMinimumBetAmount = parlayCardLegMinimumBetAmount;
    }

    public String getParlayCardLegMaximumBetAmount() {
        return parlayCardLegMaximumBetAmount;
    }

    public void setParlayCardLegMaximumBetAmount(String parlayCardLegMaximumBetAmount) {
        this.parlayCardLegMaximumBetAmount = parlayCardLegMaximumBetAmount;
    }

    public String getParlayCardLegOdds() {
        return parlayCardLegOdds;
    }

    public void setParlayCardLegOdds(String parlayCardLegOdds) {
        this.parlayCardLegOdds = parlayCardLegOdds;
    }

    public String getParlayCardLegPointLevel() {
        return parlayCardLegPointLevel;
    }

    public void setParlayCardLegPointLevel(String parlayCardLegPointLevel) {
        this.parlayCardLegPointLevel = parlayCardLegPointLevel;
    }
}
