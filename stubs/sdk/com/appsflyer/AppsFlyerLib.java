/*
 * Stand-in for the AppsFlyer SDK 4.8 (com.appsflyer), which no registry serves with this API.
 * An attribution service can't be had here: the stand-in takes the app's calls and sends nothing.
 */
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        return this;
    }

    public void startTracking(android.app.Application application, String key) {
    }

    public void trackAppLaunch(Context context, String key) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    public void setDebugLog(boolean enabled) {
    }
}
