package com.garsazo.platform.ipc;

import android.os.RemoteException;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.client.api.GeoLocation;
import com.garsazo.zda.client.api.GeoLocationIpc;
import com.garsazo.zda.client.api.Identity;
import com.garsazo.zda.client.api.IdentityIpc;
import com.garsazo.zda.client.api.ZDAEventListener;

/**
 * The agent's side of a client listener: events given to it go to the client's binder, wrapped in
 * their IPC types. An XML answer goes in chunks of at most XML_CHUNK_SIZE characters.
 */
public class RemoteEventForwarder implements ZDAEventListener {
	private static final int XML_CHUNK_SIZE = 32768;

	private EventListenerIpc remoteListener;

	public RemoteEventForwarder(EventListenerIpc remoteListener) {
		this.remoteListener = remoteListener;
	}

	public EventListenerIpc getRemoteListener() {
		return remoteListener;
	}

	private static IdentityIpc[] wrap(Identity[] identities) {
		IdentityIpc[] wrapped = new IdentityIpc[identities == null ? 0 : identities.length];
		for (int i = 0; i < wrapped.length; i++) {
			wrapped[i] = new IdentityIpc(identities[i]);
		}
		return wrapped;
	}

	private static void logFailure(String callback, RemoteException e) {
		DebugLog.logException("Exception forwarding " + callback + " to client - " + e.getMessage());
	}

	@Override
	public void onAuthenticationComplete(String token) {
		try {
			remoteListener.onAuthenticationComplete(token);
		} catch (RemoteException e) {
			logFailure("onAuthenticationComplete", e);
		}
	}

	@Override
	public void onLocationShotResponse(GeoLocation location) {
		try {
			remoteListener.onLocationShotResponse(new GeoLocationIpc(location));
		} catch (RemoteException e) {
			logFailure("onLocationShotResponse", e);
		}
	}

	@Override
	public void onLocationUpdate(GeoLocation location) {
		try {
			remoteListener.onLocationUpdate(new GeoLocationIpc(location));
		} catch (RemoteException e) {
			logFailure("onLocationUpdate", e);
		}
	}

	@Override
	public void onMessageNotify(int popIncoming, int textIncoming, int textUnread, int textUnreadTextAction,
			String[] snippets) {
		try {
			remoteListener.onMessageNotify(popIncoming, textIncoming, textUnread, textUnreadTextAction, snippets);
		} catch (RemoteException e) {
			logFailure("onMessageNotify", e);
		}
	}

	@Override
	public void onGetIdentitiesResponse(Identity[] identities) {
		try {
			remoteListener.onGetIdentitiesResponse(wrap(identities));
		} catch (RemoteException e) {
			logFailure("onGetIdentitiesResponse", e);
		}
	}

	@Override
	public void onUpdateIdentityResponse(Identity[] identities) {
		try {
			remoteListener.onUpdateIdentityResponse(wrap(identities));
		} catch (RemoteException e) {
			logFailure("onUpdateIdentityResponse", e);
		}
	}

	@Override
	public void onXmlResponse(int requestID, String xml) {
		try {
			int length = xml == null ? 0 : xml.length();
			int chunks = Math.max(1, (length + XML_CHUNK_SIZE - 1) / XML_CHUNK_SIZE);
			for (int i = 0; i < chunks; i++) {
				String chunk = xml == null ? null : xml.substring(i * XML_CHUNK_SIZE, Math.min(length, (i + 1) * XML_CHUNK_SIZE));
				remoteListener.sendXmlChunk(requestID, chunks, i, chunk);
			}
		} catch (RemoteException e) {
			logFailure("onXmlResponse", e);
		}
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		try {
			remoteListener.onError(errorCode, errorMessage);
		} catch (RemoteException e) {
			logFailure("onError", e);
		}
	}

	@Override
	public void onComplete(int eventID, String jsonResult) {
		try {
			remoteListener.onComplete(eventID, jsonResult);
		} catch (RemoteException e) {
			logFailure("onComplete", e);
		}
	}

	@Override
	public void onVersionResponse(String version) {
		try {
			remoteListener.onVersionResponse(version);
		} catch (RemoteException e) {
			logFailure("onVersionResponse", e);
		}
	}
}
