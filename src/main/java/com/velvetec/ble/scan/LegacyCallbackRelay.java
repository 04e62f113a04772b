/*
 * Forwards legacy scan callbacks to the scanner's onScanResult, dropping those that arrive while
 * scanning is false or carry no record.
 */
package com.velvetec.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LegacyCallbackRelay implements BluetoothAdapter.LeScanCallback {
	final LegacyBeaconScanner scanner;
	LegacyCallbackRelay(LegacyBeaconScanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (scanner.scanning) {
			if (scanRecord != null) {
				scanner.onScanResult(scanRecord, rssi, device);
			}
		}
	}
}
