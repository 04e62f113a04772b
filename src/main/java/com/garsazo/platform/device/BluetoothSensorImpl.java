package com.garsazo.platform.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.AppPermissions;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Encapsulates a bluetooth scanner
 */
public class BluetoothSensorImpl extends BroadcastReceiver implements ProximitySensor {
    
    private static BluetoothSensorImpl instance = null;
    private HashSet pendingListeners = new HashSet();
    private Object resultsLock;
    private LinkedList scanResults;
    private LinkedList lastScanResults = null;
    private Object stateLock;
    
    private BluetoothSensorImpl(){
        resultsLock = new Object();
        stateLock = new Object();
        scanResults = new LinkedList();
    };
    
    /**
     * Runs on each ACTION_FOUND; the lock guards against the buffer being swapped when discovery
     * finishes.
     */
    private void addOrUpdateDevice(BluetoothDeviceInfo info){
        synchronized (resultsLock){
            if (scanResults != null){
                Iterator it = scanResults.iterator();
                while (it.hasNext()){
                    BluetoothDeviceInfo cur = (BluetoothDeviceInfo)it.next();
                    // Devices are matched by address. A repeat sighting in the same scan
                    // overwrites name, RSSI and class and keeps one entry.
                    if (cur.getAddress().equals(info.getAddress())){
                        cur.setName(info.getName());
                        cur.setRssi(info.getRssi());
                        cur.setDeviceClass(info.getDeviceClass());
                        return;
                    }
                }
                scanResults.add(info);
            }
        }
    }
    
    public synchronized static BluetoothSensorImpl getInstance(){
        if (instance == null)
            instance = new BluetoothSensorImpl();
        return instance;
    }
    
    
    /**
     * Folds the service bits into the major/minor device class value. BluetoothClass keeps these
     * in separate bit ranges, so OR-ing them loses nothing.
     */
    private static int buildDeviceClass(BluetoothDevice dev){
        BluetoothClass btClass = dev.getBluetoothClass();
        int devClass = btClass.getDeviceClass();
        if (btClass.hasService(BluetoothClass.Service.AUDIO))
            devClass |= BluetoothClass.Service.AUDIO;
        if (btClass.hasService(BluetoothClass.Service.CAPTURE))
            devClass |= BluetoothClass.Service.CAPTURE;
        if (btClass.hasService(BluetoothClass.Service.INFORMATION))
            devClass |= BluetoothClass.Service.INFORMATION;
        if (btClass.hasService(BluetoothClass.Service.LIMITED_DISCOVERABILITY))
            devClass |= BluetoothClass.Service.LIMITED_DISCOVERABILITY;
        if (btClass.hasService(BluetoothClass.Service.NETWORKING))
            devClass |= BluetoothClass.Service.NETWORKING;
        if (btClass.hasService(BluetoothClass.Service.OBJECT_TRANSFER))
            devClass |= BluetoothClass.Service.OBJECT_TRANSFER;
        if (btClass.hasService(BluetoothClass.Service.POSITIONING))
            devClass |= BluetoothClass.Service.POSITIONING;
        if (btClass.hasService(BluetoothClass.Service.RENDER))
            devClass |= BluetoothClass.Service.RENDER;
        if (btClass.hasService(BluetoothClass.Service.TELEPHONY))
            devClass |= BluetoothClass.Service.TELEPHONY;
        return devClass;
    }

    @TargetApi(18)
    public static BluetoothAdapter getBluetoothAdapter() { 
        BluetoothAdapter bluetoothAdapter;
        if (Build.VERSION.SDK_INT >= 18) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager)AppPermissions.getContext()
                        .getSystemService(Context.BLUETOOTH_SERVICE);
                    bluetoothAdapter = bluetoothManager.getAdapter();   
        }
        else{
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();   
        }
        return bluetoothAdapter;
    }
    
    @Override
    public synchronized boolean isSupported() {
        BluetoothAdapter btAdapter = getBluetoothAdapter();
        if (btAdapter != null) {
            return btAdapter.isEnabled();
        }
        // Reports supported when no adapter can be found; otherwise the result follows whether the
        // adapter is on.
        return true;
    }

    @Override
    public synchronized boolean startScan(SensorCallback callback) {
        try {
            BluetoothAdapter btAdapter = getBluetoothAdapter();
            if (btAdapter != null && btAdapter.isEnabled()){
                // A discovery already running is joined rather than restarted. The callback then
                // fires when that discovery finishes.
                if (btAdapter.isDiscovering() || btAdapter.startDiscovery()){
                    if (callback != null){
                        synchronized (pendingListeners){
                            pendingListeners.add(callback);
                        }
                    }
                    return true;
                }
            }
        }
        catch (Exception e1){}
        return false;
    }

    @Override
    public synchronized boolean isEnabled() {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();   
        if (bluetoothAdapter != null){
            
            if (bluetoothAdapter.isEnabled()){
                return true;
            }
            else {
                DebugLog.logVerbose("Switching bluetooth on now...");
                if (bluetoothAdapter.enable()) {
                    try {
                        synchronized (stateLock){
                            // Waits up to 10 s for the STATE_ON broadcast to call notify, then
                            // re-checks the adapter. This works only while the receivers are
                            // registered.
                            stateLock.wait(10000);
                        }
                        if (bluetoothAdapter.isEnabled()){
                            DebugLog.logVerbose("Bluetooth switched on successfully.");
                            return true;
                        }
                    }
                    catch(Exception e1){}
                }
                DebugLog.logWarn("Failed to switch on bluetooth.");
            }
        }
        return false;
    }

    @Override
    public synchronized void refresh() {
        BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();   
        if (bluetoothAdapter != null){
            try {
                DebugLog.logVerbose("Switching bluetooth off now...");
                if (bluetoothAdapter.disable()){
                    DebugLog.logVerbose("Bluetooth switched off successfully.");
                    return;
                }
            }
            catch (Exception e1){}
            DebugLog.logWarn("Failed to switch off bluetooth.");
        }
    }

    @Override
    public List getReadings() {
        synchronized (resultsLock){
            // Null until the first discovery finishes. After that it holds the whole result of the
            // last finished scan.
            return lastScanResults;
        }
    }

    public synchronized void registerReceivers() {
        try {
            Context ctx = AppPermissions.getContext();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            ctx.registerReceiver(this, filter);
        }
        catch (Exception e1){}
    }

    public synchronized void unregisterReceivers() {
        try {
            Context ctx = AppPermissions.getContext();
            ctx.unregisterReceiver(this);
        }
        catch (Exception e1){}
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(BluetoothDevice.ACTION_FOUND)){
            BluetoothDevice dev = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (dev != null){
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short)0);
                BluetoothDeviceInfo info = new BluetoothDeviceInfo(dev.getAddress(), dev.getName(), rssi, buildDeviceClass(dev));
                addOrUpdateDevice(info);
            }
        }
        else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
            synchronized (resultsLock){
                DebugLog.logVerbose("BluetoothScanner: Scan complete (" + scanResults.size() + " devices found).");
                // Swaps the buffers: readers get the finished list and the next scan collects into
                // a new one. Devices are never merged across scans.
                lastScanResults = scanResults;
                scanResults = new LinkedList();
                
                // Listeners are copied and the set cleared before callbacks run, so a callback
                // that starts a new scan registers for the next round, not this one. Note that
                // pendingListeners is read here while holding its own monitor, as startScan does.
                HashSet listeners;
                synchronized (pendingListeners){
                    listeners = (HashSet)pendingListeners.clone();
                    pendingListeners.clear();
                }
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    ((SensorCallback)it.next()).onUpdate();
                }
                
            }
        }
        
        else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
            // A missing extra reads as Integer.MIN_VALUE, which never matches STATE_ON.
            int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);            
            if (newState == BluetoothAdapter.STATE_ON){
                synchronized (stateLock){
                    stateLock.notify();
                }
            }
        }
    }
    
}
