/*
 * Collection whose createElement builds a new DeviceConfiguration on each call, handing it the
 * collection's getType() value.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

public class DeviceConfigurationType extends VectorCollection{
	public DeviceConfigurationType(byte b) {
		super(b);
	}

	public DeviceConfiguration createDeviceConfiguration() {
		return new DeviceConfiguration(getType());
	}

	@Override
	public MlElement createElement() {
		return createDeviceConfiguration();
	}

}
