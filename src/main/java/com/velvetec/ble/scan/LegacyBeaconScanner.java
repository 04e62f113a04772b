/*
 * Implements BeaconScanner with BluetoothAdapter.startLeScan and stopLeScan, receiving records
 * through LegacyCallbackRelay. Unmatched records become raw beacons only when reportUnknown is
 * set. Matched packets go through parseBeacon, optionally restricted by deviceFilter.
 */
package com.velvetec.ble.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.velvetec.bluetooth.ble.parser.BeaconPacket;

@TargetApi(18)
public class LegacyBeaconScanner extends BeaconScanner {

	private String deviceFilter = null;
	/**
	 * The same callback instance goes to both start and stop, so the platform can match them.
	 */
	private BluetoothAdapter.LeScanCallback leCallback = new LegacyCallbackRelay(this);
	
	protected LegacyBeaconScanner(Context context) throws SecurityException {
		super(context);
	}
	
	@Override
	protected Beacon2 createBeacon(BeaconPacket packet, int rssi, byte[] scanRecord) {
		Beacon2 beacon = null;
		
		if (packet == null) {
			if (reportUnknown) {
				beacon = new Beacon2(rssi, scanRecord);
			}
		} else {
			// While deviceFilter is null every matched packet is parsed; otherwise the packet's
			// extra must equal it.
			if (deviceFilter == null || packet.getExtra().equals(deviceFilter)) {
				beacon = this.parseBeacon(packet, scanRecord);
			}
		}
		
		return beacon;
	}

	@Override
	protected void startScanner() {
		adapter.startLeScan(leCallback);
	}

	@Override
	protected void stopScanner() {
		adapter.stopLeScan(leCallback);
	}

	@Override
	protected void prepareScanner() {
		// do nothing
	}

}
