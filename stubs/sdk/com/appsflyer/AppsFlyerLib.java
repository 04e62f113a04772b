/*
 * Stand-in for the AppsFlyer SDK 4.8 (com.appsflyer), which no registry serves with this API.
 * An attribution service can't be had here: the stand-in keeps what the app gives it and sends nothing.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean debugLog;
    private int launches;
    private String lastEventName;
    private Map<String, Object> lastEventValues;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void startTracking(android.app.Application application, String key) {
        devKey = key;
    }

    public void trackAppLaunch(Context context, String key) {
        launches++;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        lastEventName = eventName;
        lastEventValues = eventValues;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isDebugLog() {
        return debugLog;
    }

    public String getLastEventName() {
        return lastEventName;
    }

    public Map<String, Object> getLastEventValues() {
        return lastEventValues;
    }
}
