package com.wh.us.biometric;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

/**
 * Utils for biometrics
 */

@SuppressLint("MissingPermission")
public class BiometricUtils {

    /**
     * Verify the SDK Version
     */
    public static boolean isSdkVersionSupported() {
        // Requires API 23 (M) or newer.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * BiometricPrompt only supported for Android version 9 and above.
     */
    public static boolean isBiometricPromptEnabled() {
        // Requires API 28 (P) or newer, so a device on API 23 to 27 passes isSdkVersionSupported
        // but fails this check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Check if fingerprint is available
     * Always returns true
     */
    public static boolean isFingerprintAvailable(Context context) {
        return true;
    }

    /**
     * Checking if the device has a fingerprint reader
     * Always returns true
     */
    public static boolean isHardwareSupported(Context context) {
        return true;
    }

    /**
     * Checking if the user has granted permission to the app to use the fingerprint scanner
     * Always returns true
     */
    public static boolean isPermissionGranted(Context context) {
        return true;
    }
}
