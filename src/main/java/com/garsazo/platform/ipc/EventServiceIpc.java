package com.garsazo.platform.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.garsazo.zda.client.api.CustomDataItemIpc;

/**
 * Binder interface of the agent's service, as ZdaEventServiceProxy calls it. The method names do
 * not tell the operations: each stands for the ZDAEventService call the proxy makes it for
 * (named beside it).
 */
public interface EventServiceIpc extends IInterface {
	/** getVersion */
	void unregisterCallback(EventListenerIpc callback) throws RemoteException;

	/** authenticateUser */
	void addEventListenerForTopic(String userId, String password, EventListenerIpc callback) throws RemoteException;

	/** sendCustomData */
	void sendDataItems(String token, CustomDataItemIpc[] data, int mode, EventListenerIpc callback) throws RemoteException;

	/** requestLocationShot */
	void addEventFilter(String token, int timeout, int accuracy, EventListenerIpc callback) throws RemoteException;

	/** resetState */
	void registerCallback(EventListenerIpc callback) throws RemoteException;

	/** toggleLocation */
	void setEventEnabled(String token, boolean on, EventListenerIpc callback) throws RemoteException;

	/** addLocationUpdateListener */
	void addEventListener(String token, EventListenerIpc callback) throws RemoteException;

	/** removeLocationUpdateListener */
	void removeEventListener(String token, EventListenerIpc callback) throws RemoteException;

	/** requestMessageCountUpdate */
	void resumeEvents(String token, EventListenerIpc callback) throws RemoteException;

	/** addMessageCountUpdateListener */
	void unsubscribe(String token, EventListenerIpc callback) throws RemoteException;

	/** removeMessageCountUpdateListener */
	void pauseEvents(String token, EventListenerIpc callback) throws RemoteException;

	/** getIdentities */
	void flushEvents(String token, EventListenerIpc callback) throws RemoteException;

	/** setIdentityValue */
	void removeEventListenerWithTag(String token, String key, String value, EventListenerIpc callback) throws RemoteException;

	/** removeIdentityValue */
	void pauseEventsForTopic(String token, String key, EventListenerIpc callback) throws RemoteException;

	/** sendXml: returns the request id its answer will carry */
	int countEvents(String token, String xml, EventListenerIpc callback) throws RemoteException;

	/** cancelXmlRequest */
	void setEventPriority(String token, int requestId, EventListenerIpc callback) throws RemoteException;

	/** setDeveloperMode */
	void setActive(boolean enabled) throws RemoteException;

	/** setProperty */
	void addEventListenerWithTag(String token, String key, String value, EventListenerIpc callback) throws RemoteException;

	/** getProperty */
	void unsubscribeTopic(String token, String key, EventListenerIpc callback) throws RemoteException;

	/** registerForPush */
	void disconnect() throws RemoteException;

	/** onPushRegistered */
	void cancelEvents(String registration) throws RemoteException;

	/**
	 * The agent's side: a local Binder, returned by the service's onBind to clients in the same
	 * process.
	 */
	public static abstract class Stub extends Binder implements EventServiceIpc {
		private static final String DESCRIPTOR = "com.garsazo.platform.ipc.EventServiceIpc";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static EventServiceIpc asInterface(IBinder binder) {
			return binder == null ? null : (EventServiceIpc) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
