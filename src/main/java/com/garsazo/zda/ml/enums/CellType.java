package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The radio technology of a cell tower, as TelephonyCellSource maps it.
 */
public class CellType extends Int8Value
{
	// Enum values
	public static final int KCELL_UNKNOWN = 0;
	public static final int KCELL_1XRTT = 1;
	public static final int KCELL_CDMA = 2;
	public static final int KCELL_EDGE = 3;
	public static final int KCELL_EHRPD = 4;
	public static final int KCELL_EVDO_0 = 5;
	public static final int KCELL_EVDO_A = 6;
	public static final int KCELL_EVDO_B = 7;
	public static final int KCELL_GPRS = 8;
	public static final int KCELL_HSDPA = 9;
	public static final int KCELL_HSPA = 10;
	public static final int KCELL_HSPAP = 11;
	public static final int KCELL_HSUPA = 12;
	public static final int KCELL_IDEN = 13;
	public static final int KCELL_LTE = 14;
	public static final int KCELL_UMTS = 15;

	public CellType(byte number)
	{
		super(number);
	}
}
