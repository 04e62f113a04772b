/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api): names an API a GoogleApiClient is
 * built for (LocationServices.API, SafetyNet.API).
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
