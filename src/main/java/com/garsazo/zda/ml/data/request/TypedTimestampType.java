/*
 * Vector collection whose element factory yields TypedTimestamp lists.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

public class TypedTimestampType extends VectorCollection {

	public TypedTimestampType(byte index) {
		super(index);
	}

	public TypedTimestamp create() {
		// New elements take this collection's getType value as their index.
		return new TypedTimestamp(getType());
	}
	
	@Override
	public MlElement createElement() {
		return create();
	}
}
