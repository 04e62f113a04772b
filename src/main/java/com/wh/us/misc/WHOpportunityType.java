package com.wh.us.misc;

import com.wh.us.utils.WHConstant;

/**
 * The opportunity tabs of a competition; value is the lower-case token that market types and
 * the competition's default tab carry, e.g. "inplay" for INPLAY_PRIMARY markets.
 */
public enum WHOpportunityType {
    OPPORTUNITY_IN_PLAY(WHConstant.OPPORTUNITIES_INPLAY),
    OPPORTUNITY_PRE_MATCH(WHConstant.OPPORTUNITIES_PREMATCH),
    OPPORTUNITY_HALVES(WHConstant.OPPORTUNITIES_HALVES),
    OPPORTUNITY_FUTURES(WHConstant.OPPORTUNITIES_FUTURES);

    String value;

    WHOpportunityType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matches the token ignoring case; null when nothing matches, so no tab is the default.
     */
    public static WHOpportunityType getType(String value) {
        for (WHOpportunityType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
