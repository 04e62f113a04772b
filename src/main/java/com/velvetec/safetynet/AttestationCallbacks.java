/*
 * Declares the one callback through which an attestation's final state is delivered.
 */
package com.velvetec.safetynet;

public interface AttestationCallbacks {

    interface Callback2 {
        void onResult(AttestationState result);
    }
}
