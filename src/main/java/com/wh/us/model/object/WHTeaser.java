package com.wh.us.model.object;

/**
 * One teaser level offered by a bet slip and the points it moves lines by, e.g. "+6" or
 * "+6 and +7".
 */
public class WHTeaser {
    private String level;
    private String points;

    public String getLevel() {
        return level;
    }

    public String getPoints() {
        return points;
    }
}
