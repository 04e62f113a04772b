/*
 * Collection whose createElement delegates to createDeviceStatus, so each element is a fresh
 * DeviceStatus2 built with the collection's getType().
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

public class DeviceStatusType extends VectorCollection {

	public DeviceStatusType(byte b) {
		super(b);
	}
	
	public DeviceStatus2 createDeviceStatus() {
		return new DeviceStatus2(getType());
	}

	@Override
	public MlElement createElement() {
		return createDeviceStatus();
	}
	
}
