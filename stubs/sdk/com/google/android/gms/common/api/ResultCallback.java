/*
 * Stand-in for Google Play services' ResultCallback (com.google.android.gms.common.api).
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
