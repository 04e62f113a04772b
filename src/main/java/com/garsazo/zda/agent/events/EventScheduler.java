/*
 * Declares how the agent asks for its timed jobs: repeating configuration polls, location updates,
 * trigger scans and BLE trigger scans, each with an interval and a first delay in seconds, plus
 * one-shot push registrations and a BLE scan stop. start() opens the scheduler and stop() ends it.
 * The Android implementation ignores other calls outside that span. The reschedule variants change
 * the interval of a job that is already set up.
 */
package com.garsazo.zda.agent.events;

public interface EventScheduler
{
    public void start();

    public void rescheduleGetConfiguration( int intervalSeconds );

    public void scheduleGetConfiguration( int intervalSeconds, int initialDelaySeconds );

    public void scheduleLocationUpdate( int intervalSeconds, int initialDelaySeconds, EventSchedule measurementSchedule );

    public void rescheduleLocationUpdate( int intervalSeconds, EventSchedule measurementSchedule );

    public void stop();

    public void scheduleDevicePushRegistrationOneShot( int secondsFromNow );

    public void scheduleScanTriggers( int intervalSeconds, int initialDelaySeconds );

    public void unscheduleGetConfiguration();

    public void schedulePushRegistrationOneShot( int secondsFromNow );

    public void scheduleScanBleTriggers( int intervalSeconds, int initialDelaySeconds );

    public void unscheduleLocationUpdate();

    public void rescheduleScanTriggers( int intervalSeconds );

    public void unscheduleScanTriggers();

    public void rescheduleScanBleTriggers( int intervalSeconds );

    public void unscheduleScanBleTriggers();

    public void scheduleStopBleTriggerScanOneShot( int secondsFromNow );
}
