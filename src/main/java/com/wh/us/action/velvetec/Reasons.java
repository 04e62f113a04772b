/*
 * Reason strings passed to the VelveTec client with each geolocation request; the locator defaults
 * to the not-available one.
 */
package com.wh.us.action.velvetec;

public interface Reasons {

    public static final String GEO_CHECK_REASON_NO = "REASON NOT AVAILABLE";
    public static final String GEO_CHECK_REASON_BACKGROUND = "BACKGROUND CHECK";
    public static final String GEO_CHECK_REASON_BET_PLACEMENT = "BET PLACEMENT";
    public static final String GEO_CHECK_REASON_LOGIN = "LOGIN";
}
