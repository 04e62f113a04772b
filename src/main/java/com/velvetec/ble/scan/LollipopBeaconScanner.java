/*
 * Implements BeaconScanner with the BluetoothLeScanner API. prepareScanner fetches the platform
 * scanner and builds low-latency settings once, and startScanner passes an empty filter list so
 * the platform filters nothing. Results arrive through LollipopCallback. Unmatched records become
 * raw beacons only when reportUnknown is set; others go through parseBeacon.
 */
package com.velvetec.ble.scan;

import android.annotation.TargetApi;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.velvetec.bluetooth.ble.parser.BeaconPacket;

import java.util.ArrayList;
import java.util.List;

@TargetApi(21)
public class LollipopBeaconScanner extends BeaconScanner {

	public static final String TAG2 = "h";
	
	private BluetoothLeScanner leScanner;
	private ScanSettings scanSettings;
	private List<ScanFilter> scanFilters = null;
	private ScanCallback scanCallback = new LollipopCallback(this);


	protected LollipopBeaconScanner(Context context) throws SecurityException {
		super(context);
		scanFilters = new ArrayList<ScanFilter>();

	}

	@Override
	protected Beacon2 createBeacon(BeaconPacket packet, int rssi, byte[] scanRecord) {

		Beacon2 beacon2 = null;

		if (packet == null) {
			if (reportUnknown) {
				beacon2 = new Beacon2(rssi, scanRecord);
			}
		} else {
			beacon2 = this.parseBeacon(packet, scanRecord);
		}

		return beacon2;
	}

	@Override
	protected void startScanner() {

		if (leScanner == null) {
			leScanner = adapter.getBluetoothLeScanner();
		}

		// scanSettings is built in prepareScanner, which startScanWithOptions calls before the
		// first start.
		leScanner.startScan(scanFilters, scanSettings, scanCallback);
	}

	@Override
	protected void stopScanner() {

		// Relies on leScanner having been fetched by prepareScanner or startScanner.
		leScanner.stopScan(scanCallback);

	}

	@Override
	protected void prepareScanner() {
		if (leScanner == null) {
			leScanner = adapter.getBluetoothLeScanner();
		}
		if (scanSettings== null) {
			scanSettings = new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
					.build();
		}
	}

}
