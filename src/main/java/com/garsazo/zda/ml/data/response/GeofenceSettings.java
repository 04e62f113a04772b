/*
 * Holds geofence settings as two entries from the nextIndex counter: an enable flag at index 0
 * built with false, and an Int32Value radius at index 1.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.BooleanField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int32Value;

public class GeofenceSettings extends EntryList {
	private byte nextIndex = 0;
	
	public Entry enable = new Entry(new BooleanField(nextIndex++, false), "Enable", true);
	public Entry radius = new Entry(new Int32Value(nextIndex++), "Radius", false);
	
	public GeofenceSettings(byte b) {
		super(b);
		addEntry(this.enable);
		addEntry(this.radius);
	}
	
}
