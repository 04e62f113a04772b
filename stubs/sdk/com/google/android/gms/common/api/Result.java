/*
 * Stand-in for Google Play services' Result (com.google.android.gms.common.api): a result carrying its Status.
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
