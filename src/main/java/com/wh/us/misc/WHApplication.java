/*
 * Sets up AppsFlyer attribution when the process starts. It builds a listener that writes each
 * install-conversion or app-open attribute to the debug log, then starts the library with the dev
 * key from resources and records an app launch. Library debug logging is turned on only when the
 * developer_mode string is exactly "true".
 */
package com.wh.us.misc;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.awi.cbscore.R;

import java.util.Map;

public class WHApplication extends MultiDexApplication {
    public String TAG = "WHApplication";



    @Override
    public void onCreate() {
        super.onCreate();

        setupAppsFlyer();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void setupAppsFlyer() {
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener()
        {

            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

                // Logs one line per attribute key; an empty map logs nothing.
                for (String attrName : conversionData.keySet()) Log.d("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            public void onInstallConversionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.15", "error getting conversion data: " + errorMessage);
            }

            public void onAppOpenAttribution(Map<String, String> conversionData) {

                // Uses the same one-line-per-key logging as the install conversion callback.
                for (String attrName : conversionData.keySet())
                    Log.d("AppsFlyer_4.8.15", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.15", "error onAttributionFailure : " + errorMessage);
            }

        };


        // The same key goes to init, startTracking and trackAppLaunch. init runs first so the
        // conversion listener is registered before tracking begins.
        String afDevKey = getString(R.string.AF_DEV_KEY);
        AppsFlyerLib.getInstance().init(afDevKey, conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this, afDevKey);
        AppsFlyerLib.getInstance().trackAppLaunch(this, afDevKey);
        boolean isDebug = false;
        // The match is exact and case-sensitive: "True" or "true " leave debug logging off.
        if(getString(R.string.developer_mode).equals("true"))
            isDebug = true;
        AppsFlyerLib.getInstance().setDebugLog(isDebug);

    }

}
