/*
 * Passes the JWS from a successful SafetyNetClient attest task to the SafetyNet1101Attestor owner
 * for parsing and verification.
 */
package com.velvetec.safetynet;

import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnSuccessListener;

class AttestSuccessListener implements OnSuccessListener<SafetyNetApi.AttestationResponse> {

    final SafetyNet1101Attestor owner;

    AttestSuccessListener(SafetyNet1101Attestor owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(SafetyNetApi.AttestationResponse result) {
        if (result != null) {
            owner.processJws(result.getJwsResult());
        } else {
            // A null response ends the attempt with an error, because there is no JWS to verify.
            owner.result.setError("Invalid AttestationResponse");
            owner.notifyResult();
        }
    }
}
