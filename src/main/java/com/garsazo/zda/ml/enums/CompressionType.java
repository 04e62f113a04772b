package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The compression of an XML payload.
 */
public class CompressionType extends Int8Value
{
	// Enum values
	public static final int KCOMPRESSION_NONE = 0;

	public CompressionType(byte number)
	{
		super(number);
	}
}
