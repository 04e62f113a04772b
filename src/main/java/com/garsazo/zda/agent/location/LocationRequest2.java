package com.garsazo.zda.agent.location;

import java.util.List;
import java.util.Set;

/**
 * Interface for classes who want location info from the location service.
 */
public interface LocationRequest2 {

	/**
	 * Assign location data to the request.
	 * 
	 * May be called multiple times, with new location data each time.
	 */
	public void setLocation(LocationSnapshot location);

	/**
	 * Reports an error, e.g. when no location provider is available.
   */
	public void onError(int code);

	/**
	 * Requests reporting true survive a non-forced cancelRequests.
	 */
	public boolean isComplete();

	/** Add IDs that are associated to the request. */
	public void addIds(Set ids);

	/** This is the last chance for the client to report CustomData to the location service. */
	public void drainCustomData(List customData);

	/** Indicates that the client is no longer obtaining location updates. */
	public void finish();

	/**
	 * If any request returns true, the location update is sent with needsLocationData set.
	 */
	public boolean needsGps();

	/**
	 * -1 means no preference. The service uses the smallest other value.
	 */
	public int getAccuracy();

	/**
	 * deadline is the current elapsed realtime in ms. Returning true removes the request and tries
	 * to cache unsent data.
	 */
	public boolean isExpired(long deadline);

	/**
	 * Receives the encoded failed update once it has been stored for resending.
	 */
	public void onPayload(byte[] data);

	/** Returns true once the request can be removed. */
	public boolean isFinished();

	/** This request wants a location now. */
	public boolean wantsLocation();
}
