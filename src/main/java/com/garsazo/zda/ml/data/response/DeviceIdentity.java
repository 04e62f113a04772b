/*
 * Describes a device identity as four entries indexed 0 to 3: a validity flag, a SecurityEnum, a
 * friendly name and a client ID. Only the flag and the enum get an explicit second argument (false
 * and 0); the two strings are built from an index alone.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.SecurityEnum;
import com.garsazo.zda.ml.types.value.BooleanField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.StringValue;

public class DeviceIdentity extends EntryList {
	private byte nextIndex = 0;

	public Entry valid = new Entry(new BooleanField(nextIndex++, false), "Valid", true);
	public Entry security = new Entry(new SecurityEnum(nextIndex++, 0), "Security", true);
	public Entry friendlyName = new Entry(new StringValue(nextIndex++), "Friendly name", false);
	public Entry clientId = new Entry(new StringValue(nextIndex++), "Client ID", false);

	public DeviceIdentity(byte b) {
		super(b);
		addEntry(this.valid);
		addEntry(this.security);
		addEntry(this.friendlyName);
		addEntry(this.clientId);
	}
}
