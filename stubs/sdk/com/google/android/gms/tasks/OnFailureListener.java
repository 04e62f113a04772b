/*
 * Stand-in for Google Play services' OnFailureListener (com.google.android.gms.tasks).
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
