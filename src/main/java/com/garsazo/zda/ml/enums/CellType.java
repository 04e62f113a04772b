package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The radio technology of a cell tower, as TelephonyCellSource maps it.
 */
public class CellType extends Int8Value
{
	public CellType(byte number)
	{
		super(number);
	}
}
