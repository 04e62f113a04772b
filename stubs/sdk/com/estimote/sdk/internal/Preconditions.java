/*
 * Stand-in for the Estimote beacon SDK (com.estimote:sdk, not served): the argument check its scan scheduler calls.
 */
package com.estimote.sdk.internal;

public final class Preconditions {

  public static <T> T checkNotNull(T reference, Object errorMessage) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }
}
