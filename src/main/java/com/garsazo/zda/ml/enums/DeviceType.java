package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The kind of device a request comes from.
 */
public class DeviceType extends Int8Value
{
	public DeviceType(byte number)
	{
		super(number);
	}
}
