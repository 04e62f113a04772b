package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The security level of a device identity.
 */
public class SecurityEnum extends Int8Value
{
	public SecurityEnum(byte number, int valueWidth)
	{
		super(number, valueWidth);
	}
}
