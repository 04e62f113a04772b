/*
 * Describes device details as seventeen numbered entries. Most are strings, with a 64-bit time, an
 * email StringType, a DeviceType enum and a MAC address value among them. Numbers come from a
 * per-instance counter in declaration order, so time is 0 and applicationName is 16. The
 * constructor registers the entries in that same order. Inserting a field anywhere but the end
 * shifts the number of every entry declared after it.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.enums.DeviceType;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.EntryList.Entry;
import com.garsazo.zda.ml.types.value.MacAddressValue;
import com.garsazo.zda.ml.types.value.StringType;
import com.garsazo.zda.ml.types.value.StringValue;
import com.garsazo.zda.ml.types.value.Uint64Value;

public class DeviceInfo2 extends EntryList {
    // Entry numbers are assigned in declaration order.
    private byte nextNumber = 0;
    public Entry time = new Entry(new Uint64Value(nextNumber++), "Time", false);
    public Entry version = new Entry(new StringValue(nextNumber++), "Version", false);
    public Entry imei = new Entry(new StringValue(nextNumber++), "IMEI", false);
    public Entry deviceName = new Entry(new StringValue(nextNumber++), "DeviceName", false);
    public Entry platformVersion = new Entry(new StringValue(nextNumber++), "PlatformVersion", false);
    public Entry manufacturer = new Entry(new StringValue(nextNumber++), "Manufacturer", false);
    public Entry imsi = new Entry(new StringValue(nextNumber++), "IMSI", false);
    public Entry phone = new Entry(new StringValue(nextNumber++), "Phone", false);
    public Entry emailList = new Entry(new StringType(nextNumber++), "EmailList", false);
    public Entry deviceType = new Entry(new DeviceType(nextNumber++), "DeviceType", false);
    public Entry country = new Entry(new StringValue(nextNumber++), "Country", false);
    public Entry smsTag = new Entry(new StringValue(nextNumber++), "SmsTag", false);
    public Entry homeOperator = new Entry(new StringValue(nextNumber++), "HomeOperator", false);
    /**
     * deviceMac gets number 13, the count of entries declared before it.
     */
    public Entry deviceMac = new Entry(new MacAddressValue(nextNumber++), "DeviceMac", false);
    public Entry applicationId = new Entry(new StringValue(nextNumber++), "ApplicationId", false);
    public Entry applicationVersion = new Entry(new StringValue(nextNumber++), "ApplicationVersion", false);
    public Entry applicationName = new Entry(new StringValue(nextNumber++), "ApplicationName", false);

    public DeviceInfo2(byte type) {
        super(type);

        // These calls repeat the declaration order, so registration order and entry numbers line
        // up from 0 to 16.
        this.addEntry(time);
        this.addEntry(version);
        this.addEntry(imei);
        this.addEntry(deviceName);
        this.addEntry(platformVersion);
        this.addEntry(manufacturer);
        this.addEntry(imsi);
        this.addEntry(phone);
        this.addEntry(emailList);
        this.addEntry(deviceType);
        this.addEntry(country);
        this.addEntry(smsTag);
        this.addEntry(homeOperator);
        this.addEntry(deviceMac);
        this.addEntry(applicationId);
        this.addEntry(applicationVersion);
        this.addEntry(applicationName);
    }
}
