package com.garsazo.zda.agent.location;

import com.garsazo.common.util.EventReporter;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.ErrorMessages;
import com.garsazo.zda.agent.ZdaAgent;
import com.garsazo.zda.client.api.CustomDataItem;

import java.util.List;
import java.util.Set;
import java.util.Vector;

public abstract class LocationShot implements LocationRequest2 {
			
	protected long startTime;
	/**
	 * 1 is idle. setState documents values 2 to 6.
	 */
	protected int state = 1;	// idle
	protected Set ids = null;
	protected boolean idsSent = false;
	protected LocationSnapshot location = null;
	protected LocationObserver2 callback = null;
	protected EventReporter eventReport = null;
	protected int errorCode = 0;
	protected List customData = null;
	protected boolean dataSent = false;

	
	public LocationShot(Set _ids) {
		this.ids = _ids;
	}
	
	/**
	 * Reports an error and moves the shot to the errored state.
   */
	@Override
	public synchronized void onError(int code) {
		errorCode = code;
		// The callback receives the code together with its message from ErrorMessages.
		setState(6);
	}
	
	
	/**
	 * Assign location data to the request.
	 * 
	 * May be called multiple times, with new location data each time.
	 */
  @Override
  public synchronized void setLocation(LocationSnapshot location) {
    this.location = location;
  }
  
  
  public synchronized void setCallback(LocationObserver2 callback) {
    this.callback = callback;
  }
  
  /** This is the last chance for the client to report CustomData to the location service. */
  @Override
  public synchronized void drainCustomData(List _customData) {
    if (customData != null) {
      _customData.addAll(customData);
      // Custom data is handed over once; later drains add nothing until more is added.
      customData = null;
    }
  }
  
  
  /** Add IDs that are associated to the request. */
  @Override
  public synchronized void addIds(Set _ids) {
    if (ids != null) {
      _ids.addAll(ids);
      // Marks that the ids went out with a send, which affects isComplete.
      idsSent = true;
    }
  }


  @Override
  public synchronized void onPayload(byte[] data) {
    dataSent = true;
  }

  
  public synchronized void addCustomData(CustomDataItem[] items) {
    if (items != null && items.length > 0) {
      if (customData == null)
        customData = new Vector();
      
      // Create and associate each custom data item with the request.
      for(int i = 0; i < items.length; i++) {
        customData.add(items[i]);
      }
    }
  }
  
  
  /**
   * States: 2 = waiting, 3 = completed, 4 = timed out, 5 = aborted, 6 = errored.
   */
  protected synchronized void setState(int state) {
    this.state = state;
    
    switch (state) {
    case 2:
      eventReport = new EventReporter(EventReporter.EventType.LOCATION_SHOT);
      eventReport.logBegin(null);
      break;
      
    case 3:
      if (callback != null)
        callback.onLocation(location);
      
      if (eventReport != null) {
        String description = null;
        if (location != null)
          description = "success," + location.getAccuracy();
        else
          description = "success";
        eventReport.logEnd(description);
      }
      break;
      
    case 4:
      if (callback != null)
        callback.onShotComplete();
      
      if (eventReport != null)
        eventReport.logEnd("timeout");
      break;
    
    case 6:
      if (callback != null)
        callback.onShotEvent(errorCode, ErrorMessages.getMessage(errorCode));
      
      if (eventReport != null)
        eventReport.logEnd("errored, code=" + errorCode);
      break;
      
    case 5:
      if (callback != null)
        callback.onShotEvent(0, "Location shot aborted");
      
      if (eventReport != null)
        eventReport.logEnd("aborted");
      break;
    }
  }

  
	/**
	 * Returns true if the shot has completed.
	 */
	@Override
	public synchronized boolean isComplete() {
		// Complete when ids were never sent or custom data is still undrained.
		return !idsSent || customData != null;
	}
	
	
	public void start() {
    startTime = PlatformFacade.getElapsedRealtime();
    // State 2 is set before addRequest, which may call onError synchronously and move the shot to
    // 6.
    setState(2);
    ZdaAgent.getInstance().getLocationService().addRequest(this);
	}  
	
	
	public synchronized boolean isDataSent() {
	  return dataSent;
	}
}
