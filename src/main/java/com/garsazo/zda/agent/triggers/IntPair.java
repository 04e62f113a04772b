/*
 * Holds an int key and an int value that cannot change; it is the entry type passed to
 * PairSetMap.add.
 */
package com.garsazo.zda.agent.triggers;

public class IntPair {

	private int	key		= -1;
	private int	value	= -1;

	public IntPair(int k, int v) {
		key = k;
		value = v;
	}

	public int getKey() {
		return key;
	}

	public int getValue() {
		return value;
	}
}
