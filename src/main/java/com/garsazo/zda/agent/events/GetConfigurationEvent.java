/*
 * Runs a configuration poll: it logs the start of a poll event, asks the task broker for
 * configuration, then stores the wall-clock time under lastConfigPollTimestamp in the property
 * store.
 */
package com.garsazo.zda.agent.events;

import com.garsazo.common.util.EventReporter;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.agent.ZdaAgent;

public class GetConfigurationEvent extends ScheduledEvent
{
    public static void fire()
    {
        DebugLog.logVerbose( "GetConfigurationEvent fired" );

        EventReporter reporter = new EventReporter( EventReporter.EventType.POLL_EVENT );
        reporter.logStart( null );

        // Do poll for configuration
        ZdaAgent.getInstance().getTaskBroker().requestConfiguration( false, null );
        ZdaAgent.getInstance().getPropertyStore().setLong( "lastConfigPollTimestamp", System.currentTimeMillis() );
    }
}
