/*
 * Stand-in for the AppsFlyer SDK 4.8 (com.appsflyer), which no registry serves with this API.
 * An attribution service can't be had here: the stand-in keeps what the app gives it and sends nothing.
 */
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean debugLog;
    private int launches;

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
