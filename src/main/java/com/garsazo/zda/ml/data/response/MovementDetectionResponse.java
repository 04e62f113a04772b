/*
 * Holds an RssiThreshold entry and a GeofenceSettings entry, registered in declaration order.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;

public class MovementDetectionResponse extends EntryList
{
	/**
	 * Counting from 0 gives the RssiThreshold entry number 0 and the GeofenceSettings entry number
	 * 1.
	 */
	private byte nextIndex = 0;

	public Entry wifiMovementDetection = new Entry(new RssiThreshold(nextIndex++), "Wifi Movement Detection", false);
	public Entry gpsMovementDetection = new Entry(new GeofenceSettings(nextIndex++), "GPS Movement Detection", false);
	

	public MovementDetectionResponse(byte num)
	{
		super(num);
		addEntry(wifiMovementDetection);
		addEntry(gpsMovementDetection);
	}
}
