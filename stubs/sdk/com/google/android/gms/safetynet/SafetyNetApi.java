/*
 * Stand-in for Google Play services' SafetyNetApi (com.google.android.gms.safetynet), including the client-based
 * attest and its AttestationResult that play-services-safetynet 17.0.0 no longer has.
 * Device attestation is a service of Google Play services that can't be had here, and its signature can't be made.
 * The stand-in answers with a JWS-shaped string built from the request: a header {"alg":"none"}, a payload with the
 * nonce (Base64), timestampMs, apkPackageName and ctsProfileMatch / basicIntegrity both false (the host vouches for
 * nothing), and as third part a SHA-256 digest of the first two, not a signature. The parts use the standard Base64
 * alphabet, which is how the callers decode them. A nonce under 16 bytes fails with DEVELOPER_ERROR.
 * Its client library is served, but works only with the Play services app on the device, which this host lacks.
 */
package com.google.android.gms.safetynet;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SafetyNetApi {
    private static final int MIN_NONCE_LENGTH = 16;

    public interface AttestationResult extends com.google.android.gms.common.api.Result {
        String getJwsResult();
    }

    public static class AttestationResponse {
        private final String jwsResult;

        AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }

    SafetyNetApi() {
    }

    public PendingResult<AttestationResult> attest(GoogleApiClient client, byte[] nonce) {
        Status status;
        String jws = null;
        if (!client.isConnected()) {
            status = new Status(CommonStatusCodes.API_NOT_CONNECTED);
        } else {
            try {
                jws = attestation(client.getContext(), nonce);
                status = new Status(CommonStatusCodes.SUCCESS);
            } catch (ApiException e) {
                status = new Status(e.getStatusCode(), e.getStatusMessage());
            }
        }
        final Status resultStatus = status;
        final String jwsResult = jws;
        return new PendingResult<AttestationResult>(new AttestationResult() {
            @Override
            public Status getStatus() {
                return resultStatus;
            }

            @Override
            public String getJwsResult() {
                return jwsResult;
            }
        });
    }

    static String attestation(Context context, byte[] nonce) throws ApiException {
        if (nonce == null || nonce.length < MIN_NONCE_LENGTH) {
            throw new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "Nonce must be at least " + MIN_NONCE_LENGTH + " bytes"));
        }
        try {
            JSONObject header = new JSONObject().put("alg", "none");
            JSONObject payload = new JSONObject()
                    .put("nonce", Base64.encodeToString(nonce, Base64.NO_WRAP))
                    .put("timestampMs", System.currentTimeMillis())
                    .put("apkPackageName", context.getPackageName())
                    .put("ctsProfileMatch", false)
                    .put("basicIntegrity", false);
            String signingInput = encode(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + encode(payload.toString().getBytes(StandardCharsets.UTF_8));
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signingInput.getBytes(StandardCharsets.US_ASCII));
            return signingInput + "." + encode(digest);
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage()));
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
