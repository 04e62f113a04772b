package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

/**
 * Vector collection whose elements are BeaconFilterSettings built with this collection's id.
 */
public class BeaconFilterSettingsType extends VectorCollection {

	public BeaconFilterSettingsType(byte b) {
		super(b);
	}
	
	public BeaconFilterSettings createBeaconFilterSettings() {
		return new BeaconFilterSettings(getType());
	}

	/**
	 * Each new element reuses getType(), so every element shares the collection's id.
	 */
	@Override
	public MlElement createElement() {
		return createBeaconFilterSettings();
	}
	
}
