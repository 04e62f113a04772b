package com.garsazo.platform.device;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppPermissions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Encapsulates a wifi scanner
 */
public class WifiSensorImpl extends BroadcastReceiver implements WifiScanner {
    
    private static WifiSensorImpl instance = null;
    
    private WifiManager wifiManager = null;
    private HashSet pendingListeners = new HashSet();
    private HashMap scanResults = new HashMap();
    private int scanCount = 0;
    private boolean scanning = false;
    private Vector lastResults = null;
    private Object resultsLock = null;
    private WifiLock wifiLock = null;       

   
    
    private WifiSensorImpl(){
        resultsLock = new Object();
    };
    
    private int frequencyToChannel(int freq){
    	int retChannel = -1;
        switch (freq){
			case 2412:
			case 2417:
			case 2422:
			case 2427:
			case 2432:
			case 2437:
			case 2442:
			case 2447:
			case 2452:
			case 2457:
			case 2462:
			case 2467:
			case 2472:
				// 2.4 GHz channels 1–13 are 5 MHz apart from 2412. For example, 2437 gives
				// (2437-2412)/5+1 = 6. Channel 14 at 2484 breaks the spacing, and any other
				// frequency, including 5 GHz, gives -1.
				retChannel = (freq - 2412) / 5 + 1;
				break;
			case 2484:
			    retChannel = 14;
			    break;
        }
        return retChannel;
    }
    
    private String sanitizeSsid(String inStr){
    	if (inStr == null || inStr.length() == 0)	
    		return "";
    	// Turns bracketed capability tokens into a space-separated list, e.g. "[WPA2-PSK][ESS]"
    	// becomes "WPA2-PSK ESS".
    	String outStr = ((inStr.replace("][", " ")).replace("]","")).replace("[", "");    			    	
    	return outStr;
    }
    
    private synchronized void handleScanResults(List results){
        if (results == null)
            return;
        Iterator it = results.iterator();
        while (it.hasNext()){
            ScanResult cur = (ScanResult)it.next();
            // Results are keyed by BSSID, so an access point seen in both scan passes is kept
            // once, with its latest reading.
            scanResults.put(cur.BSSID, cur);
        }
        scanCount++;
        // A scan takes two passes. It finishes after the second, or early when wifi is off or the
        // follow-up scan cannot be started.
        if (scanCount == 2 || !isEnabled() || !wifiManager.startScan()){
            finishScan();
        }
    }
    
    public synchronized static WifiSensorImpl getInstance(){
        if (instance == null)
            instance = new WifiSensorImpl();
        return instance;
    }
    
    private synchronized void finishScan(){
        DebugLog.logVerbose("WifiSensorImpl: Scan complete (" + scanResults.size() + " devices found).");
        scanning = false;
        lastResults = new Vector();
        Iterator it = scanResults.values().iterator();
        while (it.hasNext()){
            ScanResult cur = (ScanResult)it.next();
            WifiNetwork next = new WifiNetwork(cur.BSSID, cur.SSID, null, sanitizeSsid(cur.capabilities), cur.level, frequencyToChannel(cur.frequency));
            
            lastResults.addElement(next);
        }
        scanResults.clear();
        scanCount = 0;
        HashSet listeners = (HashSet)pendingListeners.clone();
        pendingListeners.clear();
        it = listeners.iterator();
        while (it.hasNext()) {
            ((SensorCallback)it.next()).onUpdate();
        }
        // The lock is not reference counted, so one release undoes any number of acquires made in
        // addCallback.
        wifiLock.release();
        DebugLog.logVerbose("Wifi lock released");
    }
    
    
    @Override
    @TargetApi(18)
    public boolean isEnabled() {
        boolean res = false;
        try {
            if (wifiManager != null){
            	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            		res = wifiManager.isScanAlwaysAvailable();
            	}
                if (!res){
                	int wifiState = wifiManager.getWifiState();
                	// Counts both enabled and enabling as on. When scan-always mode is available
                	// (API 18+), scans work even with wifi itself off.
                	if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING  || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                		res = true;
                	}
                }          
            }
        }
        catch (Exception e){
            DebugLog.logException("WifiSensorImpl: Exception getting wifi state - " + e.getMessage());
        }
        return res;
    }

    @Override
    public synchronized boolean addCallback(SensorCallback callback) {
        String message;
        if (wifiManager != null && callback != null){
            try {
                if (isEnabled()){
                    if (wifiManager.startScan()){
                    	// The lock is held from a successful scan start until finishScan releases
                    	// it.
                    	wifiLock.acquire();
                        DebugLog.logVerbose("Wifi lock acquired");
                        pendingListeners.add(callback);
                        scanning = true;
                        return true;
                    }                    
                    else {
                    	message = "WifiSensorImpl: Scan failed to start";
                    }
                }
                else {
                    message = "WifiSensorImpl: Wifi is off, scan not started";
                }   
                DebugLog.logVerbose(message);
            }
            catch (Exception e){
                DebugLog.logException("WifiSensorImpl: Exception starting Wifi scanner - " + e.getMessage());
            }
        }
        return false;
    }
    
    @Override
    public boolean isScanning(){
        try {
            if (isEnabled()){
                return true;
            }
            else {                			            	
            	DebugLog.logVerbose("WifiSensorImpl: Setting WIFI ON");  
    			if (wifiManager.setWifiEnabled(true)){
    				synchronized(resultsLock){
                        // Waits up to 10 s for the WIFI_STATE_ENABLED broadcast to notify;
                        // resultsLock is shared by both sides for this.
                        resultsLock.wait(10000);
                    }
    				return isEnabled();
    			}
    			else {
    				DebugLog.logWarn("WifiSensorImpl: Enable WiFi failed");
    			}            			                
            }   
        }
        catch (Exception e){
            DebugLog.logException("WifiSensorImpl: Exception turning wifi on - " + e.getMessage());
        }
        return false;
    }

    
   
    @Override
	public void startScan() {
		try {
			if(!wifiManager.isWifiEnabled())
			{
				DebugLog.logWarn("WifiSensorImpl: Wifi is disabled already, setting off anyway");  				
			}
			DebugLog.logVerbose("WifiSensorImpl: Setting WIFI OFF");
			if (!wifiManager.setWifiEnabled(false)) {
				DebugLog.logWarn("WifiSensorImpl: Failed to disable WiFi");
			}	
		} catch (Exception e) {
			DebugLog.logException("WifiSensorImpl: Exception turning wifi off - "
							+ e.getMessage());
		}
	}

	@Override
    public synchronized Vector getNetworks(){
        return lastResults;
    }

    public void registerReceivers() {
        try {
            Context ctx = AppPermissions.getContext();
            wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            ctx.registerReceiver(this, filter);
            // The wifi manager and lock exist only after this runs; the scan methods need both.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "ZDAWIFILOCK");
            wifiLock.setReferenceCounted(false);    
        }
        catch (Exception e1){}
    }

    public void unregisterReceivers() {
        try {
            Context ctx = AppPermissions.getContext();
            ctx.unregisterReceiver(this);
        }
        catch (Exception e1){}
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
            try {
                // Scan results are ignored unless one of our own scans is running, since other
                // apps' scans broadcast too.
                if (scanning)
                    handleScanResults(wifiManager.getScanResults());
            }
            catch (Exception e1){
                DebugLog.logException("WifiSensorImpl: Exception getting wifi list - " + e1.getMessage());
            }
        }
        else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            DebugLog.logVerbose("WifiSensorImpl: Wifi state change detected, new state=" + state);
            if (state == WifiManager.WIFI_STATE_ENABLED){
                synchronized(resultsLock){
                    resultsLock.notify();
                }
            }
        }
    }

	
    
}
