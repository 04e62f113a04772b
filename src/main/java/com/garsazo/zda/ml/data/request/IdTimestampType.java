/*
 * Vector collection whose element factory yields IdTimestamp lists.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

public class IdTimestampType extends VectorCollection {

	public IdTimestampType(byte index) {
		super(index);
	}

	public IdTimestamp create() {
		// New elements take this collection's getType value as their index.
		return new IdTimestamp(getType());
	}
	
	@Override
	public MlElement createElement() {
		return create();
	}
}
