package com.garsazo.zda.agent.broker;

/**
 * Outcome of a broker task.
 */
public enum TaskResult {
	NOT_ATTEMPTED, SUCCEEDED, FAILED
}
