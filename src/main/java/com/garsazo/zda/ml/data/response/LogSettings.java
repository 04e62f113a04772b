/*
 * Holds logging settings as three entries indexed 0 to 2: a LogLevelEnum built with 0, an
 * Int32Value size built with 1048576, and a provideLog flag built from its index alone.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.LogLevelEnum;
import com.garsazo.zda.ml.types.value.BooleanField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int32Value;

public class LogSettings extends EntryList {
	private byte nextIndex = 0;

	public Entry logLevel = new Entry(new LogLevelEnum(nextIndex++, 0), "Log Level", true);
	public Entry size = new Entry(new Int32Value(nextIndex++, 1048576), "Size", true);
	public Entry provideLog = new Entry(new BooleanField(nextIndex++), "Provide Log", false);

	public LogSettings(byte b) {
		super(b);
		addEntry(this.logLevel);
		addEntry(this.size);
		addEntry(this.provideLog);
	}

}
