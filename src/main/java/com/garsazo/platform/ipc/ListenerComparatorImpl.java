/*
 * Compares two ZDAEventListener objects by the binders behind their IPC listeners; null input or
 * any exception yields false.
 */
package com.garsazo.platform.ipc;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.client.api.ZDAEventListener;

/**
 * The ListenerComparatorImpl is used to compare two ZDAEventListener instances across an IPC boundary.
 */
public class ListenerComparatorImpl implements ListenerComparator {

	public boolean isSameListener(ZDAEventListener listener1, ZDAEventListener listener2) {
		boolean isSame = false;
        if (listener1 != null && listener2 != null) {
            try {
                // A listener that is not a RemoteEventForwarder throws here, and the catch makes
                // the result false.
                EventListenerIpc ipcListener1 = ((RemoteEventForwarder) listener1).getRemoteListener();
                EventListenerIpc ipcListener2 = ((RemoteEventForwarder) listener2).getRemoteListener();

                if (ipcListener1.asBinder() != null && ipcListener2.asBinder() != null) {
                    // Two distinct forwarders wrapping one binder compare as the same listener.
                    isSame = ipcListener1.asBinder().equals(ipcListener2.asBinder());
                }
            } catch (Exception e) {
                DebugLog.logException("Exception comparing listeners - " + e.getMessage());
            }
        }
        
        return isSame;
    }
}
