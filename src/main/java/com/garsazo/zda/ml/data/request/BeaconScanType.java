/*
 * Vector collection whose element factory yields BeaconScan lists.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

public class BeaconScanType extends VectorCollection {

	public BeaconScanType(byte index) {
		super(index);
	}

	public BeaconScan create() {
		// Each new element takes this collection's getType value as its index.
		return new BeaconScan(getType());
	}
	
	@Override
	public MlElement createElement() {
		return create();
	}
}
