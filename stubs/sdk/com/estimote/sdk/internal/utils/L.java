/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): its log, written to the Android log.
 */
package com.estimote.sdk.internal.utils;

import android.util.Log;

public final class L {
  private static final String TAG = "EstimoteSDK";

  public static void d(String message) {
    Log.d(TAG, message);
  }

  public static void w(String message) {
    Log.w(TAG, message);
  }
}
