package com.garsazo.zda.agent.triggers;

import com.garsazo.zda.ml.data.MlMessage;

/**
 * One kind of trigger rule kept in the triggers database: it stores the rules of a configuration
 * response, marks the sensors it needs and matches a scan against its active rules.
 */
public interface TriggerHandler {
	/**
	 * Marks as active the rules of the groups that TriggerGroups marks active.
	 */
	void resetActive();

	/**
	 * Turns on in the sensor data the sensors the active rules need.
	 */
	void checkActive(SensorData sensorData);

	/**
	 * Replaces the stored rules with those of the response's trigger groups.
	 */
	void syncTriggers(MlMessage message);

	/**
	 * Adds the (action, reason) pairs of the rules this scan fires; true when one fired.
	 */
	boolean scan(SensorData sensorData, PairSetMap results);

	int countActive();
}
