/*
 * Gathers the device configuration as eighteen entries that mix scalar fields (booleans, integers,
 * strings, a Uint64 timestamp) with nested entry lists such as LocationProviders, LogSettings,
 * ContactMethods and LocationSettings, each of which numbers its own entries. Unlike the sibling
 * classes, it uses no counter: every index is a fixed literal. The constructor registers the
 * entries in ascending index order.
 */
package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.types.value.BooleanField;
import com.garsazo.zda.ml.types.value.ByteValue;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.Int16Value;
import com.garsazo.zda.ml.types.value.StringValue;
import com.garsazo.zda.ml.types.value.Uint64Value;

public class DeviceConfiguration extends EntryList{
	/**
	 * The indices skip 1, 9, 11, 16 and 18. Because they are literals these gaps stay where they
	 * are, and a new entry must take a number that no field here uses, since two fields with the
	 * same literal would share an index.
	 */
	public Entry registered 			= new Entry(new BooleanField((byte) 0, false), "Registered", true);
	public Entry roamingPolicy 			= new Entry(new RoamingConfig((byte) 2), "Roaming Policy", false);
	public Entry locationProviders 		= new Entry(new LocationProviders((byte) 3), "Location Providers", false);
	public Entry debug 					= new Entry(new LogSettings((byte) 4), "Debug", false);
	public Entry provideDeviceInfo 		= new Entry(new BooleanField((byte) 5, false), "Provide Device Info", false);
	public Entry expiry 				= new Entry(new Int16Value((byte) 6, (short) 60), "Expiry", true);
	public Entry serverUrl 				= new Entry(new StringValue((byte) 7), "Server URL", false);
	public Entry autoRegister 			= new Entry(new ContactMethods((byte) 8), "Auto Register", false);
	public Entry triggers 				= new Entry(new TriggerGroup((byte) 10), "Triggers", false);
	public Entry locationSettings 		= new Entry(new LocationSettings((byte) 12), "Location Settings", false);
	public Entry timestamp 				= new Entry(new Uint64Value((byte) 13, 0L), "Timestamp", true);
	public Entry smsTag 				= new Entry(new StringValue((byte) 14), "SMS Tag", false);
	public Entry auxParam 				= new Entry(new ParamsSpec((byte) 15), "Aux Param", false);
	public Entry type 					= new Entry(new ByteValue((byte) 17, 0), "Type", true);
	public Entry movementDetection 		= new Entry(new MovementDetectionResponse((byte) 19), "Movement Detection", false);
	public Entry inboxUrl 				= new Entry(new StringValue((byte) 20), "Inbox URL", false);
	public Entry friendFinderUrl 		= new Entry(new StringValue((byte) 21), "Friend Finder URL", false);
	public Entry name 					= new Entry(new StringValue((byte) 22), "Name", false);

	/**
	 * b goes to EntryList unchanged, and DeviceConfigurationType supplies its own getType() here.
	 */
	public DeviceConfiguration(byte b) {
		super(b);
		addEntry(this.registered);
		addEntry(this.roamingPolicy);
		addEntry(this.locationProviders);
		addEntry(this.debug);
		addEntry(this.provideDeviceInfo);
		addEntry(this.expiry);
		addEntry(this.serverUrl);
		addEntry(this.autoRegister);
		addEntry(this.triggers);
		addEntry(this.locationSettings);
		addEntry(this.timestamp);
		addEntry(this.smsTag);
		addEntry(this.auxParam);
		addEntry(this.type);
		addEntry(this.movementDetection);
		addEntry(this.inboxUrl);
		addEntry(this.friendFinderUrl);
		addEntry(this.name);
	}
}
