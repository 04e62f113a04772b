package com.garsazo.zda.ml.enums;

/**
 * The events a Wi-Fi or Bluetooth scan rule fires on.
 */
public class EventMask extends EnumRho
{
	public EventMask(byte number)
	{
		super(number);
	}
}
