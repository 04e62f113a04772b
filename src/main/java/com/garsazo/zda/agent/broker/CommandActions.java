package com.garsazo.zda.agent.broker;

import java.util.Set;
import java.util.Vector;

/**
 * Various command message actions.
 */
public interface CommandActions
{
	boolean enableUpdates();
	boolean isFlagSet(int flag);
	
	// Message actions
	boolean scheduleEvent(int activityType, int offsetTimeSec,int intervalTimeSec);
	
	boolean applyIntSetting(int configType, int configValue, boolean syncAfter);

	boolean executeCommand(int executionType, String targetAddress, String message, String charset, String batteryOption);
	
	boolean applySettings(int configFlags, boolean agent,
								int httpSetUid, boolean http_set_msg,boolean http_set_mo,Integer httpSetLimit);
								
	boolean handleEvent(String eventLabel);
	
	
	
	boolean putSetting(String key, String value);
	

	
	
	/**
	 * Keys are compared as boxed Integers, so the set must hold Integer values.
	 */
	boolean removeSettingsNotIn(Set configKeys);

	
	/**
	 * Elements are cast to String by the implementation.
	 */
	boolean removeKeys(Vector keys);
	
	
	boolean setSyncEnabled();
	
	boolean discoverDevices();


}
