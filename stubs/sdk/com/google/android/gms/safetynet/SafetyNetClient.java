/*
 * Stand-in for Google Play services' SafetyNetClient (com.google.android.gms.safetynet): attest answers with a task
 * holding the attestation SafetyNetApi builds, or failing with an ApiException.
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.safetynet;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SafetyNetClient {
    private final Context context;

    SafetyNetClient(Context context) {
        this.context = context;
    }

    // The API key names the caller to Google's attestation service; there is none here to present it to.
    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        try {
            return Tasks.forResult(new SafetyNetApi.AttestationResponse(SafetyNetApi.attestation(context, nonce)));
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }
}
