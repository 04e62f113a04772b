package com.garsazo.platform.device;

import com.garsazo.common.util.MacUtils;

/**
 * Class used to encapsulate basic bluetooth device info.
 */
public class BluetoothDeviceInfo {

    /**
     * The address is fixed at construction. The other fields are updated as the same device is
     * seen again.
     */
    private String address;
    private long addressHash = 0;
    private String name;
    private int rssi = 0;
    private int deviceClass = 0;
    
    public BluetoothDeviceInfo(String address, String name, int rssi, int deviceClass){
        this.address = address;
        // The numeric form of the address is worked out once here; setters never change the
        // address, so it stays valid.
        this.addressHash = MacUtils.macToLong(this.address);
        this.name = name;
        this.rssi = rssi;
        this.deviceClass = deviceClass;
    }
    
    public String getAddress() {
        return address;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getAddressHash() {
        return addressHash;
    }

    public void setDeviceClass(int deviceClass) {
        this.deviceClass = deviceClass;
    }
    
    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public int getDeviceClass() {
        return deviceClass;
    }
    
    @Override
    public String toString(){
        return address + " (" + name + ") - rssi : " + rssi;
    }
}
