package com.garsazo.zda.ml.enums;

/**
 * The events a beacon, cell or Bluetooth filter fires on.
 */
public class EventMaskEnum extends EnumRho
{
	public EventMaskEnum(byte number)
	{
		super(number);
	}
}
