package com.garsazo.zda.agent.triggers;

/**
 * Told when a trigger scan has been evaluated, with the (action, reason) pairs that fired.
 */
public interface ScanCallback2 {
	void onScanComplete(boolean fired, PairSetMap results);
}
