/*
 * Holds location settings as six entries: period, timeout, accuracy, a TimerScheduleSpec schedule,
 * a nested CacheSettings list and a location shot type, registered in declaration order.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.LocationShotTypeEnum;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int16Value;

public class LocationSettings extends EntryList {
	// entry indices start at 1
	private byte nextIndex = (byte) 1;

	/**
	 * Counting from 1, period takes index 1, timeout 2, and locationShotType 6.
	 */
	public Entry period = new  Entry (new Int16Value(nextIndex++), "Period", false);
	public Entry timeout = new Entry (new Int16Value(nextIndex++, (short) 90), "Timeout", true);
	public Entry accuracy = new Entry (new Int16Value(nextIndex++, (short) 50), "Accuracy", true);
	public Entry schedule = new Entry (new TimerScheduleSpec(nextIndex++), "Schedule", false);
	/**
	 * CacheSettings numbers its own three entries from 0, separately from this list's counter.
	 */
	public Entry cache = new Entry(new CacheSettings(nextIndex++), "Cache", false);
	public Entry locationShotType = new Entry (new LocationShotTypeEnum(nextIndex++, 0), "Location Shot Type", true);
	

	public LocationSettings(byte b) {
		super(b);
		addEntry(this.period);
		addEntry(this.timeout);
		addEntry(this.accuracy);
		addEntry(this.schedule);
		addEntry(this.cache);
		addEntry(this.locationShotType);
	}
}
