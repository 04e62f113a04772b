package com.garsazo.zda.client.api;

import android.content.Context;

import com.garsazo.platform.ipc.ZdaEventServiceProxy;

/**
 * ZDAClassFactory is responsible for creating abstract class instances; specifically 
 * ZDAEventService.
 *
 */
public class ZDAClassFactory {
    /**
     * Callers receive whatever single instance the proxy hands out for this context.
     */
    public static ZDAEventService getEventService(Context context) {
        return ZdaEventServiceProxy.getInstance(context);
    }
}
