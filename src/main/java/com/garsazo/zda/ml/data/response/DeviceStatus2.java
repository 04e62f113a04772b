/*
 * Holds one status record of four entries: type, a StateEnum state, friendly name and value,
 * indexed 0 to 3 in declaration order. DeviceStatusType builds instances and passes its own
 * getType() to the constructor.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.StateEnum;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.StringValue;

public class DeviceStatus2 extends EntryList {
	private byte nextIndex = 0;

	public Entry type = new Entry(new StringValue(nextIndex++), "Type", false);
	public Entry state = new Entry(new StateEnum(nextIndex++), "State", false);
	public Entry friendlyName = new Entry(new StringValue(nextIndex++), "Friendly Name", false);
	public Entry value = new Entry(new StringValue(nextIndex++), "Value", false);

	public DeviceStatus2(byte b) {
		super(b);
		addEntry(this.type);
		addEntry(this.state);
		addEntry(this.friendlyName);
		addEntry(this.value);
	}
}
