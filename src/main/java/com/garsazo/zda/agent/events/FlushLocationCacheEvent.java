/*
 * Runs the scheduler's location cache flush job by handing it to the agent's task broker via
 * flushLocationCache.
 */
package com.garsazo.zda.agent.events;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.agent.ZdaAgent;

public class FlushLocationCacheEvent extends ScheduledEvent
{
    public static void fire()
    {
        DebugLog.logVerbose( "FlushLocationCacheEvent fired" );

        // Do location cache flush
        ZdaAgent.getInstance().getTaskBroker().flushLocationCache();
    }
}
