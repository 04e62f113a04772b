/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): a scan cycle's scan time and the wait after
 * it, in milliseconds.
 */
package com.estimote.sdk.service.internal.bluetooth;

public final class ScanPeriodData {
  public final long scanPeriodMillis;
  public final long waitTimeMillis;

  public ScanPeriodData(long scanPeriodMillis, long waitTimeMillis) {
    this.scanPeriodMillis = scanPeriodMillis;
    this.waitTimeMillis = waitTimeMillis;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ScanPeriodData)) {
      return false;
    }
    ScanPeriodData other = (ScanPeriodData) o;
    return scanPeriodMillis == other.scanPeriodMillis && waitTimeMillis == other.waitTimeMillis;
  }

  @Override
  public int hashCode() {
    return (int) (31 * scanPeriodMillis + waitTimeMillis);
  }

  @Override
  public String toString() {
    return "ScanPeriodData{scanPeriodMillis=" + scanPeriodMillis + ", waitTimeMillis=" + waitTimeMillis + "}";
  }
}
