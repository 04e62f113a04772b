package com.wh.us.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class WHBiometricUtils {
	/**
	 * This method used to check if biometric Prompt enabled on the device or not.
	 * @return true if biometric prompt is available at the current system otherwise return false
	 */
	@TargetApi(Build.VERSION_CODES.P)
	public static boolean isBiometricPromptEnabled(){
		// Requires API 28 (Android P) or later.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
	}

	/**
	 * @return true if the sdk version is supported otherwise returns false
	 */
	public static boolean isSdkVersionSupported(){
		// Requires API 23 (Android M) or later, the first level with platform fingerprint APIs.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
	}

	/**
	 * Check if the Fingerprint hardware is supported by the device
	 */
	public static boolean isHardwareSupported(Context context){
		FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
		return fingerprintManager.isHardwareDetected();
	}

	/**
	 * Check if the fingerprint is set on the device
	 */
	public static boolean isFingerprintAvailable(Context context)	{
		FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
		return fingerprintManager.hasEnrolledFingerprints();
	}

	/**
	 * Check if the permission to use the fingerprint is granted to the application
	 */
	public static boolean isPermissionGranted(Context context){
		return ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
	}


}
