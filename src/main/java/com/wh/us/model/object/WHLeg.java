/*
 * Holds one leg of a bet, as kept in a WHTicket's leg list: event, market and selection text, a
 * current line and points, a second "original" line and points, and teaser details. Points are
 * kept as text and parsed to double on each read, so bad text fails at the getter, not the setter.
 * The two display methods reduce a WHLineFormatted to its American text and return an empty string
 * when no formatted line is set. Every other member is a plain field accessor with no checks.
 */
package com.wh.us.model.object;

import com.wh.us.utils.WHUtility;

public class WHLeg {
    private String selectionId;
    private String eventName;
    private String legName;
    /**
     * Set separately from lineFormatted, and neither is derived from the other, so callers must
     * set both to keep them in step.
     */
    private double line;
    private String bi;
    private WHLineFormatted lineFormatted;
    private String pointsFormatted;
    private String marketName;
    private String marketType;
    private String betType;
    /**
     * Raw points text that getPoints parses, so it must be empty or text Double.valueOf accepts,
     * such as "-3.5".
     */
    private String points;
    private String originPointsFormatted;

    /**
     * Numeric partner of originalLineFormatted, paired with originalPoints the way line pairs with
     * points.
     */
    private double originalLine;
    private WHLineFormatted originalLineFormatted;
    private String originalPoints;
    private String startAt;
    private boolean teased;
    private String teasedSelectionName;
    // def method to call for line display
    public String getLineDisplay()
    {
        // Empty string rather than null when no formatted line is set, so callers can show it
        // directly; if a WHLineFormatted is set but its American text is null, null is returned.
        String strRet = "";
        if(lineFormatted != null)
        {
            strRet = lineFormatted.getAmerican();
        }

        return strRet;
     }
    // def method to call for line display
    public String getOriginalLineDisplay()
    {
        String strRet = "";

        if(originalLineFormatted != null)
        {
            strRet = originalLineFormatted.getAmerican();
        }


        return strRet;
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

    /**
     * Parses on every call: empty text gives 0, "-3.5" gives -3.5, and text such as "pk" throws
     * NumberFormatException from Double.valueOf. An unset value and a real 0 both read as 0 here.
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

    public String getMarketType() {
        return marketType;
    }

    public void setMarketType(String marketType) {
        this.marketType = marketType;
    }

    public String getBetType() {
        return betType;
    }

    public void setBetType(String betType) {
        this.betType = betType;
    }

    public double getLine() {
        return line;
    }

    public void setLine(double line) {
        this.line = line;
    }

    public double getOriginalLine() {
        return originalLine;
    }

    public void setOriginalLine(double originalLine) {
        this.originalLine = originalLine;
    }

    /**
     * Same rule as getPoints, applied to originalPoints: empty gives 0, otherwise Double.valueOf
     * must accept the text.
     */
    public double getOriginalPoints() {
        if (WHUtility.isEmpty(originalPoints))
            return 0;
        else
            return Double.valueOf(originalPoints);
    }

    public void setOriginalPoints(String originalPoints) {
        this.originalPoints = originalPoints;
    }


    public String getStartAt() {
        return startAt;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getLegName() {
        return legName;
    }

    public void setLegName(String legName) {
        this.legName = legName;
    }

    public String getBi() {
        return bi;
    }

    public void setBi(String bi) {
        this.bi = bi;
    }

    public WHLineFormatted getOriginalLineFormatted() {
        return originalLineFormatted;
    }

    public void setOriginalLineFormatted(WHLineFormatted originalLineFormatted) {
        this.originalLineFormatted = originalLineFormatted;
    }

    public String getOriginPointsFormatted() {
        return originPointsFormatted;
    }

    public void setOriginPointsFormatted(String originPointsFormatted) {
        this.originPointsFormatted = originPointsFormatted;
    }

    public boolean isTeased() {
        return teased;
    }

    public void setTeased(boolean teased) {
        this.teased = teased;
    }

    public String getTeasedSelectionName() {
        return teasedSelectionName;
    }

    public void setTeasedSelectionName(String teasedSelectionName) {
        this.teasedSelectionName = teasedSelectionName;
    }

    public String getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(String selectionId) {
        this.selectionId = selectionId;
    }
}
