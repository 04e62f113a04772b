/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): what a scan scheduler (NougatScanScheduler)
 * offers, and the types it uses.
 */
package com.estimote.sdk.service.internal.bluetooth;

public interface BluetoothScanScheduler {

  void setScanPeriods(ScanPeriodData scanPeriods, ScanType scanType);

  boolean start();

  void stop();

  void destroy();

  void onAlarmTick(AlarmType alarmType);

  enum ScanType {
    FOREGROUND, BACKGROUND
  }

  enum AlarmType {
    HANDLER_ALARM, SYSTEM_ALARM
  }

  interface ScannerCallback {
    void onScanCycleCompleted();
  }
}
