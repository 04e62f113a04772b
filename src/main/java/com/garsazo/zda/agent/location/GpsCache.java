package com.garsazo.zda.agent.location;

import com.garsazo.platform.device.GpsReading;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.ZdaAgent;

import java.util.Vector;

/**
 * The readings of one location type with the time each was stored, to tell whether the device
 * has moved: the newest reading counts as a move when no other reading stored since a given time
 * lies within the GPS movement radius (setting 1020) of it.
 */
public class GpsCache {
	private Vector readings = new Vector();
	private Vector times = new Vector();

	public synchronized void clear() {
		readings.removeAllElements();
		times.removeAllElements();
	}

	public synchronized void store(GpsReading reading) {
		if (reading != null) {
			readings.addElement(reading);
			times.addElement(Long.valueOf(PlatformFacade.getElapsedRealtime()));
		}
	}

	/**
	 * @param since elapsed-realtime timestamp in ms
	 * @return true if the newest reading was stored at or after since and is new for that period
	 */
	public synchronized boolean isExpired(long since) {
		int last = readings.size() - 1;
		if (last < 0 || ((Long) times.elementAt(last)).longValue() < since)
			return false;

		GpsReading newest = (GpsReading) readings.elementAt(last);
		int radius = ZdaAgent.getInstance().getConfigManager().getIntSetting(1020);
		for (int i = 0; i < last; i++) {
			if (((Long) times.elementAt(i)).longValue() >= since) {
				GpsReading other = (GpsReading) readings.elementAt(i);
				double meters = GeoDistance.distance(newest.getLongitude(), newest.getLatitude(),
						other.getLongitude(), other.getLatitude()) * 1000;
				if (meters < radius)
					return false;
			}
		}
		return true;
	}
}
