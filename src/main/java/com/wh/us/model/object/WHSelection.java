/*
 * Holds one selection's current price, its previous price and an updated flag, and reports how the
 * price moved. getPricingChangedType compares previousLine and previousPoints against the current
 * values only when hasSelectionUpdated is true. Current points are stored as text and parsed on
 * read, while previous points are stored as a double. The display helpers return an empty string
 * when the name or formatted line is missing.
 */
package com.wh.us.model.object;

import com.wh.us.misc.WHPricingChangedType;
import com.wh.us.utils.WHUtility;

import java.io.Serializable;

public class WHSelection implements Serializable
{
    private String selectionId;

    public String getSelectionId()
    {
        return selectionId;
    }
    public void setSelectionId(String value)
    {
        selectionId = value;
    }

    public String getSelectionNameDisplay()
    {
        // Empty string rather than null when no name object is set; the full name itself may still
        // be null.
        String strRet = "";
        if(selectionName != null)
        {
            strRet = selectionName.getFullName();
        }

        return strRet;
    }

    private WHSelectionName selectionName;

    public WHSelectionName getSelectionName()
    {
        return selectionName;
    }

    public void setSelectionName(WHSelectionName value)
    {
        selectionName = value;
    }

    //this is used to check the line if it has changed.
    private double line;
    private int marketBetting;
    private WHLineFormatted lineFormatted;

    //points
    private String points;
    private String pointsFormatted;
    private String marketName;
    private boolean marketSuspended;

    private String selectionNameId;

    /**
     * Callers set these before marking the selection updated; nothing in this class copies the
     * current values into them.
     */
    private double previousLine;
    private double previousPoints;

    public String getSelectionNameId() {
        return selectionNameId;
    }

    public void setSelectionNameId(String selectionNameId) {
        this.selectionNameId = selectionNameId;
    }

    public double getLine() {
        return line;
    }

    public void setLine(double line) {
        this.line = line;
    }

    public String getPrettyLine() {
        String strRet = "";

        if(lineFormatted != null)
        {
            strRet = lineFormatted.getAmerican();
        }
        return strRet;
    }

    /**
     * Empty text gives 0; otherwise Double.valueOf must accept it, so "2.5" gives 2.5 and other
     * text throws NumberFormatException.
     */
    public double getPoints() {
        if (WHUtility.isEmpty(points))
            return 0;
        else
            return Double.valueOf(points);
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public boolean isMarketSuspended() {
        return marketSuspended;
    }

    public void setMarketSuspended(boolean marketSuspended) {
        this.marketSuspended = marketSuspended;
    }

    public int getMarketBetting() {
        return marketBetting;
    }

    public void setMarketBetting(int marketBetting) {
        this.marketBetting = marketBetting;
    }

    public WHLineFormatted getLineFormatted() {
        return lineFormatted;
    }

    public void setLineFormatted(WHLineFormatted lineFormatted) {
        this.lineFormatted = lineFormatted;
    }

    public String getPointsFormatted() {
        return pointsFormatted;
    }

    public void setPointsFormatted(String pointsFormatted) {
        this.pointsFormatted = pointsFormatted;
    }

    public double getPreviousLine() {
        return previousLine;
    }

    public void setPreviousLine(double previousLine) {
        this.previousLine = previousLine;
    }

    public double getPreviousPoints() {
        return previousPoints;
    }

    public void setPreviousPoints(double previousPoints) {
        this.previousPoints = previousPoints;
    }

    private boolean hasSelectionUpdated;

    public boolean hasSelectionUpdated() {
        return hasSelectionUpdated;
    }

    public void setHasSelectionUpdated(boolean hasSelectionUpdated) {
        this.hasSelectionUpdated = hasSelectionUpdated;
    }

    public WHPricingChangedType getPricingChangedType() {

        // A selection not marked updated always reports SAME, whatever the stored values.
        if (this.hasSelectionUpdated() && getPrettyLine() != null) {
            double lineDiff = getPreviousLine() - getLine();
            // Diffs are previous minus current, so a positive diff means the value fell.
            double pointsDiff = getPreviousPoints() - getPoints();

            // Exact comparison, so any nonzero difference, however small, counts as a change.
            boolean lineChanged = lineDiff != 0;
            boolean pointsChanged = pointsDiff != 0;

            // Points take priority: if points moved, the line change is ignored; for example,
            // previous points 3.5 and points "2.5" give pointsDiff 1.0, so POINTS_CHANGED_DOWN
            // even if the line also moved.
            if (!lineChanged && !pointsChanged)
                return WHPricingChangedType.PRICING_CHANGED_SAME;

            else if (pointsChanged) {
                if (pointsDiff > 0)
                    return WHPricingChangedType.POINTS_CHANGED_DOWN;

                else
                    return WHPricingChangedType.POINTS_CHANGED_UP;

            } else {
                // Reached only when points are unchanged: previous line -110 and line -120 give
                // lineDiff 10, so LINE_CHANGED_DOWN; previous -120 and line -110 give -10, so
                // LINE_CHANGED_UP.
                if (lineDiff > 0)
                    return WHPricingChangedType.LINE_CHANGED_DOWN;

                else
                    return WHPricingChangedType.LINE_CHANGED_UP;
            }
        } else
            return WHPricingChangedType.PRICING_CHANGED_SAME;

    }
}
