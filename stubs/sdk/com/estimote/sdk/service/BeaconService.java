/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): the beacon scanning service, run in the
 * app's process. It drives the platform Bluetooth LE scan through the SDK's scan scheduler (NougatScanScheduler)
 * on the main looper, keeps the iBeacon advertisements heard in each scan cycle, and when a cycle ends reports to
 * the listener, per ranged region, the beacons matching it (strongest signal first; an empty list when none).
 * Its ScanAlarmBroadcastReceiver turns the scheduler's AlarmManager alarms into alarm ticks while scanning.
 */
package com.estimote.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.internal.utils.L;
import com.estimote.sdk.service.internal.ThreadedHandler;
import com.estimote.sdk.service.internal.bluetooth.BluetoothScanScheduler;
import com.estimote.sdk.service.internal.bluetooth.BluetoothScannerAdapter;
import com.estimote.sdk.service.internal.bluetooth.NougatScanScheduler;
import com.estimote.sdk.service.internal.bluetooth.ScanPeriodData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BeaconService implements BluetoothScanScheduler.ScannerCallback {
  // iBeacon advertisements are manufacturer data of company 0x004C: 0x02 0x15, UUID, major, minor, measured power.
  private static final int IBEACON_COMPANY_ID = 0x004C;
  private static final int IBEACON_LENGTH = 23;

  private final Context context;
  private final BeaconManager.RangingListener listener;
  private final BluetoothScanScheduler scheduler;
  private final ScanAlarmBroadcastReceiver alarmReceiver = new ScanAlarmBroadcastReceiver(this);
  private final List<Region> rangedRegions = new ArrayList<>();
  private final Map<String, Beacon> cycleBeacons = new LinkedHashMap<>();
  private boolean scanning;

  private final ScanCallback scanCallback = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      collect(result);
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
      for (ScanResult result : results) {
        collect(result);
      }
    }

    @Override
    public void onScanFailed(int errorCode) {
      L.w("Bluetooth LE scan failed: " + errorCode);
    }
  };

  public BeaconService(Context context, ScanPeriodData scanPeriods, BeaconManager.RangingListener listener) {
    this.context = context;
    this.listener = listener;
    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
    boolean batchMode = adapter != null && adapter.isOffloadedScanBatchingSupported();
    BluetoothScannerAdapter scanner = new BluetoothScannerAdapter(adapter, scanCallback, batchMode ? scanPeriods.scanPeriodMillis : 0);
    scheduler = new NougatScanScheduler(context, new ThreadedHandler(Looper.getMainLooper()), scanPeriods, scanner, batchMode, this);
    scheduler.setScanPeriods(scanPeriods, BluetoothScanScheduler.ScanType.FOREGROUND);
  }

  public void setScanPeriods(ScanPeriodData scanPeriods) {
    scheduler.setScanPeriods(scanPeriods, BluetoothScanScheduler.ScanType.FOREGROUND);
  }

  public void startRanging(Region region) {
    if (!rangedRegions.contains(region)) {
      rangedRegions.add(region);
    }
    if (!scanning) {
      scanning = scheduler.start();
      if (scanning) {
        IntentFilter filter = new IntentFilter(ScanAlarmBroadcastReceiver.ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
          context.registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
          context.registerReceiver(alarmReceiver, filter);
        }
      } else {
        L.w("Cannot range " + region + ": Bluetooth LE scanning did not start");
      }
    }
  }

  public void stopRanging(Region region) {
    rangedRegions.remove(region);
    if (rangedRegions.isEmpty() && scanning) {
      scanning = false;
      scheduler.stop();
      context.unregisterReceiver(alarmReceiver);
      synchronized (cycleBeacons) {
        cycleBeacons.clear();
      }
    }
  }

  @Override
  public void onScanCycleCompleted() {
    List<Beacon> heard;
    synchronized (cycleBeacons) {
      heard = new ArrayList<>(cycleBeacons.values());
      cycleBeacons.clear();
    }
    Collections.sort(heard, new Comparator<Beacon>() {
      @Override
      public int compare(Beacon a, Beacon b) {
        return b.getRssi() - a.getRssi();
      }
    });
    // A listener may stop ranging a region while the others are being reported.
    for (Region region : new ArrayList<>(rangedRegions)) {
      if (!rangedRegions.contains(region)) {
        continue;
      }
      List<Beacon> inRegion = new ArrayList<>();
      for (Beacon beacon : heard) {
        if (matches(region, beacon)) {
          inRegion.add(beacon);
        }
      }
      listener.onBeaconsDiscovered(region, inRegion);
    }
  }

  private static boolean matches(Region region, Beacon beacon) {
    return (region.getProximityUUID() == null || region.getProximityUUID().equals(beacon.getProximityUUID()))
        && (region.getMajor() == null || region.getMajor() == beacon.getMajor())
        && (region.getMinor() == null || region.getMinor() == beacon.getMinor());
  }

  private void collect(ScanResult result) {
    ScanRecord record = result.getScanRecord();
    byte[] data = record != null ? record.getManufacturerSpecificData(IBEACON_COMPANY_ID) : null;
    if (data == null || data.length < IBEACON_LENGTH || data[0] != 0x02 || data[1] != 0x15) {
      return;
    }
    ByteBuffer buffer = ByteBuffer.wrap(data, 2, IBEACON_LENGTH - 2);
    UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
    int major = buffer.getShort() & 0xFFFF;
    int minor = buffer.getShort() & 0xFFFF;
    Beacon beacon = new Beacon(uuid, major, minor, result.getRssi());
    synchronized (cycleBeacons) {
      cycleBeacons.put(uuid + ":" + major + ":" + minor, beacon);
    }
  }

  public static class ScanAlarmBroadcastReceiver extends BroadcastReceiver {
    static final String ACTION = "com.estimote.sdk.service.SCAN_ALARM";

    private final BeaconService service;

    ScanAlarmBroadcastReceiver(BeaconService service) {
      this.service = service;
    }

    public static void setAlarm(Context context, long delayMillis) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, alarmIntent(context));
    }

    public static void cancelAlarm(Context context) {
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(alarmIntent(context));
    }

    private static PendingIntent alarmIntent(Context context) {
      Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
      return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      service.scheduler.onAlarmTick(BluetoothScanScheduler.AlarmType.SYSTEM_ALARM);
    }
  }
}
