package com.garsazo.zda.agent;

import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.FileStorageFacade;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.broker.BrokerCallback;
import com.garsazo.zda.agent.events.FlushLocationCacheEvent;
import com.garsazo.zda.agent.events.LocationUpdateEvent;
import com.garsazo.zda.agent.events.PushRegistrationEvent;
import com.garsazo.zda.agent.triggers.PairSetMap;
import com.garsazo.zda.agent.triggers.ScanCallback2;
import com.garsazo.zda.client.api.ApiConstants;
import com.garsazo.zda.client.api.ZDAEventListener;

import java.io.InputStream;

/**
 * Routes property get and set requests from clients to the agent. Most names need a registered
 * agent unless the request is internal; locationEnabled, guid, serverInboxUrl, projectName and
 * showNotification do not.
 */
public class PropertyHandler {

	/**
	 * Applies a configuration setting
	 * @param name
	 * @param value
	 * @throws Exception 
	 */
	private boolean applyConfigSetting(String name, String value) throws Exception {
		// Returns false, without changing anything, when the name has no ID list or the ID and
		// value counts differ. An ID outside every range throws, but settings already applied
		// earlier in the list stay applied.
		boolean rc = false;
		
		// get the set ID's
		int[] setIds = parseIdList(name);
		
		// get the values
		String[] setValues = StringUtils.split(value, ',');
		
		// The name carries the IDs and the value carries a comma separated value list of the same
		// length, e.g. "configSetting(1013,2005)" with "3,abc".
		if (setIds != null && setValues != null) {
			if (setIds.length == setValues.length) {
				// get the current configuration
				ConfigurationManager config = ZdaAgent.getInstance().getConfigManager();
				for (int i = 0; i < setIds.length; i++) {
					// the setting type is given by the ID range
					if (setIds[i] >= 1001 && setIds[i] <= 2000) {
						// A non-numeric value throws NumberFormatException, which stops the loop
						// with earlier IDs already set.
						config.setIntSetting(setIds[i], Integer.parseInt(setValues[i]));
					} else if (setIds[i] >= 1 && setIds[i] <= 1000) {
						// Any text other than "true", in any case, sets the flag to false.
						config.setBooleanSetting(setIds[i], setValues[i].equalsIgnoreCase("true"));
					} else if (setIds[i] >= 3001 && setIds[i] <= 4000) {
						config.setLongSetting(setIds[i], Long.parseLong(setValues[i]));
					} else if (setIds[i] >= 2001 && setIds[i] <= 3000) {
						// decode commas then set the value
						String decodedValue = PlatformFacade.replace(setValues[i], "&#44;", ",");
						// The literal text "null" clears the string setting, which mirrors
						// buildConfigValue writing "null" for an unset string.
						if (decodedValue.equals("null"))
							config.setStringSetting(setIds[i], null);
						else
							config.setStringSetting(setIds[i], decodedValue);
					} else {
						// invalid setId - [configSetting(i)]
						throw new Exception("Config setting ID " + setIds[i] + " is invalid");
					}
				}
				
				rc = true;
			}
		}
		
		return rc;
	}

	/**
	 * Parses a list of ID's from a property key
	 * @param property
	 * @return
	 */
	private int[] parseIdList(String property) {
		// Returns null for a missing name, a missing or unclosed parenthesis, an empty list or any
		// unparsable ID. Only the first "(...)" group is read, e.g. "configSetting(1, 2)" gives
		// {1, 2}.
		if (property == null)
			return null;
		
		try {
			// get the parameters from the property
			int okayIdx = property.indexOf('(');
			if (okayIdx == -1)
				return null;
			int endIdx = property.indexOf(')', okayIdx+1);
			if (endIdx == -1)
				return null;
			
			// the id's are comma separated so split on commas
			String[] splitParms = StringUtils.split(property.substring(okayIdx+1, endIdx), ',');
			if (splitParms == null || splitParms.length == 0)
				return null;
			
			int[] rc = new int[splitParms.length];
			
			// parse the value fields as int
			for (int i = 0; i < rc.length; i++)
				rc[i] = Integer.parseInt(splitParms[i].trim());
			
			return rc;
		} catch (Exception e) {
        	DebugLog.logException("Exception extracting int list - " + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Builds a configuration value
	 * @param name
	 * @return
	 * @throws Exception 
	 */
	private String buildConfigValue(String name) throws Exception {
		// Returns values in ID order, joined by commas, for example "true,5". It returns an empty
		// string when the name has no ID list.
		StringBuffer rc = new StringBuffer();
		
		// get hte set ID's specified in the name
		int[] setIds = parseIdList(name);
		
		// the configSetting property may ask for mutliple values concatenated, process each ID
		if (setIds != null) {
			// finally, get the current configuration settings
			ConfigurationManager config = ZdaAgent.getInstance().getConfigManager();
			
			for (int i = 0; i < setIds.length; i++) {
				// add a comma before every value after the first
				if (i > 0)
					rc.append(',');
				
				if (setIds[i] >= 1001 && setIds[i] <= 2000) {
					rc.append(config.getIntSetting(setIds[i]));
				} else if (setIds[i] >= 1 && setIds[i] <= 1000) {
					rc.append(config.getBooleanSetting(setIds[i]));
				} else if (setIds[i] >= 3001 && setIds[i] <= 4000) {
					// The long range reads the active value, while applyConfigSetting writes with
					// setLongSetting.
					rc.append(config.getActiveLongSetting(setIds[i]));
				} else if (setIds[i] >= 2001 && setIds[i] <= 3000) {
					// encoding comma's in the value fiels such that they can be returned and parsed
					// @see the applyConfigSetting function
					String configStr = config.getStringSetting(setIds[i]);
					if (configStr != null)
						configStr = PlatformFacade.replace(configStr, ",", "&#44;");
					// A null string is appended as "null", which applyConfigSetting reads back as
					// a null setting.
					rc.append(configStr);
				} else {
					// invalid setId - [configSetting(i)]
					throw new Exception("Config setting ID " + setIds[i] + " is invalid");
				}
			}
		}
		
		return rc.toString();
	}

	/**
	 * Reset the state of the agent
	 * @param listener
	 * @param name
	 * @param value
	 * @return
	 */
	private boolean resetState(final ZDAEventListener listener, final String name, final String value) {
		boolean rc = false;
		try {
			// Returns whatever the agent returns, so the caller knows whether the callback will
			// report the result. It returns false when the call throws.
			rc = ZdaAgent.getInstance().resetState(new BrokerCallback() {
				@Override
				public void onResult(boolean success, int resultCode, Object responseObject) {
					// The log is cleared only after the client has been told the result.
					notifySetResult(listener, name, value, success);
					// clear the log once the state is reset
					DebugLog.clearLog();
				}
			});
		} catch (Exception e) {
			DebugLog.logException("Exception resetting ZDA state - " + e.getMessage());
		}

		return rc;
	}

	/**
	 * Sets a property on the ZDA
	 * @param listener
	 * @param name
	 * @param value
	 */
	public void setProperty(ZDAEventListener listener, String name, String value) {
		setProperty(listener, name, value, false);
	}
	
	/**
	 * Sets a property on the ZDA
	 * @param listener
	 * @param name
	 * @param value
	 * @param internalRequest
	 */
	public void setProperty(ZDAEventListener listener, String name, String value, boolean internalRequest) {
		
		// validate we have a name
		if (name == null) {
			// A null name is reported as error 9, which is "parameter invalid/missing".
			AgentErrorUtil.sendError(listener, ApiConstants.ERROR_INVALID_PARAMS, "name");
			return;
		}
		
		boolean rc = false;
		boolean sendResult = true;
		try {
			// most of the calls will only work after the agent is registered
			if (internalRequest || ZdaAgent.getInstance().getCredentials().isRegistered()) {

				// validate the name
				
				if (name.equals("logLevel")) {
					if (value == null)
						rc = false;
					else {
						// store the log level and apply it to the logger
						ConfigurationManager config = ZdaAgent.getInstance().getConfigManager();
						// 1013 stores the log level. It is saved before the logger is updated so
						// that getProperty("logLevel") reads the same value back.
						config.setIntSetting(1013, Integer.parseInt(value));
						DebugLog.getLogger().configure(Integer.parseInt(value), config.getIntSetting(1014));
						rc = true;
					}
				} else if (name.equals("logSend")) {
					ZdaAgent.getInstance().getTaskBroker().sendDeviceData();
					rc = true;
				} else if (name.equals("logGet")) {
					rc = false;
				} else if (name.equals("logWrite")) {
					if (value == null)
						rc = false;
					else {
						DebugLog.logVerbose(value);
						rc = true;
					}
				} else if (name.equals("logClear")) {
					DebugLog.clearLog();
					rc = true;
				} else if (name.equals("serverUrl")) {
					rc = false;
				} else if (name.equals("configuration")) {
					// NOTE: this is asynchronous, the result is sent from the callback
					if (value == null) {
						rc = false;
					} else {
						// open the configuration file
						InputStream xmlStream = FileStorageFacade.openFile(value);
						ZdaAgent.getInstance().getTaskBroker().setConfiguration(xmlStream, new BrokerCallback() {
							@Override
							public void onResult(boolean success, int resultCode, Object responseObject) {
								// when done, send the set property result with the success flag
								notifySetResult(listener, name, value, success);
							}
						});
						sendResult = false;
						rc = true;
					}
				} else if (name.equals("fireEvent")) {
					if (value == null)
						rc = false;
					else if (value.equals("get_configuration")) {
						ZdaAgent.getInstance().getTaskBroker().requestConfiguration(true, new BrokerCallback() {
							@Override
							public void onResult(boolean success, int resultCode, Object responseObject) {
								// when done, send the set property result with the success flag
								notifySetResult(listener, name, value, success);
							}
						});
						sendResult = false;
						rc = true;
					} else if (value.equals("location_shot")) {
						LocationUpdateEvent.fire();
						rc = true;
					} else if (value.equals("scan_triggers")) {
						ZdaAgent.getInstance().getTriggerManager().scanAllTriggers(new ScanCallback2() {
							@Override
							public void onScanComplete(boolean success, PairSetMap scannedTriggers) {
								// when done, report success
								notifySetResult(listener, name, value, true);
							}
						});
						sendResult = false;
						rc = true;
					} else if (value.equals("flush_location_cache")) {
						FlushLocationCacheEvent.fire();
						rc = true;
					} else if (value.equals("register_for_push")) {
						PushRegistrationEvent.fire();
						rc = true;
					} else if (value.equals("unregister_for_push")) {
						ZdaAgent.getInstance().getTaskBroker().registerForPush(false);
						rc = true;
					} else if (value.equals("reset_state")) {
						rc = resetState(listener, name, value);
						// Only a started reset defers reporting to its callback. Otherwise the
						// failure is reported here.
						if (rc)
							sendResult = false;
					} else
						rc = false;
				} else if (name.startsWith("configSetting")) 
					rc = applyConfigSetting(name, value);
			}

			// doesn't require registration, this is 'internal' information
			if (name.equals("locationEnabled")) {
				String leBefore = ZdaAgent.getInstance().getPropertyStore().getValue(name);
				ZdaAgent.getInstance().getPropertyStore().setValue(name, value);
				// The agent is only toggled when the value changes. Any value other than "false"
				// enables location.
				if (value != null && !value.equals(leBefore)) {
					if (value.equals("false"))
						ZdaAgent.getInstance().toggleLocationServices(false);
					else
						ZdaAgent.getInstance().toggleLocationServices(true);
				}
				rc = true;
			} else if (!name.equals("guid") && 
					!name.equals("serverInboxUrl") && 
					!name.equals("projectName"))  {

		        // guid, serverInboxUrl and projectName are read-only here. Setting them returns
		        // the result already held in rc, which is false for these names.
		        if (name.equals("showNotification")) {
     	           	ZdaAgent.getInstance().getPropertyStore().setValue(name, value);
					rc = true;
		        }
			} 
			
		} catch (Exception e) {
        	DebugLog.logException("Exception setting property " + name + " - " + e.getMessage());
		}
		
		if (sendResult)
			notifySetResult(listener, name, value, rc);
	}

	/**
	 * Gets a property on the ZDA
	 * @param listener
	 * @param name
	 */
	public void getProperty(ZDAEventListener listener, String name) {
		getProperty(listener, name, false);
	}

	/**
	 * Gets a property on the ZDA
	 * @param listener
	 */
	public void getProperty(ZDAEventListener listener, String name, boolean internalRequest) {
		
		// Without a listener there is nowhere to send the result, so nothing is read.
		if (listener == null)
			return;
		
		if (name == null) {
			AgentErrorUtil.sendError(listener, ApiConstants.ERROR_INVALID_PARAMS, "name");
			return;
		}
		
		// Staying null, for example for a write-only name, an unregistered agent or an exception,
		// makes the method report error 13 instead of a value.
		String getResultString = null;
		try {
			// validate the name
			if (internalRequest || ZdaAgent.getInstance().getCredentials().isRegistered()) {
				if (name.equals("logLevel")) {
					int logLevel = ZdaAgent.getInstance().getConfigManager().getIntSetting(1013);
					getResultString = String.valueOf(logLevel);
				} else if (name.equals("logSend")) {
					// sending pending is handled on set, it is a one way direction
				} else if (name.equals("logGet")) {
					getResultString = DebugLog.getLogger().readLog();
				} else if (name.equals("logWrite")) {
					// writing to the log is handled on set, it is a one way direction
				} else if (name.equals("logClear")) {
					// clearing the log is handled on set, it is a one way direction
				} else if (name.equals("serverUrl")) {
					getResultString = ZdaAgent.getInstance().getPropertyStore().getValue(name);
				} else if (name.equals("configuration")) {
					// write-only property
				} else if (name.equals("fireEvent")) {
					// write-only property
				}  else if (name.startsWith("configSetting")) {
					getResultString = buildConfigValue(name);
				}
			}

			// does not require registration
			if (name.equals("locationEnabled")) {
				getResultString = Boolean.toString(ZdaAgent.getInstance().isLocationEnabled());
			} else if (name.equals("guid")) {
				getResultString = ZdaAgent.getInstance().getGuidProvider().getGuid();
			} else if (name.equals("serverInboxUrl")) {
				getResultString = ZdaAgent.getInstance().getPropertyStore().getValue("inboxUrl");
			} else if (name.equals("projectName")) {
				getResultString = ZdaAgent.getInstance().getCredentials().getProjectName();
				// an unset project name is returned as empty
				if (getResultString == null)
					getResultString = "";
			} else if (name.equals("showNotification")) {
				// Defaults to true when the value was never stored.
				boolean show = ZdaAgent.getInstance().getPropertyStore().getBoolean(name, true);
				getResultString = Boolean.toString(show);   
			} 
			
		} catch (Exception e) {
        	DebugLog.logException("Exception getting property " + name + " - " + e.getMessage());
		}

		try {
			// Success is reported as code 2 with "name=value", while setProperty reports success
			// with code 3.
			if (getResultString != null)
				listener.onComplete(2, name + "=" + getResultString);
			else
				AgentErrorUtil.reportFormattedError(listener, ApiConstants.ERROR_PROPERTY_ERROR, new Object[] { "getting", name });
		} catch (Exception e) {
        	DebugLog.logException("Exception returning get property result to client - " + e.getMessage());
		}
	}

	/**
	 * Sends the notification that the set operation has completed
	 * @param listener
	 * @param name
	 * @param value
	 * @param success
	 */
	protected void notifySetResult(ZDAEventListener listener, String name, String value, boolean success) {
		
		// A null listener means the result is dropped. Failure is reported as error 13 with
		// "setting" and the name.
		if (listener != null) {
			try {
				if (success)
					listener.onComplete(3, name + "=" + value);
				else
					AgentErrorUtil.reportFormattedError(listener, ApiConstants.ERROR_PROPERTY_ERROR, new Object[] { "setting", name });
			} catch (Exception e) {
	        	DebugLog.logException("Exception returning set property result to client - " + e.getMessage());
			}
		}
	}

}
