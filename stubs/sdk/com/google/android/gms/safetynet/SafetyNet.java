/*
 * Stand-in for Google Play services' SafetyNet entry point (com.google.android.gms.safetynet): the API a
 * GoogleApiClient adds, the client-based SafetyNetApi and the newer SafetyNetClient. See SafetyNetApi for what an
 * attestation holds here.
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.safetynet;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class SafetyNet {
    public static final Api API = new Api("SafetyNet.API");
    public static final SafetyNetApi SafetyNetApi = new SafetyNetApi();

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient(context);
    }
}
