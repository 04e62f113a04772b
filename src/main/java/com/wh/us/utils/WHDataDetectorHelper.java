/*
 * Answers two connectivity questions from Android system services. One asks whether cellular data
 * is effectively off, judged first by SIM state and then by the "mobile_data" setting. The other
 * asks whether Wi-Fi is connected. Both are stateless static checks.
 */
package com.wh.us.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class WHDataDetectorHelper {

    public static String TAG = WHDataDetectorHelper.class.getSimpleName();


    public static boolean isMobileDataTurnedOff(Context ctx) {

        boolean data_off = false;

        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        Log.i(TAG, "getSimState: " + telephonyManager.getSimState());

        // With no SIM, or a SIM state that cannot be read, cellular data is treated as off without
        // reading the setting.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
            data_off = true;
        } else {
            int dataState = 0;
            // From API 17 the setting lives in Settings.Global; before that it is in
            // Settings.Secure. If the setting is missing, the default 0 is used, which counts as
            // off.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                dataState = Settings.Global.getInt(ctx.getContentResolver(), "mobile_data", 0);
            else
                dataState = Settings.Secure.getInt(ctx.getContentResolver(), "mobile_data", 0);
            data_off = dataState == 0;
        }

        return data_off;
    }

    public static boolean isConnectedToWifi(Context ctx) {
        // A null context gives false rather than throwing.
        if (ctx == null)
            return false;
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks only at the Wi-Fi network type; it says nothing about whether cellular is also
        // connected.
        return connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }
}
