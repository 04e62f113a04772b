package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The state of a sensor when a location update is sent, as the location providers report it.
 */
public class SensorState extends Int8Value
{
	public SensorState(byte number)
	{
		super(number);
	}
}
