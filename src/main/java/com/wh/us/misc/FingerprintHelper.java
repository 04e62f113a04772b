/*
 * Turns compat fingerprint callbacks into the two calls of FingerprintHelperListener: both failure
 * callbacks become authenticationFailed, and success becomes authenticationSuccess. The listener
 * is given in the constructor and is used by every callback without a null check, so it must be
 * set before authentication starts.
 */
package com.wh.us.misc;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Limited to API 23 and up because the listener's success type is the platform FingerprintManager
 * class, which first appeared at that level.
 */
@RequiresApi(Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {

    public FingerprintHelperListener listener;

    public FingerprintHelper(FingerprintHelperListener listener) {
        this.listener = listener;
    }

    public interface FingerprintHelperListener {
        void authenticationFailed(String errorMessage);
        void authenticationSuccess(FingerprintManager.AuthenticationResult result);
    }

    /* Hands each outcome of the sensor on to the listener; the compat result carries no platform
       result, so success passes null. */

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // A null error string is passed on as null rather than as text, so listeners must accept a
        // null message.
        listener.authenticationFailed(errString == null ? null : errString.toString());
    }

    @Override
    public void onAuthenticationFailed() {
        // The library calls this for a fingerprint that was read but not recognised; no message is
        // passed, so listeners cannot tell it apart from an error that had a null string.
        listener.authenticationFailed(null);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        listener.authenticationSuccess(null);
    }


}
