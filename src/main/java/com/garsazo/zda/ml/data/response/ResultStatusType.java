/*
 * Collection whose createElement delegates to createResultStatus, producing a new ResultStatus on
 * each call that carries the collection's getType().
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

public class ResultStatusType extends VectorCollection {

	public ResultStatusType(byte b) {
		super(b);
	}
	
	public ResultStatus createResultStatus() {
		return new ResultStatus(getType());
	}

	@Override
	public MlElement createElement() {
		return createResultStatus();
	}
	
}
