/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): a region to range, the beacons whose UUID,
 * major and minor equal the region's; a null field matches any value.
 */
package com.estimote.sdk;

import java.util.UUID;

public class Region {
  private final String identifier;
  private final UUID proximityUUID;
  private final Integer major;
  private final Integer minor;

  public Region(String identifier, UUID proximityUUID, Integer major, Integer minor) {
    this.identifier = identifier;
    this.proximityUUID = proximityUUID;
    this.major = major;
    this.minor = minor;
  }

  public UUID getProximityUUID() {
    return proximityUUID;
  }

  public Integer getMajor() {
    return major;
  }

  public Integer getMinor() {
    return minor;
  }

  @Override
  public String toString() {
    return "Region{identifier=" + identifier + ", uuid=" + proximityUUID + ", major=" + major + ", minor=" + minor + "}";
  }
}
