/*
 * File-backed collection whose createCollection override returns a fresh NameScanFilter on each
 * call, built with the collection's getType().
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.FileBackedCollection;

public class NameScanFilterType extends FileBackedCollection {

	public NameScanFilterType(byte b) {
		super(b);
	}
	
	public NameScanFilter createNameScanFilter() {
		return new NameScanFilter(getType());
	}

	@Override
	public MlElement createCollection() {
		return createNameScanFilter();
	}
	
}
