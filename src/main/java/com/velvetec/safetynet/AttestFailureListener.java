/*
 * Turns a failed SafetyNetClient attest task into an error on the owning SafetyNet1101Attestor's
 * shared result, then fires the owner's callback. An ApiException is reported by its common status
 * code name and optional status message in brackets. Any other exception adds only its message, if
 * it has one.
 */
package com.velvetec.safetynet;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;

class AttestFailureListener implements OnFailureListener {

    final SafetyNet1101Attestor owner;

    AttestFailureListener(SafetyNet1101Attestor owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        String details = "Attestation failed. Details: ";
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            // The bracketed form is "[<code name> - <message>]", or "[<code name>]" when the
            // status message is empty.
            details += "[" + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode());
            String statusMessage = apiException.getStatusMessage();
            if (!TextUtils.isEmpty(statusMessage)) {
                details += " - " + statusMessage;
            }
            details += "]";
            owner.result.setError(details);
        } else {
            String exceptionDetails = e.getMessage();
            if (!TextUtils.isEmpty(exceptionDetails)) {
                details += exceptionDetails;
            }
            owner.result.setError(details);
        }
        owner.notifyResult();
    }
}
