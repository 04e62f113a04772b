/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): the platform Bluetooth LE scanner as the
 * scan scheduler drives it. Scanning fails to start while Bluetooth is off or the scan permission is missing.
 */
package com.estimote.sdk.service.internal.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;

import com.estimote.sdk.internal.utils.L;

public class BluetoothScannerAdapter {
  private final BluetoothAdapter adapter;
  private final ScanCallback callback;
  private final long reportDelayMillis;
  private BluetoothLeScanner scanner;

  // A report delay above 0 has the controller batch results, delivered at the delay or on flushBatchScan.
  public BluetoothScannerAdapter(BluetoothAdapter adapter, ScanCallback callback, long reportDelayMillis) {
    this.adapter = adapter;
    this.callback = callback;
    this.reportDelayMillis = reportDelayMillis;
  }

  public boolean start() {
    if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
      return false;
    }
    scanner = adapter.getBluetoothLeScanner();
    ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .setReportDelay(reportDelayMillis).build();
    try {
      scanner.startScan(null, settings, callback);
      return true;
    } catch (SecurityException e) {
      L.w("Bluetooth scan not permitted: " + e.getMessage());
      scanner = null;
      return false;
    }
  }

  public void stop() {
    if (scanner != null) {
      try {
        scanner.stopScan(callback);
      } catch (SecurityException | IllegalStateException e) {
        L.w("Could not stop Bluetooth scan: " + e.getMessage());
      }
      scanner = null;
    }
  }

  public void flushBatchScan() {
    if (scanner != null) {
      scanner.flushPendingScanResults(callback);
    }
  }

  public void destroy() {
    stop();
  }
}
