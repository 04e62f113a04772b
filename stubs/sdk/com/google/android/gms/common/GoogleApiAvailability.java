/*
 * Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common). The host stands in for
 * Play services (see GoogleApiClient and LocationServices), so they are always reported available.
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
