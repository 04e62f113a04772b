package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The kind of location shot, as LocationService starts it.
 */
public class LocationShotTypeEnum extends Int8Value
{
	public LocationShotTypeEnum(byte number, int valueWidth)
	{
		super(number, valueWidth);
	}
}
