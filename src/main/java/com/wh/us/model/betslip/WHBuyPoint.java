/*
 * Plain data holder for a buy-point option: its bought count, points, line, payout and formatted
 * line, all filled through setters.
 */
package com.wh.us.model.betslip;

import com.wh.us.model.object.WHLineFormatted;
import com.wh.us.utils.WHUtility;

public class WHBuyPoint {
    private int numBought;
    private double points;
    private String pointsFormatted;
    private String line;
    private String payout;
    /**
     * Source for getLineDisplay; it may be null.
     */
    private WHLineFormatted lineFormatted;

    public final String TAG = "WHBuyPoint";

    public int getNumBought() {
        return numBought;
    }

    public void setNumBought(int numBought) {
        this.numBought = numBought;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public String getPointsFormatted() {
        return pointsFormatted;
    }

    public void setPointsFormatted(String pointsFormatted) {
        this.pointsFormatted = pointsFormatted;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public WHLineFormatted getLineFormatted() {
        return lineFormatted;
    }

    public void setLineFormatted(WHLineFormatted lineFormatted) {
        this.lineFormatted = lineFormatted;
    }

    /**
     * Returns the American-format line, or an empty string when there is no formatted line or its
     * American value is empty. Callers can therefore display the result without null checks.
     */
    public String getLineDisplay() {
        if (lineFormatted == null || WHUtility.isEmpty(lineFormatted.getAmerican()))
            return "";
        return lineFormatted.getAmerican();
    }

    public String getPayout() {
        return payout;
    }

    public void setPayout(String payout) {
        this.payout = payout;
    }

}
