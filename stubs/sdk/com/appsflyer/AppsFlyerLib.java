/*
 * Stand-in for the AppsFlyer SDK 4.8 (com.appsflyer), which no registry serves with this API.
 * An attribution service can't be had here: the stand-in keeps the key and the debug flag the app gives it and
 * sends nothing.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        return this;
    }

    public void startTracking(android.app.Application application, String key) {
        devKey = key;
    }

    public void trackAppLaunch(Context context, String key) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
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
}
