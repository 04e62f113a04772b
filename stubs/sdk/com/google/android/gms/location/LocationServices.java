/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location): the API a GoogleApiClient
 * adds and the fused location provider, which here hands on to the platform LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
