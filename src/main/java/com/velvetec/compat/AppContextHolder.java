/*
 * Holds the application context through a static weak reference and looks up system services from
 * it. setContext must run before getContext or getSystemService, because contextRef starts null.
 * When ThreadHelper.isMainThread() is false, the lookup is wrapped in a ServiceLookupCallable and
 * passed to ThreadHelper.runOnMainThread.
 */
package com.velvetec.compat;

import android.content.Context;

import java.lang.ref.WeakReference;

public class AppContextHolder {
    private static WeakReference<Context> contextRef;

    public AppContextHolder() {
    }

    public static void setContext(Context context) {
        // The application context is stored rather than the one passed in, and a null argument
        // stores a reference whose get() returns null.
        contextRef = new WeakReference<>(context != null ? context.getApplicationContext() : null);
    }

    public static Context getContext() {
        return contextRef.get();
    }

    public static Object getSystemService(String serviceName) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        } else {
            // Look the service up directly or hand the lookup over to the helper thread
            return ThreadHelper.isMainThread() ? context.getSystemService(serviceName) : ThreadHelper.runOnMainThread(new ServiceLookupCallable(context, serviceName));
        }
    }
}
