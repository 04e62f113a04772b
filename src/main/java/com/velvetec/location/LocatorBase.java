/*
 * Runs one location scan at a time across GPS, network, Google Play fused location and an optional
 * external provider, and reports the collected fixes to a Handler. startLocating clears per-scan
 * state, loads last known locations, requests updates through startUpdates and arms a timer on a
 * new Handler. Incoming locations reach LocationUpdateListener, which files them per provider in
 * locationFixes and uses checkTimeout to decide when the scan is done. Completion runs through
 * notifyResult, which stops every request and sends a Message carrying locationFixes to the weakly
 * held handler. Listener callbacks serialize on lock, while startLocating synchronizes on the
 * instance, a separate monitor.
 */
package com.velvetec.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.velvetec.client.ClientContext;
import com.velvetec.client.ClientSettings;
import com.velvetec.client.PermissionNotGrantedException;
import com.velvetec.compat.AppContextHolder;
import com.velvetec.compat.ByteStrings;
import com.velvetec.compat.Capabilities;
import com.velvetec.compat.VelveTecLog;
import com.velvetec.core.LocationFix;
import com.velvetec.core.LocationFixSet;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public abstract class LocatorBase {

    /**
     * Receives NMEA and satellite status while registered; its timeout and fix state let the
     * listener drop GPS from activeProviders, and its last location becomes gpsLocation when a
     * scan ends.
     */
    protected final SatelliteStatusSource statusSource;
    /**
     * Provider names whose updates were requested this scan; only these count in
     * anyProviderHasFix. startUpdates rebuilds it and stopUpdates empties it.
     */
    protected final Set<String> activeProviders;
    /**
     * Provider names that delivered at least one location since startUpdates cleared the set.
     */
    protected final Set<String> providersWithFix;
    /**
     * Taken in onLocationChanged around each incoming location, so fixes from different providers
     * are stored one at a time.
     */
    protected final ReentrantLock lock;
    /**
     * A weak reference does not keep the client context alive; get() returns null once it is
     * collected, which fillDiagnostics checks.
     */
    protected WeakReference<ClientContext> clientContextRef;
    /**
     * Target of result messages and of removeCallbacksAndMessages on permission failure;
     * notifyResult drops the message when this Handler has been collected.
     */
    protected WeakReference<Handler> handlerRef;
    /**
     * Created fresh by each timer start on the calling thread's Looper, and used to post and
     * cancel timeoutTask.
     */
    protected Handler handler;
    protected LocationUpdateListener locationListener;
    protected GpsLocation gpsLocation;
    /**
     * Provider name to the fixes of the current scan. It is synchronized because notifyResult
     * hands this same map to the result Handler as message.obj, while listener callbacks keep
     * writing to it.
     */
    protected final Map<String, LocationFixSet> locationFixes;
    /**
     * Last known location per provider name, refilled at each scan start.
     */
    protected final Map<String, Location> lastLocations;
    /**
     * Elapsed-realtime start of the scan, set before any request; remainingTime measures from it.
     */
    protected long scanStartTime;
    protected Runnable timeoutTask;
    protected GoogleApiClient apiClient;
    protected LocationRequest locationRequest;
    protected final GeolocationClient externalState;
    protected boolean externalEnabled;
    protected String configTag;
    protected boolean locationUpdatesRequested;
    /**
     * Taken after all requests in startUpdates; each fix's elapsedTime is measured from it, not
     * from scanStartTime.
     */
    protected long startTime;
    protected int sampleCount;
    /**
     * Stays -1 until the first startLocating copies maxAttempts into it; notifyResult reports
     * maxAttempts minus this value as arg1.
     */
    protected int remainingAttempts;
    protected int scanId;
    /**
     * True only when autoEnableWifi switched Wi-Fi on, so stopUpdates turns Wi-Fi off again only
     * in that case.
     */
    protected boolean wifiAutoEnabled;
    /**
     * Last value computed by isFusedConnected; hasNetworkOrFusedFix and stopUpdates read this
     * cached value instead of asking the client.
     */
    protected boolean fusedConnected;
    /**
     * Timer delay for each scan and, in checkTimeout, the elapsed time after which any delivered
     * fix ends the scan; 30000 ms unless changed.
     */
    protected int rescanIntervalMs;
    /**
     * Minimum scan length in ms before an accurate fix may end the scan; see remainingTime.
     */
    protected int minScanIntervalMs;
    protected int maxAttempts;
    protected boolean autoWifiOn;
    /**
     * A value of 1 arms startTimeoutTimer, and any other value arms startFallbackTimer.
     */
    protected int providerMode;
    /**
     * Accuracy limits in meters, compared with Location.getAccuracy: 280 for network and fused
     * fixes, 200 for GPS, unless settings change them.
     */
    protected int networkAccuracyLimit;
    protected int gpsAccuracyLimit;
    protected boolean preserveFix;
    /**
     * When true, only network fixes count and network updates are requested next to fused; when
     * false, fused fixes are preferred.
     */
    protected boolean preferNetwork;

    /**
     * Starts a scan: resets state, requests providers and arms the timer, or reports at once when
     * nothing could be requested. scanId is forwarded to the external provider, and the attempt
     * counter is set only on the first call.
     */
    @SuppressLint("LongLogTag")
    public synchronized void startLocating(boolean preserveFix, boolean externalEnabled, int scanId) {
        // Taken first, so the minimum scan interval counts from the call itself, before any
        // provider is requested.
        this.recordScanStart();
        if (this.remainingAttempts == -1) {
            this.remainingAttempts = this.maxAttempts;
        }

        // Both maps start empty for each scan. locationFixes is the map object passed out by
        // notifyResult, so the previous scan's content is gone after this.
        this.lastLocations.clear();
        this.locationFixes.clear();
        this.preserveFix = preserveFix;
        this.externalEnabled = externalEnabled;
        this.scanId = scanId;

        PermissionNotGrantedException e;
        // A permission failure stops whatever was already requested, removes every pending
        // callback and message on the result Handler, and reports through the client listener
        // instead of a result message.
        try {
            this.loadLastKnownLocations();
            this.startUpdates(scanId);
        } catch (PermissionNotGrantedException pnge) {
            e = pnge;
            this.stopUpdates();
            this.handlerRef.get().removeCallbacksAndMessages((Object) null);
            this.clientContextRef.get().getListener()
                    .onGeolocationFailed(e.getCode(), e.getMessage());
            return;
        }

        StringBuilder providersStr = new StringBuilder();
        providersStr.append("Available providers: ");

        Iterator<String> iterator = this.activeProviders.iterator();
        while (iterator.hasNext()) {
            String providerStr = (String) iterator.next();
            providersStr.append(providerStr);
        }

        VelveTecLog.logInfo(providersStr.toString());
        // With no provider requested, the scan ends at once with code 101; otherwise providerMode
        // picks which timeout runnable guards the scan.
        if (this.activeProviders.isEmpty()) {
            this.notifyResult(101);
            VelveTecLog.logWarning("There are no active location providers.");
        } else {
            if (this.providerMode == 1) {
                this.startTimeoutTimer();
            } else {
                this.startFallbackTimer();
            }
        }
    }

    /**
     * Locating is allowed once the location permissions are granted; without them this throws.
     */
    protected boolean isLocatingAllowed() throws PermissionNotGrantedException {
        if (!ByteStrings.hasLocationPermissions(AppContextHolder.getContext())) {
            ByteStrings.throwPermissionNotGranted();
        }
        return true;
    }

    /**
     * Starts the next scan, lasting at most timeoutMs, in GPS mode when active, with
     * desiredAccuracy as the GPS accuracy limit in meters. When locating is not allowed, an empty
     * result is reported at once; a missing permission goes to the client listener instead.
     */
    public void start(int timeoutMs, boolean active, int desiredAccuracy) {
        try {
            if (!this.isLocatingAllowed()) {
                this.locationFixes.clear();
                this.notifyResult(101);
                return;
            }
        } catch (PermissionNotGrantedException e) {
            this.clientContextRef.get().getListener().onGeolocationFailed(e.getCode(), e.getMessage());
            return;
        }
        // timeoutMs becomes both the timer delay and the elapsed limit in checkTimeout. scanId + 1
        // gives each call a new id, while preserveFix and externalEnabled keep their last values.
        this.rescanIntervalMs = timeoutMs;
        this.providerMode = active ? 1 : 0;
        this.gpsAccuracyLimit = desiredAccuracy;
        this.startLocating(this.preserveFix, this.externalEnabled, this.scanId + 1);
    }

    /**
     * Writes location service state, Play services version, GPS and network provider state and,
     * where supported, the location mode into the client's diagnostics map. Returns false when the
     * client context or its map is gone.
     */
    public boolean fillDiagnostics() {
        if (this.clientContextRef.get() == null) {
            return false;
        } else {
            Map<String, String> diagnostics = this.clientContextRef.get().getDiagnostics();
            if (diagnostics == null) {
                return false;
            } else {
                diagnostics.put("location_services", Capabilities.isLocationEnabled(AppContextHolder.getContext()) ? "1" : "0");

                String version;
                try {
                    // An empty version string is stored when the package lookup fails.
                    version = AppContextHolder.getContext().getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    VelveTecLog.logWarning("Can not get Google Play Service version. Details: " + e.getMessage());
                    version = "";
                }

                diagnostics.put("gp_version", version);
                LocationManager manager = (LocationManager) AppContextHolder.getSystemService("location");
                if (manager != null) {
                    diagnostics.put("gps", manager.isProviderEnabled("gps") ? "1" : "0");
                    diagnostics.put("network", manager.isProviderEnabled("network") ? "1" : "0");
                } else {
                    VelveTecLog.logWarning("Can not check GPS/Network location providers status. Can not get system LocationManager instance.");
                }

                try {
                    if (Capabilities.supportsLocationMode()) {
                        // Values 0 to 3 map to named modes; any other value is stored as N/A.
                        int mode = Settings.Secure.getInt(AppContextHolder.getContext().getContentResolver(), "location_mode");
                        String str = "N/A";
                        switch(mode) {
                            case 0:
                                str = "OFF";
                                break;
                            case 1:
                                str = "SENSORS_ONLY";
                                break;
                            case 2:
                                str = "BATTERY_SAVING";
                                break;
                            case 3:
                                str = "HIGH_ACCURACY";
                        }

                        diagnostics.put("mode", str);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    VelveTecLog.logError("Can not get location mode. Details: " + e.getMessage());
                }

                return true;
            }
        }
    }

    /**
     * Fills lastLocations from each enabled provider. A null location is skipped, and any failure
     * other than SecurityException is only logged, so the other providers are still read.
     */
    protected void loadLastKnownLocations() throws PermissionNotGrantedException {
        LocationManager locationManager = (LocationManager) AppContextHolder.getSystemService("location");
        Location lastKnown;
        if (locationManager.isProviderEnabled("gps")) {
            try {
                lastKnown = locationManager.getLastKnownLocation("gps");
                if (lastKnown != null) {
                    this.lastLocations.put("gps", lastKnown);
                }
            } catch (SecurityException se) {
                ByteStrings.throwPermissionNotGranted();
            } catch (Exception e1) {
                VelveTecLog.logWarning("Can not get last known GPS location. Details: " + e1.getMessage());
            }
        }

        if (locationManager.isProviderEnabled("network")) {
            try {
                lastKnown = locationManager.getLastKnownLocation("network");
                if (lastKnown != null) {
                    this.lastLocations.put("network", lastKnown);
                }
            } catch (SecurityException se) {
                ByteStrings.throwPermissionNotGranted();
            } catch (Exception e1) {
                VelveTecLog.logWarning("Can not get last known Network location. Details: " + e1.getMessage());
            }
        }

        // Fused is read only once the Play services client has connected; the call also refreshes
        // fusedConnected.
        if (this.isFusedConnected()) {
            try {
                lastKnown = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
                if (lastKnown != null) {
                    this.lastLocations.put("fused", lastKnown);
                }
            } catch (SecurityException se) {
                ByteStrings.throwPermissionNotGranted();
            } catch (Exception e1) {
                VelveTecLog.logWarning("Can not get last known Fused location. Details: " + e1.getMessage());
            }
        }

    }

    /**
     * Builds the status source and listener, registers the status source at once, and starts
     * connecting the Play services client when Play services are available.
     */
    public LocatorBase(Handler handler, ClientContext clientContext) throws PermissionNotGrantedException {
        // createStatusSource, createLocationListener and createExternalState are overridable and
        // run during construction, before any subclass field initializers. createExternalState
        // needs clientContextRef, which is assigned just before it.
        this.statusSource = this.createStatusSource();
        this.activeProviders = new HashSet();
        this.providersWithFix = new HashSet();
        this.lock = new ReentrantLock();
        this.gpsLocation = null;
        this.lastLocations = new HashMap();
        this.locationFixes = Collections.synchronizedMap(new HashMap());
        this.locationListener = null;
        this.handlerRef = null;
        this.handler = null;
        this.timeoutTask = null;
        this.externalEnabled = false;
        this.configTag = "";
        this.locationUpdatesRequested = false;
        this.startTime = 0L;
        this.sampleCount = 0;
        this.remainingAttempts = -1;
        this.scanId = 0;
        this.wifiAutoEnabled = false;
        this.fusedConnected = false;
        this.rescanIntervalMs = 30000;
        this.minScanIntervalMs = 1;
        this.maxAttempts = 5;
        this.autoWifiOn = true;
        this.providerMode = 1;
        this.networkAccuracyLimit = 280;
        this.gpsAccuracyLimit = 200;
        this.preserveFix = false;
        this.preferNetwork = false;
        this.scanStartTime = 0L;
        this.handlerRef = new WeakReference(handler);
        this.clientContextRef = new WeakReference(clientContext);
        this.locationListener = this.createLocationListener();
        this.externalState = this.createExternalState();
        this.registerStatusSource();

        Context context = AppContextHolder.getContext();
        if (context == null) {
            VelveTecLog.logWarning("Couldn't get an application context.");
        } else {
            if (ByteStrings.isGooglePlayServicesAvailable(context)) {
                // Asks for fused updates every 100 ms. connect() returns before the connection
                // exists, so early scans see isFusedConnected as false and request the network
                // provider instead.
                this.locationRequest = LocationRequest.create();
                this.locationRequest.setInterval(100L);
                // 104 = PRIORITY_LOW_POWER
                this.locationRequest.setPriority(104);
                this.locationRequest.setFastestInterval(100L);
                this.apiClient = (new GoogleApiClient.Builder(context)).addApi(LocationServices.API).addConnectionCallbacks(new GoogleConnectionCallbacks()).addOnConnectionFailedListener(new GoogleConnectionFailedListener()).build();
                this.apiClient.connect();
            }

        }
    }

    /**
     * Returns false here, so startExternalProvider adds "ExternalLocationProvider" only in a
     * subclass that overrides this to return true.
     */
    protected boolean externalLocationStarted(int scanId) {
        VelveTecLog.logWarning("External location services is started. Cell towers have not been supported anymore on 2.4.0");
        return false;
    }

    protected SatelliteStatusSource createStatusSource() {
        return AbstractSatelliteTracker.create();
    }

    protected LocationUpdateListener createLocationListener() {
        return new DefaultLocationListener(this);
    }

    public SatelliteStatusSource getSatelliteStatus() {
        return this.statusSource;
    }

    /**
     * Returns the live map, not a copy; it is cleared and refilled at each scan start.
     */
    public Map<String, Location> getLastLocations() {
        return this.lastLocations;
    }

    public GpsLocation getGpsLocation() {
        return this.gpsLocation;
    }

    /**
     * True when the best GPS fix is within gpsAccuracyLimit, or a network or fused fix is within
     * networkAccuracyLimit.
     */
    protected boolean hasFreshFix() {
        return this.hasGpsFix() || this.hasNetworkOrFusedFix();
    }

    /**
     * Updates the cached fusedConnected as a side effect; apiClient stays null when Play services
     * were unavailable at construction.
     */
    protected boolean isFusedConnected() {
        this.fusedConnected = this.apiClient != null && this.apiClient.isConnected();
        return this.fusedConnected;
    }

    /**
     * Checks the best GPS fix of this scan against gpsAccuracyLimit; with no GPS fixes yet, the
     * result is false.
     */
    protected boolean hasGpsFix() {
        LocationFix gpsFix = null;
        if (this.locationFixes.containsKey("gps")) {
            gpsFix = ((LocationFixSet) this.locationFixes.get("gps")).getBestFix();
        }

        return gpsFix != null && this.isGpsAccurate((LocationFix) gpsFix);
    }

    /**
     * Returns true as soon as an active provider is also in providersWithFix. Active {gps,
     * network} with {network} delivered gives true; with no active providers the result is false.
     */
    protected boolean anyProviderHasFix() {
        Iterator iterator = this.activeProviders.iterator();

        String provider;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            provider = (String)iterator.next();
        } while(!this.providersWithFix.contains(provider));

        return true;
    }

    /**
     * With preferNetwork, only the network set counts. Otherwise the fused set counts, and the
     * network set only while fusedConnected is false. A fused fix with accuracy 250 m passes the
     * default 280 m limit, while one at 300 m does not.
     */
    protected boolean hasNetworkOrFusedFix() {
        LocationFix fusedFix = null;
        LocationFix networkFix = null;
        if (this.preferNetwork) {
            if (this.locationFixes.containsKey("network")) {
                networkFix = ((LocationFixSet)this.locationFixes.get("network")).getBestFix();
            }
        } else {
            if (this.locationFixes.containsKey("fused")) {
                fusedFix = ((LocationFixSet)this.locationFixes.get("fused")).getBestFix();
            }

            if (this.locationFixes.containsKey("network") && !this.fusedConnected) {
                networkFix = ((LocationFixSet)this.locationFixes.get("network")).getBestFix();
            }
        }

        return (fusedFix != null && this.isNetworkAccurate((LocationFix)fusedFix)) || networkFix != null && this.isNetworkAccurate((LocationFix)networkFix);
    }

    /**
     * Registers for GPS updates every 100 ms with no minimum distance, and returns false without
     * registering when GPS is disabled. locationUpdatesRequested tells stopUpdates to remove the
     * listener later.
     */
    protected boolean requestGpsUpdates() throws PermissionNotGrantedException {
        LocationManager manager = (LocationManager) AppContextHolder.getSystemService("location");
        if (manager.isProviderEnabled("gps")) {
            try {
                manager.requestLocationUpdates("gps", 100L, 0.0F, this.locationListener);
            } catch (SecurityException se) {
                ByteStrings.throwPermissionNotGranted();
                return false;
            }

            this.locationUpdatesRequested = true;
            this.activeProviders.add("gps");
            return true;
        } else {
            return false;
        }
    }

    /**
     * With preferNetwork, fused is added when connected and the result is that of the network
     * request. Otherwise a connected client gets fused updates, plus network updates only when
     * preserveFix is set. Without a connection only network is requested, with Wi-Fi turned on
     * first.
     */
    protected boolean requestFusedOrNetwork() throws PermissionNotGrantedException {
        if (this.preferNetwork) {
            this.autoEnableWifi();
            if (this.isFusedConnected()) {
                try {
                    LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this.locationListener);
                } catch (SecurityException se) {
                    ByteStrings.throwPermissionNotGranted();
                    return false;
                }

                this.activeProviders.add("fused");
            }

            return this.requestNetworkUpdates(false);
        } else if (this.isFusedConnected()) {
            this.autoEnableWifi();
            if (this.preserveFix) {
                this.requestNetworkUpdates(false);
            }

            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this.locationListener);
            } catch (SecurityException se) {
                ByteStrings.throwPermissionNotGranted();
                return false;
            }

            this.activeProviders.add("fused");
            return true;
        } else {
            return this.requestNetworkUpdates(true);
        }
    }

    /**
     * Both timers replace timeoutTask and create a Handler on the calling thread, so that thread
     * needs a Looper. The task fires after rescanIntervalMs.
     */
    protected void startFallbackTimer() {
        this.timeoutTask = new TimeoutFallbackRunnable(this);
        this.handler = new Handler();
        this.handler.postDelayed(this.timeoutTask, (long)this.rescanIntervalMs);
    }

    /**
     * Same as startFallbackTimer, but with the runnable for active GPS mode.
     */
    protected void startTimeoutTimer() {
        this.timeoutTask = new TimeoutRunnableForGps(this);
        this.handler = new Handler();
        this.handler.postDelayed(this.timeoutTask, (long)this.rescanIntervalMs);
    }

    /**
     * Does nothing on Android Q or later, when CHANGE_WIFI_STATE is not granted, or when Wi-Fi is
     * already on.
     */
    protected void autoEnableWifi() {
        if (this.autoWifiOn) {
            if (Capabilities.isAndroidQOrLater()) {
                VelveTecLog.logInfo("No support auto turn on wifi on Android Q");
            } else {
                WifiManager manager = (WifiManager) AppContextHolder.getSystemService("wifi");
                if (AppContextHolder.getContext().checkCallingOrSelfPermission("android.permission.CHANGE_WIFI_STATE") == 0 && manager != null && !manager.isWifiEnabled()) {
                    VelveTecLog.logInfo("Auto turn on wifi");
                    manager.setWifiEnabled(true);
                    this.wifiAutoEnabled = true;
                }

            }
        }
    }

    /**
     * Must run before stopUpdates, which resets the status source.
     */
    protected void updateGpsLocation() {
        if (this.statusSource != null) {
            this.gpsLocation = this.statusSource.getLastLocation();
        }

    }

    protected void recordScanStart() {
        this.scanStartTime = ByteStrings.elapsedRealtimeMillis();
    }

    protected <T extends GeolocationClient> T createExternalState() {
        return (T) (new GeolocationClient(this.clientContextRef));
    }

    protected boolean startExternalProvider(int scanId) {
        if (this.externalEnabled && this.externalLocationStarted(scanId)) {
            this.activeProviders.add("ExternalLocationProvider");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the per-scan flags and the listener's timedOut before requesting, so locations of the
     * new scan are accepted. The status source is registered again because stopUpdates
     * unregistered it. Request results are not checked here; activeProviders records which
     * requests succeeded.
     */
    protected void startUpdates(int scanId) throws PermissionNotGrantedException {
        this.locationUpdatesRequested = false;
        this.providersWithFix.clear();
        this.activeProviders.clear();
        this.locationListener.reset();
        this.registerStatusSource();
        this.requestGpsUpdates();
        this.startExternalProvider(scanId);
        this.requestFusedOrNetwork();
        // Taken after the requests, so fix ages count from when updates were asked for.
        this.startTime = ByteStrings.elapsedRealtimeMillis();
    }

    /**
     * Hooks the satellite status source into the LocationManager, at construction and again for
     * every scan, since stopUpdates removes it at the end of each.
     */
    private void registerStatusSource() throws PermissionNotGrantedException {
        // The casts require statusSource to implement the GNSS interfaces when supportsGnssApi is
        // true, and the GpsStatus interfaces otherwise.
        LocationManager manager = (LocationManager) AppContextHolder.getSystemService("location");
        if (manager != null) {
            try {
                if (Capabilities.supportsGnssApi()) {
                    manager.addNmeaListener((OnNmeaMessageListener) this.statusSource);
                    manager.registerGnssStatusCallback((GnssStatus.Callback) this.statusSource);
                } else {
                    manager.addNmeaListener((GpsStatus.NmeaListener) this.statusSource);
                    manager.addGpsStatusListener((GpsStatus.Listener) this.statusSource);
                }
            } catch (SecurityException e) {
                ByteStrings.throwPermissionNotGranted();
            }
        }
    }

    protected boolean isNetworkAccurate(LocationFix fix) {
        return fix.getLocation().getAccuracy() <= (float)this.networkAccuracyLimit;
    }

    /**
     * Undoes a scan: turns Wi-Fi back off when this class turned it on, cancels the timer, removes
     * fused and LocationManager updates, stops the external provider, and resets and unregisters
     * the status source. Removal errors are logged or ignored, so the later steps still run.
     */
    public void stopUpdates() {
        if (this.wifiAutoEnabled) {
            this.wifiAutoEnabled = false;
            WifiManager manager = (WifiManager) AppContextHolder.getSystemService("wifi");
            if (manager != null) {
                manager.setWifiEnabled(false);
            }
        }

        this.activeProviders.clear();
        if (this.timeoutTask != null) {
            try {
                this.handler.removeCallbacks(this.timeoutTask);
            } catch (Exception ignored) {
            }

            this.timeoutTask = null;
        }

        // Uses the cached flag from the last isFusedConnected call.
        if (this.fusedConnected) {
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this.locationListener);
            } catch (Exception ignored) {
            }
        }

        LocationManager manager = (LocationManager) AppContextHolder.getSystemService("location");
        if (this.locationUpdatesRequested && manager != null) {
            try {
                manager.removeUpdates(this.locationListener);
            } catch (Exception e) {
                VelveTecLog.logWarning("Can not remove GPS location updates. Details: " + e.getMessage());
            }

            try {
                manager.removeUpdates(this.locationListener);
            } catch (Exception e) {
                VelveTecLog.logWarning("Can not remove Network location updates. Details: " + e.getMessage());
            }

            this.locationUpdatesRequested = false;
        }

        this.externalState.stopListening();

        try {
            if (this.statusSource != null) {
                this.statusSource.reset();
                if (manager != null) {
                    if (Capabilities.supportsGnssApi()) {
                        manager.unregisterGnssStatusCallback((GnssStatus.Callback) this.statusSource);
                        manager.removeNmeaListener((OnNmeaMessageListener) this.statusSource);
                    } else {
                        manager.removeGpsStatusListener((GpsStatus.Listener) this.statusSource);
                        manager.removeNmeaListener((GpsStatus.NmeaListener) this.statusSource);
                    }
                }
            }
        } catch (Exception e) {
            VelveTecLog.logWarning("Can not remove GPS/NMEA status listeners. Details: " + e.getMessage());
        }

    }

    /**
     * A negative argument means now. Returns how much of the minimum scan interval is left: with
     * minScanIntervalMs 5000 and a scan started at 10000, a time of 12000 gives 3000 and a time of
     * 16000 gives -1000.
     */
    protected long remainingTime(long currentTime) {
        long currentTimeMs = currentTime < 0L ? ByteStrings.elapsedRealtimeMillis() : currentTime;
        long elapsedTime = currentTimeMs - this.scanStartTime;
        return (long)this.minScanIntervalMs - elapsedTime;
    }

    /**
     * A null argument keeps every current value; only the attempts count is logged then.
     */
    public void applySettings(ClientSettings clientSettings) {
        if (clientSettings != null) {
            this.configTag = clientSettings.getConfigTag();
            this.sampleCount = clientSettings.getSampleCount();
            this.rescanIntervalMs = clientSettings.getRescanIntervalMs();
            this.minScanIntervalMs = clientSettings.getMinScanIntervalMs();
            this.maxAttempts = clientSettings.getMaxAttempts();
            this.autoWifiOn = clientSettings.isAutoWifiOn();
            this.providerMode = clientSettings.getProviderMode();
            this.networkAccuracyLimit = clientSettings.getNetworkAccuracyLimit();
            this.gpsAccuracyLimit = clientSettings.getGpsAccuracyLimit();
            this.preferNetwork = clientSettings.isPreferNetwork();
            VelveTecLog.logInfo("Minimum scanning interval: " + this.minScanIntervalMs);
            VelveTecLog.logInfo("Rescanning interval: " + this.rescanIntervalMs);
        }

        VelveTecLog.logInfo("Rescanning attempts count: " + this.maxAttempts);
    }

    /**
     * Order matters: gpsLocation and diagnostics are captured before stopUpdates resets the status
     * source. arg1 is the attempts used: maxAttempts 5 with remainingAttempts 3 gives 2, and it is
     * 0 before the first scan.
     */
    protected void notifyResult(int what) {
        this.updateGpsLocation();
        this.fillDiagnostics();
        this.stopUpdates();
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = this.remainingAttempts == -1 ? 0 : this.maxAttempts - this.remainingAttempts;
        // obj is the live locationFixes map, which the next startLocating clears.
        message.obj = this.locationFixes;
        Handler handler = (Handler)this.handlerRef.get();
        if (handler != null) {
            handler.sendMessage(message);
        }

    }

    /**
     * Returns false when the LocationManager service is unavailable.
     */
    protected boolean isProviderEnabled(String providerName) {
        Object locationManager = AppContextHolder.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null ? ((LocationManager) locationManager).isProviderEnabled(providerName) : false;
    }

    /**
     * needAutoEnableWifi is false when the caller has already run autoEnableWifi.
     */
    protected boolean requestNetworkUpdates(boolean needAutoEnableWifi) throws PermissionNotGrantedException {
        LocationManager manager = (LocationManager) AppContextHolder.getSystemService("location");
        if (manager.isProviderEnabled("network")) {
            if (needAutoEnableWifi) {
                this.autoEnableWifi();
            }

            try {
                manager.requestLocationUpdates("network",100L, 0.0F, this.locationListener);
            } catch (SecurityException se) {
                ByteStrings.throwPermissionNotGranted();
                return false;
            }

            this.locationUpdatesRequested = true;
            this.activeProviders.add("network");
            return true;
        } else {
            return false;
        }
    }

    protected boolean isGpsAccurate(LocationFix fix) {
        return fix.getLocation().getAccuracy() <= (float)this.gpsAccuracyLimit;
    }

    /**
     * Implements both the framework and the Play services LocationListener, so one instance
     * receives GPS, network and fused updates. Once timedOut is set, onLocationChanged ignores
     * further locations until reset.
     */
    protected abstract class LocationUpdateListener implements LocationListener, com.google.android.gms.location.LocationListener {
        /**
         * Milliseconds from startTime to the latest stored location.
         */
        protected long elapsedTime = 0L;
        protected boolean timedOut = false;
        // Enclosing locator, reachable from TimeoutRunnable.
        protected final LocatorBase outer = LocatorBase.this;

        public void reset() {
            this.timedOut = false;
        }

        protected void handleLocation(Location loc) {
            this.storeLocation(loc);
            this.checkTimeout(loc);
        }

        /**
         * Files the location as a LocationFix under its provider name and creates the set on first
         * use. Fixes whose provider contains "ExternalLocationProvider" also carry the external
         * request, response and error code.
         */
        protected void storeLocation(Location loc) {
            LocationFix fix;
            String provider;
            this.elapsedTime = ByteStrings.elapsedRealtimeMillis() - LocatorBase.this.startTime;
            provider = loc.getProvider();
            if (!provider.contains("ExternalLocationProvider")) {
                fix = new LocationFix(loc, this.elapsedTime);
                if (LocatorBase.this.locationFixes.containsKey(provider)) {
                    ((LocationFixSet)LocatorBase.this.locationFixes.get(provider)).add(fix);
                } else {
                    LocationFixSet fixSet = new LocationFixSet(provider);
                    fixSet.add(fix);
                    LocatorBase.this.locationFixes.put(provider, fixSet);
                }

                // Records whether the provider was active when the fix arrived.
                fix.setActiveProvider(LocatorBase.this.activeProviders.contains(provider));
            } else {
                fix = new LocationFix(loc, this.elapsedTime, LocatorBase.this.externalState.getRequestBody(), LocatorBase.this.externalState.getResponseBody(), LocatorBase.this.externalState.getErrorCode());
                if (LocatorBase.this.locationFixes.containsKey(provider)) {
                    ((LocationFixSet)LocatorBase.this.locationFixes.get(provider)).add(fix);
                } else {
                    LocationFixSet fixSet = new LocationFixSet(provider);
                    fixSet.add(fix);
                    LocatorBase.this.locationFixes.put(provider, fixSet);
                }

                fix.setActiveProvider(LocatorBase.this.activeProviders.contains(provider));
            }

            // Once the status source timeout has passed with no satellite fix, GPS stops counting
            // as active, so its fixes no longer satisfy anyProviderHasFix.
            if (this.elapsedTime >= LocatorBase.this.statusSource.getTimeout() && !LocatorBase.this.statusSource.hasFix() && LocatorBase.this.activeProviders.contains("gps")) {
                LocatorBase.this.activeProviders.remove("gps");
                VelveTecLog.logInfo("Timeout, Remove GPS provider..." + LocatorBase.this.statusSource.getTimeout() + " " + (System.currentTimeMillis() - LocatorBase.this.startTime));
            }

            // Marks the provider as having delivered, which anyProviderHasFix checks against
            // activeProviders.
            if (!LocatorBase.this.providersWithFix.contains(provider)) {
                LocatorBase.this.providersWithFix.add(provider);
            }

        }

        @Override
        public void onLocationChanged(Location loc) {
            // The lock is released on both branches. Exceptions are printed and swallowed, so one
            // bad location does not stop delivery.
            LocatorBase.this.lock.lock();
            if (this.timedOut) {
                LocatorBase.this.lock.unlock();
            } else {
                try {
                    if (loc != null) {
                        this.handleLocation(loc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    LocatorBase.this.lock.unlock();
                }

            }
        }

        /**
         * Acts only once an active provider has delivered. Past rescanIntervalMs, any fix ends the
         * scan. Before that, an accurate fix ends it once the minimum interval is over, or
         * schedules a TimeoutRunnable for the rest of that interval: with minScanIntervalMs 5000
         * and an accurate fix 2000 ms after scan start, the runnable is posted for 3000 ms later.
         */
        protected void checkTimeout(Location loc) {
            if (LocatorBase.this.anyProviderHasFix()) {
                if (this.elapsedTime > (long)LocatorBase.this.rescanIntervalMs) {
                    this.timedOut = true;
                    LocatorBase.this.notifyResult(101);
                } else  {
                    // Each qualifying fix posts another runnable; their timedOut check lets only
                    // the first one report.
                    long remainingTime = LocatorBase.this.remainingTime(-1L);
                    if (remainingTime <= 0L) {
                        if (LocatorBase.this.hasFreshFix()) {
                            this.timedOut = true;
                            LocatorBase.this.notifyResult(101);
                        }
                    } else if (LocatorBase.this.hasFreshFix()) {
                        (new Handler()).postDelayed(new TimeoutRunnable(this), remainingTime);
                    }
                }

            }
        }

        /**
         * Provider status and enable or disable events are not tracked.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Connection state is not pushed through these callbacks; isFusedConnected polls the client
     * instead.
     */
    protected class GoogleConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        protected GoogleConnectionCallbacks() {
        }

        @Override
        public void onConnected(Bundle bundle) {
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }
    }

    /**
     * A failed connection is not handled here; scans use network updates while the client reports
     * it is not connected.
     */
    protected class GoogleConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        protected GoogleConnectionFailedListener() {
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
        }
    }


}
