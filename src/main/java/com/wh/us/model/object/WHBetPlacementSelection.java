/*
 * Holder for one bet placement selection: its ids, bet type, numeric line, points and their
 * formatted forms, and a combo key.
 */
package com.wh.us.model.object;

public class WHBetPlacementSelection {
    private String bi;
    private String betType;
    /**
     * line is a raw double, and lineFormatted is a separate object. Setting one does not change
     * the other.
     */
    private double line;
    private WHLineFormatted lineFormatted;
    /**
     * points and pointsFormatted are independent strings. Callers keep them in step.
     */
    private String points;
    private String pointsFormatted;
    private String comboKey;
    private String selectionId;

    public String getBi() {
        return bi;
    }

    public void setBi(String bi) {
        this.bi = bi;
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

    public WHLineFormatted getLineFormatted() {
        return lineFormatted;
    }

    public void setLineFormatted(WHLineFormatted lineFormatted) {
        this.lineFormatted = lineFormatted;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getPointsFormatted() {
        return pointsFormatted;
    }

    public void setPointsFormatted(String pointsFormatted) {
        this.pointsFormatted = pointsFormatted;
    }

    public String getComboKey() {
        return comboKey;
    }

    public void setComboKey(String comboKey) {
        this.comboKey = comboKey;
    }

    public String getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(String selectionId) {
        this.selectionId = selectionId;
    }
}
