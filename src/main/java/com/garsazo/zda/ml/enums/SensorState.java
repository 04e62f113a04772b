package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The state of a sensor when a location update is sent, as the location providers report it.
 */
public class SensorState extends Int8Value
{
	// Enum values
	public static final int KSENSOR_OK = 0;
	public static final int KSENSOR_DISABLED = 1;
	public static final int KSENSOR_UNAVAILABLE = 2;
	public static final int KSENSOR_NOT_STARTED = 3;
	public static final int KSENSOR_NOT_SUPPORTED = 5;
	public static final int KSENSOR_STARTING = 7;

	public SensorState(byte number)
	{
		super(number);
	}
}
