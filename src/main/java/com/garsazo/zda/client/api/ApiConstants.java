/*
 * Integer codes shared across the client API: action codes, an activity-permissions event code,
 * error codes, custom-data send modes and identity states. The groups reuse the same numbers (0 is
 * ACTION_REMOVE_LISTENER, ERROR_GENERAL_FAILURE, CUSTOM_DATA_ONLY and IDENTITY_STATE_NOT_SET), so
 * a bare int is only meaningful alongside the group it came from.
 */
package com.garsazo.zda.client.api;

public class ApiConstants {
    public static final int ACTION_REMOVE_LISTENER      = 0;
    public static final int ACTION_ADD_LISTENER         = 1;
    public static final int ACTION_GET_PROPERTY         = 2;
    public static final int ACTION_SET_PROPERTY         = 3;
    public static final int ACTION_CANCEL_XML_REQUEST   = 4;
    public static final int ACTION_LOCATION_TOGGLE_OFF  = 5;
    public static final int ACTION_LOCATION_TOGGLE_ON   = 6;
    /**
     * Action codes jump from 6 to 9, so a check that assumes a contiguous range of actions would
     * treat 7 and 8 as valid.
     */
    public static final int ACTION_RESET_STATE          = 9;
    public static final int ACTION_CUSTOM_DATA_SENT     = 10;
    public static final int ACTION_CUSTOM_DATA_CACHED   = 11;

    /**
     * Activity permissions API event.
     */
    public static final int ANDROID_M_ACTIVITY_PERMISSIONS_USER_EVENT = 222;

    /**
     * Error codes run from 0 through 15 with no gaps; 2 and 6 both concern communication, and 6
     * and 7 point the caller at an attached cause.
     */
    public static final int ERROR_GENERAL_FAILURE        = 0;       // Internal client/proxy error
    public static final int ERROR_AUTHENTICATION_FAILURE = 1;
    public static final int ERROR_COMMUNICATION_FAILURE  = 2;       // Communication error
    public static final int ERROR_ALREADY_LISTENING      = 3;       // Client is already listening for event
    public static final int ERROR_LOCATION_SHOT_TIMEOUT  = 4;
    public static final int ERROR_INVALID_TOKEN          = 5;

    public static final int ERROR_COMMUNICATION_ERROR    = 6;       // Communication error, check cause

    public static final int ERROR_PROTOCOL_ERROR         = 7;       // Protocol error, check cause
    public static final int ERROR_LISTENER_NOT_FOUND     = 8;
    public static final int ERROR_INVALID_PARAMS         = 9;
    public static final int ERROR_NOT_REGISTERED         = 10;
    public static final int ERROR_INVALID_XML            = 11;
    public static final int ERROR_PLATFORM_LOCATION_DISABLED = 12;
    public static final int ERROR_PROPERTY_ERROR         = 13;
    public static final int ERROR_LOCATION_SERVICE_OFF   = 14;
    public static final int ERROR_IDENTITY_ALREADY_EXISTS = 15;

    /**
     * Values for the locationShot argument of ZDAEventService.sendCustomData; 1 asks for a
     * location shot to go along with the custom data.
     */
    public static final int CUSTOM_DATA_ONLY = 0;
    public static final int CUSTOM_DATA_AND_LOCATION = 1;

    public static final int IDENTITY_STATE_NOT_SET = 0;
    public static final int IDENTITY_STATE_PENDING = 1;
    public static final int IDENTITY_STATE_SET     = 2;
}
