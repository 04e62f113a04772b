package com.garsazo.zda.agent;

import com.garsazo.common.util.CacheManager;
import com.garsazo.common.util.EventReporter;
import com.garsazo.common.util.EventReporter.EventType;
import com.garsazo.common.util.EventReporter.LifecycleState;
import com.garsazo.common.util.TimeUtils;
import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.debug.Logger;
import com.garsazo.platform.device.DeviceInfo;
import com.garsazo.platform.util.FileStorageFacade;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.broker.BrokerCallback;
import com.garsazo.zda.agent.broker.DeviceInfoTask;
import com.garsazo.zda.agent.broker.TaskBroker;
import com.garsazo.zda.agent.events.EventSchedule;
import com.garsazo.zda.agent.events.EventScheduler;
import com.garsazo.zda.agent.location.LocationService;
import com.garsazo.zda.agent.triggers.TriggerManager;
import com.garsazo.zda.ml.MlCodec;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceConfiguration;
import com.garsazo.zda.ml.data.response.DeviceConfigurationType;
import com.garsazo.zda.ml.data.response.ResultStatus;
import com.garsazo.zda.ml.data.response.ResultStatusType;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Process-wide singleton that owns the agent's components and derives an
 * UNINITIALIZED/DORMANT/ACTIVE state, notifying registered listeners whenever that state changes.
 */
public class ZdaAgent {
    private static ZdaAgent instance;

    private boolean initialized = false;

    private Credentials credentials = null;
    private ConfigurationManager configManager = null;
    private GuidProvider guidProvider = null;
    private TaskBroker taskBroker = null;
    private LocationMessageClient locationClient = null;
    private LocationService locationService = null;
    private EventScheduler eventScheduler = null;
    private CacheManager cacheManager = null;
    private PropertyStore propertyStore = null;
    private TriggerManager triggerManager = null;

    private long maxMemory = -1, lastFreeMemory = -1;

    public interface AgentListener {
        public void onStateChanged(AgentState newState);
    };

    public enum AgentState {
        UNINITIALIZED, DORMANT, ACTIVE
    }

    private AgentState state = AgentState.UNINITIALIZED;

    private Vector listeners = new Vector();

    /**
     * Lazily creates the single instance; synchronized so two threads racing on the first call
     * cannot build two agents.
     */
    public static synchronized ZdaAgent getInstance() {
        if (instance == null)
            instance = new ZdaAgent();

        return instance;
    }

    /**
     * Builds every component but starts none of them; initialize() loads, opens and starts them,
     * so the getters work before initialize() is called.
     */
    private ZdaAgent() {
        credentials = new Credentials();
        configManager = new ConfigurationManager();

        cacheManager = new CacheManager("LOCATION_CACHE_ML");
        // The older "LOCATION_CACHE" store is emptied on every construction, while cached
        // locations live in the store the cache manager is created with.
        PlatformHolder.getInstance().createDatabase("LOCATION_CACHE").clear();

        propertyStore = new PropertyStore();
        guidProvider = new GuidProvider();
        taskBroker = new TaskBroker();
        locationClient = new LocationMessageClient();
        locationService = new LocationService();
        eventScheduler = PlatformHolder.getInstance().createEventScheduler();
        triggerManager = new TriggerManager();
    }

    /**
     * Logs a lifecycle event as "code,pid,cpuTime", so each launch, terminate or low-memory report
     * can be matched to one process run.
     */
    private void reportLifecycle(LifecycleState state) {
        int op = state.getCode();
        int param1 = PlatformFacade.getProcessId();
        long param2 = PlatformFacade.getElapsedCpuTime();
        new EventReporter(EventType.APP_EVENT).logStart(op + "," + param1 + "," + param2);
    }

    /**
     * Starts the location service and scheduler, then schedules the config poll, background
     * tracking, trigger scans and movement detection from the current settings. Intervals of zero
     * or below skip scheduling that event.
     */
    private synchronized void startLocationServices() {

        locationService.start();

        // Start the event scheduler
        eventScheduler.start();

        // First, do the periodic device config poll
        int configPollInterval = configManager.getIntSetting(1006);
        // Setting 1006 is in minutes and is multiplied by 60 here for seconds and by 60*1000 for
        // milliseconds; a value of zero or below means a single request with no repeat.
        if (configPollInterval > 0) {
            // See how long it is until the next one (could have been restarted
            // since the last one)
            int repeatDelaySec = 0;
            // The first delay is the time left in the current period, measured from the stored
            // timestamp, so a restart does not reset the cycle. Example: 60 min interval, last
            // poll 45 min ago gives about 15 min, and repeatDelaySec is 900.
            int timeSinceLastConfigPoll = TimeUtils.remainingCount(propertyStore.getLong("lastConfigPollTimestamp", 0), System.currentTimeMillis(),
                configPollInterval * 60 * 1000);

            // in seconds
            repeatDelaySec = timeSinceLastConfigPoll / 1000;

            // Schedule the event
            eventScheduler.scheduleGetConfiguration(configPollInterval * 60, repeatDelaySec);
        }
        else {
            // Do the configuration poll just once
            taskBroker.requestConfiguration(false, null);
        }

        // Next, scheduled the periodic background location fix read
        if (configManager.getBooleanSetting(1)) {

            int backgroundInterval = -1;

            // Setting 1001 is the background tracking interval in minutes.
            backgroundInterval = configManager.getIntSetting(1001);

            // Set the next background event if the interval is > 0
            if (backgroundInterval > 0) {
                // See how long it is until the next one (could have been
                // restarted since the last one)
                int repeatDelaySec = 0;
                int timeSinceLastBackground = TimeUtils.remainingCount(propertyStore.getLong("lastLocationTrackTimestamp", 0), System.currentTimeMillis(),
                    backgroundInterval * 60 * 1000);

                // in seconds
                repeatDelaySec = timeSinceLastBackground / 1000;

                EventSchedule schedule = configManager.getLocationSchedule();
                // Schedule the event
                eventScheduler.scheduleLocationUpdate(backgroundInterval * 60, repeatDelaySec, schedule);
            }

            // Setting 1005 is the trigger scan interval, in seconds rather than minutes: it is
            // multiplied by 1000 only, and passed to the scheduler unscaled.
            backgroundInterval = configManager.getIntSetting(1005);

            // Set the next trigger scan event if the interval is > 0 and there
            // is at least one trigger defined
            if (backgroundInterval > 0) {
                // A trigger scan is scheduled only when at least one main trigger exists, even
                // when the interval is positive.
                if (triggerManager.getMainCount() > 0) {
                    int repeatDelaySec = 0;
                    int timeSinceLastTriggerScan = TimeUtils.remainingCount(propertyStore.getLong("lastTriggerScanTimestamp", 0), System.currentTimeMillis(),
                        backgroundInterval * 1000);
                    // in seconds
                    repeatDelaySec = timeSinceLastTriggerScan / 1000;
                    eventScheduler.scheduleScanTriggers(backgroundInterval, repeatDelaySec);
                }
            }

            // Initiate all wifi scans
            if (triggerManager.getWifiCount() > 0) {
                triggerManager.scanWifiTriggers(null);
            }

            // If there are BLE (sensor) triggers, do the background scans;
            // falls back to the trigger poll interval when not set
            int bleInterval = configManager.getIntSetting(1023);
            // -1 means setting 1023 is unset, so the BLE scan keeps the trigger-scan interval from
            // 1005. Any other value, including 0, replaces it, and 0 disables BLE scans.
            if (bleInterval != -1)
                backgroundInterval = bleInterval;

            // Set the next BLE trigger scan event if the interval is > 0 and
            // there is at least one trigger defined
            if (backgroundInterval > 0) {
                if (triggerManager.getSensorCount() > 0) {
                    int repeatDelaySec = 0;
                    int timeSinceLastTriggerScan = TimeUtils.remainingCount(propertyStore.getLong("lastBleTriggerScanTimestamp", 0),
                        System.currentTimeMillis(), backgroundInterval * 1000);
                    // in seconds
                    repeatDelaySec = timeSinceLastTriggerScan / 1000;
                    eventScheduler.scheduleScanBleTriggers(backgroundInterval, repeatDelaySec);

                }
            }

            // Send the device details, if configured
            if (configManager.getBooleanSetting(6))
                taskBroker.sendDeviceInfo(false);
        }

    }

    public synchronized void addStateListener(AgentListener listener) {
        listeners.add(listener);
    }

    /**
     * true runs the same startup as initialize(); false stops the service and scheduler and clears
     * the location cache. Exceptions are logged and swallowed, so callers get no sign that
     * anything failed.
     */
    public synchronized void toggleLocationServices(boolean state) {
        try {
            if (state) {
                DebugLog.logVerbose("Toggling location services ON");

                // Init
                startLocationServices();
            }
            else {
                DebugLog.logVerbose("Toggling location services OFF");

                // Uninit
                locationService.stop();
                eventScheduler.stop();
                
                // Reset the event scheduler
                eventScheduler = PlatformHolder.getInstance().createEventScheduler();
                
                // Clear the location cache
                cacheManager.clearCache();

                // No need to update next background event since we're turning
                // off location services entirely
            }

            // And finally, update the overall state
            updateState();
        }
        catch (Exception e) {
            DebugLog.logException("Exception toggling location services to " + state);
        }

    }

    /**
     * Returns the agent to a first-run state: credentials, schedules, queues, properties, caches
     * and server config are all cleared, and an empty configuration is applied through the broker.
     * Returns false if any step throws, and the steps before that one stay in effect.
     */
    public boolean resetState(BrokerCallback callback) {
        boolean success = false;
        try {
            DebugLog.logVerbose("Resetting ZDA state now");

            new EventReporter(EventType.RESET_STATE).logStart(null);

            // Clear credentials
            getCredentials().clearCredentials();

            // Turn location services on
            toggleLocationServices(true);

            // Cancel all scheduled events
            getEventScheduler().unscheduleGetConfiguration();
            getEventScheduler().unscheduleLocationUpdate();
            getEventScheduler().unscheduleScanTriggers();
            getEventScheduler().unscheduleScanBleTriggers();

            // Clear the location listener
            getLocationClient().clearListeners();

            // Clear pending location service requests
            getLocationService().cancelRequests(true);

            // Clear the task queue
            getTaskBroker().clearQueue();

            // Reset all properties to defaults
            getPropertyStore().reset();

            // Clear the location cache store
            PlatformHolder.getInstance().createDatabase("LOCATION_CACHE").clear();

            // Clear saved device info
            DeviceInfoTask.clearSavedInfo();

            // Reset movement/fix detector state
            getLocationService().getMovementDetector().clear();
            getLocationService().getFixTracker().clearPreviousScan();

            // Builds a minimal device-config response (revision 0, success status, empty blacklist
            // and trigger actions) and feeds it through the normal configuration path, so the
            // reset config is applied the same way a server response would be.
            MlMessage msg = new MlMessage();
            DeviceConfig config = (DeviceConfig) msg.response.getValue();
            DeviceConfigurationType dct = (DeviceConfigurationType) config.config.getValue();

            DeviceConfiguration defaultConfig = dct.createDeviceConfiguration();
            defaultConfig.timestamp.setValue(0L);

            dct.addElement(defaultConfig);

            // Set a result status of success
            ResultStatusType rst = (ResultStatusType)config.generic.getValue();
            ResultStatus rs = rst.createResultStatus();
            rs.result.setValue(true);
            rs.type.setValue(0);
            
            rst.addElement(rs);
            
            // Clear out other elements
            config.wifiBlacklist.markAbsent();
            config.triggerActions.markAbsent();

            byte[] packet = MlCodec.encode(msg);

            // Reset the local configuration to default (empty) using this
            // response
            getTaskBroker().setConfiguration(new ByteArrayInputStream(packet), callback);

            // Clear all server config
            for (int i : (Set<Integer>)getConfigManager().getConfigTypes()) {
                // Config id 0 is the one entry left in place; every other stored server config is
                // cleared.
                if (i != 0)
                    getConfigManager().clearConfig(i);
            }

            // Forces the next updateMemoryStats() call to re-read the maximum and report a fresh
            // free-memory sample.
            maxMemory = -1;
            lastFreeMemory = -1;

            success = true;
        }
        catch (Exception e) {
            DebugLog.logException("Exception resetting ZDA state - " + e.getMessage());
        }

        return success;
    }

    /**
     * Runs once until uninitialize(). The flag is set before any work, so an exception part-way
     * still counts as initialized, and a failure in the component block calls uninitialize() to
     * undo it.
     */
    public synchronized void initialize() {

        if (!initialized) {
            initialized = true;

            try {
                Logger logger = DebugLog.getLogger();

                logger.openFile("agent.log");

                // Config is loaded before the logger is configured because the logger reads its
                // settings (1013, 1014) from it.
                configManager.init();

                // Clean up some old files
                String filesDir = FileStorageFacade.getFilesDirectory();
                FileStorageFacade.deleteFile(filesDir + "ZDAConfiguration");

                // Set the logger to whatever settings we loaded, default if not
                // changed
                logger.configure(getConfigManager().getIntSetting(1013), getConfigManager().getIntSetting(1014));

            }
            catch (Exception e) {
                DebugLog.logWarn("Agent.initialize() exception[1] - " + e.getMessage());
            }

            // Report a log launch event before anything else
            reportLifecycle(LifecycleState.LAUNCH);

            // Device details are gathered in a separate try, so a failing device query loses only
            // the remaining lines and not the rest of the startup.
            StringBuffer buf = new StringBuffer();
            buf.append("VERSION = " + PlatformFacade.getVersion() + "\n");
            buf.append("DISCOVERY_URL = " + PlatformFacade.getKeyServiceUrl() + "\n");
            buf.append("DEBUG_BUILD = " + PlatformFacade.isDebugBuild() + "\n");
            try {

                buf.append("Device name = " + DeviceInfo.getModel() + "\n");
                buf.append("Platform version = " + DeviceInfo.getOsVersion() + "\n");
                buf.append("Software (OS) version = " + DeviceInfo.getPlatformVersion() + "\n");
                buf.append("Device ID = " + DeviceInfo.getAndroidId() + "\n");
                buf.append("IMEI = " + DeviceInfo.getImsi() + "\n");
                buf.append("IMSI = " + DeviceInfo.getHomeNetworkId() + "\n");
                buf.append("MSISDN = " + DeviceInfo.getImei() + "\n");
                buf.append("Home MCC = " + DeviceInfo.getCarrierId() + "\n");
                buf.append("App ID = " + DeviceInfo.getAppId() + "\n");
                buf.append("App Name = " + DeviceInfo.getAppName() + "\n");
                buf.append("App Version = " + DeviceInfo.getAppVersion());
            }
            catch (Exception e) {
                DebugLog.logWarn("Agent.initialize() exception[2] - " + e.getMessage());
            }

            DebugLog.logVerbose(buf.toString());
            DebugLog.logVerbose("Configuration: " + getConfigManager().toString());

            // Initialize all utility classes
            try {
                // Load all of our properties
                propertyStore.load();

                credentials.loadCredentials();

                guidProvider.getGuid();

                // Initialize the cache manager with the values from the
                // settings file
                cacheManager.setMaxAge(configManager.getIntSetting(1016));
                cacheManager.setMaxItems(configManager.getIntSetting(1015));

                cacheManager.initialize(true);

                // Listed order matters: properties and credentials are loaded before the broker
                // starts, and the broker is running before any request below is sent to it.
                taskBroker.start();

                // Always register with the location client
                locationClient.register();

                // Initialize DB
                triggerManager.open();

                // With credentials but no server URL yet, send out the request
                if (credentials.hasCredentials() && propertyStore.getValue("serverUrl") == null) {
                    taskBroker.authenticateUser(credentials.getApiKey(), credentials.getPassword(), null, true);
                }

                if (isLocationEnabled()) {
                    DebugLog.logVerbose("Location services are currently ON, initializing...");
                    startLocationServices();
                }
                else {
                    DebugLog.logVerbose("Location services are currently OFF");
                }
                taskBroker.registerForPush(true);
            }
            catch (Exception e) {
                DebugLog.logException("Agent.initialize() exception[3] - " + e.getMessage());
                uninitialize();
            }

            updateState();
        }
    }

    public synchronized void removeStateListener(AgentListener listener) {
        listeners.remove(listener);
    }

    // Pick up any config changes from the UI
    public void reloadSettings() {
        // Initialize the cache manager with the values from the settings file

        cacheManager.setMaxItems(configManager.getIntSetting(1015));
        cacheManager.setMaxAge(configManager.getIntSetting(1016));

        Logger logger = DebugLog.getLogger();
        // Once all settings are configured, turn logging on or configure new
        // level
        logger.configure(configManager.getIntSetting(1013), configManager.getIntSetting(1014));

        // First, do the periodic device config poll
        int configPollInterval = configManager.getIntSetting(1006);

        if (isLocationEnabled() && configPollInterval > 0) {
            eventScheduler.rescheduleGetConfiguration(configPollInterval * 60);
        }
        else {
            eventScheduler.unscheduleGetConfiguration();
        }

        if (configManager.getBooleanSetting(7)) {
            taskBroker.sendDeviceData();
        }

        if (isLocationEnabled() && configManager.getBooleanSetting(1)) {
            int backgroundInterval = -1;

            backgroundInterval = configManager.getIntSetting(1001);

            // Set/re-set the next background event if the interval is > 0
            if (backgroundInterval > 0) {
                EventSchedule schedule = configManager.getLocationSchedule();
                eventScheduler.rescheduleLocationUpdate(backgroundInterval * 60, schedule);
            }
            else {
                // If no interval, cancel any existing alarms
                eventScheduler.unscheduleLocationUpdate();
            }

            backgroundInterval = configManager.getIntSetting(1005);

            // Trigger scanning needs a positive interval and at least one main trigger; otherwise
            // any pending scan is cancelled.
            if (backgroundInterval > 0 && triggerManager.getMainCount() > 0) {
                eventScheduler.rescheduleScanTriggers(backgroundInterval);
            }
            else {
                eventScheduler.unscheduleScanTriggers();
            }

            // Rescan all wifi triggers IF there is at least one defined
            if (triggerManager.getWifiCount() > 0) {
                triggerManager.scanWifiTriggers(null);
            }

            // Set/re-set the next sensor scan event IF there is at least one
            // defined; falls back to the trigger poll interval when not set
            int bleInterval = configManager.getIntSetting(1023);
            if (bleInterval != -1)
                backgroundInterval = bleInterval;

            if (backgroundInterval > 0 && triggerManager.getSensorCount() > 0) {
                eventScheduler.rescheduleScanBleTriggers(backgroundInterval);
            }
            else {
                eventScheduler.unscheduleScanBleTriggers();
            }

            // Send the device details, if configured
            if (configManager.getBooleanSetting(6))
                taskBroker.sendDeviceInfo(false);

        }
        else {
            // Cancel any existing actions
            eventScheduler.unscheduleLocationUpdate();
            eventScheduler.unscheduleScanTriggers();
            eventScheduler.unscheduleScanBleTriggers();
        }

    }

    /**
     * Shuts components down in reverse dependency order after logging TERMINATE. The first
     * exception stops the remaining shutdown steps, but the state is still recalculated.
     */
    public synchronized void uninitialize() {

        if (initialized) {
            initialized = false;
        	
            try {

                // Report a log terminate event before anything else
                reportLifecycle(LifecycleState.TERMINATE);

                // Stop all event types
                eventScheduler.stop();

                // Close DB
                triggerManager.close();

                // Stop the broker thread
                taskBroker.stop();

                // Stop the location client
                locationClient.unregister();

                // Destroy the cache manager
                cacheManager.uninitialize();

                // Stop the location service
                locationService.stop();

                configManager.shutdown();
            }
            catch (Exception e) {
                DebugLog.logException("Agent.uninitialize() exception - " + e.getMessage());
            }

            updateState();
        }
    }

    public synchronized boolean isLocationEnabled() {
        // Location is treated as enabled when the property has never been stored.
        boolean locationEnabled = propertyStore.getBoolean("locationEnabled", true);
        return locationEnabled;
    }

    /**
     * Ready means location is enabled and the cache can hold something: both the item limit (1015)
     * and the age limit (1016) must be non-zero.
     */
    public synchronized boolean isLocationReady() {
        if (isLocationEnabled()) {
            int cacheItems = configManager.getIntSetting(1015);
            int cacheAge = configManager.getIntSetting(1016);

            // Caching must be enabled, or we have no possibility of having any
            // locations to return
            if (cacheItems != 0 && cacheAge != 0) {
                return true;
            }
        }

        return false;
    }

    public void onLowMemory() {
        reportLifecycle(LifecycleState.LOW_MEMORY);
    }

    /**
     * Reads the maximum memory once per reset, then reports free memory only on the first sample
     * or after a change of at least 1 MiB. Example: 1,048,575 bytes difference is not reported,
     * 1,048,576 is.
     */
    public synchronized void updateMemoryStats() {
        if (maxMemory == -1) {
            maxMemory = PlatformFacade.getMaxMemory();
        }

        long curFreeMemory = PlatformFacade.getAvailableMemory();

        // This will only report increases/decreases in free memory of at
        // least 1MB
        if (lastFreeMemory == -1 || Math.abs(lastFreeMemory - curFreeMemory) >= 1 * 1024 * 1024) {
            lastFreeMemory = curFreeMemory;

            new EventReporter(EventType.MEMORY_INFO).logStart(maxMemory + "," + lastFreeMemory);
        }
    }

    // Note, you can get credentials, config manager, etc without having first
    // called initialize();
    // These are independent of initialize

    public Credentials getCredentials() {
        return credentials;
    }

    public ConfigurationManager getConfigManager() {
        return configManager;
    }

    public PropertyStore getPropertyStore() {
        return propertyStore;
    }

    public GuidProvider getGuidProvider() {
        return guidProvider;
    }

    public TaskBroker getTaskBroker() {
        return taskBroker;
    }

    public LocationMessageClient getLocationClient() {
        return locationClient;
    }

    public LocationService getLocationService() {
        return locationService;
    }

    public EventScheduler getEventScheduler() {
        return eventScheduler;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public TriggerManager getTriggerManager() {
        return triggerManager;
    }

    public synchronized AgentState getState() {
        return state;
    }

    /**
     * ACTIVE needs initialization, enabled location and credentials; initialized without both is
     * DORMANT. Listeners are called only on an actual change, while this lock is held.
     */
    public synchronized void updateState() {
        AgentState oldState = state;

        if (initialized) {
            if (isLocationEnabled() && getCredentials().hasCredentials()) {
                state = AgentState.ACTIVE;
            }
            else {
                state = AgentState.DORMANT;
            }
        }
        else {
            state = AgentState.UNINITIALIZED;
        }

        if (state != oldState) {
            // Send notifications
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                AgentListener listener = (AgentListener) iterator.next();
                listener.onStateChanged(state);
            }
        }
    }
}
