package com.garsazo.platform.ipc;

import com.garsazo.platform.PlatformHolder;
import com.garsazo.zda.client.api.ZDAEventListener;

/**
 * The EventListenerHelper can be used to compare instances of a ZDAEventListener().
 */
public class EventListenerHelper {
    /**
     * The comparator is fetched once, when the class is first loaded, and all later calls share
     * it.
     */
    private static ListenerComparator comparator = PlatformHolder.getInstance().createListenerComparator();

    /**
     * Compare two listeners and return true if they represent the same listener, however the two references may be different.
     */
    public static boolean isSameListener(ZDAEventListener listener1, ZDAEventListener listener2) {
    	// Two distinct references can still count as the same listener, depending on the
    	// comparator in use.
    	return comparator.isSameListener(listener1, listener2);
    }
}
