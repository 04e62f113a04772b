/*
 * Holds the last bitmap set, in a lazily created shared instance; it stays referenced until it is
 * replaced by another bitmap or null.
 */
package com.wh.us.model.manager;

import android.graphics.Bitmap;

public class WHCameraManager {

  private static WHCameraManager cameraManager;

  private Bitmap lastPictureTaken;

  public static WHCameraManager shared() {
    if (cameraManager == null) {
      cameraManager = new WHCameraManager();
    }
    return cameraManager;

  }

  /* Getters + Setters */

  public Bitmap getLastPictureTaken() {
    return lastPictureTaken;
  }

  public void setLastPictureTaken(Bitmap lastPictureTaken) {
    this.lastPictureTaken = lastPictureTaken;
  }
}
