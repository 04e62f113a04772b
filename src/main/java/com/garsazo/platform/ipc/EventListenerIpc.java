package com.garsazo.platform.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.garsazo.zda.client.api.GeoLocationIpc;
import com.garsazo.zda.client.api.IdentityIpc;

/**
 * Binder interface of a client's event listener, as the agent's side holds it. XML answers come
 * in chunks, which the client's side joins before giving them to its listener.
 */
public interface EventListenerIpc extends IInterface {
	void onMessageNotify(int messageType, int displayableMessageCount, int securedMessageCount,
			int announcementsCount, String[] data) throws RemoteException;

	void sendXmlChunk(int requestId, int chunksCount, int chunkIndex, String xmlChunk) throws RemoteException;

	void onError(int code, String text) throws RemoteException;

	void onLocationUpdate(GeoLocationIpc loc) throws RemoteException;

	void onAuthenticationComplete(String data) throws RemoteException;

	void onGetIdentitiesResponse(IdentityIpc[] data) throws RemoteException;

	void onComplete(int completionCode, String data) throws RemoteException;

	void onLocationShotResponse(GeoLocationIpc data) throws RemoteException;

	void onVersionResponse(String data) throws RemoteException;

	void onUpdateIdentityResponse(IdentityIpc[] data) throws RemoteException;

	/**
	 * The client's side: a local Binder, handed to the agent in the same process.
	 */
	public static abstract class Stub extends Binder implements EventListenerIpc {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
