package com.wh.us.biometric;

/**
 * Interface to communicate with the app on events of biometrics validation
 */

public interface BiometricCallback {

    /**
     * When Android version is not supported
     */
    void onSdkVersionNotSupported();

    /**
     * When the biometric hardware is not supported on the device
     */
    void onBiometricAuthenticationNotSupported();

    /**
     * When the biometric scanner is not available on the device
     */
    void onBiometricAuthenticationNotAvailable();

    /**
     * App permission to access biometrics
     */
    void onBiometricAuthenticationPermissionNotGranted();

    /**
     * When an internal error happens during the biometric validation
     */
    void onBiometricAuthenticationInternalError(String error);

    /**
     * When the user taps on cancel button on the dialog
     */
    void onAuthenticationCancelled();

    /**
     * When the authentication has been successful
     */
    void onAuthenticationSuccessful();

    /**
     * When the user fails to provide a valid authentication
     */
    void onAuthenticationFailed();

    /**
     * General method to expose any errors coming from the main library for any reason
     */
    void onAuthenticationError(int errorCode, CharSequence errString);

    /**
     * General method to expose any help messages coming from the main library for any reason
     */
    void onAuthenticationHelp(int helpCode, CharSequence helpString);
}
