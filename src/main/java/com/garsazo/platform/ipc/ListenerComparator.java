package com.garsazo.platform.ipc;

import com.garsazo.zda.client.api.ZDAEventListener;

/**
 * The ListenerComparator interface is used to compare the implementation instances.
 */
public interface ListenerComparator {
	/**
	 * Returns true if the two references stand for the same listener, even when they are different
	 * objects.
	 */
	boolean isSameListener(ZDAEventListener listener1, ZDAEventListener listener2);
}
