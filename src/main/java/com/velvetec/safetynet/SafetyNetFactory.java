/*
 * Picks an attestor for the device. It returns null when Play services are unavailable. Otherwise
 * it returns the SafetyNetClient-based attestor, or the GoogleApiClient-based one if building the
 * first throws. The availability checks probe the same classes without building an attestor, and
 * return false on any Error or Exception.
 */
package com.velvetec.safetynet;

import android.content.Context;

import com.velvetec.compat.ByteStrings;
import com.velvetec.compat.VelveTecLog;
import com.google.android.gms.safetynet.SafetyNet;

public final class SafetyNetFactory {

    public static AttestationClient getAttestor(Context ctx) {
        if (!ByteStrings.isGooglePlayServicesAvailable(ctx)) {
            VelveTecLog.logWarning("Can not check SafetyNet. Details: Google Play Services on device is not available.");
            // A null return means no attestation can run, so callers must check for it.
            return null;
        }
        AttestationClient attestor = newSafetyNet1101(ctx);
        if (attestor == null) {
            attestor = new SafetyNet780Attestor(ctx); // try older
        }
        return attestor;
    }

    static AttestationClient newSafetyNet1101(final Context context) {
        try {
            return new SafetyNet1101Attestor(context);
        } catch (Error | Exception ignored) {
            VelveTecLog.logInfo("Operator app included SafetyNet version below 11.0.1");
        }
        return null;
    }

    public static boolean isAnyAvailable(final Context context) {
        return isSafetyNet1101Available(context) || isSafetyNet780Available(context);
    }

    public static boolean isSafetyNet1101Available(final Context context) {
        try {
            SafetyNet.getClient(context);
            return true;
        } catch (Error | Exception ignored) {
            VelveTecLog.logInfo("No SafetyNet 1101 package found");
            return false;
        }
    }

    public static boolean isSafetyNet780Available(final Context context) {
        try {
            // Evaluating SafetyNet.API already requires the older API classes, so if they cannot
            // be resolved this line throws and the check returns false.
            context.getClassLoader().loadClass(SafetyNet.API.getClass().getName());
            return true;
        } catch (Error | Exception ignored) {
            VelveTecLog.logInfo("No SafetyNet 780 package found");
            return false;
        }

    }

}
