/*
 * Reports a location only when the device is judged to have moved, then waits for requiredAccuracy
 * or the timeout. With boolean setting 8 on, start holds a wake lock and hands off to run on a new
 * thread, which asks the fix tracker whether the device moved and only then calls the base start;
 * otherwise hasMoved is taken as true. Once accuracy is met and setting 9 is on, wantsLocation
 * checks movement again through the movement detector. isFinished treats an unmoved shot as
 * satisfied at once.
 */
package com.garsazo.zda.agent.location;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.ZdaAgent;
import java.util.Set;
import java.util.Vector;

public class MovementOnlyLocationShot extends LocationShot implements Runnable {
	private boolean timedOut = false;
	private boolean hasMoved = false;
	private int requiredAccuracy;
	private int timeoutSeconds;
	private LocationProviders provider;
	
	public MovementOnlyLocationShot(int requiredAccuracy, int timeoutSeconds, Set ids) {
		super(ids);
		this.requiredAccuracy = requiredAccuracy;
		this.timeoutSeconds = timeoutSeconds;
		provider = ZdaAgent.getInstance().getLocationService().getProviders();
	}
	
	@Override
	public synchronized boolean wantsLocation() {
		// Without movement nothing is ever requested, so this shot can only finish through
		// isFinished.
		if (hasMoved) {
			if (PlatformFacade.getElapsedRealtime() >= startTime + (timeoutSeconds * 1000)) {
				// Timed out, mark as no longer pending and finished.
				DebugLog.logVerbose("LocationShotMovementOnly: Timed out so sending location update.");
				timedOut = true;
				return true;
			} else {
				double accuracy = provider.getBestAccuracy();
				if (!Double.isNaN(accuracy) && accuracy <= requiredAccuracy) {
					// Have achieved required accuracy; without setting 9 no movement check is made
					if (!ZdaAgent.getInstance().getConfigManager().getBooleanSetting(9)) {
						DebugLog.logVerbose("LocationShotMovementOnly: Location providers are reporting a good enough accuracy - sending location update.");
						return true;
					}
					// hasMoved is overwritten here, so a false result also makes the next
					// isFinished call set state 3 and return true.
					LocationSnapshot currentLoc = provider.getLocation(false);
					hasMoved = ZdaAgent.getInstance().getLocationService().getMovementDetector().isMovement(currentLoc); 
					if (hasMoved) {
						DebugLog.logVerbose("LocationShotMovementOnly: Location providers are reporting a good enough accuracy and device has moved according to GPS - sending location update.");
						return true;
					} else {
						DebugLog.logVerbose("LocationShotMovementOnly: Location providers are reporting a good enough accuracy but device has not moved according to GPS.");
						// No movement: collection stops and false is returned, so no update is
						// sent.
						ZdaAgent.getInstance().getLocationService().getProviders().stopCollecting();
						// The snapshot goes to the same fix tracker that run asks through
						// hasMoved.
						if (ZdaAgent.getInstance().getConfigManager().getBooleanSetting(8))
							ZdaAgent.getInstance().getLocationService().getFixTracker().onLocation(currentLoc);
						return false;
					}
				} else {
					return false;
				}
			}
		} else
			return false;
	}
	
	@Override
	public synchronized boolean isExpired(long timestamp) {
		if (timedOut && !isComplete()) {
			setState(4);
			return true;
		} else
			return false;
	}
	
	@Override
	public synchronized int getAccuracy() {
		return requiredAccuracy;
	}

	/**
	 * Unsynchronized; true only while accuracy is unmet or NaN and the providers' latest snapshot
	 * holds a non-empty WiFi scan, e.g. best accuracy 120 against a bound of 50 with three
	 * networks scanned.
	 */
	@Override
	public boolean needsGps() {
		double accuracy = provider.getBestAccuracy();
		if (Double.isNaN(accuracy) || accuracy > requiredAccuracy) {
			LocationSnapshot loc = provider.getLocation(false);
			if (loc != null) {
				Vector scan = loc.getWifiScan();
				return (scan != null && !scan.isEmpty());
			}
			return false;
		} else
			return false;
	}

	@Override
	public synchronized boolean isFinished() {
		// An unmoved shot counts as satisfied immediately; a moved one needs a held location
		// within requiredAccuracy.
		if (hasMoved) {
			if (location != null) {
				double accuracy = location.getAccuracy();
				if (!Double.isNaN(accuracy) && accuracy <= requiredAccuracy) {
					DebugLog.logVerbose("LocationShotMovementOnly: Satisfied as reached required accuracy.");
					setState(3);
					return true;
				}
			}
			return false;
		} else {
			DebugLog.logVerbose("LocationShotMovementOnly: Satisfied as haven't moved.");
			setState(3);
			return true;
		}
	}
	
	@Override
	public synchronized void finish() {
		DebugLog.logVerbose("LocationShotMovementOnly: Aborted.");
		setState(5);
	}

	@Override
	public synchronized void start() {
		timedOut = false;

		if (ZdaAgent.getInstance().getConfigManager().getBooleanSetting(8)) {
			PlatformFacade.acquireWakeLock();
			// run is synchronized on this object, so the new thread blocks until start returns and
			// releases the lock.
			new Thread(this).start();
		} else {
			// With setting 8 off, movement is assumed and the base start runs on the caller's
			// thread.
			hasMoved = true;
			super.start();
		}
	}

	@Override
	public synchronized void run() {
		// Runs on the thread started by start; the wake lock is released on both branches.
		hasMoved = ZdaAgent.getInstance().getLocationService().getFixTracker().hasMoved();
		if (hasMoved)
			super.start();
		else {
			DebugLog.logVerbose("LocationShotMovementOnly: Device hasn't moved so not adding listener to location service.");
			// The base start is skipped, so the shot stays unstarted while collection stops.
			ZdaAgent.getInstance().getLocationService().getProviders().stopCollecting();
		}
		PlatformFacade.releaseWakeLock();
	}

}
