/*
 * Lists the levels a bet slip message can have, each paired with a lowercase text value.
 */
package com.wh.us.model.betslip;

public enum WHBetSlipMessageLevel {
    NOTIFICATION("notification"),
    BLOCKING("blocking"),
    ERROR("error");

    String value;

    WHBetSlipMessageLevel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
