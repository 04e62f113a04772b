/*
 * Reads the serving cell from TelephonyManager and turns a GSM or CDMA location into a CellInfo. A
 * cellSupported flag, kept under CellSupported in the ZDASettings preferences, records whether the
 * device has shown it can report cells. The constructor loads the flag and sets it when the
 * telephony feature is present, and getCellInfo sets it once a cell ID is read. When no cell is
 * found, the flag decides the result: an all -1 CellInfo if set, null otherwise. Airplane mode
 * yields null before telephony is queried.
 */
package com.garsazo.platform.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppPermissions;

public class TelephonyCellSource implements CellSource {
	/**
	 * Shown code only ever changes this from false to true, and each such change is written back
	 * to preferences.
	 */
	private boolean cellSupported = false;

	public TelephonyCellSource() {
		super();

		try {
			loadCellSupported();
			// The stored value is read first, so the feature check and the write are skipped once
			// it is already true.
			if ((!cellSupported) && (AppPermissions.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))) {
				// Device has telephony hardware, so cell tower data is expected to be available
				cellSupported = true;
				saveCellSupported();
			}
		} catch (Exception ex) {
			DebugLog.logException("Exception updating cell tower supported state - " + ex.getMessage());
		}
	}

	// Maps a TelephonyManager network type to the network type code used by CellInfo.
	private int mapNetworkType(int networkType) {
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return 0;

			case TelephonyManager.NETWORK_TYPE_GPRS:
				return 8;

			case TelephonyManager.NETWORK_TYPE_EDGE:
				return 3;

			case TelephonyManager.NETWORK_TYPE_UMTS:
				return 15;

			case TelephonyManager.NETWORK_TYPE_CDMA:
				return 2;

			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return 9;

			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return 12;

			case TelephonyManager.NETWORK_TYPE_HSPA:
				return 10;

			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 13;

			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return 1;

			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return 5;

			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return 6;

			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return 7;

			default:
				// Types not matched by a case label are checked here: LTE, eHRPD and HSPA+ map to
				// 14, 4 and 11, and anything else, including an unset -1, maps to 0.
				if ((networkType == TelephonyManager.NETWORK_TYPE_LTE)) {
					return 14;
				} else if (networkType == TelephonyManager.NETWORK_TYPE_EHRPD) {
					return 4;
				} else if (networkType == TelephonyManager.NETWORK_TYPE_HSPAP) {
					return 11;
				} else {
					return 0;
				}
		}
	}

	private void loadCellSupported() {
		try {
			SharedPreferences settings = AppPermissions.getContext().getSharedPreferences("ZDASettings", Context.MODE_PRIVATE);

			// A missing key reads as false; a read failure leaves the field as it was.
			cellSupported = settings.getBoolean("CellSupported", false);
		} catch (Exception ex) {
			DebugLog.logException("Exception reading cell tower supported state - " + ex.getMessage());
		}
	}

	private void saveCellSupported() {
		try {

			SharedPreferences settings = AppPermissions.getContext().getSharedPreferences("ZDASettings", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("CellSupported", cellSupported);
			// commit writes synchronously, so the value is stored before the caller continues.
			editor.commit();
		} catch (Exception ex) {
			DebugLog.logException("Exception writing cell tower supported state - " + ex.getMessage());
		}
	}

	@TargetApi(17)
	@SuppressWarnings("deprecation")
	private boolean isAirplaneModeOn() {
		boolean isAirplaneMode;
		final Context context = AppPermissions.getContext();

		// From API 17 airplane mode is read from Settings.Global, before that from
		// Settings.System; an absent setting reads as 0, meaning off.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			isAirplaneMode = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			isAirplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		}

		return isAirplaneMode;
	}

	@Override
	public CellInfo getCellInfo() {
		// Each value stays -1 unless a GSM or CDMA location fills it in.
		int cellId = -1;
		int carrierId = -1;
		int locationAreaCode = -1;
		int countryCode = -1;
		int signalStrength = -1;
		int rawNetworkType = -1;

		if (isAirplaneModeOn()) {
			// Airplane mode serves no cells.
			return null;
		}

		try {
			// Get telephony manager
			TelephonyManager mgr = (TelephonyManager) AppPermissions.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation location = mgr.getCellLocation();

			if (location != null) {
				if (location instanceof GsmCellLocation) {
					GsmCellLocation gsmLocation = (GsmCellLocation) location;
					String networkOperator = mgr.getNetworkOperator();
					// An empty operator string leaves every value at -1, so no populated CellInfo
					// is built.
					if (!StringUtils.isEmpty(networkOperator)) {
						// If we have a network operator, then we should have everything.
						cellId = gsmLocation.getCid();
						locationAreaCode = gsmLocation.getLac();

						// Pull the carrier and country codes out of network operator - API doesn't expose directly.
						countryCode = Integer.valueOf(networkOperator.substring(0, 3));
						// The operator string splits after three digits into country and carrier
						// codes: "310260" gives 310 and 260. If parsing throws here, cellId is
						// already set, so a CellInfo is still built with the remaining values at
						// -1 and network type 0.
						carrierId = Integer.valueOf(networkOperator.substring(3));

						signalStrength = DeviceInfo.getSignalStrength();
						rawNetworkType = mgr.getNetworkType();
					} else {
						DebugLog.logWarn("Failed to get cellId info");
					}
				} else if (location instanceof CdmaCellLocation) {
					CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
					cellId = cdmaLocation.getBaseStationId();
					locationAreaCode = cdmaLocation.getNetworkId();
					// A CDMA location carries no country code, so 0 is stored; the network ID
					// fills the location area slot and the system ID the carrier slot.
					countryCode = 0;
					carrierId = cdmaLocation.getSystemId();

					signalStrength = DeviceInfo.getSignalStrength();
					rawNetworkType = mgr.getNetworkType();
				} else {
					DebugLog.logWarn("Unknown telephony type : " + location.getClass().getName());
				}
			}
		} catch (Exception ex) {
			DebugLog.logException("Failed to refresh cellular info - " + ex.getMessage());
		}

		// A read cell ID shows the device reports cells, so the flag is set and saved if it was
		// not already.
		if (cellId != -1) {
			if (!cellSupported) {
				// We now know that cell towers are supported - but from earlier we didn't think were
				// Save to disk so we detect earlier next time.
				cellSupported = true;
				saveCellSupported();
			}

			// The raw type is mapped only here; the empty cell below keeps -1 as its type.
			int networkType = mapNetworkType(rawNetworkType);
			return new CellInfo(cellId, carrierId, locationAreaCode, countryCode, signalStrength, networkType);
		}
		// Else cell tower support not available on this handset...

		if (cellSupported) {
			// Cell towers were seen before but none is available now, so return an empty cell.
			return new CellInfo(-1, -1, -1, -1, -1, -1);
		}

		// Reached only when no cell was read and the flag is still false.
		return null;
	}
}
