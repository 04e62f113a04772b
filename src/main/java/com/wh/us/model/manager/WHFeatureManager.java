/*
 * Holds process-wide feature switches parsed from a JSON array of key/value property objects.
 * setConfig matches each entry's key against key names read from string resources and stores
 * whether its value equals the yes string, ignoring case. Most public getters then combine a
 * stored flag with a check that a related URL from WHEnvironmentManager is non-empty, so the
 * feature reads as allowed only when both hold. Every switch starts false, so nothing is allowed
 * before setConfig runs.
 */
package com.wh.us.model.manager;

import android.content.Context;

import com.awi.cbscore.R;
import com.wh.us.utils.WHUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Feature manager
 */
public class WHFeatureManager {

    /**
     * Created lazily by shared() and reused for the rest of the process.
     */
    private static WHFeatureManager featureManager;

    private boolean isResetPinAllowed = false;
    private boolean isForgotPinAllowed = false;
    private boolean isRAWAAllowed = false;
    private boolean isSelfLimitsAllowed = false;
    private boolean isPCardAllowed = false;
    private boolean isSportsBookMapAllowed = false;
    private boolean isRegistrationsAllowed = false;
    private boolean isMyOddsAllowed = false;
    private boolean isFeatureHeaderAllowed = false;
    private boolean isAccountHistoryAllowed = false;
    private boolean isOpenTicketsAllowed = false;
    private boolean isLiveChatAllowed = false;
    private boolean isCoolingOffAllowed = false;

    /**
     * Returns the single instance, creating it on the first call; the private constructor keeps
     * other code from making more.
     */
    public static WHFeatureManager shared(){
        if (featureManager == null) {
            featureManager = new WHFeatureManager();
        }

        return featureManager;
    }

    private WHFeatureManager(){
    }

    /**
     * Walks the array in order and updates only the flags whose key appears. A flag whose key is
     * absent from this array keeps its earlier value, so a second call merges rather than resets,
     * and a key that occurs twice ends with its later entry's value. A JSONException from an
     * element that is not an object propagates after the entries before it have already been
     * applied.
     */
    public void setConfig(Context context, JSONArray propertiesArray) throws JSONException {

        // Field names and the yes value come from string resources, so changing those resources
        // changes which JSON this method accepts.
        String propertyKeyKey = context.getString(R.string.json_property_key_key);
        String propertyValueKey = context.getString(R.string.json_property_value_key);

        String yesValue = context.getString(R.string.json_property_yes_key);

        String pCardKey = context.getString(R.string.json_is_parlay_card_allowed_key);
        String rawaKey = context.getString(R.string.json_is_rawa_allowed_key);
        String forgotPinKey = context.getString(R.string.json_is_forgot_pin_allowed_key);
        String resetPinKey = context.getString(R.string.json_is_reset_pin_allowed_key);
        String selfLimitKey = context.getString(R.string.json_is_self_limit_allowed_key);
        String sportsbookMapKey = context.getString(R.string.json_is_sportsbook_map_allowed_key);
        String registrationsKey = context.getString(R.string.json_is_registrations_allowed_key);
        String myOddsKey = context.getString(R.string.json_is_my_odds_allowed_key);
        String accountHistoryKey = context.getString(R.string.json_is_account_history_allowed_key);
        String openTicketsKey = context.getString(R.string.json_is_open_tickets_allowed_key);
        String liveChatKey = context.getString(R.string.json_is_live_chat_allowed_key);
        String featureHeaderKey = context.getString(R.string.json_is_feature_header_allowed_key);

        int count = propertiesArray.length();
        for (int index=0; index < count; index++) {

            JSONObject propertyObject = propertiesArray.getJSONObject(index);
            // An entry lacking either field is skipped without failing the rest of the array.
            if (propertyObject.has(propertyKeyKey) && propertyObject.has(propertyValueKey)) {

                String propertyKeyValue = propertyObject.getString(propertyKeyKey);
                String propertyValueValue = propertyObject.getString(propertyValueKey);
                // The yes string matches in any letter case; every other value turns the matched
                // feature off.
                boolean allowedValue = propertyValueValue.equalsIgnoreCase(yesValue);

                // Keys are also compared ignoring case, and a key matching none of the resource
                // names is ignored.
                if (propertyKeyValue.equalsIgnoreCase(pCardKey)) {
                    isPCardAllowed = allowedValue;
                } else if (propertyKeyValue.equalsIgnoreCase(rawaKey)) {
                    isRAWAAllowed = allowedValue;
                } else if (propertyKeyValue.equalsIgnoreCase(forgotPinKey)) {
                    isForgotPinAllowed = allowedValue;
                } else if (propertyKeyValue.equalsIgnoreCase(resetPinKey)) {
                    isResetPinAllowed = allowedValue;
                } else if (propertyKeyValue.equalsIgnoreCase(selfLimitKey)) {
                    isSelfLimitsAllowed = allowedValue;
                } else if (propertyKeyValue.equalsIgnoreCase(sportsbookMapKey)) {
                    isSportsBookMapAllowed = allowedValue;
                } else if (propertyKeyValue.equalsIgnoreCase(registrationsKey)) {
                    isRegistrationsAllowed = allowedValue;
                } else if (propertyKeyValue.equalsIgnoreCase(myOddsKey)) {
                    isMyOddsAllowed = allowedValue;
                } else if (propertyKeyValue.equalsIgnoreCase(accountHistoryKey)) {
                    isAccountHistoryAllowed = allowedValue;
                } else if (propertyKeyValue.equalsIgnoreCase(openTicketsKey)) {
                    isOpenTicketsAllowed = allowedValue;
                } else if (propertyKeyValue.equalsIgnoreCase(liveChatKey)) {
                    isLiveChatAllowed = allowedValue;
                } else if (propertyKeyValue.equalsIgnoreCase(featureHeaderKey)) {
                    isFeatureHeaderAllowed = allowedValue;
                }
            }
        }
    }

    /**
     * Needs both the configured flag and an accounts API base URL that WHUtility.isEmpty does not
     * report as empty; with the flag on but no such URL, the result is false.
     */
    public boolean isResetPinAllowed(){
        return (isResetPinAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getAccountsApiBaseUrl()));
    }

    public boolean isForgotPinAllowed(){
        return (isForgotPinAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getAccountsApiBaseUrl()));
    }

    /**
     * Reflects the configured flag alone, with no URL requirement.
     */
    public boolean isRAWAAllowed() {
        return isRAWAAllowed;
    }

    public boolean isSelfLimitsAllowed() {
        return (isSelfLimitsAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getAccountsApiBaseUrl()));
    }

    /**
     * Like isRAWAAllowed, returns the stored flag only.
     */
    public boolean isPCardAllowed(){
        return isPCardAllowed;
    }

    /**
     * Tests the product base URL before the flag, but the result is the same conjunction as the
     * other getters.
     */
    public boolean isMyOddsAllowed() {
        return !WHUtility.isEmpty(WHEnvironmentManager.shared().getProductBaseUrl()) && isMyOddsAllowed;
    }

    /**
     * Gated on the locations URL rather than the accounts URL.
     */
    public boolean isSportsBookMapAllowed() {
        return isSportsBookMapAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getLocationsBasedUrl());
    }

    public boolean isRegistrationsAllowed() {
        // Gated on the registrations base URL.
        return isRegistrationsAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getRegistrationsBaseUrl());
    }

    public boolean isFeatureHeaderAllowed() {
        // Gated on the feature header image URL.
        return isFeatureHeaderAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getFeatureHeaderImageUrl());
    }

    /**
     * Account history, open tickets and live chat share the accounts API URL requirement with the
     * PIN and self-limit getters.
     */
    public boolean isAccountHistoryAllowed(){
        return (isAccountHistoryAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getAccountsApiBaseUrl()));
    }

    public boolean isOpenTicketsAllowed() {
        return (isOpenTicketsAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getAccountsApiBaseUrl()));
    }

    public boolean isLiveChatAllowed() {
        return (isLiveChatAllowed && !WHUtility.isEmpty(WHEnvironmentManager.shared().getAccountsApiBaseUrl()));
    }
}
