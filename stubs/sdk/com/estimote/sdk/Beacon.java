/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): a beacon heard in a Bluetooth LE scan, read
 * from its iBeacon advertisement (proximity UUID, major, minor, measured power at 1 m) and the signal strength.
 */
package com.estimote.sdk;

import java.util.UUID;

public class Beacon {
  private final UUID proximityUUID;
  private final String macAddress;
  private final int major;
  private final int minor;
  private final int measuredPower;
  private final int rssi;

  public Beacon(UUID proximityUUID, String macAddress, int major, int minor, int measuredPower, int rssi) {
    this.proximityUUID = proximityUUID;
    this.macAddress = macAddress;
    this.major = major;
    this.minor = minor;
    this.measuredPower = measuredPower;
    this.rssi = rssi;
  }

  public UUID getProximityUUID() {
    return proximityUUID;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public int getMajor() {
    return major;
  }

  public int getMinor() {
    return minor;
  }

  public int getMeasuredPower() {
    return measuredPower;
  }

  public int getRssi() {
    return rssi;
  }

  @Override
  public String toString() {
    return "Beacon{uuid=" + proximityUUID + ", major=" + major + ", minor=" + minor + ", rssi=" + rssi + "}";
  }
}
