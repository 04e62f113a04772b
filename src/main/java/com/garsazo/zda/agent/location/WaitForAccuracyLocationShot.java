/*
 * Reports once the providers' best accuracy reaches requiredAccuracy or the timeout since
 * startTime passes; the timeout sets timedOut, which isExpired turns into state 4 if the shot is
 * not complete. isFinished sets state 3 when the held location meets the bound. Fields are
 * protected so subclasses can base their own expiry rules on timedOut. Thresholds can be changed
 * while running, and the next synchronized poll reads the new values.
 */
package com.garsazo.zda.agent.location;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.ZdaAgent;
import java.util.Set;

public class WaitForAccuracyLocationShot extends LocationShot {
	protected int requiredAccuracy;
	protected int timeoutSeconds;
	protected boolean timedOut = false;
	protected LocationProviders provider;

	public WaitForAccuracyLocationShot(int requiredAccuracy, int timeoutSeconds, Set ids) {
		super(ids);
		this.requiredAccuracy = requiredAccuracy;
		this.timeoutSeconds = timeoutSeconds;
		provider = ZdaAgent.getInstance().getLocationService().getProviders();
	}
	
	@Override
	public synchronized boolean wantsLocation() {
		// Example: timeoutSeconds 20 with startTime 1000 times out from elapsed realtime 21000.
		if (PlatformFacade.getElapsedRealtime() >= startTime + (timeoutSeconds * 1000)) {
			// Timed out - need to mark shot as expired and send off what we have.
			DebugLog.logVerbose("LocationShotWaitForAccuracy: Timed out so sending location update.");
			timedOut = true;
			return true;
		} else {
			double accuracy = provider.getBestAccuracy();
			// A NaN accuracy is never accepted; a best accuracy of 30 against a bound of 40
			// returns true.
			if (!Double.isNaN(accuracy) && accuracy <= requiredAccuracy) {
				// Have achieved required accuracy - mark as finished.
				DebugLog.logVerbose("LocationShotWaitForAccuracy: Location providers are reporting a good enough accuracy - sending location update.");
				return true;
			} else
				return false;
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
	
	/**
	 * Also changes the value returned by getAccuracy.
	 */
	synchronized public void setRequiredAccuracy(int value) {
		requiredAccuracy = value;
	}
	
	synchronized public void setTimeoutSeconds(int value) {
		timeoutSeconds = value;
	}

	@Override
	public boolean needsGps() {
		return false;
	}

	@Override
	public synchronized boolean isFinished() {
		// Once complete, this returns false so state 3 is not set again.
		if (isComplete())
			return false;
		if (location != null) {
			double accuracy = location.getAccuracy();
			if (!Double.isNaN(accuracy) && accuracy <= requiredAccuracy) {
				DebugLog.logVerbose("LocationShotWaitForAccuracy: Reached required accuracy.");
				setState(3);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public synchronized void finish() {
		DebugLog.logVerbose("LocationShotWaitForAccuracy: Aborted.");
		setState(5);
	}
	
	@Override
	public synchronized void start() {
		// Reset before the base start so a restarted shot does not expire from an earlier timeout.
		timedOut = false;		
		super.start();
	}

}
