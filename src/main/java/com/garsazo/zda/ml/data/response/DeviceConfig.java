/*
 * Groups a device's configuration into eleven EntryList entries, each wrapping a nested schema
 * type such as DeviceStatusSpec, WifiBlacklist or TriggerActionList. Field initializers run in
 * declaration order after super(index), so nextIndex hands out item indices 0 to 10 from config
 * down to triggerActions. The constructor then adds the entries in that same order.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.EntryList;

/**
 * This represents device specific configurations in the MLSchema.
 */

public class DeviceConfig extends EntryList {
    /**
     * Must stay above the entry fields, because moving or inserting a field changes the item index
     * of every entry after it; for example, triggerActions is 10 only while ten entry fields
     * precede it.
     */
    private byte nextIndex = 0;

    /**
     * Configuration
     */
    public Entry config = new Entry(new DeviceConfigurationType(nextIndex++), "Config", false);


    /**
     * Credentials
     */
    public Entry credentials = new Entry(new DeviceIdentity(nextIndex++), "Credentials", false);
    /**
     * Generic settings
     */
    public Entry generic = new Entry(new ResultStatusType(nextIndex++), "Generic", false);
    /**
     * Count of messages
     */
    public Entry messageCount = new Entry(new CountsResponse(nextIndex++), "Message Count", false);
    /**
     * Location
     */
    public Entry location = new Entry(new LocationFix(nextIndex++), "Location", false);
    /**
     * User settings
     */
    public Entry user = new Entry(new PayloadFormat(nextIndex++), "User", false);
    /**
     * sms command
     */
    public Entry smsCommand = new Entry(new SmsCommandConfig(nextIndex++), "Sms Command", false);
    /**
     * Identity
      */
    public Entry identity = new Entry(new DeviceStatusType(nextIndex++), "Identity", false);
    /**
     * trigger groups
     */
    public Entry triggerGroups = new Entry(new DeviceStatusSpec(nextIndex++), "Trigger groups", false);
    /**
     * WiFi black list
     */
    public Entry wifiBlacklist = new Entry(new WifiBlacklist(nextIndex++), "Wifi Blacklist", false);
    /**
     * Trigger actions
     */
    public Entry triggerActions = new Entry(new TriggerActionList(nextIndex++), "Trigger actions", false);

    /**
     * Constructor.
     * TODO: do we really need to make it public?
     */
    public DeviceConfig(byte index) {
        // The entry fields are still null while super(index) runs and are assigned before the next
        // line.
        super(index);
        addEntry(config);
        addEntry(credentials);
        addEntry(generic);
        addEntry(messageCount);
        addEntry(location);
        addEntry(user);
        addEntry(smsCommand);
        addEntry(identity);
        addEntry(triggerGroups);
        addEntry(wifiBlacklist);
        addEntry(triggerActions);
    }
}
