package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The kind of device a request comes from.
 */
public class DeviceType extends Int8Value
{
	// Enum values
	public static final int KDEVICE_ANDROID = 1;

	public DeviceType(byte number)
	{
		super(number);
	}
}
