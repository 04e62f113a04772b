/*
 * Attests through GoogleApiClient. attest prepares the shared state and only connects; the request
 * itself is sent from onConnected, and its result callback continues into processJws. Connection
 * failure or suspension writes an error with its code and notifies instead. onConnected sends the
 * nonce stored by attest, so attest must run before the connection completes.
 */
package com.velvetec.safetynet;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.safetynet.SafetyNet;

import com.velvetec.compat.VelveTecLog;

public class SafetyNet780Attestor extends AttestationClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient client;

    public SafetyNet780Attestor(Context ctx) {
        super(ctx);
        client = new GoogleApiClient.Builder(ctx).addApi(SafetyNet.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        VelveTecLog.logInfo("Instance SafetyNet780");
    }

    @Override
    public synchronized void attest(String url, String apiKey, byte[] nonce, Callback2 callback) {
        super.attest(url, apiKey, nonce, callback);
        if (client != null) {
            client.connect();
        } else {
            result.setError("Can not create Google API client");
            notifyResult();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startTime = System.currentTimeMillis();
        // startTime is set just before the request. This request takes only the client and the
        // nonce, not the API key.
        SafetyNet.SafetyNetApi.attest(client, nonce).setResultCallback(new AttestResultCallback(this));
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        result.setError("Google Play services connection failed. Code: " + connectionResult.getErrorCode());
        notifyResult();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        result.setError("Google Play Services connection suspended. Code: " + cause);
        notifyResult();
    }
}
