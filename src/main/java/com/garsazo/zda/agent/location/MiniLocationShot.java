/*
 * The first wantsLocation poll at or after startTime plus 10000 ms sets state 3 and latches sent,
 * so it returns true at most once and isFinished simply reports the flag. The shot never expires,
 * returns -1 as its accuracy and never asks for GPS.
 */
package com.garsazo.zda.agent.location;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.PlatformFacade;
import java.util.Set;

/**
 * A minimum location shot - waits 10 seconds
 * after starting and then sends what it has.
 */
public class MiniLocationShot extends LocationShot {

	private boolean sent = false;

	public MiniLocationShot(Set ids) {
		super(ids);
	}

	@Override
	public synchronized boolean wantsLocation() {
		if (sent)
			return false;
		
		long now = PlatformFacade.getElapsedRealtime();
		if (now >= startTime + 10000) {
			DebugLog.logVerbose("LocationShotMini: Sending location update now.");
			setState(3);
			sent = true;
			return true;
		} else
			return false;
	}

	@Override
	public boolean isExpired(long timestamp) {
		return false;
	}

	@Override
	public int getAccuracy() {
		return -1;
	}

	@Override
	public boolean needsGps() {
		return false;
	}

	@Override
	public synchronized boolean isFinished() {
		return sent;
	}

	@Override
	public synchronized void finish() {
		setState(5);
	}

}
