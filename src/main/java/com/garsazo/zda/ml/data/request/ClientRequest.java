/*
 * Lays out the top-level request record as eighteen entries, mostly nested records and collections
 * defined alongside it plus a few strings. Each entry's value is built with the next number from a
 * per-instance counter as the field initializers run top to bottom. The constructor then registers
 * all eighteen with the EntryList base in that same order. Each nested value takes that number as
 * its own type byte. For example, the ActionEntry behind identity is built with 13 but still
 * numbers its own children from 0.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.EntryList.Entry;
import com.garsazo.zda.ml.types.value.StringValue;

public class ClientRequest extends EntryList {
    // Entry numbers are assigned in declaration order.
    private byte nextNumber = 0;
    public Entry guid = new Entry(new StringValue(nextNumber++), "GUID", false);
    public Entry api = new Entry(new StringValue(nextNumber++), "API", false);
    public Entry password = new Entry(new StringValue(nextNumber++), "Password", false);
    public Entry config = new Entry(new ConfigInfo(nextNumber++), "Config", false);
    public Entry locationUpdateList = new Entry(new LocationUpdateListType(nextNumber++), "LocationUpdateList", false);
    public Entry deviceInfo = new Entry(new DeviceInfo2(nextNumber++), "DeviceInfo", false);
    public Entry credential = new Entry(new ApiCredentials(nextNumber++), "Credential", false);
    public Entry push = new Entry(new Push(nextNumber++), "Push", false);
    public Entry debug = new Entry(new SystemInfo(nextNumber++), "Debug", false);
    public Entry messageCount = new Entry(new MessageCount(nextNumber++), "MessageCount", false);
    public Entry user = new Entry(new CompressionSettings(nextNumber++), "User", false);
    public Entry optIn = new Entry(new OptIn(nextNumber++), "OptIn", false);
    public Entry smsCommand = new Entry(new SmsCommand(nextNumber++), "SmsCommand", false);
    public Entry identity = new Entry(new ActionEntry(nextNumber++), "Identity", false);
    public Entry language = new Entry(new StringValue(nextNumber++), "Language", false);
    public Entry triggerGroups = new Entry(new IdTimestampType(nextNumber++), "TriggerGroups", false);
    public Entry triggerActions = new Entry(new TimestampMessage(nextNumber++), "TriggerActions", false);
    public Entry wifiBlacklist = new Entry(new TimestampRequest(nextNumber++), "WifiBlacklist", false);

    public ClientRequest(byte type) {
        super(type);

        // The field initializers have already run when this body starts, so every entry passed
        // here already has its final number.
        this.addEntry(guid);
        this.addEntry(api);
        this.addEntry(password);
        this.addEntry(config);
        this.addEntry(locationUpdateList);
        this.addEntry(deviceInfo);
        this.addEntry(credential);
        this.addEntry(push);
        this.addEntry(debug);
        this.addEntry(messageCount);
        this.addEntry(user);
        this.addEntry(optIn);
        this.addEntry(smsCommand);
        this.addEntry(identity);
        this.addEntry(language);
        this.addEntry(triggerGroups);
        this.addEntry(triggerActions);
        this.addEntry(wifiBlacklist);
    }
}
