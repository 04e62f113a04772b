package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int16Value;
import com.garsazo.zda.ml.types.value.Uint64Value;

/**
 * An item index is present for each entry.
 */
public class DeviceStatus extends EntryList {

    /**
     * Id takes index 0; the initializer block then numbers Power through iBeacon as 1 to 10 in the
     * order they are written.
     */
    private byte nextIndex = 0;

    /**
     * ID of trigger group
     */
    public Entry id = new Entry(new Int16Value(nextIndex++), "Id", false);
    /**
     * Power rules
     */
    public Entry power;
    /**
     * Cellular rules
     */
    public Entry cellTower;
    /**
     * WiFi rules by BSSID
     */
    public Entry wifi;
    /**
     * WiFi rules by SSID
     */
    public Entry wifiSsid;
    /**
     * Timestamp, 0 by default
     */
    public Entry timestamp;
    /**
     * Timer rules
     */
    public Entry timer;
    /**
     * Accelerometer rules
     */
    public Entry accelerometer;
    /**
     * BLE rules by MAC
     */
    public Entry bluetooth3;
    /**
     * BLE rules by local name
     */
    public Entry bluetooth3Name;
    /**
     * Beacon rules
     */
    public Entry ibeacon;

    {
        power = new Entry(new PowerStatusSpec(nextIndex++), "Power", false);
        cellTower = new Entry(new CellScanFilterType(nextIndex++), "CellTower", false);
        // The Wifi entry is built on BleScanRuleSpec, while Wifi Ssid uses WifiScanRuleSpec.
        wifi = new Entry(new BleScanRuleSpec(nextIndex++), "Wifi", false);
        wifiSsid = new Entry(new WifiScanRuleSpec(nextIndex++), "Wifi Ssid", false);
        // Timestamp takes index 5, starts at 0L and is built with true as the last argument.
        timestamp = new Entry(new Uint64Value(nextIndex++, 0L), "Timestamp", true);
        timer = new Entry(new PeriodicActionSpec(nextIndex++), "Timer", false);
        // The Accelerometer entry holds an ActionSpec, a vector of ActionMessage items.
        accelerometer = new Entry(new ActionSpec(nextIndex++), "Accelerometer", false);
        bluetooth3 = new Entry(new MacScanFilterType(nextIndex++), "Bluetooth3", false);
        bluetooth3Name = new Entry(new NameScanFilterType(nextIndex++), "Bluetooth3 Name", false);
        ibeacon = new Entry(new BeaconFilterSettingsType(nextIndex++), "iBeacon", false);
    }

    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public DeviceStatus(byte index) {
        super(index);

        // Entries are added in index order, 0 through 10.
        addEntry(id);
        addEntry(power);
        addEntry(cellTower);
        addEntry(wifi);
        addEntry(wifiSsid);
        addEntry(timestamp);
        addEntry(timer);
        addEntry(accelerometer);
        addEntry(bluetooth3);
        addEntry(bluetooth3Name);
        addEntry(ibeacon);
    }

}
