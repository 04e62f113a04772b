/*
 * Relays BluetoothLeScanner callbacks. Single results reach the scanner's onScanResult only while
 * it is scanning and the result has a scan record. Batch results are logged but not parsed, and
 * failures are logged only while scanning.
 */
package com.velvetec.ble.scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.velvetec.compat.VelveTecLog;

import java.util.List;

class LollipopCallback extends ScanCallback {
	final LollipopBeaconScanner scanner;
	LollipopCallback(LollipopBeaconScanner scanner) {
		this.scanner = scanner;
	}

    @Override
    public void onScanResult(int callbackType, ScanResult result)
    {
        if (scanner.scanning) {
        	if (result.getScanRecord() != null)
        		scanner.onScanResult(result.getScanRecord().getBytes(), result.getRssi(), result.getDevice());
        }
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results)
    {
    	VelveTecLog.logWarningFormat(LollipopBeaconScanner.TAG2, "BLE onBatchScanResults. Results: " + results);
    }

    @Override
    public void onScanFailed(int errorCode)
    {
        if (scanner.scanning) {
        	VelveTecLog.logWarningFormat(LollipopBeaconScanner.TAG2, "BLE on scan failed. Error code: " + errorCode);
        }
    }
}
