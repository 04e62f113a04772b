package com.garsazo.zda.agent.location;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.agent.ZdaAgent;

/**
 * Detects movement based on a change in GPS location data.
 */
public class GpsMovementDetector implements LocationObserver {

	/**
	 * Reference location. It is null whenever the last snapshot lacked good accuracy or movement
	 * was just reported.
	 */
	private LocationSnapshot lastLocation = null;
	
	/**
	 * Reset.
	 */
	public synchronized void clear() {
		lastLocation = null;
	}
	
	@Override
	public synchronized void onLocation(LocationSnapshot current) {
		if (current == null)	return;
		
		String message = null;
		// Only snapshots within setting 1002 become the reference. Any other snapshot clears it,
		// so the next isMovement reports movement.
		if (Double.isNaN(current.getAccuracy())) {
			lastLocation = null;
			message = "GpsMovementDetector: Location does not contain accuracy, current location cleared.";
		} 
		else if (current.getAccuracy() <= ZdaAgent.getInstance().getConfigManager().getIntSetting(1002)) {
			lastLocation = current;
			message = "GpsMovementDetector: Location accuracy is good, current location updated.";
		}
		else {
			lastLocation = null;
			message = "GpsMovementDetector: Location accuracy not adequate, current location cleared.";
		}
		DebugLog.logVerbose(message);
	}
	
	public synchronized boolean isMovement(LocationSnapshot current){
		boolean detected = false;
		String message = "";

		// When current is null and a reference exists, the result is no movement and the reference
		// is kept.
		if (lastLocation == null) {
			// With no previous location, treat this as movement.
			detected = true;
			message = "GpsMovementDetector: No previous data so treat this as movement";
			DebugLog.logVerbose(message);
		}
		else {
			if (current != null) {
				if (lastLocation.hasFix() 
				&& current.hasFix()
				) {

					double longitude1 = lastLocation.getLongitude();
					double latitude1 = lastLocation.getLatitude() ;
					double longitude2 = current.getLongitude();
					double latitude2 = current.getLatitude() ;
					double distanceInKm = GeoDistance.distance(longitude1, latitude1, longitude2, latitude2);
					double distanceInMeters = distanceInKm * 1000;
					
					message = "GpsMovementDetector: Distance moved = " + distanceInMeters;
					DebugLog.logVerbose(message);
	
					// Setting 1020 is a radius in meters. A distance equal to it counts as
					// movement.
					if (distanceInMeters < ZdaAgent.getInstance().getConfigManager().getIntSetting(1020)){
						// nothing to report
					}
					else {
						detected = true;
						message = "GpsMovementDetector: Movement greater than radius";
						DebugLog.logVerbose(message);
					}
				}
				else {
					detected = true;
					message = "GpsMovementDetector: Invalid lat/long data so treat this as movement";
					DebugLog.logVerbose(message);
				}
			}
		}
		// Reporting movement clears the reference, so every call reports movement until onLocation
		// supplies a new accurate snapshot.
		if (detected) {
			lastLocation = null;
		}
		return detected;
	}

	@Override
	public boolean isDone() {
		return false;
	}
}
