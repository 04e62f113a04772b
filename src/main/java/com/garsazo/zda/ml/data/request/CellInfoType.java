/*
 * Vector collection whose element factory yields CellInfo lists.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

public class CellInfoType extends VectorCollection {

	public CellInfoType(byte index) {
		super(index);
	}

	public CellInfo create() {
		// Elements take this collection's getType value as their index.
		return new CellInfo(getType());
	}
	
	@Override
	public MlElement createElement() {
		return create();
	}
}
