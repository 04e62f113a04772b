package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * Why a location update is sent; the trigger handlers and the client pass these codes.
 */
public class Reason extends Int8Value
{
	// Enum values
	public static final int KREASON_TRACKING = 1;
	public static final int KREASON_LOCATION_SHOT = 4;
	public static final int KREASON_CELL = 8;
	public static final int KREASON_WIFI = 9;
	public static final int KREASON_WIFI_MAC_CHANGE = 10;
	public static final int KREASON_POWER = 13;
	public static final int KREASON_CELL_NEGATIVE = 14;
	public static final int KREASON_WIFI_NEGATIVE = 15;
	public static final int KREASON_BLUETOOTH_MAC = 31;
	public static final int KREASON_BLUETOOTH_NAME = 32;
	public static final int KREASON_BLUETOOTH_MAC_NEGATIVE = 33;
	public static final int KREASON_BLUETOOTH_NAME_NEGATIVE = 34;
	public static final int KREASON_IBEACON = 35;
	public static final int KREASON_IBEACON_NEGATIVE = 36;
	public static final int KREASON_CUSTOM_DATA = 37;

	public Reason(byte number)
	{
		super(number);
	}
}
