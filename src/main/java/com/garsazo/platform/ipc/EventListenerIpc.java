package com.garsazo.platform.ipc;

import android.os.IInterface;

/**
 * Binder interface of a client's event listener, as the agent's side holds it.
 */
public interface EventListenerIpc extends IInterface {
}
