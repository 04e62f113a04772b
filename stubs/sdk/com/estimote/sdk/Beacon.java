/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): a beacon heard in a Bluetooth LE scan, read
 * from its iBeacon advertisement (proximity UUID, major, minor) and the signal strength.
 */
package com.estimote.sdk;

import java.util.UUID;

public class Beacon {
  private final UUID proximityUUID;
  private final int major;
  private final int minor;
  private final int rssi;

  public Beacon(UUID proximityUUID, int major, int minor, int rssi) {
    this.proximityUUID = proximityUUID;
    this.major = major;
    this.minor = minor;
    this.rssi = rssi;
  }

  public UUID getProximityUUID() {
    return proximityUUID;
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  public int getRssi() {
    return rssi;
  }
}
