/*
 * Stores license keys and tokens parsed from a JSON array of key/value property objects. setConfig
 * matches each entry's key, ignoring case, against three key names from string resources and keeps
 * the raw value string for the getters.
 */
package com.wh.us.model.manager;

import android.content.Context;

import com.awi.cbscore.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Keys manager
 */
public class WHLicenseManager {

    private static WHLicenseManager licenseManager;

    /**
     * blinkIdKey starts as an empty string, while estimoteAppKey and estimoteAppToken stay null
     * until a matching entry arrives.
     */
    private String blinkIdKey = "";
    private String estimoteAppKey;
    private String estimoteAppToken;

    public static WHLicenseManager shared(){
        if (licenseManager == null) {
            licenseManager = new WHLicenseManager();
        }

        return licenseManager;
    }

    private WHLicenseManager(){
    }

    public void setConfig(Context context, JSONArray propertiesArray) throws JSONException {

        String propertyKeyKey = context.getString(R.string.json_property_key_key);
        String propertyValueKey = context.getString(R.string.json_property_value_key);

        // These locals shadow the fields of the same names, which is why the assignments below use
        // this.
        String blinkIdKey = context.getString(R.string.json_blink_id_key_key);
        String estimoteAppKey = context.getString(R.string.json_estimote_app_key_key);
        String estimoteAppToken = context.getString(R.string.json_estimote_app_token_key);

        // Only keys that are present overwrite a field; a repeated key keeps its last value, and
        // entries missing either field are skipped.
        int count = propertiesArray.length();
        for (int index=0; index < count; index++) {

            JSONObject propertyObject = propertiesArray.getJSONObject(index);
            if (propertyObject.has(propertyKeyKey) && propertyObject.has(propertyValueKey)) {

                String propertyKeyValue = propertyObject.getString(propertyKeyKey);
                String propertyValueValue = propertyObject.getString(propertyValueKey);

                if (propertyKeyValue.equalsIgnoreCase(blinkIdKey)) {
                    this.blinkIdKey = propertyValueValue;
                } else if (propertyKeyValue.equalsIgnoreCase(estimoteAppKey)) {
                    this.estimoteAppKey = propertyValueValue;
                } else if (propertyKeyValue.equalsIgnoreCase(estimoteAppToken)) {
                    this.estimoteAppToken = propertyValueValue;
                }
            }
        }
    }

    public String getBlinkIdKey() {
        return blinkIdKey;
    }

    public String getEstimoteAppKey() {
        return estimoteAppKey;
    }

    public String getEstimoteAppToken() {
        return estimoteAppToken;
    }
}
