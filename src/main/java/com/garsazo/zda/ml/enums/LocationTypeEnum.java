package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The source of a location fix.
 */
public class LocationTypeEnum extends Int8Value
{
	// Enum values
	public static final int KLOCATION_GPS = 1;
	public static final int KLOCATION_NETWORK = 2;

	public LocationTypeEnum(byte number)
	{
		super(number);
	}
}
