/*
 * Groups integer values into sets under integer keys. add puts each IntPair's value into the set
 * for its key and creates the set on first use, so repeated pairs collapse into one entry.
 */
package com.garsazo.zda.agent.triggers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PairSetMap {

	private HashMap	map	= new HashMap();

	/**
	 * Returns null for a key that was never added.
	 */
	public HashSet getSet(Integer k) {
		return (HashSet) map.get(k);
	}

	public Set keys() {
		return map.keySet();
	}

	public void add(IntPair pair) {
		Integer k = pair.getKey();
		Integer v = pair.getValue();

		HashSet set = (HashSet) map.get(k);

		if (set == null) {
			set = new HashSet();
			map.put(k, set);
		}

		set.add(v);
	}

	@Override
	public String toString() {
		StringBuffer descr = new StringBuffer();
		boolean firstKey = true;

		// Writes entries as key[values], joined by ';' with values separated by spaces. Adding
		// (5,1), (5,2) and (7,1) gives "5[1 2];7[1]", in the map's iteration order.
		for (Iterator i = keys().iterator(); i.hasNext();) {
			if (!firstKey)
				descr.append(';');

			Integer k = (Integer) i.next();
			descr.append(k);
			descr.append('[');

			HashSet set = getSet(k);
			boolean firstValue = true;

			for (Iterator i2 = set.iterator(); i2.hasNext();) {
				if (!firstValue)
					descr.append(' ');

				Integer v = (Integer) i2.next();
				descr.append(v);

				firstValue = false;
			}

			descr.append(']');

			firstKey = false;
		}

		return descr.toString();
	}
}
