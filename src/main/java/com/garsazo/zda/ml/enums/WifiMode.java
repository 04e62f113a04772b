package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The mode of a Wi-Fi network, as WifiNetwork.getMode gives it.
 */
public class WifiMode extends Int8Value
{
	public WifiMode(byte number)
	{
		super(number);
	}

	public WifiMode(byte number, int valueWidth)
	{
		super(number, valueWidth);
	}
}
