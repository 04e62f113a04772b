package com.garsazo.platform.ipc;

import com.garsazo.zda.client.api.ZDAEventListener;

/**
 * The agent's side of a client listener: events given to it go to the client's binder.
 */
public abstract class RemoteEventForwarder implements ZDAEventListener {
	private EventListenerIpc remoteListener;

	public RemoteEventForwarder(EventListenerIpc remoteListener) {
		this.remoteListener = remoteListener;
	}

	public EventListenerIpc getRemoteListener() {
		return remoteListener;
	}
}
