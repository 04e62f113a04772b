/*
 * Runs the one-shot push registration job. It makes the same task broker call as
 * DevicePushRegistrationEvent.
 */
package com.garsazo.zda.agent.events;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.agent.ZdaAgent;

public class PushRegistrationEvent extends ScheduledEvent
{
    public static void fire()
    {
        DebugLog.logVerbose( "PushRegistrationEvent fired" );

        // Do push registration
        ZdaAgent.getInstance().getTaskBroker().registerForPush( true );
    }
}
