/*
 * Collection whose createElement builds a fresh CellScanFilter on each call, passing the
 * collection's own getType() to the new filter.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

public class CellScanFilterType extends VectorCollection {

	public CellScanFilterType(byte b) {
		super(b);
	}
	
	public CellScanFilter createCellScanFilter() {
		return new CellScanFilter(getType());
	}

	@Override
	public MlElement createElement() {
		return createCellScanFilter();
	}
	
}
