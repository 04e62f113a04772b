/*
 * Runs the shared attestation pipeline. attest stores the endpoint, key, nonce and callback and
 * resets one AttestationState; subclasses then fetch a JWS from Play services and hand it to
 * processJws. processJws decodes the payload into that state and posts the whole JWS for
 * verification on a background AsyncTask. Every failure path writes an error into the same state
 * and notifies, so the callback always receives this one object.
 */
package com.velvetec.safetynet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import com.velvetec.compat.VelveTecLog;
import com.velvetec.network.http.ServerHttpClient;

public abstract class AttestationClient implements AttestationCallbacks {

    protected String apiKey = "";

    protected String url = "https://www.googleapis.com/androidcheck/v1/attestations/verify?key=";

    protected byte[] nonce;
    protected Callback2 callback;
    /**
     * This single object is reused across calls; attest resets it rather than replacing it, so a
     * reference kept from an earlier callback changes with the next attempt.
     */
    protected AttestationState result = new AttestationState();
    protected long startTime;
    protected WeakReference<Context> contextRef;
    /**
     * Created once in the constructor, and an AsyncTask instance can execute only once, so a later
     * verification on this client throws inside executeVerify and is reported as an error.
     */
    protected VerifyTask verifyTask;

    public AttestationClient(Context ctx) {
        this.contextRef = new WeakReference<>(ctx);
        this.verifyTask = new VerifyTask();
    }

    /**
     * A JWS must split into exactly three dot-separated parts: "a.b.c" proceeds, while "a.b" is
     * rejected. Verification is requested even if parsePayload recorded an error, so the verify
     * task sends the notification.
     */
    protected void processJws(String jwsResult) {
        if (!TextUtils.isEmpty(jwsResult)) {
            String[] jwsParts = jwsResult.split("\\.");
            if (jwsParts.length == 3) {
                parsePayload(jwsParts);
                requestVerification(jwsResult);
            } else {
                result.setError("Invalid JWS format");
                notifyResult();
            }
        } else {
            result.setError("Invalid JWS response");
            notifyResult();
        }
    }

    protected String buildUrl() {
        return url + apiKey;
    }

    protected final void requestVerification(String jwsResult) {
        if (verifyTask != null) {
            verifyTask.executeVerify(buildUrl(), jwsResult);
        }
    }

    /**
     * Decodes only the middle part as URL-safe Base64 JSON and copies its fields into result as
     * strings, with booleans as "true" or "false". An "error" member stops parsing after it is
     * recorded. Missing fields keep the state's empty defaults, and decode or JSON failures are
     * recorded here without notifying.
     */
    protected final void parsePayload(final String[] jwsParts) {
        try {
            String decodedJwsPayload = new String(Base64.decode(jwsParts[1], Base64.URL_SAFE));
            JSONObject jsonObject = new JSONObject(decodedJwsPayload);

            if (jsonObject.has("error")) {
                result.setError(jsonObject.getString("error"));
                return;
            }


            result.setNonce(jsonObject.optString("nonce", ""));
            if (jsonObject.has("timestampMs")) {
                result.setTimestamp(jsonObject.getLong("timestampMs") + "");
            }
            result.setApkPackageName(jsonObject.optString("apkPackageName", ""));
            if (jsonObject.has("ctsProfileMatch")) {
                result.setCtsProfileMatch(jsonObject.getBoolean("ctsProfileMatch") + "");
            }
            if (jsonObject.has("basicIntegrity")) {
                result.setBasicIntegrity(jsonObject.getBoolean("basicIntegrity") + "");
            }
        } catch (Exception e) {
            result.setError("Parse JWS payload exception. Details: " + e.getMessage());
        }
    }

    protected void notifyResult() {
        if (callback != null)
            callback.onResult(result);
    }

    /**
     * Only prepares state; subclasses call this first and then start their request. An empty url
     * keeps the previous endpoint and a null apiKey keeps the previous key, but nonce and callback
     * are always replaced, even with null.
     */
    public synchronized void attest(String url, String apiKey, byte[] nonce, Callback2 callback) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
        }

        if (apiKey != null) {
            this.apiKey = apiKey;
        }

        this.nonce = nonce;
        this.callback = callback;
        // Reset must come before setApiKey, because reset also clears apiKey.
        result.reset();
        result.setApiKey(this.apiKey);
    }

    @SuppressLint("StaticFieldLeak")
    protected class VerifyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... args) {
            String targetUrl = args[0];
            String jwsResult = args[1];
            try {
                // Blocks on the HTTP post with a 30000 timeout argument. Any exception, or a
                // response that is not a String, yields null, which onPostExecute reports as an
                // invalid response.
                Object response = new ServerHttpClient(contextRef.get(), null).postAttestation(targetUrl, jwsResult, 30000);
                if (response instanceof String) {
                    return (String) response;
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        public final void executeVerify(String... args) {
            try {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
            } catch (Exception e) {
                String details = "Exception when verify response. Details: " + e.getMessage();
                VelveTecLog.logWarning(details);
                result.setError(details);
                notifyResult();
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("isValidSignature")) {
                        // If the response has no isValidSignature member, signatureResult stays
                        // empty and no error is set, so isFullyValid stays false.
                        result.setSignatureResult(jsonObject.getBoolean("isValidSignature") ? "true" : "false");
                    }
                } catch (JSONException e) {
                    VelveTecLog.logWarning("Can not parse SafetyNet verification response. Details: " + e.getMessage());
                    result.setError("Invalid verification response. Details: " + e.getMessage());
                }
            } else {
                VelveTecLog.logWarning("Can not parse SafetyNet verification response");
                result.setError("Invalid verification response");
            }
            // Runs on the main thread and always notifies, whatever the outcome.
            notifyResult();
        }
    }
}
