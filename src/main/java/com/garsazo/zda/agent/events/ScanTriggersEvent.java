/*
 * Runs a scan of all triggers through the trigger manager when the agent has one, then records the
 * wall-clock time under lastTriggerScanTimestamp.
 */
package com.garsazo.zda.agent.events;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.agent.ZdaAgent;
import com.garsazo.zda.agent.triggers.TriggerManager;

public class ScanTriggersEvent extends ScheduledEvent
{
    public static void fire()
    {
        DebugLog.logVerbose( "ScanTriggersEvent fired" );

        // Make sure the trigger manager has been initialized
        TriggerManager triggerManager = ZdaAgent.getInstance().getTriggerManager();
        if ( triggerManager != null )
        {
            // Do scan triggers
            triggerManager.scanAllTriggers( null );
        }

        // Recorded even when there is no trigger manager and no scan ran.
        ZdaAgent.getInstance().getPropertyStore().setLong( "lastTriggerScanTimestamp", System.currentTimeMillis() );
    }
}
