/*
 * File-backed collection that overrides createCollection, not createElement, to build a new
 * MacScanFilter carrying the collection's getType().
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.FileBackedCollection;

public class MacScanFilterType extends FileBackedCollection {

	public MacScanFilterType(byte b) {
		super(b);
	}
	
	public MacScanFilter createMacScanFilter() {
		return new MacScanFilter(getType());
	}

	@Override
	public MlElement createCollection() {
		return createMacScanFilter();
	}
	
}
