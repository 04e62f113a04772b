/*
 * Lists five bet placement states. Each constant's getValue returns a string spelled exactly like
 * its own name.
 */
package com.wh.us.model.object;

public enum WHBetPlacementStatus {
    PENDING("PENDING"),
    ACCEPTED("ACCEPTED"),
    REJECTED("REJECTED"),
    MISMATCH("MISMATCH"),
    TIMED_OUT("TIMED_OUT");

    String value;

    WHBetPlacementStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
