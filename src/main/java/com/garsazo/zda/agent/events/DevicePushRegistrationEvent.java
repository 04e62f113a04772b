/*
 * Runs the scheduler's device push registration job by asking the agent's task broker to register
 * for push with true.
 */
package com.garsazo.zda.agent.events;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.agent.ZdaAgent;

public class DevicePushRegistrationEvent extends ScheduledEvent
{
    public static void fire()
    {
        DebugLog.logVerbose( "DevicePushRegistrationEvent fired" );

        // Do device push registration
        ZdaAgent.getInstance().getTaskBroker().registerForPush(true);
    }
}
