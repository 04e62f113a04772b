/*
 * Attests through SafetyNetClient. attest prepares the shared state and then starts the task-based
 * request, whose listeners send either the JWS to processJws or an error back into this object.
 */
package com.velvetec.safetynet;

import android.content.Context;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetClient;

import com.velvetec.compat.VelveTecLog;

public class SafetyNet1101Attestor extends AttestationClient {

    private SafetyNetClient client;

    public SafetyNet1101Attestor(Context ctx) throws Error, Exception {
        super(ctx);
        // Throws if the newer SafetyNet classes cannot be resolved; SafetyNetFactory catches this
        // and falls back to the older attestor.
        client = SafetyNet.getClient(ctx);
        VelveTecLog.logInfo("Instance SafetyNet1101");
    }

    @Override
    public synchronized void attest(String url, String apiKey, byte[] nonce, Callback2 callback) {
        super.attest(url, apiKey, nonce, callback);

        // Call the SafetyNet API.
        client.attest(nonce, apiKey).addOnSuccessListener(new AttestSuccessListener(this))
                .addOnFailureListener(new AttestFailureListener(this));
    }
}
