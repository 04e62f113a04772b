/*
 * Bet kinds: SINGLE, PARLAY, ROUNDROBIN, TEASER and TEASABLE_SELECTION.
 */
package com.wh.us.misc;

public enum WHBetType {
    SINGLE,
    PARLAY,
    ROUNDROBIN,
    TEASER,
    TEASABLE_SELECTION
}
