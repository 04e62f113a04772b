/*
 * Forwards ZDAEventService calls over a binder to the bound ZdaService through one shared instance
 * per process. Each public method captures its arguments in a PendingRequest whose invoke makes
 * one EventServiceIpc call. execute runs that call at once when the service is bound; otherwise it
 * starts a thread that starts and binds the service, waits, and then runs it. Replies come back
 * through ListenerStub, which converts IPC types to client types, joins chunked XML, and adds
 * itself to or removes itself from one of two lists on completion codes 1 and 0. BindingConnection
 * sets and clears the shared service under bindLock, and on disconnect reports a communication
 * error to every wrapper in both lists.
 */
package com.garsazo.platform.ipc;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.garsazo.platform.util.AppPermissions;
import com.garsazo.zda.agent.ZdaService;
import com.garsazo.zda.client.api.ApiConstants;
import com.garsazo.zda.client.api.CustomDataItem;
import com.garsazo.zda.client.api.CustomDataItemIpc;
import com.garsazo.zda.client.api.GeoLocationIpc;
import com.garsazo.zda.client.api.Identity;
import com.garsazo.zda.client.api.IdentityIpc;
import com.garsazo.zda.client.api.ZDAEventListener;
import com.garsazo.zda.client.api.ZDAEventService;

import java.util.ArrayList;
import java.util.Iterator;

public class ZdaEventServiceProxy implements ZDAEventService {
    private static ZdaEventServiceProxy instance;
    private Context context;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; read and written only
     * while holding bindLock.
     */
    private EventServiceIpc service = null;
    /**
     * Guards service and is also the monitor the binding thread waits on until onServiceConnected
     * calls notifyAll.
     */
    private Object bindLock = new Object();

    /**
     * Hold ListenerStub wrappers the service confirmed with completion code 1, so a disconnect can
     * report an error to them. Each list is its own lock, and being raw lists, entries are cast
     * back to ListenerStub when read.
     */
    ArrayList locationListeners = new ArrayList();
    ArrayList messageCountListeners = new ArrayList();

    /**
     * Requested by authenticateUser before its call is forwarded.
     */
    private static final String[] LOCATION_PERMISSIONS = {
    	Manifest.permission.ACCESS_COARSE_LOCATION,
    	Manifest.permission.ACCESS_FINE_LOCATION
    };
    
    /**
     * The binder object handed to the service as callback. Each event is forwarded to the wrapped
     * listener and dropped when that listener is null. The two flags decide which list onComplete
     * files the wrapper in.
     */
    class ListenerStub extends EventListenerIpc.Stub {
        private ZDAEventListener listener = null;
        public boolean locationRequested = false;
        public boolean messageCountRequested = false;
        /**
         * Non-null only while a multi-chunk response is being assembled.
         */
        private StringBuffer xmlBuffer = null;

        public ListenerStub(ZDAEventListener listener) {
            this.listener = listener;
        }

        public ZDAEventListener getListener() {
            return listener;
        }

        @Override
        public void onMessageNotify(int messageType, int displayableMessageCount, int securedMessageCount,
                                    int announcementsCount, String[] data) {
            if (listener != null)
                listener.onMessageNotify(messageType, displayableMessageCount, securedMessageCount, announcementsCount, data);
        }

        @Override
        public void sendXmlChunk(int requestId, int chunksCount, int chunkIndex, String xmlChunk) {
            // A single-chunk response skips the buffer entirely, and requestId is passed on as the
            // first argument of onXmlResponse.
            if (chunksCount == 1) {
                // only one chunk, give it straight to the listener
                if (listener != null) {
                    listener.onXmlResponse(requestId, xmlChunk);
                }
            } else {
                // there are multiple chunks, create and use a buffer
                if (chunkIndex == 0 || xmlBuffer == null)
                    xmlBuffer = new StringBuffer();
                // Chunks are appended in arrival order and the index is checked only for 0 and the
                // last position, so the text comes out whole only when chunks arrive in order.
                xmlBuffer.append(xmlChunk);

                if (chunkIndex == (chunksCount -1)) {
                    // send the buffer to the listener if this is the last chunk
                    if (listener != null) {
                        listener.onXmlResponse(requestId, xmlBuffer.toString());
                    }
                    // Cleared so the next multi-chunk response starts from an empty buffer.
                    xmlBuffer = null;
                }
            }
        }

        @Override
        public void onError(int code, String text) {
            if (listener != null)
                listener.onError(code, text);
        }

        @Override
        public void onLocationUpdate(GeoLocationIpc loc) {
            if (listener != null)
                listener.onLocationUpdate(loc.getLocation());
        }

        @Override
        public void onAuthenticationComplete(String data) {
            if (listener != null)
                listener.onAuthenticationComplete(data);
        }

        @Override
        public void onGetIdentitiesResponse(IdentityIpc[] data) {
            if (listener != null) {
                // Each IdentityIpc is unwrapped into a same-sized Identity array, and only when
                // there is a listener to receive it.
                Identity[] converted = new Identity[data.length];
                for (int i = 0; i < data.length; i++) {
                    converted[i] = data[i].getIdentity();
                }

                listener.onGetIdentitiesResponse(converted);
            }
        }

        @Override
        public void onComplete(int completionCode, String data) {
            if (listener != null) {
            	// Only codes 1 and 0 touch the lists; any other code is just forwarded. A wrapper
            	// with messageCountRequested is filed in locationListeners, and one with only
            	// locationRequested in messageCountListeners. When both flags are set,
            	// messageCountRequested wins.
            	if (completionCode == 1) {
            		// the callback was registered: remember this wrapper so the listener
            		// can be notified if the service goes down
            		if (messageCountRequested) {
            			synchronized (locationListeners) {
            				// The contains check keeps a repeated confirmation from listing the
            				// same wrapper twice.
            				if (!locationListeners.contains(this)) locationListeners.add(this);
            			}
            		} else if (locationRequested) {
            			synchronized (messageCountListeners) {
            				if (!messageCountListeners.contains(this)) messageCountListeners.add(this);
            			}
            		}
            	} else if (completionCode == 0) {
            		// the callback was removed
            		if (messageCountRequested) {
            			synchronized (locationListeners) {
            				locationListeners.remove(this);
            			}
            		} else if (locationRequested) {
            			synchronized (messageCountListeners) {
            				messageCountListeners.remove(this);
            			}
            		}  
            	}
            	
                // The listener hears the completion after the list update, so when it sees code 1,
                // findListener can already find this wrapper.
                listener.onComplete(completionCode, data);
            }
        }

        @Override
        public void onLocationShotResponse(GeoLocationIpc data) {
            if (listener != null)
                listener.onLocationShotResponse(data.getLocation());
        }

        @Override
        public void onVersionResponse(String data) {
            if (listener != null)
                listener.onVersionResponse(data);
        }

        @Override
        public void onUpdateIdentityResponse(IdentityIpc[] data) {
            if (listener != null) {
                Identity []converted = new Identity[data.length];
                for (int i = 0; i < data.length; i++) {
                    converted[i] = data[i].getIdentity();
                }

                listener.onUpdateIdentityResponse(converted);
            }
        }
    }

    /** Helper method for finding the local ListenerStub that wraps a listener */
    final ListenerStub findListener(ArrayList listeners, ZDAEventListener listener) {
    	// Entries are added only inside onComplete's non-null listener branch, so every stored
    	// wrapper has a listener to compare. Matching uses equals on the wrapped listener and
    	// returns the first hit, or null.
    	synchronized (listeners) {
    		Iterator i = listeners.iterator();
    		while (i.hasNext()) {
    			ListenerStub stub = (ListenerStub)i.next();
    			if (stub.getListener().equals(listener))
    				return stub;
    		}
    	}
    	return null;
    }
    
    /**
     * One queued service call. Subclasses override invoke with the actual IPC call and use
     * callback as the reply channel, and execute calls invoke at most once, either at once or from
     * the binding thread.
     */
    class PendingRequest {
        ListenerStub callback = null;

        /**
         * Leaves callback null, so notifyError does nothing for these requests.
         */
        public PendingRequest() {
        }

        public PendingRequest(ZDAEventListener listener) {
            // Creates a new wrapper for each request, even for a listener that is already wrapped.
            // The add and remove listener methods swap in a stored wrapper when they find one.
            callback = new ListenerStub(listener);
        }

        /**
         * Reports a failure straight to the listener without going through the binder.
         */
        public void notifyError(int code, String text) {
            if (callback != null) {
                ZDAEventListener listener = callback.getListener();
                if (listener != null)
                    listener.onError(code, text);
            }
        }

        public void invoke(EventServiceIpc service) throws RemoteException {
        }
    }

    private ZdaEventServiceProxy(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls create only one proxy, and later calls ignore their
     * context argument. Only the application context is stored.
     */
    public static synchronized ZdaEventServiceProxy getInstance(Context context) {
        if (instance == null)
            instance = new ZdaEventServiceProxy(context.getApplicationContext());

        return instance;
    }

    /**
     * Returns a snapshot. Callers keep using it even if a disconnect clears the field afterwards.
     */
    private EventServiceIpc getService() {
        synchronized (bindLock) {
            return service;
        }
    }

    private class BindingConnection implements ServiceConnection {

        /**
         * Each listener is told separately and any exception it throws is swallowed, so one
         * failing listener cannot keep the others from hearing the error. Callers hold the list's
         * lock.
         */
        private void failPendingListeners(ArrayList listeners) {
        	Iterator i = listeners.iterator();
        	while (i.hasNext()) {
        		try {
        			((ListenerStub)i.next()).getListener().onError(ApiConstants.ERROR_COMMUNICATION_ERROR, "");
        		} catch (Exception ex) {}
        	}
        }
    	
    	public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (bindLock) {
                // The notifyAll wakes the binding thread in execute, which waits on the same lock.
                service = EventServiceIpc.Stub.asInterface(binder);
                bindLock.notifyAll();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            synchronized (bindLock) {
                // Cleared first, so requests made from now on go through the binding path again.
                service = null;
            }
            
            // tell every registered listener that the service connection was lost
            synchronized (locationListeners) {
            	// Errors are reported while the list's lock is held, and the list is then emptied
            	// so no stale wrappers remain.
            	failPendingListeners(locationListeners);
                locationListeners.clear();
            }
            
            synchronized (messageCountListeners) {
            	failPendingListeners(messageCountListeners);
                messageCountListeners.clear();
            }
        }    	
    }

    /**
     * This method is the internal method that gets called to start a request. If the ZDAService has
     * already been bound to this object, we forward the request straight to the service. Otherwise,
     * start a thread that will try to bind to the service and send the request.
     */
    private void execute(PendingRequest request) {
        // Already bound, so the call runs on the caller's thread.
        EventServiceIpc service = getService();
        if (service != null) {
            try {
                request.invoke(service);
            } catch (RemoteException rx) {
                // just notify the callback of the fact that we were unable to start the request
                request.notifyError(ApiConstants.ERROR_COMMUNICATION_ERROR, "Error connecting to ZDA service");
            }
        } else {
            // A new thread is started for each request made while unbound. The caller returns at
            // once, and the outcome arrives only through the listener.
            new Thread() {
                public void run() {
                    // The lock is held from bindService until wait releases it, so
                    // onServiceConnected cannot set service and notify before this thread is
                    // waiting. wait returns on notifyAll or after 5000 ms.
                    synchronized (bindLock) {
                        try {
                            Intent intent = new Intent(context, ZdaService.class);
                            context.startService(intent);

                            BindingConnection connection = new BindingConnection();
                            // A new connection object is made for each attempt. When bindService
                            // returns false there is no wait, and the check below finds service
                            // still null.
                            boolean result = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                            if (result)
                                bindLock.wait(5000);    // give the service a chance to connect
                        } catch (Exception x) {

                        }
                    }
                    // Any exception from starting or binding was swallowed above, so a null here
                    // covers both a failed bind and the timeout.
                    EventServiceIpc service = getService();
                    if (service != null) {
                        // first sleep for a bit to give the service time to start up
                        try {
                            // A cold start can take up to 8 s (a 5 s wait plus this 3 s sleep)
                            // before invoke runs. An interrupt only cuts the sleep short.
                            Thread.sleep(3000);
                        } catch (InterruptedException ix) {
                        }

                        try {
                            request.invoke(service);
                        } catch (RemoteException ex) {
                            // just notify the callback of the fact that we were unable to start
                            // the request
                            request.notifyError(ApiConstants.ERROR_COMMUNICATION_ERROR, "Error connecting to ZDA service");
                        }
                    } else {
                        // The listener gets the same error code and text as when invoke throws
                        // RemoteException.
                        request.notifyError(ApiConstants.ERROR_COMMUNICATION_ERROR, "Error connecting to ZDA service");
                    }
                }
            }.start();
        }
    }

    /**
     * The stored wrapper is looked up in messageCountListeners when invoke runs, not when the
     * request is built, so it can see wrappers confirmed while the request waited for the bind. A
     * found wrapper gets locationRequested set, so the service is given the same binder object it
     * already holds.
     */
    public void addLocationUpdateListener(final String eventFilter, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
            	// reuse a wrapper already registered for this listener, if there is one
            	ListenerStub stub = findListener(messageCountListeners, callback.getListener());
            	if (stub != null) callback = stub;
            	callback.locationRequested = true;
                service.addEventListener(eventFilter, callback);
            }
        };

        execute(request);
    }

    /**
     * Mirrors addLocationUpdateListener with the lists swapped. It reuses a wrapper from
     * locationListeners, sets messageCountRequested, and passes the wrapper with the filter to
     * unsubscribe.
     */
    public void addMessageCountUpdateListener(final String eventFilter, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
            	// reuse a wrapper already registered for this listener, if there is one
            	ListenerStub stub = findListener(locationListeners, callback.getListener());
            	if (stub != null) callback = stub;
            	callback.messageCountRequested = true;
                service.unsubscribe(eventFilter, callback);
            }
        };

        execute(request);
    }

    /**
     * context must be null or an Activity, otherwise the cast throws ClassCastException before any
     * request is made. The permission request is issued on the caller's thread before the
     * credentials are forwarded to addEventListenerForTopic.
     */
    public void authenticateUser(final String identity, final String password, ZDAEventListener listener, Object context) {
    	Activity callingActivity = null;
    	if (context != null) {
    		callingActivity = (Activity)context;
    	}
    	
    	AppPermissions.requestPermissions(LOCATION_PERMISSIONS, callingActivity);
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.addEventListenerForTopic(identity, password, callback);
            }
        };

        execute(request);
    }

    public void cancelXmlRequest(final String xmlRequest, final int priority, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.setEventPriority(xmlRequest, priority, callback);
            }
        };

        execute(request);
    }

    public void getIdentities(final String appId, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.flushEvents(appId, callback);
            }
        };

        execute(request);
    }

    public void getProperty(final String identity, final String eventFilter, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.unsubscribeTopic(identity, eventFilter, callback);
            }
        };

        execute(request);
    }

    public void getVersion(ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.unregisterCallback(callback);
            }
        };

        execute(request);
    }

    /**
     * Built without a listener, so callback stays null and a failure to reach the service is not
     * reported.
     */
    public void onPushRegistered(final String gcmToken) {
        PendingRequest request = new PendingRequest() {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.cancelEvents(gcmToken);
            }
        };

        execute(request);
    }

    public void registerForPush() {
        PendingRequest request = new PendingRequest() {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.disconnect();
            }
        };

        execute(request);
    }

    public void removeIdentityValue(final String identity, final String eventFilter, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.pauseEventsForTopic(identity, eventFilter, callback);
            }
        };

        execute(request);
    }

    /**
     * Prefers the wrapper stored in messageCountListeners, so the service gets back the binder
     * object it was given on registration; otherwise the new wrapper, a different object, is
     * passed. The list entry itself is removed only when onComplete later sees code 0.
     */
    public void removeLocationUpdateListener(final String eventFilter, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                // remove the wrapper that was registered for this listener, if there is one
                ListenerStub stub = findListener(messageCountListeners, callback.getListener());
                if (stub != null) {
                    service.removeEventListener(eventFilter, stub);
                } else {
                    service.removeEventListener(eventFilter, callback);
                }
            }
        };

        execute(request);
    }

    /**
     * Same lookup as removeLocationUpdateListener but in locationListeners, with pauseEvents as
     * the call made.
     */
    public void removeMessageCountUpdateListener(final String eventFilter, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                // remove the wrapper that was registered for this listener, if there is one
                ListenerStub stub = findListener(locationListeners, callback.getListener());
                if (stub != null) {
                    service.pauseEvents(eventFilter, stub);
                } else {
                    service.pauseEvents(eventFilter, callback);
                }
            }
        };

        execute(request);
    }

    public void requestLocationShot(final String identity, final int options, final int distance, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.addEventFilter(identity, options, distance, callback);
            }
        };

        execute(request);
    }

    @Override
    public void requestMessageCountUpdate(final String eventFilter, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.resumeEvents(eventFilter, callback);
            }
        };

        execute(request);
    }

    public void resetState(ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.registerCallback(callback);
            }
        };

        execute(request);
    }

    /**
     * Conversion runs inside invoke, so on the binding path it happens on the background thread.
     * The array is captured by reference, so changes the caller makes before then are sent.
     */
    public void sendCustomData(final String identity, final CustomDataItem[] data, final int priority, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                CustomDataItemIpc[] converted = new CustomDataItemIpc[data.length];
                for (int i = 0; i < data.length; i++) {
                    converted[i] = new CustomDataItemIpc(data[i]);
                }

                service.sendDataItems(identity, converted, priority, callback);
            }
        };

        execute(request);
    }

    /**
     * Keeps the int returned by countEvents in result, which starts at -1.
     */
    private class XmlRequest extends PendingRequest {
        private String xml;
        private String type;
        public int result = -1;

        public XmlRequest(String xml, String type, ZDAEventListener listener) {
            super(listener);

            this.xml = xml;
            this.type = type;
        }

        public void invoke(EventServiceIpc service) throws RemoteException {
            result = service.countEvents(xml, type, callback);
        }
    }

    /**
     * Returns the service's value only when already bound, since invoke then runs before this
     * returns. On the binding path invoke runs later on another thread and this returns -1, as it
     * also does when the call throws RemoteException.
     */
    public int sendXml(String xmlRequest, String type, ZDAEventListener listener) {
        XmlRequest request = new XmlRequest(xmlRequest, type, listener);
        execute(request);

        return request.result;
    }

    public void setDeveloperMode(final boolean developerMode) {
        // The wrapper is built with a null listener, so its callbacks and notifyError report
        // nothing.
        PendingRequest request = new PendingRequest(null) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.setActive(developerMode);
            }
        };

        execute(request);
    }

    public void setIdentityValue(final String identity, final String value,
                                 final String tag, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.removeEventListenerWithTag(identity, value, tag, callback);
            }
        };

        execute(request);
    }

    public void setProperty(final String identity, final String value,
                            final String tag, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.addEventListenerWithTag(identity, value, tag, callback);
            }
        };

        execute(request);
    }

    public void toggleLocation(final String topic, final boolean enabled, ZDAEventListener listener) {
        PendingRequest request = new PendingRequest(listener) {
            public void invoke(EventServiceIpc service) throws RemoteException {
                service.setEventEnabled(topic, enabled, callback);
            }
        };

        execute(request);
    }
}
