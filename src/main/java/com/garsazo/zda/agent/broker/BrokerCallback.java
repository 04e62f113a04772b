package com.garsazo.zda.agent.broker;

/**
 * Told when a task queued on the TaskBroker has finished.
 */
public interface BrokerCallback {
	/**
	 * @param success	True if the server accepted the request
	 * @param id		The id the caller gave with the request
	 * @param result	The finished task, or the object the request produced
	 */
	void onResult(boolean success, int id, Object result);
}
