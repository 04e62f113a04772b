/*
 * Serves the agent's client API: each public call logs an invocation event, checks the caller's
 * token against the agent credentials, and then either answers the listener at once or passes the
 * work to the task broker, the property handler or a location shot handler. After register(), the
 * instance also listens to the agent location service and the device reading source. It sends
 * every location snapshot to the registered location listeners. Message count pushes go to the
 * platform notifier and to the registered message listeners. Each listener Vector is guarded by
 * locking on that Vector. A listener that throws during a fan-out is removed afterwards.
 */
package com.garsazo.zda.agent;

import com.garsazo.common.util.EventReporter;
import com.garsazo.common.util.EventReporter.EventType;
import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.ReadingSource;
import com.garsazo.platform.ipc.EventListenerHelper;
import com.garsazo.platform.transport.PushManager;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.broker.BrokerCallback;
import com.garsazo.zda.agent.broker.LocationUpdateTask;
import com.garsazo.zda.agent.location.FixWaitLocationShot;
import com.garsazo.zda.agent.location.LocationObserver;
import com.garsazo.zda.agent.location.LocationObserver2;
import com.garsazo.zda.agent.location.LocationSnapshot;
import com.garsazo.zda.agent.location.WaitForAccuracyLocationShot;
import com.garsazo.zda.client.api.ApiConstants;
import com.garsazo.zda.client.api.CustomDataItem;
import com.garsazo.zda.client.api.GeoLocation;
import com.garsazo.zda.client.api.Identity;
import com.garsazo.zda.client.api.ZDAEventListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This class handles client requests for ZDA agent.
 */
public class LocationMessageClient implements ReadingSource.Listener, LocationObserver {

	/**
	 * Listeners that get onLocationUpdate. addLocationListener refuses duplicates by
	 * EventListenerHelper.isSameListener, and every read or write locks on this Vector.
	 */
	private Vector locationListeners = null;
	/**
	 * Listeners that get onMessageNotify. They follow the same duplicate rule and locking rule as
	 * locationListeners.
	 */
	private Vector messageListeners = null;
	/**
	 * Notifier created by the platform. It may be null, and then message counts reach only
	 * messageListeners and hasMessageTarget depends on that list.
	 */
	private Notifier messageForwarder = null;
	private volatile boolean enabled = true;
	private PropertyHandler propertyStore = null;
	/**
	 * Stays true only when no notifier exists. The first successful addMessageCountUpdatesListener
	 * clears it and starts broker message updates, so that start happens at most once.
	 */
	private boolean needsMessageRegistration = true;
	/**
	 * One shared handler for every requestLocationShot call, so concurrent requests share a single
	 * shot session.
	 */
	private LocationShotHandler locationShotHandler = new LocationShotHandler();
	/**
	 * Platform location sensor. It may be null, and then register and unregister skip it and no
	 * GpsReading arrives.
	 */
	private ReadingSource deviceService;

	public LocationMessageClient() {
		messageForwarder = PlatformHolder.getInstance().createNotifier();
		propertyStore = new PropertyHandler();

		locationListeners = new Vector();
		messageListeners = new Vector();
		
		// needsMessageRegistration is decided here, after the notifier is created. A non-null
		// notifier means broker message updates are never started by
		// addMessageCountUpdatesListener.
		if (messageForwarder != null) {
			needsMessageRegistration = false;
		}

		deviceService = PlatformHolder.getInstance().getLocationSensor();
	}

	/**
	 * Hands a completion code to the client. A null listener is ignored, and an exception thrown
	 * by the client is logged and swallowed so that it cannot abort the calling code. The method
	 * is static so the nested static handlers can use it too.
	 */
	protected static void notifyComplete(final ZDAEventListener listener, final int code, final String data) {
		if (listener != null) {
			try {
				listener.onComplete(code, data);
			} catch (final Exception e) {
				DebugLog.logException("Exception returning complete to client - " + e.getMessage());
			}
		}
	}

	/**
	 * Exact literal comparison, and null gives false. Only setProperty and getProperty consult it,
	 * and only after isTokenAuthorized has failed.
	 */
	private boolean isAutomationToken(final String token) {
		return ((token != null) && token.equals("automation"));
	}

	/**
	 * Returns the caller's sequence unchanged whether or not the token is accepted. The actual
	 * answer or error always reaches the client through the listener.
	 */
	public int sendXml(final String token, final int sequence, final String xml, final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		// The invocation is logged before the token check, so rejected calls are logged too.
		invokeEvent.logStart("sendXml");
		
		if (isTokenAuthorized(token)) {
			ZdaAgent.getInstance().getTaskBroker().sendXml(sequence, xml, listener);
		} else {
			DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
			AgentErrorUtil.reportError(listener, ApiConstants.ERROR_INVALID_TOKEN);
		}

		return sequence;
	}

	/**
	 * Subscribes to both location feeds and pairs with unregister. Both methods, and isDone, lock
	 * on this instance.
	 */
	public synchronized void register() {
		ZdaAgent.getInstance().getLocationService().addListener(this);
		if (deviceService != null) {
			deviceService.addListener(LocationMessageClient.this);
		}
	}
	
	@Override
	public void onReading(com.garsazo.platform.device.GpsReading reading) {
		if (reading != null) {
			if (getLocationListenerCount() > 0) {
				LocationSnapshot loc = new LocationSnapshot(
            			reading.getLatitude(),
            			reading.getLongitude(),
            			"GPS",
            			reading.getAccuracy(),
            			reading.getSpeed(),
            			reading.getFixTime());
				notifyLocationListeners(loc);
			}
		}
	}

	@Override
	public void onLocation(final LocationSnapshot location) {
		if (location == null) {
			return;
		}
		
		notifyLocationListeners(location);		
	}

	/**
	 * Forwards the counts to the platform notifier first, when one exists. In-process listeners
	 * are told only when the target matches the configured API key.
	 */
	public void dispatchMessageCount(final String target, final int newMsg, final int newVoice, final int oldMsg,
			final int oldVoice, final String[] ids, final String notifyMessage, final String tap) {
		if (messageForwarder != null) {
			messageForwarder.sendNewMessages(target, newMsg, newVoice, oldMsg, oldVoice, ids, notifyMessage, tap);
		}

		final Credentials creds = ZdaAgent.getInstance().getCredentials();
		final String apiKey = creds.getApiKey();
		// StringUtils.isEqual decides the match. A target other than the API key stops delivery
		// after the notifier step.
		if (StringUtils.isEqual(target, apiKey)) {
			synchronized (this.messageListeners) {
				// Listeners that fail are only collected during the loop. Removing them from the
				// Vector while its iterator is active would raise ConcurrentModificationException,
				// so they are removed after the loop.
				final ArrayList removals = new ArrayList();
				for (final Iterator it = this.messageListeners.iterator(); it.hasNext();) {
					final ZDAEventListener listener = (ZDAEventListener) it.next();
					try {
						listener.onMessageNotify(newMsg, newVoice, oldMsg, oldVoice, ids);
					} catch (final Exception e) {
						DebugLog.logException(
								"Exception sending message count update to listener - " + e.getMessage());
						removals.add(listener);
					}
				}
				this.messageListeners.removeAll(removals);
			}
		}
	}

	/**
	 * Checks run in a fixed order: accuracy, then timeout, then token, then the location setting.
	 * For example, accuracy 3 with timeout 1000 reports only "accuracy". Because -1 is below 5,
	 * the -1 default for accuracy in LocationShotHandler.start is never reached from here. A
	 * timeout of -1 passes the check and picks up config setting 1003.
	 */
	public void requestLocationShot(final String token, final int accuracy, final int timeout,
			final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("requestLocationShot");
		
		if (accuracy < 5) {
			AgentErrorUtil.reportFormattedError(listener, ApiConstants.ERROR_INVALID_PARAMS,
					new Object[] { "accuracy" });
		} else if (timeout > 900) {
			AgentErrorUtil.reportFormattedError(listener, ApiConstants.ERROR_INVALID_PARAMS,
					new Object[] { "timeout" });
		} else {
			if (isTokenAuthorized(token)) {
				if (ZdaAgent.getInstance().isLocationEnabled()) {
					// If a shot is already running, this only updates its accuracy and timeout,
					// and the new listener replaces the previous one.
					this.locationShotHandler.start(listener, accuracy, timeout);
				} else {
					AgentErrorUtil.reportError(listener, ApiConstants.ERROR_LOCATION_SERVICE_OFF);
				}
			} else {
				DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
				AgentErrorUtil.reportError(listener, ApiConstants.ERROR_INVALID_TOKEN);
			}
		}
	}

	/**
	 * Completes with code 4 and the sequence as text right after asking the broker to cancel. It
	 * does not wait for any cancel result.
	 */
	public void cancelXmlRequest(final String token, final int sequence, final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("cancelXmlRequest");
				
		if (isTokenAuthorized(token)) {
			ZdaAgent.getInstance().getTaskBroker().cancelXmlRequest(sequence);
			notifyComplete(listener, 4, Integer.toString(sequence));
		} else {
			DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
			AgentErrorUtil.reportError(listener, ApiConstants.ERROR_INVALID_TOKEN);
		}
	}

	/**
	 * A null listener returns with no reply at all. An authorized call that fails because the
	 * listener is already registered reports error 3, an unauthorized call reports 5, and success
	 * completes with code 1.
	 */
	public void addLocationUpdateListener(final String token, final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("addLocationUpdateListener");
				
		if (listener == null) {
			return;
		}
		int errorCode = 0;
		boolean success = false;
		if (isTokenAuthorized(token)) {
			success = addLocationListener(listener);
			errorCode = 3;
		} else {
			DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
			errorCode = 5;
		}

		if (success) {
			notifyComplete(listener, 1, "");
		} else {
			AgentErrorUtil.reportError(listener, errorCode);
		}
	}

	/**
	 * When the local credentials match, the stored client token is returned at once and the broker
	 * is not asked. Otherwise the broker authenticates, passing false as its last flag, even when
	 * the listener is null.
	 */
	public void authenticateUser(final String zosid, final String password, final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("authenticateUser");
				
		String token = null;
		final Credentials creds = ZdaAgent.getInstance().getCredentials();
		if (creds.matchesCredentials(zosid, password)) {
			token = creds.getClientToken();
		}

		if (token != null) {
			if (listener != null) {
				try {
					listener.onAuthenticationComplete(token);
				} catch (final Exception e) {
					DebugLog.logException("Exception returning token to client - " + e.getMessage());
				}
			}
		} else {
			ZdaAgent.getInstance().getTaskBroker().authenticateUser(zosid, password, listener, false);
		}
	}

	public void setProperty(final String token, final String key, final String value, final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("setProperty");
				
		// A regular client token is tried first. Only if it fails is the literal "automation"
		// token accepted, and it calls the property handler with the extra true flag.
		if (isTokenAuthorized(token)) {
			this.propertyStore.setProperty(listener, key, value);
		} else if (isAutomationToken(token)) {
			this.propertyStore.setProperty(listener, key, value, true);
		} else {
			DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
			AgentErrorUtil.reportError(listener, ApiConstants.ERROR_INVALID_TOKEN);
		}
	}

	public void toggleLocation(final String token, final boolean enable, final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("toggleLocation");
				
		if (isTokenAuthorized(token)) {

			// The wrapper turns the property handler's completion into enabled or disabled codes
			// for the client. Errors are passed through to the client unchanged.
			this.propertyStore.setProperty(new EnableLocationListener(listener), "locationEnabled", (enable ? "true"
					: "false"));

		} else {
			DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
			AgentErrorUtil.reportError(listener, ApiConstants.ERROR_INVALID_TOKEN);
		}
	}

	/**
	 * A null listener returns with nothing done. Empty or null data is rejected as "data", and any
	 * mode other than 0 or 1 is rejected as "mode".
	 */
	public void sendCustomData(final String token, final CustomDataItem[] data, final int mode,
			final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("requestLocationShot");
		
		if (listener == null) {
			return;
		}

		if ((data == null) || (data.length == 0)) {
			AgentErrorUtil.reportFormattedError(listener, ApiConstants.ERROR_INVALID_PARAMS,
					new Object[] { "data" });
		} else if ((mode == 1) || (mode == 0)) {
			int errorCode = 0;
			boolean authorized = isTokenAuthorized(token);
			if (authorized) {
				// mode 1 sends the data with a location shot
				if (mode == 1) {
					if (ZdaAgent.getInstance().isLocationEnabled()) {
						// A new handler is made for each call, so its start always begins a fresh
						// FixWaitLocationShot carrying this data.
						CustomDataLocationShotHandler shotHandler = new CustomDataLocationShotHandler();
						shotHandler.start(listener, data);
						return;
					}
					// Location is off. Code 14 is reported by the shared error call after the
					// authorization block.
					errorCode = 14;
				} else {
					// On success the client gets code 10. On failure, if location is ready, the
					// request held by the broker task is written to bytes and added to the cache
					// manager, and the client gets code 11. Otherwise the client gets a general
					// failure.
					BrokerCallback customDataCallback = new BrokerCallback() {
						@Override
						public void onResult(boolean success, int code, Object data) {
							if (success) {
								notifyComplete(listener, 10, null);
							} else {
								if (ZdaAgent.getInstance().isLocationReady()) {
									try {
										// The cast assumes the failure payload is a
										// LocationUpdateTask. If it is not, the exception falls
										// into the catch below and becomes a general-failure
										// error.
										LocationUpdateTask task = (LocationUpdateTask) data;
										final com.garsazo.zda.ml.data.request.LocationUpdate update = task.getRequest();
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										update.write(baos);
										ZdaAgent.getInstance().getCacheManager().addItem(baos.toByteArray());
										DebugLog.logVerbose("Cached custom data for resending later");
										EventReporter cachedEvent = new EventReporter(EventType.LOCATION_CACHED);
										cachedEvent.logStart(null);
										
										notifyComplete(listener, 11, null);
									} catch (Exception e) {
										String errStr = "Exception caching custom data - "
												+ e.getMessage();
										DebugLog.logException(errStr);
										AgentErrorUtil.sendError(listener, ApiConstants.ERROR_GENERAL_FAILURE,
												errStr);
									}
								} else {
									AgentErrorUtil.sendError(listener, ApiConstants.ERROR_GENERAL_FAILURE,
											"Failed to send custom data and caching is disabled");
								}
							}
						}
					};
					// Copies the array into a Vector-backed List for the broker. The order of the
					// items is kept.
					List list = new Vector(data.length);
					for (int index = 0; index < data.length; index++) {
						list.add(data[index]);
					}

					Set reasons = new HashSet();
					// Uses the same reason value, 37, that CustomDataLocationShotHandler passes to
					// its shot.
					reasons.add(37);
					ZdaAgent.getInstance().getTaskBroker().sendUpdate(customDataCallback, 0, false, reasons, null, list);
					// Returns here because the outcome is reported only by the callback, so the
					// shared error call below must not run.
					return;
				}
			} else {
				DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
				errorCode = 5;
			}

			// Reached only for mode 1 with location off (code 14) or for an unauthorized token
			// (code 5).
			AgentErrorUtil.reportError(listener, errorCode);
		} else {
			AgentErrorUtil
					.reportFormattedError(listener, ApiConstants.ERROR_INVALID_PARAMS, new Object[] { "mode" });
		}
	}

	/**
	 * No token is required. This only switches the logger's always-log flag.
	 */
	public void setDeveloperMode(final boolean devMode) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("setDeveloperMode");
				
		DebugLog.getLogger().setAlwaysLog(devMode);
	}

	
	
	/**
	 * Returns false for null or for a listener already present. The linear scan and the add happen
	 * under one lock, so two threads cannot both add the same listener.
	 */
	public boolean addLocationListener(final ZDAEventListener listener) {
		if (listener == null) {
			return false;
		}

		synchronized (locationListeners) {
			for (final Enumeration en = locationListeners.elements(); en.hasMoreElements();) {
				final ZDAEventListener l = (ZDAEventListener) en.nextElement();
				if (EventListenerHelper.isSameListener(l, listener)) {
					return false;
				}
			}
			locationListeners.addElement(listener);
			return true;
		}
	}

	/**
	 * Reads the current credentials from the agent on every call, so a change to the credentials
	 * takes effect at once.
	 */
	public boolean isTokenAuthorized(final String token) {
		final Credentials creds = ZdaAgent.getInstance().getCredentials();
		return creds.matchesToken(token);
	}

	/**
	 * Removes both subscriptions made by register(). The device sensor is skipped when it is null.
	 */
	public synchronized void unregister() {
		ZdaAgent.getInstance().getLocationService().removeListener(this);
		if (deviceService != null) {
			deviceService.removeListener(LocationMessageClient.this);
		}
	}

	/**
	 * The caller must pass a non-null snapshot. It is converted with toGeoLocation separately for
	 * each listener. Listeners that throw are removed only after the enumeration has finished.
	 */
	public void notifyLocationListeners(final LocationSnapshot loc) {
		synchronized (this.locationListeners) {
			final ArrayList badOnes = new ArrayList();
			for (final Enumeration en = this.locationListeners.elements(); en.hasMoreElements();) {
				final ZDAEventListener l = (ZDAEventListener) en.nextElement();
				try {
					l.onLocationUpdate(loc.toGeoLocation());
				} catch (final Exception e) {
					DebugLog.logException("Exception sending location update to listener - " + e.getMessage());
					badOnes.add(l);
				}
			}
			this.locationListeners.removeAll(badOnes);
		}
	}

	/**
	 * A null token is ignored. Otherwise the registration id is stored before the broker is asked
	 * to register for push, so that the stored id is already in place.
	 */
	public void registerPushToken(String token) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("onPushRegistered");
		
		if (token == null) {
			return;
		}
		PushManager.storeRegistrationId(token);
		
		ZdaAgent.getInstance().getTaskBroker().registerForPush(true);
	}

	/**
	 * Completes with code 0 on removal. A listener not found reports 8, an unauthorized token
	 * reports 5, and a null listener gets no reply.
	 */
	public void removeLocationUpdateListener(final String token, final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("removeLocationUpdateListener");
		
		if (listener == null) {
			return;
		}
		boolean success = false;
		int errorCode = 0;
		if (isTokenAuthorized(token)) {

			success = removeLocationListener(listener);
			errorCode = 8;
		} else {
			DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
			errorCode = 5;
		}

		if (success) {
			notifyComplete(listener, 0, "");
		} else {
			AgentErrorUtil.reportError(listener, errorCode);
		}
	}

	public void getProperty(final String token, final String key, final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("getProperty");
		
		// Same token order as setProperty: a client token first, then the "automation" token with
		// the extra flag.
		if (isTokenAuthorized(token)) {

			this.propertyStore.getProperty(listener, key);
		} else if (isAutomationToken(token)) {
			this.propertyStore.getProperty(listener, key, true);
		} else {
			DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
			AgentErrorUtil.reportError(listener, ApiConstants.ERROR_INVALID_TOKEN);
		}
	}

	public void setIdentityValue(final String token, final String key, final String value,
			final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("setIdentityValue");
		
		if (isTokenAuthorized(token)) {
			ZdaAgent.getInstance().getTaskBroker().setIdentityValue(key, value, listener);
		} else {
			DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
			AgentErrorUtil.reportError(listener, ApiConstants.ERROR_INVALID_TOKEN);
		}
	}

	/**
	 * Removes only the first matching entry and returns at once, so the enumeration is never
	 * continued after the Vector has changed.
	 */
	public boolean removeLocationListener(final ZDAEventListener listener) {
		synchronized (locationListeners) {
			for (final Enumeration en = locationListeners.elements(); en.hasMoreElements();) {
				final ZDAEventListener l = (ZDAEventListener) en.nextElement();
				if (EventListenerHelper.isSameListener(l, listener)) {
					locationListeners.removeElement(l);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Takes each list's lock in turn and never holds both at once. The two clears are therefore
	 * not atomic as a pair.
	 */
	public void clearListeners() {
		synchronized (this.locationListeners) {
			this.locationListeners.clear();
		}
		synchronized (messageListeners) {
			messageListeners.clear();
		}

	}

	public void addMessageCountUpdatesListener(final String token, final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("addMessageCountUpdatesListener");

		if (listener == null) {
			return;
		}
		int errorCode = 0;
		boolean success = false;
		if (isTokenAuthorized(token)) {
			success = addMessageListener(listener);
			errorCode = 3;
		} else {
			DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
			errorCode = 5;
		}

		if (success) {
			notifyComplete(listener, 1, "");
			// Runs only after a successful add and only while no notifier exists. Clearing the
			// flag first means later subscribers never start updates again.
			if (needsMessageRegistration) {
				needsMessageRegistration = false;
				ZdaAgent.getInstance().getTaskBroker().startMessageUpdates();
			}
		} else {
			AgentErrorUtil.reportError(listener, errorCode);
		}
	}

	public void removeIdentityValue(final String token, final String key, final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("removeIdentityValue");
				
		if (isTokenAuthorized(token)) {
			ZdaAgent.getInstance().getTaskBroker().removeIdentityValue(key, listener);
		} else {
			DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
			AgentErrorUtil.reportError(listener, ApiConstants.ERROR_INVALID_TOKEN);
		}
	}

	/**
	 * Follows the same rules as addLocationListener, applied to the message list.
	 */
	public boolean addMessageListener(final ZDAEventListener listener) {
		if (listener == null) {
			return false;
		}

		synchronized (messageListeners) {
			for (final Enumeration en = messageListeners.elements(); en.hasMoreElements();) {
				final ZDAEventListener l = (ZDAEventListener) en.nextElement();
				if (EventListenerHelper.isSameListener(l, listener)) {
					return false;
				}
			}
			messageListeners.addElement(listener);
			return true;
		}
	}

	/**
	 * Returns true while a location shot is active or while any location listener remains. Message
	 * listeners are not taken into account.
	 */
	@Override
	public synchronized boolean isDone() {
		if (this.locationShotHandler.isActive()) {
			return true;
		} else if (this.getLocationListenerCount() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The "not found" log line is written after the lock is released. Only the first match is
	 * removed.
	 */
	public boolean removeMessageListener(final ZDAEventListener listener) {
		synchronized (messageListeners) {
			for (final Enumeration en = messageListeners.elements(); en.hasMoreElements();) {
				final ZDAEventListener l = (ZDAEventListener) en.nextElement();
				if (EventListenerHelper.isSameListener(l, listener)) {
					messageListeners.removeElement(l);
					DebugLog.logVerbose("ClientManager: Message listener removed");
					return true;
				}
			}
		}
		DebugLog.logVerbose("ClientManager: Message listener not found");
		return false;
	}

	public int getLocationListenerCount() {
		synchronized (this.locationListeners) {
			return this.locationListeners.size();
		}
	}

	/**
	 * No token is required. Whatever the outcome, the callback clears the debug log after
	 * replying, even when the listener is null.
	 */
	public void resetState(final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("resetState");

		BrokerCallback callback = new BrokerCallback() {
			@Override
			public void onResult(final boolean success, final int code, final Object response) {
				if (listener != null) {
					try {
						if (success) {
							listener.onComplete(9, null);
						} else {
							AgentErrorUtil.reportError(listener, ApiConstants.ERROR_GENERAL_FAILURE);
						}
					} catch (Exception e) {
						DebugLog.logException(
								"Exception returning resetState result to client - " + e.getMessage());
					}
				}
				DebugLog.clearLog();
			}
		};
		// A false return from the agent is reported at once as a general failure.
		if (!ZdaAgent.getInstance().resetState(callback)) {
			AgentErrorUtil.reportError(listener, ApiConstants.ERROR_GENERAL_FAILURE);
		}
	}

	public void requestMessageCountUpdate(final String token, final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("requestMessageCountUpdate");
		
		if (isTokenAuthorized(token)) {
			ZdaAgent.getInstance().getTaskBroker().requestMessageCountUpdate(listener);
		} else {
			DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
			AgentErrorUtil.reportError(listener, ApiConstants.ERROR_INVALID_TOKEN);
		}
	}

	/**
	 * No token check. The platform version string goes straight to the listener, and a client
	 * exception is logged.
	 */
	public void getVersion(final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("getVersion");
		
		if (listener != null) {
			try {
				listener.onVersionResponse(PlatformFacade.getVersion());
			} catch (Exception e) {
				DebugLog.logException("Exception returning version to client - " + e.getMessage());
			}
		}
	}

	public void getIdentities(final String token, final ZDAEventListener listener) {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("getIdentities");
		
		if (isTokenAuthorized(token)) {
			ZdaAgent.getInstance().getTaskBroker().getIdentities(listener);
		} else {
			DebugLog.logWarn("ClientManager: token '" + token + "' has not been authorized");
			AgentErrorUtil.reportError(listener, ApiConstants.ERROR_INVALID_TOKEN);
		}
	}

	/**
	 * Always true when a notifier exists. Otherwise it is true only when at least one message
	 * listener is registered.
	 */
	public boolean hasMessageTarget() {
		if (this.messageForwarder != null) {
			return true;
		} else {
			synchronized (messageListeners) {
				return messageListeners.size() > 0;
			}
		}
	}

	/**
	 * No token check. This asks the broker to register for push with the id already stored.
	 */
	public void registerForPush() {
		//Log Event
		EventReporter invokeEvent = new EventReporter(EventType.ZDA_API_INVOKED);
		invokeEvent.logStart("registerForPush");
		
		ZdaAgent.getInstance().getTaskBroker().registerForPush(true);
	}

	/*
	 * Translates the completion of the "locationEnabled" property change into
	 * a location enabled/disabled completion for the delegate.
	 */
	private static class EnableLocationListener implements ZDAEventListener {

		/**
		 * The client's listener. It may be null, and then every callback is dropped.
		 */
		private ZDAEventListener delegate;

		public EnableLocationListener(final ZDAEventListener d) {
			this.delegate = d;
		}

		/**
		 * Callbacks other than onComplete and onError are ignored and never reach the delegate.
		 */
		@Override
		public void onAuthenticationComplete(final String token) {
		}

		@Override
		public void onComplete(int code, final String data) {
			if (this.delegate != null) {
				if (code == 3) {
					if (data.equals("locationEnabled=true")) {
						code = 6;
					} else {
						code = 5;
					}
					this.delegate.onComplete(code, null);
				}
			}
		}

		@Override
		public void onError(final int code, final String description) {
			if (this.delegate != null) {
				this.delegate.onError(code, description);
			}
		}

		@Override
		public void onGetIdentitiesResponse(final Identity[] identities) {
		}

		@Override
		public void onLocationShotResponse(final GeoLocation loc) {
		}

		@Override
		public void onLocationUpdate(final GeoLocation loc) {
		}

		@Override
		public void onMessageNotify(final int nMsg, final int nVoice, final int oMsg, final int oVoice,
				final String[] msgIds) {
		}

		@Override
		public void onUpdateIdentityResponse(final Identity[] value) {
		}

		@Override
		public void onVersionResponse(final String version) {
		}

		@Override
		public void onXmlResponse(final int sequence, final String value) {
		}
	}

	/**
	 * Runs at most one WaitForAccuracyLocationShot at a time; a non-null shotSession means a shot
	 * is active. Each of the three callbacks replies to the current listener and then clears the
	 * session. After that, the next start builds a new shot.
	 */
	private static class LocationShotHandler implements LocationObserver2 {

		protected WaitForAccuracyLocationShot shotSession = null;
		protected ZDAEventListener listener = null;

		public LocationShotHandler() {
		}

		/**
		 * Ending without a location is reported to the client as a location shot timeout.
		 */
		@Override
		public synchronized void onShotComplete() {
			try {
				AgentErrorUtil.reportError(listener, ApiConstants.ERROR_LOCATION_SHOT_TIMEOUT);
			} catch (Exception e) {
				DebugLog.logException("Exception returning error to client - " + e.getMessage());
			}
			this.shotSession = null;
		}

		@Override
		public synchronized void onShotEvent(final int errorCode, final String errorString) {
			try {
				AgentErrorUtil.sendError(listener, errorCode, errorString);
			} catch (Exception e) {
				DebugLog.logException("Exception returning error to client - " + e.getMessage());
			}
			this.shotSession = null;
		}

		@Override
		public synchronized void onLocation(final LocationSnapshot location) {
			try {
				listener.onLocationShotResponse(location.toGeoLocation());
			} catch (Exception e) {
				DebugLog.logException("Exception returning location shot result to client - " + e.getMessage());
			}
			this.shotSession = null;
		}

		/**
		 * Starts a new shot, or updates the running one; -1 keeps the
		 * configured (or current) value.
		 */
		public synchronized void start(final ZDAEventListener l, final int requiredAccuracy, final int timeoutSeconds) {
			// The listener is replaced even while a shot is running, so only the latest caller
			// receives the result.
			this.listener = l;
			if (this.shotSession != null) {
				if (requiredAccuracy != -1) {
					this.shotSession.setRequiredAccuracy(requiredAccuracy);
				}
				if (timeoutSeconds != -1) {
					this.shotSession.setTimeoutSeconds(timeoutSeconds);
				}
			} else {
				int accuracy = requiredAccuracy;
				// -1 means "use the configured value". Accuracy falls back to config setting 1002
				// and the timeout to setting 1003.
				if (accuracy == -1) {
					accuracy = ZdaAgent.getInstance().getConfigManager().getIntSetting(1002);
				}
				int waitTime = timeoutSeconds;
				if (waitTime == -1) {
					waitTime = ZdaAgent.getInstance().getConfigManager().getIntSetting(1003);
				}
				Set reasons = new HashSet();
				reasons.add(4);
				this.shotSession = new WaitForAccuracyLocationShot(accuracy, waitTime, reasons);
				// The callback is set before start so that even an immediate result reaches this
				// handler.
				this.shotSession.setCallback(this);

				this.shotSession.start();
			}
		}

		public synchronized boolean isActive() {
			return this.shotSession != null;
		}
	}

	/**
	 * Runs one FixWaitLocationShot that carries custom data. Completion and a location both reply
	 * with code 10. A shot event replies with 11 if the shot reports its data as sent, and with
	 * the error otherwise. Every callback clears the session.
	 */
	private static class CustomDataLocationShotHandler implements LocationObserver2 {

		protected FixWaitLocationShot shotSession = null;
		protected ZDAEventListener listener = null;

		@Override
		public synchronized void onShotComplete() {
			try {
				notifyComplete(listener, 10, null);
			} catch (Exception e) {
				DebugLog.logException("Exception returning custom location shot result to client - " + e.getMessage());
			}
			this.shotSession = null;
		}

		@Override
		public synchronized void onShotEvent(final int errorCode, final String errorString) {
			try {
				// Even when the shot ends with an error, the data may already have been sent, and
				// then the client gets code 11 instead of the error.
				if (shotSession.isDataSent()) {
					notifyComplete(listener, 11, null);
				} else {
					AgentErrorUtil.sendError(listener, errorCode, errorString);
				}
			} catch (Exception e) {
				DebugLog.logException("Exception returning error to client - " + e.getMessage());
			}
			this.shotSession = null;
		}

		@Override
		public synchronized void onLocation(final LocationSnapshot location) {
			try {
				notifyComplete(listener, 10, null);
			} catch (Exception e) {
				DebugLog.logException("Exception returning custom location shot result to client - " + e.getMessage());
			}
			this.shotSession = null;
		}

		/**
		 * Adds the data to the running shot, or starts a new one with it.
		 */
		public synchronized void start(final ZDAEventListener l, final CustomDataItem[] data) {
			this.listener = l;
			// While a shot is running, the new items are added to it and no second shot starts.
			if (this.shotSession != null) {
				shotSession.addCustomData(data);
			} else {
				// Accuracy and wait time always come from config settings 1002 and 1003. The
				// caller cannot override them.
				int accuracy = ZdaAgent.getInstance().getConfigManager().getIntSetting(1002);
				int waitTime = ZdaAgent.getInstance().getConfigManager().getIntSetting(1003);

				Set reasons = new HashSet();
				reasons.add(37);
				this.shotSession = new FixWaitLocationShot(accuracy, waitTime, reasons);
				this.shotSession.setCallback(this);
				// The data is added before start so that the shot's first attempt already carries
				// it.
				shotSession.addCustomData(data);
				this.shotSession.start();
			}
		}
	}
}
