package com.garsazo.zda.agent.location;

import com.garsazo.common.util.EventReporter;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.ConfigurationManager;
import com.garsazo.zda.agent.ZdaAgent;
import com.garsazo.zda.agent.broker.BrokerCallback;
import com.garsazo.zda.agent.broker.LocationUpdateTask;
import com.garsazo.zda.client.api.ApiConstants;
import com.garsazo.zda.ml.data.request.LocationUpdate;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Collects location information and broadcasts it to all agreeing listeners.
 * 
 * @see ZdaAgent
 */
public class LocationService implements BrokerCallback, Runnable {

  private Thread thread = null;
  /**
   * Written by stop on another thread and read by the run loop.
   */
  volatile boolean running = false;
	
	private LocationProviders locationProviders = null;
		
  private ArrayList requests = new ArrayList();
  private ArrayList listeners = new ArrayList();
	
  private boolean gpsActive = false;
  private boolean sending = false;
  private long lastSendTime = 0;
  
	/**
	 * Encoded update from the last failed send, kept until it is stored in the location cache.
	 */
	private byte[] cachedData = null;
	private WifiMovementDetector fixTracker = null;
	private GpsMovementDetector movementDetector = null;
  
  
  public LocationService()
  {
    locationProviders = new LocationProviders();
    this.fixTracker = new WifiMovementDetector();
    this.movementDetector = new GpsMovementDetector();
    addListener(fixTracker);
    addListener(movementDetector);
  }
	
	
  /**
	 * Send location data to interested parties.
   */
  private void dispatchLocation(LocationSnapshot point) {
    
   	// Inform all of the requests that we got a location.
    synchronized (this.requests) {
      Iterator iter = this.requests.iterator();
      while (iter.hasNext()) {
        LocationRequest2 request = (LocationRequest2)iter.next();
        request.setLocation(point);
      }
    }
    
    // Send the location to the listeners.
    synchronized (this.listeners) {
      Iterator iter = this.listeners.iterator();
      while (iter.hasNext()) {
        LocationObserver listener = (LocationObserver)iter.next();
        listener.onLocation(point);
      }
    }
  }
  
  
  /**
   * Prevents a new send while the broker callback is still pending.
   */
  private synchronized void setSending(boolean flag) {
    sending = flag;
  }

  
  /**
   * Return true if we have a pending request.
   */
  private boolean hasPendingRequests() {
    ArrayList completed = new ArrayList();
    long time = PlatformFacade.getElapsedRealtime();
    
    synchronized (this.requests) {
      Iterator iter = this.requests.iterator();
      while (iter.hasNext()) {
        LocationRequest2 request = (LocationRequest2)iter.next();
        if (request.isFinished())
          completed.add(request);
        else if (request.isExpired(time)) {
          completed.add(request);
          resendCached();
        }
      }
      
      this.requests.removeAll(completed);
      return !requests.isEmpty();
    }
  }


  /**
   * Wait until the requests list isn't empty.
   */
  private void waitForRequest() throws InterruptedException {    
    synchronized (requests) {
      // Woken by notify in addRequest.
      while (requests.isEmpty())
        requests.wait();
    }
  }

  
  /**
   * Return true if any request is suitable for a fresh location.
   */
  private boolean anyRequestReady() {
    synchronized (requests) {
      boolean result = false;
      Iterator iter = requests.iterator();
      while (iter.hasNext()) {
        LocationRequest2 request = (LocationRequest2)iter.next();
        if (request.wantsLocation())
          result = true;
      }
      return result;
    }
  }

  
  /**
   * Collect IDs from all requests.
   */
  private Set collectIds() {
    Set result = new HashSet();
    
    synchronized (requests) {
      Iterator iter = requests.iterator();
      while (iter.hasNext()) {
        LocationRequest2 request = (LocationRequest2)iter.next();
        request.addIds(result);
      }
    }
    
    return result;
  }
  
  
  /**
   * Collect all CD from requests.
   */
  private List collectCustomData() {
    ArrayList result = new ArrayList();
    
    synchronized (requests) {
      Iterator iter = requests.iterator();
      while (iter.hasNext()) {
        LocationRequest2 request = (LocationRequest2)iter.next();
        request.drainCustomData(result);
      }
    }
    
    return result;
  }
  
  
  /**
   * Return the minimum required location accuracy.
   */
  private int minAccuracy() {
        
    synchronized (requests) {
      int result = -1;
      Iterator iter = requests.iterator();
      while (iter.hasNext()) {
        LocationRequest2 request = (LocationRequest2)iter.next();
        int accuracy= request.getAccuracy();
        // -1 entries are skipped. The result stays -1 when every request has no preference.
        if (accuracy != -1 && (result == -1 || accuracy < result))
          result = accuracy;
      }
      return result;
    }  
  }
  


  /**
   * @return true if any request wants GPS or any listener reports done
   */
  private boolean needsLocationData() {
    
    synchronized (this.requests) {
      Iterator iter = requests.iterator();
      while (iter.hasNext()) {
        LocationRequest2 request = (LocationRequest2)iter.next();
        if (request.needsGps())
          return true;
      }
    }
    
    synchronized (this.listeners) {
      Iterator iter = listeners.iterator();
      while (iter.hasNext()) {
        LocationObserver observer = (LocationObserver)iter.next();
        if (observer.isDone())
          return true;
      }
    }
    
    return false;
  }
  
  private synchronized void acquireGps() {
    if (!gpsActive) {
      // The wake lock is held from the first request until the run cycle or stop releases it.
      PlatformFacade.acquireWakeLock();
      gpsActive = true;
    }
  }


  private synchronized void releaseGps() {
    if (gpsActive) {
      PlatformFacade.releaseWakeLock();
      gpsActive = false;
    }
  }


  private synchronized boolean isSending() {
    return sending;
  }


  private synchronized boolean isSendTimedOut() {
    // lastSendTime is set on each result, so sends are spaced at least 10 s after the last answer.
    // The initial value 0 allows the first send.
    return PlatformFacade.getElapsedRealtime() > lastSendTime + 10000;
  }
  
  
  private synchronized void markSendTime() {
    lastSendTime = PlatformFacade.getElapsedRealtime();
  }
  
  
  private void sendLocation() {
    setSending(true);
    
    // getLocation(true) also feeds provider movement caches. Ids and custom data are drained from
    // the requests at this point.
    ZdaAgent.getInstance().getTaskBroker().sendUpdate(
      this, 
      0, 
      needsLocationData(), 
      collectIds(), 
      locationProviders.getLocation(true),
      collectCustomData());
  }
    
      
  /**
   * Store the data that failed to send in the cache for resending later.
   */
  private void resendCached() {

    // cachedData is cleared only if caching is enabled and the store succeeds. Otherwise it is
    // kept for a later attempt.
    if (cachedData != null
    && ZdaAgent.getInstance().isLocationReady()
    && ZdaAgent.getInstance().getCacheManager().addItem(cachedData) != -1) {
      
      DebugLog.logVerbose("LocationService: Cached location for resending later");
      synchronized (requests) {
        Iterator iter = requests.iterator();
        while (iter.hasNext()) {
          LocationRequest2 request = (LocationRequest2)iter.next();
          request.onPayload(cachedData);
        }
      }
      
      cachedData = null;
      
      // Report the caching event.
      new EventReporter(EventReporter.EventType.LOCATION_CACHED).logStart(null);
    }
  }


  public LocationProviders getProviders() {
    return locationProviders;
  }


  /**
   * Start a location shot.
   * 
   * -1 for accuracy, timeout or type means use the configured setting.
   */
  public void requestLocationShot(
    int _accuracy, 
    int _timeoutSeconds, 
    int _type, 
    int sourceId) {
    Set ids = new HashSet();
    ids.add(sourceId);
    requestLocationShot(_accuracy, _timeoutSeconds, _type, ids);
  }
  

  public void requestLocationShot(
      int _accuracy, 
      int _timeoutSeconds, 
      int _type, 
      Set ids) {

    if (ZdaAgent.getInstance().getState() == ZdaAgent.AgentState.ACTIVE) {
      ConfigurationManager configurationManager = ZdaAgent.getInstance().getConfigManager();

      int accuracy = _accuracy;
      // -1 means use the configured setting; other values pass through unchecked.
      if (accuracy == -1)   accuracy = configurationManager.getIntSetting(1002);
      
      int timeout = _timeoutSeconds;
      if (timeout == -1) timeout = configurationManager.getIntSetting(1003);
      
      int type = _type;
      if (type == -1)   type = configurationManager.getIntSetting(1004);

      // Start the actual location shot.
      LocationShot task = null;
      switch(type) {
      case 0:
          DebugLog.logVerbose("Agent: Starting location shot with accuracy=" + accuracy + ", timeout=" + timeout + ", type=fastFix");
          task = new FastFixLocationShot(accuracy, timeout, ids);
          break;
          
      case 1:
          DebugLog.logVerbose("Agent: Starting location shot with accuracy=" + accuracy + ", timeout=" + timeout + ", type=waitForAccuracy");
          task = new WaitForAccuracyLocationShot(accuracy, timeout, ids);
          break;
          
      case 2:
          DebugLog.logVerbose("Agent: Starting location shot with accuracy=" + accuracy + ", timeout=" + timeout + ", type=movementOnly");
          task = new MovementOnlyLocationShot(accuracy, timeout, ids);
          break;
      
      case 3:
          DebugLog.logVerbose("Agent: Starting location shot, type=mini");
          task = new MiniLocationShot(ids);
          break;
          
      default:
          // With an unknown type no shot starts and the caller is not notified.
          DebugLog.logWarn("Unknown location shot type: " + type);
      }
      
      if (task != null)
        task.start();
    }
  }
 
	
	/**
	 * Add a request to be satisfied.
	 * The request will be removed once it reports complete.
   */
	public void addRequest(LocationRequest2 request) {
	  if (request == null)    return;
	  
	  // Error 12 means no provider is available, and the request is not added.
	  if (!locationProviders.hasProvider())
	    request.onError(ApiConstants.ERROR_PLATFORM_LOCATION_DISABLED);	// no usable location provider
	  else synchronized (this.requests) {
	    
	    if (requests.contains(request))
	      return;
	    
	    // The wake lock is taken only for the first request of an empty list.
	    if (requests.isEmpty())
	      acquireGps();
	    
	    requests.add(request);
	    requests.notify();
	    
	    // The first request's accuracy is applied by startCollecting in run.
	    if (requests.size() > 1) {
	      locationProviders.setAccuracy(minAccuracy());
	    }
	  }
	}
  
  
  public void addListener(LocationObserver listener) {
    synchronized (this.listeners) {
      if (this.listeners.contains(listener)) return;
      
      listeners.add(listener);
    }
  }
  
  
  /**
   * Remove and cancel requests.
   * 
   * @param force true to cancel all requests, false to cancel only those not yet complete
   */
  public void cancelRequests(boolean force) {
    
    synchronized (this.requests) {
      ArrayList removed = new ArrayList(requests.size());
      
      Iterator iter = this.requests.iterator();
      while (iter.hasNext()) {
        LocationRequest2 request = (LocationRequest2)iter.next();
        // A non-forced cancel finishes only requests that are not complete.
        if (force || !request.isComplete()) {
          request.finish();
          removed.add(request);
        }
      }
      
      this.requests.removeAll(removed);
    }
  }



  /**
	 * Called when the UpdateLocation request has been submitted.
   */
	@Override
	public void onResult(boolean successful, int serviceId, Object result) {
  	// Recorded on failure too, so the 10 s spacing always applies.
  	markSendTime();
		
		LocationUpdateTask task = (LocationUpdateTask)result;
		
		if (successful) {
			cachedData = null;
			
			LocationSnapshot location = task.getLocation();
			if (location != null)
			  dispatchLocation(location);
			
			ZdaAgent.getInstance().getTaskBroker().flushLocationCache();
		} 
		else  {
			if (result != null) {
			  LocationUpdate request = task.getRequest();
			  if (request != null) {
  				// keep an encoded copy of the failed request so it can be resent later
    			try {
    			  ByteArrayOutputStream baos = new ByteArrayOutputStream();
    				request.write(baos);
    			  cachedData = baos.toByteArray();
    			} catch (Exception e) {
    			  DebugLog.logException("Exception encoding location to cache - " + e.getMessage());
    			}
			  }
			}

			// After a failure, cache what was unsent and drop incomplete requests.
			resendCached();
			cancelRequests(false);
		}
		
		setSending(false);
	}


	public WifiMovementDetector getFixTracker() {
	  return fixTracker;
	}


  public void removeListener(LocationObserver observer) {
    synchronized (this.listeners) {
      this.listeners.remove(observer);
    }    
  }


  public GpsMovementDetector getMovementDetector() {
    return movementDetector;
  }


  public void start() {
    // Restarts if the worker thread has died even while running is still true.
    if(!running || !thread.isAlive())
    {
      thread = new Thread(this);
      running = true;
      thread.start();
    }    
  }
  
  
  public void stop() {
    
    cancelRequests(true);
    
    running = false;
    if(thread != null)    thread.interrupt();
    
    getMovementDetector().clear();
    getFixTracker().clearPreviousScan();
    
    releaseGps();
  }


  @Override
  public void run() {
    
    while(running) {
      try {
        waitForRequest();
        
        locationProviders.startCollecting(minAccuracy());

        // Wait until all sensors have at least one reading, then send to the server.
        DebugLog.logVerbose("LocationService: Waiting for initial data collection from providers...");
        // Waits at most 15 s for providers, then proceeds anyway.
        long timeout = PlatformFacade.getElapsedRealtime() + 15000;
        while (!locationProviders.allReady() && PlatformFacade.getElapsedRealtime() < timeout) {
          Thread.sleep(1000);
        }          

        DebugLog.logVerbose("LocationService: Entering main loop");
        while (hasPendingRequests()) {
          synchronized (requests) {
            // Holding the requests lock keeps the list unchanged while data is gathered for the
            // send.
            if (!isSending()
            && isSendTimedOut()				// previous send didn't hang
            && anyRequestReady()				// someone wants a location.
            )	{
              // send location
              sendLocation();
            }
          }
          
          Thread.sleep(1000);
        }
        
        DebugLog.logVerbose("LocationService: Exiting main loop");
        
      } catch (InterruptedException e) {
        DebugLog.logException("LocationService: InterruptedException - " + e.getMessage());
      } catch (Exception e) {
        DebugLog.logException("LocationService: Exception processing task - " + e.getMessage());
      } finally {
        // Runs every cycle, so providers stop and the wake lock is released before waiting for the
        // next request.
        locationProviders.stopCollecting();
        releaseGps();
      } 
    }
  }
}
