package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * What a device's push channel can carry.
 */
public class PushCapability extends Int8Value
{
	public PushCapability(byte number)
	{
		super(number);
	}
}
