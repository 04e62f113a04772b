/*
 * Receives each possible outcome of a biometric check: an SDK or device that cannot do it,
 * biometrics unavailable or not permitted, internal errors as text, and the check's own success,
 * failure, cancel, help and error events with their codes.
 */
package com.wh.us.interfaces;

public interface WHBiometricCallback {

	void onSdkVersionNotSupported();

	void onBiometricAuthenticationNotSupported();

	void onBiometricAuthenticationNotAvailable();

	void onBiometricAuthenticationPermissionNotGranted();

	void onBiometricAuthenticationInternalError(String error);

	void onAuthenticationFailed();

	void onAuthenticationCancelled();

	void onAuthenticationSuccessful();

	void onAuthenticationHelp(int helpCode, CharSequence helpString);

	void onAuthenticationError(int errorCode, CharSequence errString);

}
