/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): the app's handle on the beacon service.
 * connect() starts the service in the app's process (see BeaconService) and reports it ready on the main looper;
 * ranging results reach the ranging listener on the main looper, once per ranged region and scan cycle.
 */
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.sdk.internal.utils.L;
import com.estimote.sdk.service.BeaconService;
import com.estimote.sdk.service.internal.bluetooth.ScanPeriodData;

import java.util.List;

public class BeaconManager {
  private static final long DEFAULT_FOREGROUND_SCAN_PERIOD_MILLIS = 1000;

  public interface RangingListener {
    void onBeaconsDiscovered(Region region, List<Beacon> beacons);
  }

  public interface ServiceReadyCallback {
    void onServiceReady();
  }

  private final Context context;
  private RangingListener rangingListener;
  private ScanPeriodData foregroundScanPeriods = new ScanPeriodData(DEFAULT_FOREGROUND_SCAN_PERIOD_MILLIS, 0);
  private BeaconService service;

  public BeaconManager(Context context) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  public void setRangingListener(RangingListener listener) {
    rangingListener = listener;
  }

  public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    foregroundScanPeriods = new ScanPeriodData(scanPeriodMillis, waitTimeMillis);
    if (service != null) {
      service.setScanPeriods(foregroundScanPeriods);
    }
  }

  public void connect(final ServiceReadyCallback callback) {
    if (service == null) {
      service = new BeaconService(context, foregroundScanPeriods, new RangingListener() {
        @Override
        public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
          if (rangingListener != null) {
            rangingListener.onBeaconsDiscovered(region, beacons);
          }
        }
      });
    }
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        callback.onServiceReady();
      }
    });
  }

  public void startRanging(Region region) {
    if (service == null) {
      L.w("Cannot start ranging " + region + ": not connected to the beacon service");
      return;
    }
    service.startRanging(region);
  }

  public void stopRanging(Region region) {
    if (service != null) {
      service.stopRanging(region);
    }
  }
}
