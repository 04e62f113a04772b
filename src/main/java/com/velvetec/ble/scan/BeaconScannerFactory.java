/*
 * Picks LollipopBeaconScanner when Capabilities.isLollipopOrLater is true, otherwise
 * LegacyBeaconScanner.
 */
package com.velvetec.ble.scan;

import android.content.Context;

import com.velvetec.compat.Capabilities;

public class BeaconScannerFactory {

	public static BeaconScanner create(Context context) {
		return Capabilities.isLollipopOrLater() ? new LollipopBeaconScanner(context) : new LegacyBeaconScanner(context);
	}
	
}
