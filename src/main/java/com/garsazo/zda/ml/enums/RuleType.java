package com.garsazo.zda.ml.enums;

import com.garsazo.zda.ml.types.value.Int8Value;

/**
 * The kind of a power or timer rule.
 */
public class RuleType extends Int8Value
{
	public RuleType(byte number)
	{
		super(number);
	}
}
