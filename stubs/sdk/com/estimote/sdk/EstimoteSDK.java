/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): its start with the app's cloud credentials.
 * Estimote's cloud can't be had; the stand-in takes the credentials and sends nothing.
 */
package com.estimote.sdk;

import android.content.Context;

public final class EstimoteSDK {
  public static void initialize(Context context, String appId, String appToken) {
  }
}
