/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location): the API a GoogleApiClient
 * adds and the fused location provider, which here hands on to the platform LocationManager.
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
