/*
 * Vector collection whose element factory yields DeviceInfo lists.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

public class DeviceInfoType extends VectorCollection {

	public DeviceInfoType(byte index) {
		super(index);
	}

	public DeviceInfo create() {
		// New elements take this collection's getType value as their index.
		return new DeviceInfo(getType());
	}
	
	@Override
	public MlElement createElement() {
		return create();
	}
}
