package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The mode of a Wi-Fi network, as WifiNetwork.getMode gives it.
 */
public class WifiMode extends Int8Value
{
	// Enum values
	public static final int KWIFI_INFRASTRUCTURE = 0;
	public static final int KWIFI_ADHOC = 1;

	public WifiMode(byte number)
	{
		super(number);
	}

	public WifiMode(byte number, int valueWidth)
	{
		super(number, valueWidth);
	}
}
