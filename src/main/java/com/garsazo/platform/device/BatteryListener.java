package com.garsazo.platform.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.garsazo.common.util.EventReporter;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppPermissions;
import com.garsazo.zda.agent.ZdaAgent;

/**
 * Used to keep track of real-time battery status
 */
public class BatteryListener extends BroadcastReceiver {
    
    /**
     * Lazily created singleton; the Android system delivers broadcasts to this same object.
     */
    private static BatteryListener instance = null;
    private int level = -1;
    private boolean charging = false;
    private boolean dataReceived = false;
    private static int lastLevel = -1;
    private static Boolean lastCharging = null;
    
    private BatteryListener(){};
    
    public synchronized static BatteryListener getInstance(){
        if (instance == null)
            instance = new BatteryListener();
        return instance;
    }
    
    public synchronized boolean isDataReceived(){
        return dataReceived;
    }
    
    /**
     * Returns the approximate remaining battery life (as a percentage).
     * This is only valid if {@link #isDataReceived()} returns true.
     */
    public synchronized int getLevel(){
        return level;
    }
    
    
    /**
     * Returns true if the device is plugged in (and possibly charging).
     * This is only valid if {@link #isDataReceived()} returns true.
     */
    public synchronized boolean isCharging(){
        return charging;
    }
    
    public synchronized void startListening(){
        try {
            // ACTION_BATTERY_CHANGED is sticky, so registering usually delivers the current state
            // at once and sets the flag back to true.
            dataReceived = false;
            AppPermissions.getContext().registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        catch(Exception e1){
            DebugLog.logException("Exception starting listening for battery updates - " + e1.getMessage());
        }     
    }
    
    public synchronized void stopListening(){
        try {
            AppPermissions.getContext().unregisterReceiver(this);
        }
        catch(Exception e1){
            DebugLog.logException("Exception starting listening for battery updates - " + e1.getMessage());
        }     
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        try {
            // A missing level extra reads as -1, the same value the field starts with before any
            // broadcast.
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    charging = true;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    charging = false;
                    break;
                // For any other status (unknown, full, or missing, which reads as 0), the plug
                // type decides. Only AC and USB count as charging; any other plug type or 0 counts
                // as not charging.
                default:            
                    switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
                        case BatteryManager.BATTERY_PLUGGED_AC:
                        case BatteryManager.BATTERY_PLUGGED_USB:
                            charging = true;
                            break;

                        default:
                            charging = false;
                            break;
                    }
                    break;
            }
            
            // Only a change in charging state or level is reported, so a repeated broadcast with
            // the same values logs nothing. These fields are static and start at null and -1, so
            // the first broadcast is always reported.
            if (lastCharging == null || lastCharging.booleanValue() != charging || lastLevel != level){
                lastCharging = charging;
                lastLevel = level;
                EventReporter reporter = new EventReporter(EventReporter.EventType.BATTERY_STATUS);
                reporter.logStart(""+charging + "," + level);
            }

            // Set before the agent and upload calls, so readers see fresh values even if those
            // calls throw. If they do throw, the catch clears the flag again.
            dataReceived = true;
            ZdaAgent.getInstance().getTriggerManager().scanWifiTriggers(null);
            
            // Retry pending uploads on each battery update.
            if(ZdaAgent.getInstance().getState() == ZdaAgent.AgentState.ACTIVE && ZdaAgent.getInstance().getTaskBroker().getPendingCount() > 0)
            {            	
                ZdaAgent.getInstance().getTaskBroker().flushLocationCache();
            }
            
        }
        catch(Exception e1){
            DebugLog.logException("Exception getting battery info - " + e1.getMessage());
            // A failed update marks the data invalid, even when the previous values were good.
            dataReceived = false;
        }
    }

}
