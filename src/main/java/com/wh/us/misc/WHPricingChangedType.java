package com.wh.us.misc;

/**
 * How a selection's price moved with the last update: points changes are told apart from line
 * changes.
 */
public enum WHPricingChangedType {
    PRICING_CHANGED_SAME,
    LINE_CHANGED_UP,
    LINE_CHANGED_DOWN,
    POINTS_CHANGED_UP,
    POINTS_CHANGED_DOWN
}
