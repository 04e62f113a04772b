/*
 * Reports a location as soon as the timeout passes, the providers' best accuracy meets
 * requiredAccuracy, or the providers have new data since startTime, checked in that order by
 * wantsLocation. sendPending feeds needsGps, and timedOut, cleared by start, lets isExpired set
 * state 4 on an incomplete shot. isFinished sets state 3 once the received location meets the
 * bound, and finish sets state 5.
 */
package com.garsazo.zda.agent.location;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.ZdaAgent;
import java.util.Set;

public class FastFixLocationShot extends LocationShot {
	/**
	 * Starts true so needsGps asks for GPS before the first poll; only wantsLocation changes it.
	 */
	private boolean sendPending = true;
	protected boolean timedOut = false;
	private int requiredAccuracy;
	private int timeoutSeconds;
	private LocationProviders provider;

	public FastFixLocationShot(int requiredAccuracy, int timeoutSeconds, Set ids) {
		super(ids);
		this.requiredAccuracy = requiredAccuracy;
		this.timeoutSeconds = timeoutSeconds;
		provider = ZdaAgent.getInstance().getLocationService().getProviders();
	}
	
	@Override
	public synchronized boolean wantsLocation() {
		// Example: startTime 5000 and timeoutSeconds 30 time out once elapsed realtime reaches
		// 35000.
		if (PlatformFacade.getElapsedRealtime() >= startTime + (timeoutSeconds * 1000)) {
			// Timed out, mark as no longer pending and finished.
			DebugLog.logVerbose("LocationShotFastFix: Timed out so sending location update.");
			sendPending = false;
			timedOut = true;
			return true;
		} else {
			double accuracy = provider.getBestAccuracy();
			// A NaN accuracy never counts as met; with requiredAccuracy 50, a best accuracy of 35
			// ends the wait.
			if (!Double.isNaN(accuracy) && accuracy <= requiredAccuracy) {
				// Have achieved required accuracy - mark as finished.
				DebugLog.logVerbose("LocationShotFastFix: Location providers are reporting a good enough accuracy - sending location update.");
				sendPending = false;
				return true;
			} else {
				boolean updated = provider.updateFromProviders(startTime);
				if (updated) {
					DebugLog.logVerbose("LocationShotFastFix: Got new location provider data - sending location update.");
					// Fresh data is sent but the shot keeps waiting, so GPS stays wanted.
					sendPending = true;
					return true;
				} else {
					return false;
				}
			}
		}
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

	@Override
	public synchronized boolean needsGps() {
		return sendPending;
	}

	@Override
	public synchronized boolean isFinished() {
		if (isComplete())
			return false;
		if (location != null) {
			double accuracy = location.getAccuracy();
			if (!Double.isNaN(accuracy) && accuracy <= requiredAccuracy) {
				DebugLog.logVerbose("LocationShotFastFix: Reached required accuracy.");
				setState(3);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public synchronized void finish() {
		DebugLog.logVerbose("LocationShotFastFix: Aborted.");
		setState(5);
	}

	@Override
	public synchronized void start() {
		// Cleared before the base start so a restarted shot is not expired by a stale timeout.
		timedOut = false;
		super.start();
	}

}
