package com.garsazo.zda.agent.location;

import com.garsazo.platform.debug.DebugLog;

import java.util.Vector;

/**
 * A collection of location providers.
 */
public class LocationProviders {
	
  private Vector providers = null;
  private boolean collecting = false;

	
	
	/**
	 * This order is the order in which providers fill the shared snapshot.
	 */
	public LocationProviders() {
		providers = new Vector();
		
		// Add our location providers.
		providers.addElement(new GpsLocationProvider());
		providers.addElement(new WifiLocationProvider());
		providers.addElement(new CellLocationProvider());
		providers.addElement(new BluetoothLocationProvider());
		providers.addElement(new BluetoothLeLocationProvider());
	}

	
	/**
	 * Returns the current set of providerData.
   */
	public synchronized LocationSnapshot getLocation(boolean getMoveData) {
		LocationSnapshot result = new LocationSnapshot();

		for(int i = 0; i < providers.size(); i++) {
		  LocationProvider provider = (LocationProvider)providers.elementAt(i);

			// A failing provider is logged and skipped so the others still contribute.
			try {
				provider.fillLocation(result, getMoveData);
			} catch (Exception e){
			  DebugLog.logException("LocationProviders: Exception getting location data - " + e.getMessage());
			}
		}
		
		return result;
	}
	
	/**
	 * Initializes all the providers.
   */
	public synchronized void startCollecting(int _accuracy) {
	  // Repeated calls do nothing until stopCollecting clears the flag.
	  if (!collecting) {
	    DebugLog.logVerbose("LocationProviders: Starting listening with requested accuracy of " + _accuracy);
  	  collecting = true;
  		
  		for(int i = 0; i < providers.size(); i++) {
  		  LocationProvider provider = (LocationProvider)providers.elementAt(i);
  			try {
  			  provider.start(_accuracy);
  			} catch (Exception e) {
  			  DebugLog.logException("LocationProviders: startCollectingLocationData exception in " +
  			                          provider.getClass().getName() + " - " + e.getMessage());
  			}
  		}
	  }
	}
	
	
	/**
	 * @return true if at least one location provider is usable
	 */
	public boolean hasProvider() {
		for(int i = 0; i < providers.size(); i++) {
			LocationProvider provider = (LocationProvider)providers.elementAt(i);
			if (provider.isAvailable()) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Returns true if there is new location data from any provider since the time specified.
   */
	public synchronized boolean updateFromProviders(long timeThreshold) {
	  boolean result = false;
	  
	  for (int i = 0; i < providers.size(); i++) {
	    LocationProvider provider = (LocationProvider)providers.elementAt(i);
	    
	    // Stops at the first provider reporting movement.
	    if (provider.hasMovedSince(timeThreshold)) {
	      DebugLog.logVerbose("LocationProviders: Got new location data from provider: " + provider.getClass().getName());
	      result = true;
	      break;
	    }
	  }
    
    return result;
	}
	
	
	/**
	 * Change the LocationProviders' accuracy.
   */
	public synchronized void setAccuracy(int accuracy) {
	  // Ignored unless collecting; the initial accuracy comes from startCollecting.
	  if (collecting) {
  	  DebugLog.logVerbose("LocationProviders: Requested accuracy is now " + accuracy);
  	  
  	  for (int i = 0; i < providers.size(); i++) {
  	    LocationProvider provider = (LocationProvider)providers.elementAt(i);
  	    provider.onAccuracyChanged(accuracy);
  	  }
	  }
	}
	
	
	/**
	 * Returns true if all providers are ready.
   */
	public synchronized boolean allReady() {
	  for (int i = 0; i < providers.size(); i++) {
	    LocationProvider provider = (LocationProvider)providers.elementAt(i);
	    // Readiness is taken from isSupported.
	    if (!provider.isSupported())
	      return false;
	  }
	  
	  return true;
	}
	
	
	/**
	 * Stops all providers from collecting data.
   */
	public synchronized void stopCollecting() {
	  if (collecting) {
  	  collecting = false;
  		
  		for (int i = 0; i < providers.size(); i++) {
  			LocationProvider provider = (LocationProvider)providers.elementAt(i);
  			try	{
  			  // If stop throws, reset is skipped for that provider.
  			  provider.stop();
  				provider.reset();
  			} catch (Exception e)	{
  			  DebugLog.logException("LocationProviders: stopCollectingLocationData exception in " + 
  			                         provider.getClass().getName() + " - " + e.getMessage());
  			}
  		}
	  }
	}
	
	
	/**
	 * Returns the best (smallest) accuracy reported by any provider, or NaN if none.
   */
	public synchronized double getBestAccuracy() {
	  double minAccuracy = Double.NaN;
	  
	  for(int i = 0; i < providers.size(); i++) {
	    LocationProvider provider = (LocationProvider)providers.elementAt(i);

      double providerAccuracy = provider.getAccuracy();
      // Providers reporting NaN are ignored. The result stays NaN if all do.
      if (!Double.isNaN(providerAccuracy) && (Double.isNaN(minAccuracy) || providerAccuracy < minAccuracy))
        minAccuracy = providerAccuracy;
	  }
	  
	  return minAccuracy;
	}
}
