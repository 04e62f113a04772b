package com.garsazo.platform.device;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppPermissions;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.ml.enums.EnumBeta;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Android implementation; several identifiers are fixed values (IMEI, IMSI and home network id are
 * null, carrier id is -1).
 */
public class DeviceInfoProviderImpl implements DeviceInfoProvider {
	private static DeviceInfoProviderImpl instance;

	protected DeviceInfoProviderImpl() {
		super();
	}

	public static synchronized DeviceInfoProviderImpl getInstance() {
		if (instance == null) {
			instance = new DeviceInfoProviderImpl();
		}

		return instance;
	}

	@SuppressWarnings("deprecation")
	private void appendNetworkInfo(NetworkInfo networkInfo, StringBuilder builder) {
		builder.append("  Type=");
		builder.append(networkInfo.getTypeName());
		String subTypeName = networkInfo.getSubtypeName();
		if (!StringUtils.isEmpty(subTypeName)) {
			builder.append(" (");
			builder.append(subTypeName);
			builder.append(')');
		}
		builder.append('\n');

		builder.append("  State=");
		builder.append(networkInfo.getState());
		builder.append(" (");
		builder.append(networkInfo.getDetailedState());
		builder.append(")\n");

		builder.append(" isAvailable=");
		builder.append(networkInfo.isAvailable());
		builder.append("\n");

		builder.append(" isConnected=");
		builder.append(networkInfo.isConnected());
		builder.append("\n");

		builder.append(" isConnectedOrConnecting=");
		builder.append(networkInfo.isConnectedOrConnecting());
		builder.append("\n");

		builder.append(" isFailover=");
		builder.append(networkInfo.isFailover());
		builder.append("\n");

		builder.append(" isRoaming=");
		builder.append(networkInfo.isRoaming());
		builder.append("\n");

		String reason = networkInfo.getReason();
		if (!StringUtils.isEmpty(reason)) {
			builder.append("  Reason=");
			builder.append(reason);
			builder.append('\n');
		}

		String extraInfo = networkInfo.getExtraInfo();
		if (!StringUtils.isEmpty(extraInfo)) {
			builder.append("  Extra info=");
			builder.append(extraInfo);
			builder.append('\n');
		}
	}

	@Override
	public void setRestriction(EnumBeta beta) {
		// Every call sets level 2 regardless of the current value.
		beta.value = 2;
	}

	@Override
	public String getModel() {
		return Build.MODEL;
	}

	/**
	 * Get the manufacturer of the device
	 * 
	 * @return Device manufacturer name
	 */
	@Override
	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * Get the OS version of the device.
	 * 
	 * @return OS version.
	 */
	@Override
	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	@Override
	public String getPlatformVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Get Android ID for the handset.
	 * 
	 * @return The Android ID of the handset.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public String getAndroidId() {
		ContentResolver cr = AppPermissions.getContext().getContentResolver();

		String aid = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
		// A missing setting leaves aid null and it is returned as is.
		if ("9774d56d682e549c".equalsIgnoreCase(aid)) {
			// This is a known faulty ANDROID_ID shared by several devices.
			DebugLog.logWarn("Detected known faulty ANDROID_ID, setting to null");
			aid = null;
		}

		return aid;
	}

	@Override
	public String getImei() {
		return null;
	}

	/**
	 * Get the SIM subscriber ID (IMSI).
	 * 
	 * @return Always null.
	 */
	@Override
	public String getImsi() {
		return null;
	}

	@Override
	public int getCarrierId() {
		return -1;
	}

	/**
	 * Get ISO country code of the home SIM
	 * 
	 * @return Two character ISO country code for home SIM
	 */
	@Override
	public String getHomeCountryCode() {
		try {
			TelephonyManager mgr = (TelephonyManager) AppPermissions.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String ccode = mgr.getSimCountryIso();
			// Upper-cased with a fixed locale so casing does not depend on the device language; an
			// empty SIM value returns "".
			return ccode.toUpperCase(Locale.ENGLISH);
		} catch (Exception ex) {
			DebugLog.logWarn("Failed to get home country code - " + ex.getMessage());
			// On failure returns an empty string, unlike other getters here which return null.
			return "";
		}
	}

	/**
	 * Get home network id
	 * 
	 * @return Always null.
	 */
	@Override
	public String getHomeNetworkId() {
		return null;
	}

	/**
	 * Get home network name for the device
	 * 
	 * @return Home network name for the device
	 */
	@Override
	public String getHomeNetworkName() {
		try {
			TelephonyManager mgr = (TelephonyManager) AppPermissions.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String netName = mgr.getSimOperatorName();
			return netName;
		} catch (Exception ex) {
			DebugLog.logWarn("Failed to get home network name - " + ex.getMessage());
			return null;
		}
	}

	@Override
	public int getSignalStrength() {
		return SignalStrengthListener.getInstance().getSignalStrength();
	}

	/**
	 * Gets the current state of the active data network.
	 * 
	 * @return true if the active data network is connected or connecting; false if not
	 */
	@Override
	public boolean isDataConnected() {
		// Starts true, so an exception before a check leaves the answer as connected.
		boolean result = true;

		try {
			ConnectivityManager cm = (ConnectivityManager) AppPermissions.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null) {
				if (!activeNetwork.isConnectedOrConnecting()) {
					DebugLog.logWarn("Active data network is not connected");
					result = false;
				}
			} else {
				DebugLog.logWarn("No active data network");
				result = false;
			}

			// Diagnostic dump runs only when offline and PlatformFacade reports disabled.
			if ((result == false) && PlatformFacade.isDebugBuild()) {
				StringBuilder builder = new StringBuilder();

				if (activeNetwork != null) {
					builder.append("Active connection info:\n");
					appendNetworkInfo(activeNetwork, builder);
					DebugLog.logVerbose(builder.toString());
				}

				builder = new StringBuilder();
				// Each entry is numbered from 1 in the log output.
				NetworkInfo[] networks = cm.getAllNetworkInfo();
				if (networks != null) {
					builder.append("All network connections:\n");
					int index = 1;
					for (NetworkInfo network : networks) {
						builder.append(index++);
						builder.append(":\n");

						appendNetworkInfo(network, builder);
					}
				}
				DebugLog.logVerbose(builder.toString());
			}
		} catch (Exception ex) {
			DebugLog.logException("Failed to determine data connectivity status - " + ex.getMessage());
		}

		return result;
	}

	/**
	 * Get the current status of the roaming status.
	 * 
	 * @return true if device is roaming; false if it is not
	 */
	@Override
	public boolean isRoaming() {
		try {
			ConnectivityManager cm = (ConnectivityManager) AppPermissions.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();

			// No active network counts as not roaming.
			return ((info != null) && (info.isRoaming()));
		} catch (Exception ex) {
			DebugLog.logWarn("Failed to determine whether we're roaming - " + ex.getMessage());
			return false;
		}
	}

	/**
	 * The device's language
	 * 
	 * @return The device's language
	 */
	@Override
	public String getLanguage() {
		Locale locale = Locale.getDefault();
		String lang = (locale != null) ? locale.getLanguage() : null;

		// Falls back to "en" when the default locale gives no language.
		if (StringUtils.isEmpty(lang)) {
			// Default to English.
			return "en";
		}

		return lang;
	}

	/**
	 * Get the MAC address for the device
	 * 
	 * @return MAC address
	 */
	@Override
	public String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) AppPermissions.getContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();

			return info.getMacAddress();
		} catch (Exception ex) {
			DebugLog.logWarn("Failed to get device MAC address - " + ex.getMessage());
			return null;
		}
	}

	/**
	 * Get whether location services are enabled
	 * 
	 * @return True if location services are enabled
	 */
	@Override
	public boolean isLocationServicesEnabled() {
		// True if either the GPS or the network provider is enabled in LocationStatusListener.
		return LocationStatusListener.getInstance().isGpsEnabled() || LocationStatusListener.getInstance().isNetworkEnabled();
	}

	/**
	 * Tells whether network location setting is enabled.
	 * 
	 * @return true if it is.
	 **/
	@Override
	public boolean isNetworkLocationEnabled() {
		// Returns the network provider state from LocationStatusListener.
		return LocationStatusListener.getInstance().isNetworkEnabled();
	}

	/**
	 * Get the app id
	 * 
	 * @return Id of the app
	 */
	@Override
	public String getAppId() {
		try {
			Context context = AppPermissions.getContext();
			return context.getPackageName();
		} catch (Exception ex) {
			DebugLog.logException("Error getting application ID - " + ex.getMessage());
			return null;
		}
	}

	/**
	 * Get the app version
	 * 
	 * @return Version of the app
	 */
	@Override
	public String getAppVersion() {
		try {
			Context context = AppPermissions.getContext();
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			// Format is name then code in parentheses, e.g. "2.1 (34)".
			return info.versionName + " (" + info.versionCode + ")";
		} catch (Exception ex) {
			DebugLog.logException("Error getting application version - " + ex.getMessage());
			return null;
		}
	}

	/**
	 * Get name/label of the app
	 * 
	 * @return Name of the app
	 */
	@Override
	public String getAppName() {
		try {
			Context context = AppPermissions.getContext();
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();

			StringBuilder nameList = new StringBuilder();

			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List activities = packageManager.queryIntentActivities(intent, 0);
			// Sorted by display name so the joined label order is stable between calls.
			Collections.sort(activities, new ResolveInfo.DisplayNameComparator(packageManager));

			Iterator activityIterator = activities.iterator();
			while (activityIterator.hasNext()) {
				ResolveInfo resolveInfo = (ResolveInfo) activityIterator.next();

				// Only launcher activities of this package contribute labels.
				if ((resolveInfo.activityInfo != null) && (resolveInfo.activityInfo.packageName.equals(packageName))) {
					String label = resolveInfo.activityInfo.loadLabel(packageManager).toString();
					if (label != null) {
						if (nameList.length() > 0) {
							nameList.append(',');
						}

						nameList.append(label);
					}
				}
			}

			// Multiple launcher labels are joined with commas; none gives an empty string, not
			// null.
			return nameList.toString();
		} catch (Exception ex) {
			DebugLog.logException("Error getting application name - " + ex.getMessage());
			return null;
		}
	}
}
