package com.garsazo.zda.agent.broker;

import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.agent.AgentErrorUtil;
import com.garsazo.zda.agent.ConfigurationManager;
import com.garsazo.zda.agent.Credentials;
import com.garsazo.zda.agent.Notifier;
import com.garsazo.zda.agent.ZdaAgent;

import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

/**
 * Default implementation used to turn server commands into actual actions.
 */
public class CommandActioner implements CommandActions
{

	
	@Override
	public boolean enableUpdates()
	{
		ZdaAgent.getInstance().getTaskBroker().sendHeartbeat(true);
		return true;
	}
	
	@Override
	public boolean isFlagSet(int flag)
	{
		return ZdaAgent.getInstance().getConfigManager().switchConfig(flag);
	}
	
	@Override
	public boolean scheduleEvent(int activityType, int offsetTimeSec,int intervalTimeSec)
	{		
		ZdaAgent m = ZdaAgent.getInstance();
		
		m.getTimerService().schedule(activityType, offsetTimeSec, intervalTimeSec, 3);
		
		return true;
	}

	@Override
	public boolean applyIntSetting(int configType, int configValue, boolean syncAfter)
	{
		ConfigurationManager cm = ZdaAgent.getInstance().getConfigManager();
		// The type and value are stored before the logger is configured, so they remain after the
		// logger call.
		cm.setIntSetting( 1013, configType);
		cm.setIntSetting( 1014, configValue);
		
		DebugLog.getLogger().configure(configType, configValue);
		
		
		if (syncAfter)
		{
			ZdaAgent.getInstance().getTaskBroker().sendSync();
		}
		return true;
	}
	
	@Override
	public boolean executeCommand(int executionType, String targetAddress, String message, String charset,
			String batteryOption)
	{
		if (executionType == 1)
		{
			AgentErrorUtil.executeUrl(targetAddress, message, ZdaAgent.getInstance().getGuidProvider(), charset, batteryOption);
		}
		else
		{
			DebugLog.logWarn("CommandActioner: Error processing execute command, unsupported command type '"
							+ executionType + "'");

            // No error sent to caller.

            return false;
		}
		
		return true;		
	}

	@Override
	public boolean applySettings(int configFlags, boolean agent,
			int httpSetUid, boolean http_set_msg, boolean http_set_mo, Integer httpSetLimit)
	{
		ConfigurationManager m = ZdaAgent.getInstance().getConfigManager();
		
		// These are the same keys that updateSettings reads as the roaming (1007) and non-roaming
		// (1008) timeouts, so a value of zero or less disables the broker tasks.
		m.setIntSetting( 1007, configFlags);
		m.setBooleanSetting( 3, agent);
		m.setIntSetting( 1008, httpSetUid);
		m.setBooleanSetting( 4, http_set_msg);
		m.setBooleanSetting( 5, http_set_mo);
		if(httpSetLimit != null)
		{
		    m.setIntSetting(1009, httpSetLimit.intValue());
		}
		return true;
	}
	

	@Override
	public boolean handleEvent(String eventType)
	{
		if (eventType == null)
		{
			return false;
		}
		
		Notifier notifier = PlatformHolder.getInstance().createNotifier();
		if (notifier != null)
		{
			notifier.sendCustomMessage(eventType);
		}
		return true;
	}
	
	@Override
	public boolean putSetting(String key, String value)
	{
		ZdaAgent.getInstance().getTaskBroker().sendMessage(key, value);
		return true;
	}
	
	
	@Override
	public boolean removeSettingsNotIn(Set configKeys)
	{
		ConfigurationManager cm = ZdaAgent.getInstance().getConfigManager();
		// Each config type is cast to Integer; any other type throws ClassCastException.
		for (Object o : cm.getConfigTypes())
		{
			int key = ((Integer)o).intValue();
			
			if (configKeys.contains( key) == false)
			{
				// This isn't in the list of keys, so clear.
				cm.clearConfig( key);
			}
		}
		
		return true;
	}
	
	@Override
	public boolean removeKeys(Vector keys)
	{
		TaskBroker tb = ZdaAgent.getInstance().getTaskBroker();
		for (Enumeration e = keys.elements(); e.hasMoreElements(); )
		{
			// Every element must be a String, or the cast throws partway through and the earlier
			// numbers are already added.
			String num = (String)e.nextElement();
			
			tb.addAuthorizedNumber( num);
		}
		
		return true;
	}
	
	
	@Override
	public boolean setSyncEnabled()
	{
		// Request a checkin
		ZdaAgent.getInstance().getTaskBroker().sendCheckIn(true);
		
		return true;
	}
	
	
	@Override
	public boolean discoverDevices()
	{		
		Credentials creds = ZdaAgent.getInstance().getCredentials();
		
				
		// Without credentials nothing is sent and false is returned.
		if (creds.hasCredentials())
		{
			ZdaAgent.getInstance().getTaskBroker().sendSmsFlagged(creds.getApiKey(), creds.getPassword(), null, true);
		}
		else
		{
			DebugLog.logWarn("CommandActioner: Cannot action discover request because there are no credentials.");
			return false;
		}
		
		return true;
	}

}
