package com.garsazo.zda.agent.triggers;

import com.garsazo.zda.ml.enums.EnumRho;
import com.garsazo.zda.ml.types.value.IntValue;
import com.garsazo.zda.ml.types.value.SizedIntType;

/**
 * Reads the event mask and action list of a trigger rule. Event bits: 1 fire on every scan while
 * the rule is not matched, 2 fire when it starts to match, 4 fire on every scan while it matches,
 * 8 fire when it stops matching. Positive handlers keep rules with bit 2 or 4 and negative handlers
 * rules with bit 1 or 8; the type column is 1 for the repeating bit and 0 for the edge bit.
 */
public class PowerFlags {

	private static int bits(EnumRho mask) {
		return mask != null ? mask.value : 0;
	}

	/**
	 * Type of a negative rule: 1 when it repeats while not matched, else 0.
	 */
	public static int negativeRuleType(EnumRho mask) {
		return (bits(mask) & 1) != 0 ? 1 : 0;
	}

	/**
	 * Type of a positive rule: 1 when it repeats while matched, else 0.
	 */
	public static int positiveRuleType(EnumRho mask) {
		return (bits(mask) & 4) != 0 ? 1 : 0;
	}

	/**
	 * True for a rule a positive handler keeps.
	 */
	public static boolean isPositiveRule(EnumRho mask) {
		return (bits(mask) & 6) != 0;
	}

	/**
	 * True for a rule a negative handler keeps.
	 */
	public static boolean isNegativeRule(EnumRho mask) {
		return (bits(mask) & 9) != 0;
	}

	/**
	 * The action a rule fires: the first of its action list, or -1 when the list is empty.
	 */
	public static int firstAction(SizedIntType actions) {
		if (actions != null) {
			actions.resetIterator();
			IntValue first = (IntValue) actions.nextElement();
			if (first != null) {
				return first.value;
			}
		}
		return -1;
	}
}
