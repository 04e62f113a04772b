package com.garsazo.zda.agent;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.garsazo.platform.PlatformFactory;
import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.device.BatteryListener;
import com.garsazo.platform.device.BluetoothSensorImpl;
import com.garsazo.platform.device.LocationStatusListener;
import com.garsazo.platform.device.SignalStrengthListener;
import com.garsazo.platform.device.WifiSensorImpl;
import com.garsazo.platform.ipc.EventListenerIpc;
import com.garsazo.platform.ipc.EventServiceIpc;
import com.garsazo.platform.ipc.RemoteEventForwarder;
import com.garsazo.platform.util.AppPermissions;
import com.garsazo.zda.client.api.ApiConstants;
import com.garsazo.zda.client.api.CustomDataItem;
import com.garsazo.zda.client.api.CustomDataItemIpc;

/**
 * The Android service the agent runs in; the event scheduler starts it and clients bind to it.
 * Creating it sets up the platform and starts the agent; its binder hands each client call to
 * the agent's LocationMessageClient, with the client's listener wrapped in a RemoteEventForwarder.
 */
public class ZdaService extends Service {
	private final EventServiceIpc.Stub binder = new EventServiceBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// The platform is set before any of the static facades loads, as they fetch it then.
		AppPermissions.setContext(getApplicationContext());
		AppPermissions.setHandler(new Handler());
		PlatformHolder.setInstance(new PlatformFactory());

		WifiSensorImpl.getInstance().registerReceivers();
		BluetoothSensorImpl.getInstance().registerReceivers();
		BatteryListener.getInstance().startListening();
		LocationStatusListener.getInstance().startListening();
		SignalStrengthListener.getInstance().startListening();

		ZdaAgent.getInstance().initialize();
	}

	@Override
	public void onDestroy() {
		ZdaAgent.getInstance().uninitialize();

		SignalStrengthListener.getInstance().stopListening();
		LocationStatusListener.getInstance().stopListening();
		BatteryListener.getInstance().stopListening();
		BluetoothSensorImpl.getInstance().unregisterReceivers();
		WifiSensorImpl.getInstance().unregisterReceivers();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ZdaAgent.getInstance().onLowMemory();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private static LocationMessageClient client() {
		return ZdaAgent.getInstance().getLocationClient();
	}

	private static RemoteEventForwarder forward(EventListenerIpc callback) {
		return callback == null ? null : new RemoteEventForwarder(callback);
	}

	private static class EventServiceBinder extends EventServiceIpc.Stub {
		/**
		 * Each XML request gets the next id; its answer and cancelXmlRequest carry it.
		 */
		private int nextXmlRequestId = 1;

		@Override
		public void unregisterCallback(EventListenerIpc callback) {
			client().getVersion(forward(callback));
		}

		@Override
		public void addEventListenerForTopic(String userId, String password, EventListenerIpc callback) {
			client().authenticateUser(userId, password, forward(callback));
		}

		@Override
		public void sendDataItems(String token, CustomDataItemIpc[] data, int mode, EventListenerIpc callback) {
			CustomDataItem[] items = new CustomDataItem[data == null ? 0 : data.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = data[i].getCustomDataItem();
			}
			client().sendCustomData(token, items, mode, forward(callback));
		}

		@Override
		public void addEventFilter(String token, int timeout, int accuracy, EventListenerIpc callback) {
			client().requestLocationShot(token, accuracy, timeout, forward(callback));
		}

		@Override
		public void registerCallback(EventListenerIpc callback) {
			client().resetState(forward(callback));
		}

		@Override
		public void setEventEnabled(String token, boolean on, EventListenerIpc callback) {
			client().toggleLocation(token, on, forward(callback));
		}

		@Override
		public void addEventListener(String token, EventListenerIpc callback) {
			client().addLocationUpdateListener(token, forward(callback));
		}

		@Override
		public void removeEventListener(String token, EventListenerIpc callback) {
			client().removeLocationUpdateListener(token, forward(callback));
		}

		@Override
		public void resumeEvents(String token, EventListenerIpc callback) {
			client().requestMessageCountUpdate(token, forward(callback));
		}

		@Override
		public void unsubscribe(String token, EventListenerIpc callback) {
			client().addMessageCountUpdatesListener(token, forward(callback));
		}

		/**
		 * Mirrors removeLocationUpdateListener for the message count listeners.
		 */
		@Override
		public void pauseEvents(String token, EventListenerIpc callback) {
			RemoteEventForwarder listener = forward(callback);
			if (listener == null) {
				return;
			}
			if (!client().isTokenAuthorized(token)) {
				AgentErrorUtil.reportError(listener, ApiConstants.ERROR_INVALID_TOKEN);
			} else if (client().removeMessageListener(listener)) {
				listener.onComplete(0, "");
			} else {
				AgentErrorUtil.reportError(listener, ApiConstants.ERROR_LISTENER_NOT_FOUND);
			}
		}

		@Override
		public void flushEvents(String token, EventListenerIpc callback) {
			client().getIdentities(token, forward(callback));
		}

		@Override
		public void removeEventListenerWithTag(String token, String key, String value, EventListenerIpc callback) {
			client().setIdentityValue(token, key, value, forward(callback));
		}

		@Override
		public void pauseEventsForTopic(String token, String key, EventListenerIpc callback) {
			client().removeIdentityValue(token, key, forward(callback));
		}

		@Override
		public synchronized int countEvents(String token, String xml, EventListenerIpc callback) {
			return client().sendXml(token, nextXmlRequestId++, xml, forward(callback));
		}

		@Override
		public void setEventPriority(String token, int requestId, EventListenerIpc callback) {
			client().cancelXmlRequest(token, requestId, forward(callback));
		}

		@Override
		public void setActive(boolean enabled) {
			client().setDeveloperMode(enabled);
		}

		@Override
		public void addEventListenerWithTag(String token, String key, String value, EventListenerIpc callback) {
			client().setProperty(token, key, value, forward(callback));
		}

		@Override
		public void unsubscribeTopic(String token, String key, EventListenerIpc callback) {
			client().getProperty(token, key, forward(callback));
		}

		@Override
		public void disconnect() {
			client().registerForPush();
		}

		@Override
		public void cancelEvents(String registration) {
			client().registerPushToken(registration);
		}
	}
}
