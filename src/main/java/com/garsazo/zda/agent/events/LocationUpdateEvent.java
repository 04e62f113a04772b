/*
 * Runs a location update: it logs the start of a track event, requests one location shot from the
 * agent's location service, then stores the wall-clock time under lastLocationTrackTimestamp.
 */
package com.garsazo.zda.agent.events;

import com.garsazo.common.util.EventReporter;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.agent.ZdaAgent;

public class LocationUpdateEvent extends ScheduledEvent
{
    public static void fire()
    {
        DebugLog.logVerbose( "LocationUpdateEvent fired" );

        EventReporter reporter = new EventReporter( EventReporter.EventType.TRACK_EVENT );
        reporter.logStart( null );

        // Do request for and process current location
        ZdaAgent.getInstance().getLocationService().requestLocationShot( -1, -1, -1, 1 );
        ZdaAgent.getInstance().getPropertyStore().setLong( "lastLocationTrackTimestamp", System.currentTimeMillis() );
    }
}
