/*
 * Reports a result as three entries indexed 0 to 2: a ResultTypeEnum type, a BooleanField result
 * and a reason string. ResultStatusType builds these with its own getType().
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.enums.ResultTypeEnum;
import com.garsazo.zda.ml.types.value.BooleanField;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.StringValue;

public class ResultStatus extends EntryList {
	private byte nextIndex = 0;

	public Entry type = new Entry(new ResultTypeEnum(nextIndex++), "Type", false);
	public Entry result = new Entry(new BooleanField(nextIndex++), "Result", false);
	public Entry reason = new Entry(new StringValue(nextIndex++), "Reason", false);

	public ResultStatus(byte b) {
		super(b);
		addEntry(this.type);
		addEntry(this.result);
		addEntry(this.reason);
	}
}
