/*
 * Wraps a context and a service name so a system service lookup can run later as a Callable, on
 * whichever thread invokes call().
 */
package com.velvetec.compat;

import android.content.Context;

import java.util.concurrent.Callable;

final class ServiceLookupCallable implements Callable<Object>
{
    final Context context;
    final String serviceName;

    ServiceLookupCallable(Context context, String serviceName)
    {
        this.context = context;
        this.serviceName = serviceName;
    }

    @Override
    public Object call()
    {
        return this.context.getSystemService(this.serviceName);
    }

}
