package com.garsazo.zda.agent.location;

/**
 * Interface for source of location data for getting location from.
 */
public interface LocationProvider {

  /**
   * The accuracy uses the same units as the request accuracy.
   */
  public abstract void start(int _accuracy);
  
  /**
   * All providers write into the same snapshot in turn, so later ones may overwrite earlier
   * fields.
   */
  public abstract void fillLocation(LocationSnapshot location, boolean getMoveData);
  
  public abstract boolean isAvailable();
  
  /**
   * since is an elapsed-realtime timestamp in ms.
   */
  public abstract boolean hasMovedSince(long since);
  
  public abstract void onAccuracyChanged(int _accuracy);
  
  public abstract boolean isSupported();
  
  public abstract void stop();
  
  public abstract double getAccuracy();
	
	/** Reset the caches since we no longer want historical location. */
	public void reset();

}
