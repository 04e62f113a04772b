/*
 * Mutable, synchronized record of one attestation: the key used, the decoded payload fields, the
 * signature verdict and an error message. Values are strings, where empty means not set. Every
 * setter ignores null, so no field becomes null. Setters return this for chaining, and reset
 * returns every field except ready to its empty or false start so the object can serve the next
 * attest call.
 */
package com.velvetec.safetynet;

import android.text.TextUtils;

public class AttestationState {

    private boolean completed = false;
    private boolean ready = false;

    private String apiKey = "";
    private String nonce = "";
    private String timestamp = "";

    private String apkPackageName = "";
    private String ctsProfileMatch = "";
    private String basicIntegrity = "";
    private String signatureResult = ""; // "true" | "false" | ""
    private String error = "";

    public synchronized AttestationState setCompleted(boolean value) {
        completed = value;
        return this;
    }

    public synchronized String getApiKey() {
        return apiKey;
    }

    /**
     * Like every setter here, a null argument keeps the earlier value instead of clearing it; only
     * reset clears fields.
     */
    public synchronized AttestationState setApiKey(String apiKey) {
        if (apiKey != null) {
            this.apiKey = apiKey;
        }
        return this;
    }

    public synchronized String getApkPackageName() {
        return apkPackageName;
    }

    public synchronized AttestationState setApkPackageName(String apkPackageName) {
        if (apkPackageName != null) {
            this.apkPackageName = apkPackageName;
        }
        return this;
    }

    public synchronized String getError() {
        return error;
    }

    public synchronized AttestationState setBasicIntegrity(String basicIntegrity) {
        if (basicIntegrity != null) {
            this.basicIntegrity = basicIntegrity;
        }
        return this;
    }

    public synchronized AttestationState setCtsProfileMatch(String ctsProfileMatch) {
        if (ctsProfileMatch != null) {
            this.ctsProfileMatch = ctsProfileMatch;
        }
        return this;
    }

    public synchronized String getNonce() {
        return nonce;
    }

    /**
     * Setting an error leaves the other fields untouched, so a state can hold parsed payload
     * values and an error at the same time.
     */
    public synchronized AttestationState setError(String error) {
        if (error != null) {
            this.error = error;
        }
        return this;
    }

    public synchronized String getTimestamp() {
        return timestamp;
    }

    public synchronized AttestationState setNonce(String nonce) {
        if (nonce != null) {
            this.nonce = nonce;
        }
        return this;
    }

    public synchronized AttestationState setTimestamp(String timestamp) {
        if (timestamp != null) {
            this.timestamp = timestamp;
        }
        return this;
    }


    /**
     * True when both payload verdicts are present, whatever their values; "false" counts as
     * present.
     */
    public synchronized boolean hasIntegrityChecks() {
        return !TextUtils.isEmpty(ctsProfileMatch) && !TextUtils.isEmpty(basicIntegrity);
    }

    /**
     * Means every check produced an answer, not that it passed. For example, ctsProfileMatch
     * "false" with signatureResult "false" still returns true.
     */
    public synchronized boolean isFullyValid() {
        return hasIntegrityChecks() && hasSignatureResult();
    }

    public synchronized AttestationState setSignatureResult(String signatureResult) {
        if (signatureResult != null) {
            this.signatureResult = signatureResult;
        }
        return this;
    }

    public synchronized boolean hasSignatureResult() {
        return !TextUtils.isEmpty(signatureResult);
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public synchronized String getBasicIntegrity() {
        return basicIntegrity;
    }

    public synchronized String getCtsProfileMatch() {
        return ctsProfileMatch;
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    public synchronized String getSignatureResult() {
        return signatureResult;
    }

    /**
     * ready is not reset, so it keeps its value across attempts.
     */
    public synchronized AttestationState reset() {
        completed = false;
        apiKey = "";
        nonce = "";
        timestamp = "";
        apkPackageName = "";
        ctsProfileMatch = "";
        basicIntegrity = "";
        signatureResult = "";
        error = "";
        return this;
    }
}
