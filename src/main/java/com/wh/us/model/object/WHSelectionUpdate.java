/*
 * Plain holder for one selection's new values, matched by selectionId. Unlike WHSelection it
 * returns points as raw text without parsing and keeps the name as a plain string rather than a
 * name object. No field is checked or derived.
 */
package com.wh.us.model.object;

/**
 * this class models an update to a selection's name, line and points
 */
public class WHSelectionUpdate
{
    private String selectionId;

    private String name;

    public String getSelectionId()
    {
        return selectionId;
    }
    public void setSelectionId(String value)
    {
        selectionId = value;
    }

    private double line;
    /**
     * getPoints returns this text as stored, so converting it to a number is up to the reader.
     */
    private String points;
    private String pointsFormatted;
    private WHLineFormatted lineFormatted;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public double getLine() {
        return line;
    }
    public void setLine(double value)
    {
        line = value;
    }

    public String getPoints() {
        return points;
    }
    public void setPoints(String value)
    {
        points = value;
    }

    public String getPointsFormatted() {
        return pointsFormatted;
    }

    public void setPointsFormatted(String value) {
        pointsFormatted = value;
    }

    public WHLineFormatted getLineFormatted() {
        return lineFormatted;
    }

    public void setLineFormatted(WHLineFormatted value) {
        lineFormatted = value;
    }
}
