package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The source of a location fix.
 */
public class LocationTypeEnum extends Int8Value
{
	public LocationTypeEnum(byte number)
	{
		super(number);
	}
}
