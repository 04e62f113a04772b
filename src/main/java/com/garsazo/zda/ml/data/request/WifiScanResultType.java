/*
 * Vector collection whose element factory yields WifiScanResult lists.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

public class WifiScanResultType extends VectorCollection {

	public WifiScanResultType(byte index) {
		super(index);
	}

	public WifiScanResult create() {
		// New elements take this collection's getType value as their index.
		return new WifiScanResult(getType());
	}
	
	@Override
	public MlElement createElement() {
		return create();
	}
}
