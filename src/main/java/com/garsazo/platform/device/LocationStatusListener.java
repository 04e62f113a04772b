package com.garsazo.platform.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

import com.garsazo.common.util.EventReporter;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppPermissions;

/**
 * Used to keep track of whether or not the user has location providers turned on
 */
public class LocationStatusListener extends BroadcastReceiver {
    
    private static LocationStatusListener instance = null;
    /**
     * Both providers are assumed on until the first refresh. If reading the status fails, the old
     * values stay.
     */
    private boolean gpsEnabled = true;
    private boolean networkEnabled = true;
    
    protected LocationStatusListener(){};
    
    public synchronized static LocationStatusListener getInstance(){
        if (instance == null)
            instance = new LocationStatusListener();
        return instance;
    }
    
    private synchronized void refreshProviderStatus(){
        try {
            LocationManager mgr = (LocationManager)AppPermissions.getContext().getSystemService(Context.LOCATION_SERVICE);
            this.gpsEnabled = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
            this.networkEnabled = mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch(Exception e1){
            DebugLog.logException("Exception reading location provider status - " + e1.getMessage());
        }
    }
    
    public void startListening(){
        try {
            AppPermissions.getContext().registerReceiver(this, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            // Reads the status right after registering, because PROVIDERS_CHANGED only fires on
            // later changes.
            refreshProviderStatus();
        }
        catch(Exception e1){
            DebugLog.logException("Exception starting listening for location provider updates - " + e1.getMessage());
        }     
    }
    
    public void stopListening(){
        try {
            AppPermissions.getContext().unregisterReceiver(this);
        }
        catch(Exception e1){
            DebugLog.logException("Exception starting listening for location provider updates - " + e1.getMessage());
        }     
    }

    public synchronized boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public synchronized boolean isNetworkEnabled() {
        return networkEnabled;
    }
    
    /**
     * Logs two separate events, one for each provider, each in the form "<enabled>,<provider>".
     */
    public synchronized void reportStatus() {
    	EventReporter er = new EventReporter(EventReporter.EventType.LOCATION_SERVICE);
    	er.logStart(gpsEnabled+",gps");
    	er = new EventReporter(EventReporter.EventType.LOCATION_SERVICE);
    	er.logStart(networkEnabled+",network");
    }    

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast carries no status, so both providers are queried again and then reported.
        refreshProviderStatus();
        reportStatus();
    }

}
