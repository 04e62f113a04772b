/*
 * Turns scheduling requests into Android alarms and runs the resulting jobs on one worker thread.
 * start() must come first: it builds the action names and PendingIntents, registers this object as
 * their receiver and starts the worker, and every schedule call is ignored while running is false.
 * Each alarm reaches onReceive, which re-arms repeating jobs, records when they fired and queues
 * the action name. The worker takes names in order and calls the matching event's fire(). A wake
 * lock is taken for each queued name and released after that job runs or when the queue is
 * cleared.
 */
package com.garsazo.zda.agent.events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.garsazo.platform.PlatformFactory;
import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppPermissions;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.ZdaService;

import java.util.Enumeration;
import java.util.Vector;

public class EventSchedulerAndroidImpl extends BroadcastReceiver implements EventScheduler, Runnable
{
    /**
     * These are built from the package name in initActions. The same string names the alarm's
     * intent, the receiver's filter entry and the queued task, which lets run() dispatch on it.
     */
    private String getConfigAction;
    private String locationUpdateAction;
    private String scanTriggersAction;
    private String scanBleTriggersAction;
    private String getConfigOneShotAction;
    private String deviceRegistrationOneShotAction;
    private String pushRegistrationOneShotAction;
    private String flushLocationCacheOneShotAction;
    private String stopBleScanOneShotAction;

    /**
     * Set in initActions and null until start() runs.
     */
    private AlarmManager alarmManager = null;
    /**
     * There is one PendingIntent per action. Setting an alarm with one of these replaces any alarm
     * still pending for it, and cancel removes it.
     */
    private PendingIntent getConfigIntent = null;
    private PendingIntent locationUpdateIntent = null;
    private PendingIntent scanTriggersIntent = null;
    private PendingIntent scanBleTriggersIntent = null;
    private PendingIntent getConfigOneShotIntent = null;
    private PendingIntent deviceRegistrationOneShotIntent = null;
    private PendingIntent pushRegistrationOneShotIntent = null;
    private PendingIntent flushLocationCacheOneShotIntent = null;
    private PendingIntent stopBleScanOneShotIntent = null;

    /**
     * Repeat period of each repeating job in milliseconds. onReceive re-arms an alarm only while
     * its period is above zero, so a zero period makes the next firing the last.
     */
    private volatile long getConfigPeriodMillis = 0;
    private volatile long locationUpdatePeriodMillis = 0;
    private volatile long scanTriggersPeriodMillis = 0;
    private volatile long scanBleTriggersPeriodMillis = 0;
    /**
     * Elapsed-realtime base from which the reschedule methods compute the next firing. It is the
     * last firing time, or after a schedule call the first firing time minus one period. Zero
     * means no base, so a reschedule fires at once.
     */
    private volatile long getConfigBaseTime = 0;
    private volatile long locationUpdateBaseTime = 0;
    private volatile long scanTriggersBaseTime = 0;
    private volatile long scanBleTriggersBaseTime = 0;


    /**
     * Measurement window for location updates. Null lets every location alarm through.
     */
    private EventSchedule schedule = null;

    private Thread worker = null;
    /**
     * running gates every schedule call and the worker loop. When paused is true, enqueueTask
     * drops tasks and the worker waits on this object's monitor after finishing its current task.
     */
    volatile boolean running = false;
    volatile boolean paused = false;

    /**
     * Pending action names in arrival order. The queue is guarded by its own monitor, separate
     * from the one used for paused.
     */
    private Vector<String> taskQueue = new Vector<String>();

    /**
     * Runs once when the class loads and installs a PlatformFactory only if none is set yet, so an
     * existing one is kept.
     */
    static
    {
        // Make sure the platform factory has been initialized
        if ( PlatformHolder.getInstance() == null )
        {
            PlatformHolder.setInstance( new PlatformFactory() );
        }
    }

    /**
     * Times are on the elapsed-realtime clock, which counts since boot including sleep, and the
     * WAKEUP type wakes the device to deliver the broadcast. From API 19 a plain set() may be
     * deferred and batched, so setExact is used there when exact timing is asked; every caller
     * here asks for it.
     */
    private void setAlarm( long wakeupTime,
                           boolean exactTiming,
                           PendingIntent pendingIntent )
    {
        if ( exactTiming && Build.VERSION.SDK_INT >= 19 )
        {
            // Set an alarm which goes off at the given time and will fire exactly at that time.
            // Requires an API level of at least 19.

            alarmManager.setExact( AlarmManager.ELAPSED_REALTIME_WAKEUP, wakeupTime, pendingIntent );
        }
        else
        {
            // Set an alarm which goes off at the given time.

            alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, wakeupTime, pendingIntent );
        }
    }

    /**
     * Queues an action for the worker unless the scheduler is paused or the action is already
     * waiting. The wake lock is acquired only when the task is actually added, so each queued
     * element holds exactly one acquisition, later released in run() or clearTasks().
     */
    private void enqueueTask( String taskRef )
    {
        synchronized ( this )
        {
            if ( paused )
            {
                return; // Don't enqueue task if the scheduler is paused
            }
        }

        // Duplicates are dropped so that alarms arriving while the same action still waits produce
        // one run, for example two scan-trigger alarms that fire before the worker is free.
        synchronized ( taskQueue )
        {
            // Check for duplicate event
            Enumeration eventEnum = taskQueue.elements();
            while ( eventEnum.hasMoreElements() )
            {
                String event = (String) eventEnum.nextElement();
                if ( event.equals( taskRef ) )
                {
                    return; // Don't duplicate events
                }
            }

            PlatformFacade.acquireWakeLock();
            taskQueue.addElement( taskRef );
            // Wakes the worker blocked in takeTask.
            taskQueue.notify();
        }
    }

    private void setAlarmAfterElapsed( long delayMillis,
                                       boolean exactTiming,
                                       PendingIntent pendingIntent )
    {
        // For example, with elapsedRealtime at 5,000,000 and a delay of 60,000, the alarm is set
        // for 5,060,000.
        setAlarm( SystemClock.elapsedRealtime() + delayMillis, exactTiming, pendingIntent );
    }

    private void setAlarmAfterSeconds( long delaySeconds,
                                       boolean exactTiming,
                                       PendingIntent pendingIntent )
    {
        setAlarmAfterElapsed( delaySeconds * 1000, exactTiming, pendingIntent );
    }

    /**
     * Must run before the filter is built in start() and before any alarm is set, since both use
     * the action strings and intents made here.
     */
    private void initActions()
    {
        Context context = AppPermissions.getContext();
        alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );

        String pkg = context.getPackageName();

        getConfigAction = pkg + ".ACTION_GET_CONFIG";
        locationUpdateAction = pkg + ".ACTION_LOCATION_UPDATE";
        scanTriggersAction = pkg + ".ACTION_SCAN_TRIGGERS";
        scanBleTriggersAction = pkg + ".ACTION_SCAN_BLE_TRIGGERS";
        getConfigOneShotAction = pkg + ".ACTION_GET_CONFIG_ONE_SHOT";
        deviceRegistrationOneShotAction = pkg + ".ACTION_DEVICE_PUSH_REGISTRATION_ONE_SHOT";
        pushRegistrationOneShotAction = pkg + ".ACTION_PUSH_REGISTRATION_ONE_SHOT";
        flushLocationCacheOneShotAction = pkg + ".ACTION_FLUSH_LOCATION_CACHE_ONE_SHOT";
        stopBleScanOneShotAction = pkg + ".ACTION_STOP_BLE_TRIGGER_SCAN_ONE_SHOT";

        // FLAG_UPDATE_CURRENT keeps one PendingIntent per action across calls. FLAG_IMMUTABLE,
        // available from API 23, stops holders of the PendingIntent from filling in its Intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if ( Build.VERSION.SDK_INT >= 23 )
        {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // All of these use request code 0. They stay distinct because their actions differ, and
        // PendingIntent matching compares the Intent's action.
        getConfigIntent = PendingIntent.getBroadcast( context, 0,
            new Intent( getConfigAction ), flags );

        locationUpdateIntent = PendingIntent.getBroadcast( context, 0,
            new Intent( locationUpdateAction ), flags );

        scanTriggersIntent = PendingIntent.getBroadcast( context, 0,
            new Intent( scanTriggersAction ), flags );

        scanBleTriggersIntent = PendingIntent.getBroadcast( context, 0,
                new Intent( scanBleTriggersAction ), flags );

        getConfigOneShotIntent = PendingIntent.getBroadcast( context, 0,
            new Intent( getConfigOneShotAction ), flags );

        deviceRegistrationOneShotIntent = PendingIntent.getBroadcast( context, 0,
            new Intent( deviceRegistrationOneShotAction ), flags );

        pushRegistrationOneShotIntent = PendingIntent.getBroadcast( context, 0,
            new Intent( pushRegistrationOneShotAction ), flags );

        flushLocationCacheOneShotIntent = PendingIntent.getBroadcast( context, 0,
            new Intent( flushLocationCacheOneShotAction ), flags );

        stopBleScanOneShotIntent = PendingIntent.getBroadcast( context, 0,
                new Intent( stopBleScanOneShotAction ), flags );
    }

    /**
     * Blocks until enqueueTask adds a name, then removes and returns the oldest one. An interrupt
     * from stop() ends the wait with InterruptedException.
     */
    private String takeTask() throws InterruptedException
    {
        synchronized ( taskQueue )
        {
            while ( taskQueue.isEmpty() )
            {
                taskQueue.wait();
            }

            String event = (String) taskQueue.firstElement();
            taskQueue.removeElementAt( 0 );

            return event;
        }
    }

    @Override
    public void run()
    {
        while ( running )
        {
            try
            {
                String task = takeTask();
                if ( task != null )
                {
                    try
                    {
                        // The repeating and the one-shot configuration actions both lead to the
                        // same GetConfigurationEvent.
                        if ( task.equals( getConfigAction ) )
                        {
                            // Do poll for configuration
                            GetConfigurationEvent.fire();
                        }
                        else if ( task.equals( locationUpdateAction ) )
                        {
                            // Do track location
                            LocationUpdateEvent.fire();
                        }
                        else if ( task.equals( scanTriggersAction ) )
                        {
                            // Do scan triggers
                            ScanTriggersEvent.fire();
                        }
                        else if ( task.equals( scanBleTriggersAction ) )
                        {
                            // Do scan BLE triggers
                            ScanBleTriggersEvent.fire();
                        }
                        else if ( task.equals( getConfigOneShotAction ) )
                        {
                            // Do poll for configuration
                            GetConfigurationEvent.fire();
                        }
                        else if ( task.equals( deviceRegistrationOneShotAction ) )
                        {
                            // Do device push registration
                            DevicePushRegistrationEvent.fire();
                        }
                        else if ( task.equals( pushRegistrationOneShotAction ) )
                        {
                            // Do push registration
                            PushRegistrationEvent.fire();
                        }
                        else if ( task.equals( flushLocationCacheOneShotAction ) )
                        {
                            // Do flush cached locations
                            FlushLocationCacheEvent.fire();
                        }
                        else if ( task.equals( stopBleScanOneShotAction ) )
                        {
                            // Do stop BLE trigger scan
                            StopBleTriggerScanEvent.fire();
                        }
                    }
                    finally
                    {
                        // Released even when fire() throws, balancing the acquisition that
                        // enqueueTask made for this task.
                        PlatformFacade.releaseWakeLock();
                    }
                }
            }
            catch ( InterruptedException ex )
            {
                // Reached when stop() interrupts the worker. The loop then sees running as false
                // and ends.
                DebugLog.logException( "EventSchedulerAndroidImpl: InterruptedException - " + ex.getMessage() );
            }
            catch ( Exception ex )
            {
                // A failing event is logged, and the loop goes on to the next task.
                DebugLog.logException( "EventSchedulerAndroidImpl: Exception processing task - " + ex.getMessage() );
            }

            // Checked after each task, so pausing takes effect between tasks. The wait ends only
            // on a notify of this object.
            synchronized ( this )
            {
                while ( paused )
                {
                    try
                    {
                        this.wait();
                    }
                    catch ( Exception e )
                    {
                        // Nothing to do
                    }
                }
            }
        }
    }

    @Override
    public void start()
    {
        // Order matters here: the actions and intents must exist before they are added to the
        // filter.
        initActions();

        // Register receiver for our intents
        Context context = AppPermissions.getContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction( getConfigAction );
        filter.addAction( locationUpdateAction );
        filter.addAction( scanTriggersAction );
        filter.addAction( scanBleTriggersAction );
        filter.addAction( getConfigOneShotAction );
        filter.addAction( deviceRegistrationOneShotAction );
        filter.addAction( pushRegistrationOneShotAction );
        filter.addAction( flushLocationCacheOneShotAction );
        filter.addAction( stopBleScanOneShotAction );
        if ( Build.VERSION.SDK_INT >= 33 )
        {
            // Only the alarms set by this app deliver these actions, so keep the receiver private.
            context.registerReceiver( this, filter, Context.RECEIVER_NOT_EXPORTED );
        }
        else
        {
            context.registerReceiver( this, filter );
        }

        // A new worker starts only when none is running or the old one has died. running becomes
        // true only after worker is assigned, so worker is never null when it is read here.
        if ( !running || !worker.isAlive() )
        {
            worker = new Thread( this );
            running = true;
            worker.start();
        }
    }

    @Override
    public void rescheduleGetConfiguration( int intervalSeconds )
    {
        if ( !running )
        {
            return;
        }

        // The new period is counted from the last firing, not from now. For example, a last firing
        // at 1,000,000 ms and a 120 s interval give an alarm at 1,120,000; if that time has
        // already passed, AlarmManager delivers it immediately. With no base yet, the job fires at
        // once.
        getConfigPeriodMillis = intervalSeconds * 1000;

        long timing;
        if ( getConfigBaseTime != 0 )
        {
            timing = getConfigBaseTime + getConfigPeriodMillis;
        }
        else
        {
            timing = SystemClock.elapsedRealtime();
        }

        setAlarm( timing, true, getConfigIntent );

        DebugLog.logVerbose( "EventScheduler: Get configuration event rescheduled (period=" +
                intervalSeconds + "s)" );
    }

    @Override
    public void scheduleGetConfiguration( int intervalSeconds, int initialDelaySeconds )
    {
        if ( !running )
        {
            return;
        }

        getConfigPeriodMillis = intervalSeconds * 1000;

        // The base is set one period before the first firing, so a reschedule before that firing
        // with the same period lands on the first firing time. For example, now at 200,000 with a
        // 30 s delay and a 600 s period gives a timing of 230,000 and a base of -370,000.
        long timing = SystemClock.elapsedRealtime() + (initialDelaySeconds * 1000);
        getConfigBaseTime = timing - getConfigPeriodMillis;

        setAlarm( timing, true, getConfigIntent );

        DebugLog.logVerbose( "EventScheduler: Get configuration event scheduled (period=" +
                intervalSeconds + "s, delay=" + initialDelaySeconds + "s)" );
    }

    @Override
    public void scheduleLocationUpdate( int intervalSeconds,
                                        int initialDelaySeconds,
                                        EventSchedule measurementSchedule )
    {
        if ( !running )
        {
            return;
        }

        locationUpdatePeriodMillis = intervalSeconds * 1000;
        // The window is replaced along with the period, and onReceive checks it on every firing.
        schedule = measurementSchedule;

        long timing = SystemClock.elapsedRealtime() + (initialDelaySeconds * 1000);
        locationUpdateBaseTime = timing - locationUpdatePeriodMillis;

        setAlarm( timing, true, locationUpdateIntent );

        DebugLog.logVerbose( "EventScheduler: Location update event scheduled (period=" +
                intervalSeconds + "s, delay=" + initialDelaySeconds + "s)" );
    }

    @Override
    public void rescheduleLocationUpdate( int intervalSeconds, EventSchedule measurementSchedule )
    {
        if ( !running )
        {
            return;
        }

        // Same base rule as rescheduleGetConfiguration, with the measurement window replaced as
        // well.
        locationUpdatePeriodMillis = intervalSeconds * 1000;
        schedule = measurementSchedule;

        long timing;
        if ( locationUpdateBaseTime != 0 )
        {
            timing = locationUpdateBaseTime + locationUpdatePeriodMillis;
        }
        else
        {
            timing = SystemClock.elapsedRealtime();
        }

        setAlarm( timing, true, locationUpdateIntent );

        DebugLog.logVerbose( "EventScheduler: Location update event rescheduled (period=" +
                intervalSeconds + "s)" );
    }

    @Override
    public void stop()
    {
        // The unschedule methods return early once running is false, so they must run before
        // running is cleared.
        unscheduleGetConfiguration();
        unscheduleLocationUpdate();
        unscheduleScanTriggers();
        unscheduleScanBleTriggers();

        Context context = AppPermissions.getContext();
        // Without a context, the one-shot alarms stay set and the receiver stays registered.
        if ( context != null )
        {
            alarmManager.cancel( getConfigOneShotIntent );
            alarmManager.cancel( deviceRegistrationOneShotIntent );
            alarmManager.cancel( pushRegistrationOneShotIntent );
            alarmManager.cancel( flushLocationCacheOneShotIntent );
            alarmManager.cancel( stopBleScanOneShotIntent );
            context.unregisterReceiver( this );
        }

        // Drops queued tasks and releases their wake locks.
        clearTasks();

        running = false;
        paused = false;

        if ( worker != null )
        {
            // Interrupts the worker out of the wait in takeTask, so its loop can see running as
            // false.
            worker.interrupt();
        }
    }

    @Override
    public void scheduleDevicePushRegistrationOneShot( int secondsFromNow )
    {
        if ( !running )
        {
            return;
        }

        // A later call for the same one-shot replaces the pending alarm instead of adding a second
        // one.
        setAlarmAfterSeconds( secondsFromNow, true, deviceRegistrationOneShotIntent );

        DebugLog.logVerbose( "EventScheduler: One-shot device push registration event scheduled in " + secondsFromNow + "s" );
    }

    @Override
    public void scheduleScanTriggers( int intervalSeconds, int initialDelaySeconds )
    {
        if ( !running )
        {
            return;
        }

        scanTriggersPeriodMillis = intervalSeconds * 1000;

        long timing = SystemClock.elapsedRealtime() + (initialDelaySeconds * 1000);
        // Same base rule as scheduleGetConfiguration: the first firing time minus one period.
        scanTriggersBaseTime = timing - scanTriggersPeriodMillis;

        setAlarm( timing, true, scanTriggersIntent );

        DebugLog.logVerbose( "EventScheduler: Scan triggers event scheduled (period=" +
                intervalSeconds + "s, delay=" + initialDelaySeconds + "s)" );
    }

    @Override
    public void unscheduleGetConfiguration()
    {
        if ( !running )
        {
            return;
        }

        // Zeroing the period keeps onReceive from re-arming the alarm if it is still delivered.
        getConfigPeriodMillis = 0;

        alarmManager.cancel( getConfigIntent );

        DebugLog.logVerbose( "EventScheduler: Get configuration event unscheduled" );
    }

    @Override
    public void schedulePushRegistrationOneShot( int secondsFromNow )
    {
        if ( !running )
        {
            return;
        }

        setAlarmAfterSeconds( secondsFromNow, true, pushRegistrationOneShotIntent );

        DebugLog.logVerbose( "EventScheduler: One-shot push registration event scheduled in " + secondsFromNow + "s" );
    }

    @Override
    public void scheduleScanBleTriggers( int intervalSeconds, int initialDelaySeconds )
    {
        if ( !running )
        {
            return;
        }

        scanBleTriggersPeriodMillis = intervalSeconds * 1000;

        long timing = SystemClock.elapsedRealtime() + (initialDelaySeconds * 1000);
        scanBleTriggersBaseTime = timing - scanBleTriggersPeriodMillis;

        setAlarm( timing, true, scanBleTriggersIntent );

        DebugLog.logVerbose( "EventScheduler: Scan BLE triggers event scheduled (period=" +
                intervalSeconds + "s, delay=" + initialDelaySeconds + "s)" );
    }

    @Override
    public void unscheduleLocationUpdate()
    {
        if ( !running )
        {
            return;
        }

        alarmManager.cancel( locationUpdateIntent );

        DebugLog.logVerbose( "EventScheduler: Location update event unscheduled" );
    }

    @Override
    public void rescheduleScanTriggers( int intervalSeconds )
    {
        if ( !running )
        {
            return;
        }

        // The next firing is the last firing plus the new period, or now if there is no base yet.
        scanTriggersPeriodMillis = intervalSeconds * 1000;

        long timing;
        if ( scanTriggersBaseTime != 0 )
        {
            timing = scanTriggersBaseTime + scanTriggersPeriodMillis;
        }
        else
        {
            timing = SystemClock.elapsedRealtime();
        }

        setAlarm( timing, true, scanTriggersIntent );

        DebugLog.logVerbose( "EventScheduler: Scan triggers event rescheduled (period=" +
                intervalSeconds + "s)" );
    }

    @Override
    public void unscheduleScanTriggers()
    {
        if ( !running )
        {
            return;
        }

        alarmManager.cancel( scanTriggersIntent );

        DebugLog.logVerbose( "EventScheduler: Scan triggers event unscheduled" );
    }

    @Override
    public void rescheduleScanBleTriggers( int intervalSeconds )
    {
        if ( !running )
        {
            return;
        }

        // The next firing is the last firing plus the new period, or now if there is no base yet.
        scanBleTriggersPeriodMillis = intervalSeconds * 1000;

        long timing;
        if ( scanBleTriggersBaseTime != 0 )
        {
            timing = scanBleTriggersBaseTime + scanBleTriggersPeriodMillis;
        }
        else
        {
            timing = SystemClock.elapsedRealtime();
        }

        setAlarm( timing, true, scanBleTriggersIntent );

        DebugLog.logVerbose( "EventScheduler: Scan BLE triggers event rescheduled (period=" +
                intervalSeconds + "s)" );
    }

    @Override
    public void unscheduleScanBleTriggers()
    {
        if ( !running )
        {
            return;
        }

        // Zeroing the period keeps onReceive from re-arming the alarm if it is still delivered.
        scanBleTriggersPeriodMillis = 0;

        alarmManager.cancel( scanBleTriggersIntent );

        DebugLog.logVerbose( "EventScheduler: Scan BLE triggers event unscheduled" );
    }

    @Override
    public void scheduleStopBleTriggerScanOneShot( int secondsFromNow )
    {
        if ( !running )
        {
            return;
        }

        // Replaces any stop-scan alarm still pending.
        setAlarmAfterSeconds( secondsFromNow, true, stopBleScanOneShotIntent );

        DebugLog.logVerbose( "EventScheduler: One-shot stop BLE trigger scan event scheduled in " + secondsFromNow + "s" );
    }

    /**
     * Runs for every alarm broadcast. Repeating alarms are set as single alarms, so each firing
     * sets the next one here, one period from now, and stores now as the base for reschedule.
     * One-shot actions skip this and go straight to the queue.
     */
    @Override
    public void onReceive( Context context, Intent intent )
    {
        try
        {
            // Make sure the service is running
            context.startService( new Intent( context, ZdaService.class ) );

            // Check the intent to see what to do next
            if ( intent != null )
            {
                // Schedule the next event if it's not a one-shot (repeating)
                if ( intent.getAction().equals( getConfigAction ) )
                {
                    getConfigBaseTime = SystemClock.elapsedRealtime();
                    if ( getConfigPeriodMillis > 0 )
                    {
                        setAlarmAfterElapsed( getConfigPeriodMillis, true, getConfigIntent );
                    }
                }
                else if ( intent.getAction().equals( locationUpdateAction ) )
                {
                    // The next location alarm is set before the window check, so firings outside
                    // the window keep the cycle going without queuing any work.
                    locationUpdateBaseTime = SystemClock.elapsedRealtime();
                    if ( locationUpdatePeriodMillis > 0 )
                    {
                        setAlarmAfterElapsed( locationUpdatePeriodMillis, true, locationUpdateIntent );
                    }

                    // If the current time is outside the location update schedule, don't fire task
                    if ( schedule != null && !schedule.isActiveNow() )
                    {
                        DebugLog.logVerbose( "Outside of location update schedule, not fired location update event." );
                        return;
                    }
                }
                else if ( intent.getAction().equals( scanTriggersAction ) )
                {
                    scanTriggersBaseTime = SystemClock.elapsedRealtime();
                    if ( scanTriggersPeriodMillis > 0 )
                    {
                        setAlarmAfterElapsed( scanTriggersPeriodMillis, true, scanTriggersIntent );
                    }
                }
                else if ( intent.getAction().equals( scanBleTriggersAction ) )
                {
                    scanBleTriggersBaseTime = SystemClock.elapsedRealtime();
                    if ( scanBleTriggersPeriodMillis > 0 )
                    {
                        setAlarmAfterElapsed( scanBleTriggersPeriodMillis, true, scanBleTriggersIntent );
                    }
                }

                // Every action, repeating or one-shot, reaches its event through the worker's
                // queue rather than running on the receiver's thread.
                enqueueTask( intent.getAction() );
            }
            else
            {
                DebugLog.logWarn( "EventScheduler.onReceive() - null intent" );
            }
        }
        catch ( Exception ex )
        {
            // Any failure is logged so the broadcast ends normally. An alarm already re-armed
            // above stays set.
            DebugLog.logException( "EventScheduler.onReceive() : Exception - " + ex.getMessage() );
        }
    }

    /**
     * Makes one release per queued element, matching the one acquisition enqueueTask made for it.
     * The removal follows under the same lock, so no task can be added between counting and
     * clearing.
     */
    public void clearTasks()
    {
        synchronized ( taskQueue )
        {
            for ( int a = 0; a < taskQueue.size(); a++ )
            {
                PlatformFacade.releaseWakeLock();
            }
            taskQueue.removeAllElements();
        }
    }
}
