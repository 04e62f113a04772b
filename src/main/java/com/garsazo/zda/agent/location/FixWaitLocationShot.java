package com.garsazo.zda.agent.location;

import java.util.Set;

public class FixWaitLocationShot extends WaitForAccuracyLocationShot {
	
	public FixWaitLocationShot(int requiredAccuracy, int timeoutSeconds, Set ids) {
		super(requiredAccuracy, timeoutSeconds, ids);
	}
	
	/* Most of the functionality comes from WaitForAccuracyLocationShot.
	 * After a timeout this shot only expires if a location was received
	 * or data was sent.
	 */
	@Override
	public synchronized boolean isExpired(long timestamp) {
		// Unlike the base class, a timed-out shot with neither a location nor sent data stays
		// alive.
		if (timedOut && !isComplete() && (location != null || dataSent)) {
			setState(4);
			return true;
		} else
			return false;
	}
}
