/*
 * Drives a Bluetooth LE scan cycle that alternates between scanning and waiting, timed by alarms
 * that call back into onAlarmTick. In foreground mode, delayed handler runnables time the cycle,
 * with an occasional AlarmManager maintenance alarm, and system alarm ticks are ignored. In
 * background mode only the broadcast receiver alarm is used, and scan periods totalling 6000 ms or
 * less are raised. Each tick is posted to the handler, which either flushes batched results on a
 * slow restart timer or stops and restarts the scanner, reporting each completed cycle to the
 * callback.
 */
package com.estimote.sdk.service.internal.bluetooth;

import android.content.Context;
import android.os.SystemClock;

import com.estimote.sdk.internal.Preconditions;
import com.estimote.sdk.internal.utils.L;
import com.estimote.sdk.service.BeaconService;
import com.estimote.sdk.service.internal.ThreadedHandler;

/**
 * Class responsible for scanning for Bluetooth LE devices on Android API level 24 (Nougat) devices.
 *
 * With foreground scanning, handler alarms drive the scan cycle, backed by a maintenance AlarmManager alarm.
 * With background scanning, the total scan and wait period length must be greater than 6000 ms;
 * otherwise the scan period is changed to 6000 ms.
 */
public class NougatScanScheduler implements BluetoothScanScheduler {

  public static final int NOUGAT_MIN_SCAN_TIME = 6000;
  public static final int SCAN_RESTART_TIMEOUT_MS = 7000;
  public static final int MAINTENANCE_ALARM_MAX_DELAY = 10000;

  private final ThreadedHandler handler;
  private final ScannerCallback callback;
  private final BluetoothScannerAdapter bluetoothScanner;
  private final boolean batchModeAvailable;
  private final Context context;
  private ScanPeriodData scanPeriods;
  private State state;
  private ScanType currentScanType;
  /**
   * Holds only the most recently posted handler tick, which is the one cancelAlarm removes.
   */
  private Runnable lastAlarmRunnable;
  /**
   * Elapsed-realtime of the last scanner start or batch flush; batch mode uses it to decide when
   * the next flush is due.
   */
  private long lastScanRestart;
  private long lastMaintenanceAlarm = -1;
  /**
   * Length of the current maintenance window; a new maintenance alarm is set only after this much
   * time has passed since lastMaintenanceAlarm.
   */
  private long maintenanceAlarmDelay = 0;


  public NougatScanScheduler(Context context, ThreadedHandler handler, ScanPeriodData scanPeriods,
                             BluetoothScannerAdapter bluetoothScanner, boolean batchModeAvailable,
                             ScannerCallback callback) {
    this.handler = Preconditions.checkNotNull(handler, "handler == null");
    this.context = Preconditions.checkNotNull(context, "context == null");
    this.scanPeriods = Preconditions.checkNotNull(scanPeriods, "scanPeriods == null");
    this.callback = Preconditions.checkNotNull(callback, "callback != null");
    this.bluetoothScanner = bluetoothScanner;
    this.batchModeAvailable = batchModeAvailable;
    changeState(State.INITIALIZED);
  }

  @Override
  public void setScanPeriods(ScanPeriodData scanPeriods, ScanType newScanType) {
    if (scanPeriods.equals(this.scanPeriods) && currentScanType == newScanType) {
      return;
    }

    L.d("Setting scan periods: " + scanPeriods.toString() + " new scan type = " + newScanType);

    if (newScanType == ScanType.BACKGROUND) {
      scanPeriods = modifyScanPeriodsForNougat(scanPeriods);
    }

    // cancelAlarm runs while currentScanType and this.scanPeriods still hold the old values, so it
    // cancels the old kind of alarm and can compare the old scan period with the new one. Only
    // then is the type switched, so scheduleAlarm uses the new mechanism.
    if (state == State.SCANNING || state == State.WAITING) {
      cancelAlarm(context, scanPeriods);
      currentScanType = newScanType;
      scheduleAlarm(context, scanPeriods.scanPeriodMillis);
    } else {
      currentScanType = newScanType;
    }
    this.scanPeriods = scanPeriods;
  }

  @Override
  public synchronized boolean start() {
    if (state == State.SCANNING || state == State.WAITING) {
      return true;
    }

    // On failure the state stays as it was, so a later start call tries again from the beginning.
    if (!bluetoothScanner.start()) {
      L.d("Could not start Bluetooth scanning");
      return false;
    }

    scheduleAlarm(context, scanPeriods.scanPeriodMillis);
    lastScanRestart = SystemClock.elapsedRealtime();
    changeState(State.SCANNING);
    return true;
  }

  @Override
  public synchronized void stop() {
    if (state == State.INITIALIZED) {
      return;
    }

    // State becomes INITIALIZED before cancelAlarm so that the background branch there cancels the
    // system alarm, and any tick already queued returns early.
    changeState(State.INITIALIZED);
    cancelAlarm(context, scanPeriods);
    bluetoothScanner.stop();
  }

  @Override
  public synchronized void destroy() {
    changeState(State.INITIALIZED);
    cancelAlarm(context, scanPeriods);
    bluetoothScanner.destroy();
  }

  @Override
  public void onAlarmTick(final AlarmType alarmType) {
    if (state == State.INITIALIZED) {
      return;
    }

    if (alarmType == AlarmType.SYSTEM_ALARM && currentScanType == ScanType.FOREGROUND) {
      // on foreground, we use only handler alarms
      return;
    }

    L.d("Scheduler received alarm tick. Type = " + alarmType);

    // Work is posted to the handler so that state changes and scanner calls happen on its thread,
    // whichever alarm fired.
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (batchModeAvailable) {
          // "batch mode" - the Bluetooth controller will store beacon ads and deliver it to us in periodic batches
          if (state == State.SCANNING && lastScanRestart != -1 &&
                  SystemClock.elapsedRealtime() - lastScanRestart >
                          scanPeriods.scanPeriodMillis + scanPeriods.waitTimeMillis + SCAN_RESTART_TIMEOUT_MS) {
            bluetoothScanner.flushBatchScan();
            lastScanRestart = SystemClock.elapsedRealtime();
            callback.onScanCycleCompleted();
          }
          scheduleAlarm(context, scanPeriods.scanPeriodMillis);
        } else {
          if (state == State.SCANNING) {
            callback.onScanCycleCompleted();

            // With no wait time the scanner runs continuously, and each scan period only reports a
            // completed cycle.
            if (scanPeriods.waitTimeMillis == 0) {
              scheduleAlarm(context, scanPeriods.scanPeriodMillis);
            } else {
              // When scan plus wait is 6000 ms or less, which can happen only in foreground
              // because background periods are raised, the scanner keeps running through the wait
              // state, which limits start/stop calls; the state and callbacks still alternate.
              if (isScanPeriodPossibleOnNougat(scanPeriods)) {
                L.w("Scheduler stopping scan");
                bluetoothScanner.stop();
              }
              changeState(State.WAITING);
              scheduleAlarm(context, scanPeriods.waitTimeMillis);
            }
          } else if (state == State.WAITING) {
            if (isScanPeriodPossibleOnNougat(scanPeriods)) {
              L.w("Scheduler starting scan");
              bluetoothScanner.start();
            }
            changeState(State.SCANNING);
            scheduleAlarm(context, scanPeriods.scanPeriodMillis);
          }
        }
      }
    });
  }

  private void scheduleAlarm(Context context, long delay) {
    if (currentScanType == ScanType.FOREGROUND) {
      handler.postDelayed(lastAlarmRunnable = new Runnable() {
        @Override
        public void run() {
          onAlarmTick(AlarmType.HANDLER_ALARM);
        }
      }, delay);

      // The maintenance delay is four full cycles capped at 10000 ms; e.g. scan 1000 and wait 500
      // give 4 × 1500 = 6000 ms, while scan 3000 and wait 0 give 12000, capped to 10000.
      if ((lastMaintenanceAlarm == 0) ||
              SystemClock.elapsedRealtime() - maintenanceAlarmDelay > lastMaintenanceAlarm) {
        lastMaintenanceAlarm = SystemClock.elapsedRealtime();
        // set a backup AlarmManager alarm besides the handler alarm
        maintenanceAlarmDelay = Math.min(4 * (scanPeriods.scanPeriodMillis + scanPeriods.waitTimeMillis), MAINTENANCE_ALARM_MAX_DELAY);
        BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, maintenanceAlarmDelay);
      }
    } else {
      // In background mode the broadcast receiver alarm alone times the cycle, using the delay
      // passed in.
      BeaconService.ScanAlarmBroadcastReceiver.setAlarm(context, delay);
    }
  }

  private void cancelAlarm(Context context, ScanPeriodData newScanPeriods) {
    if (currentScanType == ScanType.FOREGROUND) {
      // Only the runnable from the latest scheduleAlarm call is removed.
      handler.removeCallbacks(lastAlarmRunnable);
    } else {
      // Because && binds tighter than ||, this cancels when the scan period changes while
      // scanning, or whenever the state is INITIALIZED.
      if (scanPeriods.scanPeriodMillis != newScanPeriods.scanPeriodMillis && state == State.SCANNING
              || state == State.INITIALIZED) {
        // if the scan period changed, or we are stopping, we need to cancel the alarm so we can schedule a new one
        BeaconService.ScanAlarmBroadcastReceiver.cancelAlarm(context);
      }
    }
  }

  private boolean isScanPeriodPossibleOnNougat(ScanPeriodData scanPeriods) {
    // The comparison is strict, so a total of exactly 6000 ms counts as too short.
    return (scanPeriods.scanPeriodMillis + scanPeriods.waitTimeMillis) > NOUGAT_MIN_SCAN_TIME;
  }
  /**
   * On Android Nougat the total scan and wait period must be greater than 6000 ms;
   * otherwise the scan period is set to 6000 ms and the wait period is kept.
   */
  private ScanPeriodData modifyScanPeriodsForNougat(ScanPeriodData scanPeriods) {
    if (isScanPeriodPossibleOnNougat(scanPeriods)) {
      return scanPeriods;
    }

    L.w("Scan period is too short for Android Nougat. Changed scan time to " + NOUGAT_MIN_SCAN_TIME + " ms, and wait time to " + scanPeriods.waitTimeMillis + " ms. " +
            "Nougat allows only max 5 possible scan start/stops per 30s.");
    // Example: scan 2000 and wait 3000 total 5000, so the result is scan 6000 with wait 3000.
    return new ScanPeriodData(NOUGAT_MIN_SCAN_TIME, scanPeriods.waitTimeMillis);
  }

  private void changeState(State state) {
    this.state = state;
  }

  private enum State {
    INITIALIZED, SCANNING, WAITING
  }

}
