package com.garsazo.zda.agent.broker;

/**
 * A unit of work the TaskBroker runs on its thread, one after another.
 */
public interface BrokerTask {
	void setCallback(BrokerCallback listener, int id);

	/**
	 * Runs the task; the broker thread calls it once.
	 */
	void execute();

	TaskResult getResult();
}
