/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): its start with the app's cloud credentials.
 * Estimote's cloud can't be had; the stand-in keeps the credentials and sends nothing.
 */
package com.estimote.sdk;

import android.content.Context;

public final class EstimoteSDK {
  private static String appId;
  private static String appToken;

  public static void initialize(Context context, String appId, String appToken) {
    EstimoteSDK.appId = appId;
    EstimoteSDK.appToken = appToken;
  }

  public static String getAppId() {
    return appId;
  }

  public static String getAppToken() {
    return appToken;
  }
}
