package com.velvetec.compat;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Platform API and feature checks, by API level.
 */
public class Capabilities {

    private static boolean atLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isApi17OrLater() { return atLeast(17); }
    public static boolean isApi18OrLater() { return atLeast(18); }
    public static boolean isApi21OrLater() { return atLeast(21); }
    public static boolean isApi23OrLater() { return atLeast(23); }
    public static boolean isApi28OrLater() { return atLeast(28); }
    public static boolean isApi29OrLater() { return atLeast(29); }
    public static boolean isLollipopOrLater() { return atLeast(21); }
    public static boolean isAndroidQOrLater() { return atLeast(29); }

    /** Location.getElapsedRealtimeNanos and SystemClock.elapsedRealtimeNanos came with API 17. */
    public static boolean hasElapsedRealtime() { return atLeast(17); }
    public static boolean isElapsedRealtimeNanosSupported() { return atLeast(17); }

    /** Location.isFromMockProvider and WifiManager.isScanAlwaysAvailable came with API 18. */
    public static boolean isMockAllowed() { return atLeast(18); }

    /** GnssStatus and its callbacks came with API 24. */
    public static boolean isGnssStatusSupported() { return atLeast(24); }
    public static boolean supportsGnssApi() { return atLeast(24); }

    /** Bluetooth LE scans need a location permission from API 23. */
    public static boolean requiresLocationPermission() { return atLeast(23); }

    public static boolean supportsGlobalSettings() { return atLeast(17); }
    public static boolean supportsSecureSettings() { return atLeast(3); }
    public static boolean supportsLocationMode() { return atLeast(19); }
    public static boolean supportsQuitSafely() { return atLeast(18); }
    public static boolean supportsUsageStats() { return atLeast(21); }

    /** Android 5.1 (API 22) limits the running app processes list to the caller's own. */
    public static boolean useRunningServicesForProcesses() { return Build.VERSION.SDK_INT == 22; }

    /**
     * True when the device's location services are on.
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        if (isApi28OrLater()) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager != null && manager.isLocationEnabled();
        }
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0) != 0;
    }
}
