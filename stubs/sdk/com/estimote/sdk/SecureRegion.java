/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): a region of beacons that broadcast rotating
 * secure identifiers, which the SDK resolves through Estimote's cloud. That cloud can't be had, so a secure region
 * matches the identifiers beacons broadcast, as a plain Region does.
 */
package com.estimote.sdk;

import java.util.UUID;

public class SecureRegion extends Region {

  public SecureRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
    super(identifier, proximityUUID, major, minor);
  }
}
