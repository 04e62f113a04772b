package com.wh.us.misc;

/**
 * Result of checking a wager amount: VALID, or why it can't be placed.
 */
public enum WHInValidWagerType {
    VALID,
    INVALID,
    LOWER_THAN_MIN,
    WAGER_OVER_BALANCE
}
