/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): the handler the scan scheduler posts its
 * cycle work to. Here it runs on the looper it is given (BeaconService uses the main looper).
 */
package com.estimote.sdk.service.internal;

import android.os.Handler;
import android.os.Looper;

public class ThreadedHandler extends Handler {

  public ThreadedHandler(Looper looper) {
    super(looper);
  }
}
