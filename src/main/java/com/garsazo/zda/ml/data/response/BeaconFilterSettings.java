/*
 * Describes one beacon filter as nine typed entries: event mask, count, actions, UUID, major,
 * minor, two RSSI bounds and proximity. Each entry gets its index from the nextIndex counter as
 * the field initializers run. The constructor then registers all nine with addEntry in the same
 * order.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.EventMaskEnum;
import com.garsazo.zda.ml.enums.ProximityEnum;
import com.garsazo.zda.ml.types.value.ByteArrayField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int8ValueBase;
import com.garsazo.zda.ml.types.value.ShortValue;
import com.garsazo.zda.ml.types.value.SizedIntType;

public class BeaconFilterSettings extends EntryList {
	/**
	 * Must stay above the entry fields, because initializers run top to bottom. That gives
	 * eventMask index 0 and proximity index 8, and moving or inserting a field shifts every later
	 * index.
	 */
	private byte nextIndex = 0;

	public Entry eventMask = new Entry(new EventMaskEnum(nextIndex++), "Event Mask", false);
	public Entry count = new Entry(new Int8ValueBase(nextIndex++, 1), "Count", true);
	public Entry actions = new Entry(new SizedIntType(nextIndex++, (byte) 32), "Actions", false);
	public Entry uuid = new Entry(new ByteArrayField(nextIndex++), "UUID", false);
	public Entry major = new Entry(new ShortValue(nextIndex++), "Major", false);
	public Entry minor = new Entry(new ShortValue(nextIndex++), "Minor", false);
	public Entry rssiHigh = new Entry(new Int8ValueBase(nextIndex++), "RSSI High", false);
	public Entry rssiLow = new Entry(new Int8ValueBase(nextIndex++), "RSSI Low", false);
	public Entry proximity = new Entry(new ProximityEnum(nextIndex++), "Proximity", false);

	public BeaconFilterSettings(byte b) {
		super(b);
		addEntry(this.eventMask);
		addEntry(this.count);
		addEntry(this.actions);
		addEntry(this.uuid);
		addEntry(this.major);
		addEntry(this.minor);
		addEntry(this.rssiHigh);
		addEntry(this.rssiLow);
		addEntry(this.proximity);
	}
}
