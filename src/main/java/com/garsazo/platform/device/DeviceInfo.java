package com.garsazo.platform.device;

import com.garsazo.platform.PlatformHolder;
import com.garsazo.zda.ml.enums.EnumBeta;

/**
 * Static facade over the DeviceInfoProvider registered with PlatformHolder.
 */
public class DeviceInfo {
	/**
	 * Resolved once at class load; PlatformHolder must hold its provider before any DeviceInfo
	 * method is first used.
	 */
	private static DeviceInfoProvider provider = PlatformHolder.getInstance().getDeviceInfoProvider();

	public static String getModel() {
		return provider.getModel();
	}

	public static void setRestriction(EnumBeta beta) {
		provider.setRestriction(beta);
	}

	/**
	 * @return The hardware manufacturer.
	 */
	public static String getManufacturer() {
		return provider.getManufacturer();
	}

	/**
	 * @return The version of the operating system.
	 */
	public static String getOsVersion() {
		return provider.getOsVersion();
	}

	/**
	 * @return The version of the platform.
	 */
	public static String getPlatformVersion() {
		return provider.getPlatformVersion();
	}

	/**
	 * @return The Android ID (if available).
	 */
	public static String getAndroidId() {
		return provider.getAndroidId();
	}

	/**
	 * @return The hardware device ID - typically the IMEI, but may also be the ESN/MEID.
	 */
	public static String getImei() {
		return provider.getImei();
	}

	/**
	 * @return The SIM International Mobile Subscriber Identity (IMSI), used to identify the subscriber of &quot;this&quot; mobile network.
	 */
	public static String getImsi() {
		return provider.getImsi();
	}

	/**
	 * @return The home network carrier ID (if available).
	 */
	public static int getCarrierId() {
		return provider.getCarrierId();
	}

	/**
	 * @return The home network ISO country string.
	 */
	public static String getHomeCountryCode() {
		return provider.getHomeCountryCode();
	}

	/**
	 * @return The home network Mobile Network Code (MNC) - also known as Network ID (if available).
	 */
	public static String getHomeNetworkId() {
		return provider.getHomeNetworkId();
	}

	/**
	 * @return The home network name.
	 */
	public static String getHomeNetworkName() {
		return provider.getHomeNetworkName();
	}

	/**
	 * @return The signal strength (in dbm).
	 */
	public static int getSignalStrength() {
		return provider.getSignalStrength();
	}

	/**
	 * @return Whether or not an active data network is connected or connecting.
	 */
	public static boolean isDataConnected() {
		return provider.isDataConnected();
	}

	/**
	 * @return Whether or not we are currently roaming.
	 */
	public static boolean isRoaming() {
		return provider.isRoaming();
	}

	/**
	 * @return The user's preferred language, ISO format.
	 */
	public static String getLanguage() {
		return provider.getLanguage();
	}

	/**
	 * @return The Wi-Fi MAC address of the device.
	 */
	public static String getMacAddress() {
		// Delegates to getMacAddress on the provider.
		return provider.getMacAddress();
	}

	/**
	 * @return Whether or not location services are enabled.
	 */
	public static boolean isLocationServicesEnabled() {
		return provider.isLocationServicesEnabled();
	}

	/**
	 * @return Whether or not network location is enabled.
	 */
	public static boolean isNetworkLocationEnabled() {
		return provider.isNetworkLocationEnabled();
	}

	/**
	 * @return The identifier (package name) of the application (null if unknown).
	 */
	public static String getAppId() {
		return provider.getAppId();
	}

	/**
	 * @return The version of the application (null if unknown).
	 */
	public static String getAppVersion() {
		return provider.getAppVersion();
	}

	/**
	 * @return The launcher name/label of the application (null if unknown).
	 */
	public static String getAppName() {
		return provider.getAppName();
	}
}
