/*
 * Handles the outcome of the older SafetyNetApi attest call made by SafetyNet780Attestor. A
 * non-success status becomes a bracketed error on the owner's shared result, and the callback
 * fires at once. On success the JWS string goes to the owner's processJws, which continues to
 * verification.
 */
package com.velvetec.safetynet;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNetApi;

class AttestResultCallback implements ResultCallback<SafetyNetApi.AttestationResult> {

    final SafetyNet780Attestor owner;

    AttestResultCallback(SafetyNet780Attestor owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(@NonNull SafetyNetApi.AttestationResult attestationResult) {
        Status status = attestationResult.getStatus();

        if (!status.isSuccess()) {
            String details = "Attestation failed. Details: [" + CommonStatusCodes.getStatusCodeString(status.getStatusCode());
            String statusMessage = status.getStatusMessage();
            if (!TextUtils.isEmpty(statusMessage)) {
                details += " - " + statusMessage;
            }
            details += "]";
            owner.result.setError(details);
            owner.notifyResult();
        } else {
            // No notifyResult here, because processJws or the verify task it starts sends the
            // single notification.
            owner.processJws(attestationResult.getJwsResult());
        }
    }
}
