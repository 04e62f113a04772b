/*
 * Keeps device settings for several configuration ids in an AgentStorage, and tracks which
 * configuration is active and which one the server asked for. update passes each received
 * DeviceConfiguration to save helpers, and each helper starts from defaults, overlays the fields
 * the message carries, and stores the result. The setting id's range picks the type: 1–1000
 * boolean, 1001–2000 int, 2001–3000 string, 3001–4000 long. Getters read the active config and
 * fall back to the same defaults. switchConfig persists both ids so init can restore them, and
 * every public instance method is synchronized on this object.
 */
package com.garsazo.zda.agent;

import com.garsazo.common.util.EventReporter;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.events.EventSchedule;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.response.CacheSettings;
import com.garsazo.zda.ml.data.response.ContactMethods;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceConfiguration;
import com.garsazo.zda.ml.data.response.DeviceConfigurationType;
import com.garsazo.zda.ml.data.response.GeofenceSettings;
import com.garsazo.zda.ml.data.response.LocationProviders;
import com.garsazo.zda.ml.data.response.LocationSettings;
import com.garsazo.zda.ml.data.response.LogSettings;
import com.garsazo.zda.ml.data.response.MovementDetectionResponse;
import com.garsazo.zda.ml.data.response.ParamsSpec;
import com.garsazo.zda.ml.data.response.PhoneNumber;
import com.garsazo.zda.ml.data.response.PhoneNumberSpec;
import com.garsazo.zda.ml.data.response.RoamingConfig;
import com.garsazo.zda.ml.data.response.RssiThreshold;
import com.garsazo.zda.ml.data.response.ServerRetrySettings;
import com.garsazo.zda.ml.data.response.SmsRetryConfig;
import com.garsazo.zda.ml.data.response.TimerSchedule;
import com.garsazo.zda.ml.data.response.TimerScheduleSpec;
import com.garsazo.zda.ml.data.response.TriggerGroup;
import com.garsazo.zda.ml.data.response.KeyValueResponse;
import com.garsazo.zda.ml.types.value.Int32Value;
import com.garsazo.zda.ml.types.value.Int8ValueBase;
import com.garsazo.zda.ml.types.value.IntValue;
import com.garsazo.zda.ml.types.value.SizedIntType;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Handles configuration settings for multiple config types
 *
 */
public class ConfigurationManager {
	
	// private data members

	private AgentStorage			configStore = null;
	
	/**
	 * Persisted under the property key "activeConfigId" by switchConfig and read back by init;
	 * every setter, and every getter except getLongSetting, reads or writes the store under this
	 * id.
	 */
	private int						activeConfigId = 0;			// id of the configuration in use
	/**
	 * Persisted under "desiredConfigId" and can differ from activeConfigId when the requested
	 * config has not been stored yet; update retries the switch each time new configs arrive.
	 */
	private int						desiredConfigId = 0;		// id of the configuration server wants us to use
	
	// constructors

	public ConfigurationManager() {
		// The store is built here, but init must run before the stored ids are known; until then
		// both ids are 0.
		configStore = new ZdaConfigStore();
	}
	
	// private methods
	
	private void saveAuxParams(int configId, ParamsSpec auxParams) {
		// Existing aux params for this config id are discarded first, so the stored set is exactly
		// what this message carries. A pair is kept only when both identifier and value are
		// present. An exception partway through leaves the pairs stored so far and logs the rest
		// as lost.
		try {
			configStore.discard(configId);
			if (auxParams != null) {
				auxParams.resetIterator();
				KeyValueResponse auxParamElem = (KeyValueResponse)auxParams.nextElement();
				while (auxParamElem != null) {
					if (auxParamElem.identifier.present && auxParamElem.value.present) {
						configStore.setStringFor(configId, auxParamElem.identifier.getIntOr2(-1), auxParamElem.value.getStringOr(null));
					}
					auxParamElem = (KeyValueResponse)auxParams.nextElement(); 
				}
			}
		} catch (Exception e) {
			DebugLog.logException("Exception extracting aux params - " + e.getMessage());
		}
	}
	
	/**
	 * Extraction and storage use separate try blocks. If parsing fails partway, values read before
	 * the failure are kept, the rest stay at their defaults, and everything is still written. A
	 * null roaming section stores the defaults, for example retry limits of 1 and an SMS throttle
	 * of 60.
	 */
	private void saveRoamingSettings(int configId, RoamingConfig roaming) {
		// store default in case of exception
		int roamingHttpRetryLimit = getDefaultInt(1007);
		boolean roamingSmsInternational = getDefaultBoolean(3);
		int homeHttpRetryLimit = getDefaultInt(1008);
		boolean homeSmsInternational = getDefaultBoolean(4);
		boolean homeSmsFree = getDefaultBoolean(5);
		int smsThrottle = getDefaultInt(1009);
		Vector roamingBackoffList = new Vector();
		Vector homeBackoffList = new Vector();
		if (roaming != null) {
			try {
				ServerRetrySettings homeSettings = (ServerRetrySettings)roaming.home.getValue();
				if (homeSettings != null) {
					homeHttpRetryLimit = homeSettings.httpRetry.getIntOr2(homeHttpRetryLimit);
					homeSmsInternational = homeSettings.sms.getBooleanOr(homeSmsInternational);
					homeSmsFree = homeSettings.smsInternational.getBooleanOr(homeSmsFree);
					// Each backoff entry is copied in message order into a Vector of Integer,
					// which is the shape getHttpBackoffIntervals later returns.
					SizedIntType backoffList = (SizedIntType)homeSettings.httpBackoff.getValue();
					if (backoffList != null) {
						backoffList.resetIterator();
						IntValue backoffElem = (IntValue)backoffList.nextElement();
						while (backoffElem != null) {
							homeBackoffList.add(Integer.valueOf(backoffElem.value));
							backoffElem = (IntValue)backoffList.nextElement();
						}
					}
				}
				SmsRetryConfig roamingSettings = (SmsRetryConfig)roaming.roaming.getValue();
				if (roamingSettings != null) {
					roamingHttpRetryLimit = roamingSettings.httpRetry.getIntOr2(roamingHttpRetryLimit);
					roamingSmsInternational = roamingSettings.sms.getBooleanOr(roamingSmsInternational);
					SizedIntType backoffList = (SizedIntType)roamingSettings.httpBackoff.getValue();
					if (backoffList != null) {
						backoffList.resetIterator();
						IntValue backoffElem = (IntValue)backoffList.nextElement();
						while (backoffElem != null) {
							roamingBackoffList.add(Integer.valueOf(backoffElem.value));
							backoffElem = (IntValue)backoffList.nextElement();
						}
					}
				}
				// The throttle sits directly on the roaming config rather than in the home or
				// roaming sub-sections, so it is read even when both of those are absent.
				smsThrottle = roaming.smsThrottle.getIntOr2(smsThrottle);
			} catch (Exception e) {
				DebugLog.logException("Exception extracting roaming settings - " + e.getMessage());
			}
		}
		try {
			configStore.setInt(configId, 1007, roamingHttpRetryLimit);
			configStore.setBoolean(configId, 3, roamingSmsInternational);
			configStore.setInt(configId, 1008, homeHttpRetryLimit);
			configStore.setBoolean(configId, 4, homeSmsInternational);
			configStore.setBoolean(configId, 5, homeSmsFree);
			configStore.setInt(configId, 1009, smsThrottle);
			// The flag picks the list: false for the home backoff intervals, true for roaming,
			// matching the flag getHttpBackoffIntervals passes to getList.
			configStore.setListWithFlag(configId, false, homeBackoffList);
			configStore.setListWithFlag(configId, true, roamingBackoffList);
		} catch (Exception e) {
			DebugLog.logException("Exception updating roaming settings - " + e.getMessage());
		}
	}
	
	/**
	 * Stores the trigger period, the BLE trigger period and the list of trigger group ids. A
	 * missing triggers section stores periods of 0 and an empty id list, and getTriggerGroupIds
	 * reads that list back.
	 */
	private void saveTriggerSettings(int configId, TriggerGroup triggers) {
		int triggerPeriod = getDefaultInt(1005);
		int bleTriggerPeriod = getDefaultInt(1023);
		Vector triggerIds = new Vector();
		if (triggers != null){
			try {
				triggerPeriod = triggers.period.getIntOr2(triggerPeriod);
				bleTriggerPeriod = triggers.blePeriod.getIntOr2(triggerPeriod);
				SizedIntType triggerGroup = (SizedIntType)triggers.triggerGroupIds.getValue();
				if (triggerGroup != null) {
					triggerGroup.resetIterator();
					IntValue triggerId = (IntValue)triggerGroup.nextElement();
					while (triggerId != null) {
						triggerIds.add(Integer.valueOf(triggerId.value));
						triggerId = (IntValue)triggerGroup.nextElement();
					}
				}
			} catch (Exception e) {
				DebugLog.logException("Exception extracting triggers settings - " + e.getMessage());
			}
		}
		try {
			configStore.setInt(configId, 1005, triggerPeriod);
			configStore.setInt(configId, 1023, bleTriggerPeriod);
			// This list call has no flag, unlike the backoff lists, and getTriggerGroupIds reads
			// it back through the matching flagless getList.
			configStore.setList(configId, triggerIds);
		} catch (Exception e) {
			DebugLog.logException("Exception updating triggers settings - " + e.getMessage());
		}
	}
	
	/**
	 * The email defaults to null, and the phone map starts empty. A number is added only when both
	 * its country code and number strings are present; anything else is skipped without a log
	 * entry.
	 */
	private void saveAutoRegSettings(int configId, ContactMethods autoReg) {
		String autoRegEmail = getDefaultString(2006);
		AutoRegMap autoRegMap = new AutoRegMap();
		if (autoReg != null) {
			try {
				autoRegEmail = autoReg.email.getStringOr(autoRegEmail);
				PhoneNumberSpec autoRegNumberSpec = (PhoneNumberSpec)autoReg.getEntryValue(autoReg.phone);
				if (autoRegNumberSpec != null) {
					autoRegNumberSpec.resetIterator();
					PhoneNumber autoRegNumber = (PhoneNumber)autoRegNumberSpec.nextElement();
					while (autoRegNumber != null) {
						String countryCode = autoRegNumber.country.getStringOr(null);
						String phoneNumber = autoRegNumber.number.getStringOr(null);
						if (countryCode != null && phoneNumber != null) {
							// The arguments go in number-first, country-second order, the reverse
							// of how they are read just above.
							autoRegMap.addNumbers(phoneNumber, countryCode);
						}
						autoRegNumber = (PhoneNumber)autoRegNumberSpec.nextElement();
					}
				}
			} catch (Exception e) {
				DebugLog.logException("Exception extracting auto-reg settings - " + e.getMessage());
			}
		}
		try {
			configStore.setString(configId, 2006, autoRegEmail);
			configStore.setEvent(configId, autoRegMap);
		} catch (Exception e) {
			DebugLog.logException("Exception updating auto-reg settings - " + e.getMessage());
		}
	}
	
	/**
	 * Stores registration state, HTTP expiry, config timestamp, SMS tag, device-info flag and
	 * config name. With no configuration, the defaults are stored: unregistered, expiry 60,
	 * timestamp 0, an empty name and the default SMS tag.
	 */
	private void saveTopLevelSettings(int configId, DeviceConfiguration configuration) {
		// store default in case of exception
		boolean registered = getDefaultBoolean(1);
		int httpExpiry = getDefaultInt(1006);
		long configTimestamp = getDefaultLong(3001);
		String smsTag = getDefaultString(2007);
		boolean provideDeviceInfo = getDefaultBoolean(6);
		String name = getDefaultString(2009);
		if (configuration != null) {
			try {
				registered = configuration.registered.getBooleanOr(registered);
				httpExpiry = configuration.expiry.getIntOr2(httpExpiry);
				// The timestamp is the only long this class saves from a message, and
				// getLongSetting reads it back with id 3001.
				configTimestamp = configuration.timestamp.getLongOr(configTimestamp);
				smsTag = configuration.smsTag.getStringOr(smsTag);
				provideDeviceInfo = configuration.provideDeviceInfo.getBooleanOr(provideDeviceInfo);
				name = configuration.name.getStringOr(name);
			} catch (Exception e) {
				DebugLog.logException("Exception extracting top-level settings - " + e.getMessage());
			}
		}
		try {
			configStore.setBoolean(configId, 1, registered);
			configStore.setInt(configId, 1006, httpExpiry);
			configStore.setLong(configId, 3001, configTimestamp);
			configStore.setString(configId, 2007, smsTag);
			configStore.setBoolean(configId, 6, provideDeviceInfo);
			configStore.setString(configId, 2009, name);
		} catch (Exception e) {
			DebugLog.logException("Exception updating top-level settings - " + e.getMessage());
		}
	}
	
	/**
	 * A missing debug section stores log level 4, a log size of 1048576 and provideLog false.
	 */
	private void saveDebugSettings(int configId, LogSettings debugConfig) {
		// store default in case of exception
		int logLevel = getDefaultInt(1013);
		int logSize = getDefaultInt(1014);
		boolean provideLog = getDefaultBoolean(7);
		if (debugConfig != null) {
			try {
				logLevel = debugConfig.logLevel.getIntOr2(logLevel);
				logSize = debugConfig.size.getIntOr2(logSize);
				provideLog = debugConfig.provideLog.getBooleanOr(provideLog);
			} catch (Exception e) {
				DebugLog.logException("Exception extracting debug settings - " + e.getMessage());
			}
		}
		try {
			configStore.setInt(configId, 1013, logLevel);
			configStore.setInt(configId, 1014, logSize);
			configStore.setBoolean(configId, 7, provideLog);
		} catch (Exception e) {
			DebugLog.logException("Exception updating debug settings - " + e.getMessage());
		}
	}
	
	/**
	 * Stores one int per location provider: GPS, Wi-Fi, cell, Bluetooth and Bluetooth 4. A null
	 * section stores 1, 2, 1, 0 and 0 in that order, as given by getDefaultInt.
	 */
	private void saveProviderSettings(int configId, LocationProviders providers) {
		// store default in case of exception
		int gpsProvider = getDefaultInt(1010);
		int wifiProvider = getDefaultInt(1011);
		int cellProvider = getDefaultInt(1012);
		int bluetoothProvider = getDefaultInt(1021);
		int bleProvider = getDefaultInt(1022);
		// get values from incoming message, using existing value as the now default in case an exception
		// is thrown
		if (providers != null) {
			try {
				gpsProvider = providers.gps.getIntOr2(gpsProvider);
				wifiProvider = providers.wifi.getIntOr2(wifiProvider);
				cellProvider = providers.cell.getIntOr2(cellProvider);
				bluetoothProvider = providers.bluetooth.getIntOr2(bluetoothProvider);
				bleProvider = providers.bluetooth4.getIntOr2(bleProvider);
			} catch (Exception e) {
				DebugLog.logException("Exception extracting location providers settings - " + e.getMessage());
			}
		}
		try {
			configStore.setInt(configId, 1010, gpsProvider);
			configStore.setInt(configId, 1011, wifiProvider);
			configStore.setInt(configId, 1012, cellProvider);
			configStore.setInt(configId, 1021, bluetoothProvider);
			configStore.setInt(configId, 1022, bleProvider);
		} catch (Exception e) {
			DebugLog.logException("Exception updating location providers settings - " + e.getMessage());
		}
	}
	
	/**
	 * Stores the location period, timeout, accuracy, shot type, cache limits and weekly schedule.
	 * The cache and schedule parts are optional sub-entries, and a missing one keeps its defaults:
	 * max items 0, max age 0, batch size 10, and an empty schedule.
	 */
	private void saveLocationSettings(int configId, LocationSettings locationConfig) {
		// store default in case of exception
		int locationPeriod = getDefaultInt(1001);
		int locationTimeout = getDefaultInt(1003);
		int locationAccuracy = getDefaultInt(1002);
		int locationShotType = getDefaultInt(1004);
		int locationCacheMaxItems = getDefaultInt(1015);
		int locationCacheMaxAge = getDefaultInt(1016);
		int locationCacheMaxBatchSize = getDefaultInt(1017);
		EventSchedule locationUpdateSchedule = new EventSchedule();
		// get values from incoming message, using existing value as the now default in case an exception
		// is thrown
		if (locationConfig != null) {
			try {
				locationPeriod = locationConfig.period.getIntOr2(locationPeriod);
				locationTimeout = locationConfig.timeout.getIntOr2(locationTimeout);
				locationAccuracy = locationConfig.accuracy.getIntOr2(locationAccuracy);
				locationShotType = locationConfig.locationShotType.getIntOr2(locationShotType);
				CacheSettings locationCacheSettings = (CacheSettings)locationConfig.getEntryValue(locationConfig.cache);
				if (locationCacheSettings != null) {
					locationCacheMaxItems = locationCacheSettings.maxItems.getIntOr2(locationCacheMaxItems);
					locationCacheMaxAge = locationCacheSettings.maxAge.getIntOr2(locationCacheMaxAge);
					locationCacheMaxBatchSize = locationCacheSettings.maxBatchSize.getIntOr2(locationCacheMaxBatchSize);
				}
				TimerScheduleSpec locationUpdateScheduleSpec = (TimerScheduleSpec)locationConfig.getEntryValue(locationConfig.schedule);
				if (locationUpdateScheduleSpec != null) {
					locationUpdateScheduleSpec.resetIterator();
					TimerSchedule timer = (TimerSchedule)locationUpdateScheduleSpec.nextElement();
					while (timer != null) {
						// A timer entry is used only when day, on-time and off-time are all
						// present; otherwise it is skipped. For example, a timer with day 2, on 8
						// and off 17 adds the period (3, 8, 17).
						Int8ValueBase day = (Int8ValueBase)timer.getEntryValue(timer.day);
						Int32Value startHour = (Int32Value)timer.getEntryValue(timer.timeOn);
						Int32Value endHour = (Int32Value)timer.getEntryValue(timer.timeOff);
						if ((day != null) && (startHour != null) && (endHour != null)) {
							// day numbers are stored starting from 1
							locationUpdateSchedule.addPeriod(day.value + 1, startHour.value, endHour.value);
						}
						timer = (TimerSchedule)locationUpdateScheduleSpec.nextElement();
					}
				}
			} catch (Exception e) {
				DebugLog.logException("Exception extracting location settings - " + e.getMessage());
			}
		}
		try {
			configStore.setInt(configId, 1001, locationPeriod);
			configStore.setInt(configId, 1003, locationTimeout);
			configStore.setInt(configId, 1002, locationAccuracy);
			configStore.setInt(configId, 1004, locationShotType);
			configStore.setInt(configId, 1015, locationCacheMaxItems);
			configStore.setInt(configId, 1016, locationCacheMaxAge);
			configStore.setInt(configId, 1017, locationCacheMaxBatchSize);
			// The whole schedule object is stored under the config id, and getLocationSchedule
			// returns it for the active config.
			configStore.setEventHandler(configId, locationUpdateSchedule);
		} catch (Exception e) {
			DebugLog.logException("Exception updating location settings - " + e.getMessage());
		}
	}
	
	/**
	 * The Wi-Fi RSSI threshold and the GPS geofence are separate optional sub-entries, and each
	 * one overrides only its own two settings. With neither present, both detectors are stored as
	 * disabled, with RSSI low 0 and radius 50.
	 */
	private void saveMovementSettings(int configId, MovementDetectionResponse movement) {
		// store default in case of exception
		boolean wifiMovementEnabled = getDefaultBoolean(8);
		int wifiMovementRssiLow = getDefaultInt(1019);
		boolean gpsMovementEnabled = getDefaultBoolean(9);
		int gpsMovementRadius = getDefaultInt(1020);
		if (movement != null) {
			try {
				RssiThreshold wifiMovement = (RssiThreshold)movement.getEntryValue(movement.wifiMovementDetection);
				if (wifiMovement != null) {
					wifiMovementEnabled = wifiMovement.enable.getBooleanOr(wifiMovementEnabled);
					wifiMovementRssiLow = wifiMovement.rssiLow.getIntOr2(wifiMovementRssiLow);
				}
				GeofenceSettings gpsMovement = (GeofenceSettings)movement.getEntryValue(movement.gpsMovementDetection);
				if (gpsMovement != null) {
					gpsMovementEnabled = gpsMovement.enable.getBooleanOr(gpsMovementEnabled);
					gpsMovementRadius = gpsMovement.radius.getIntOr2(gpsMovementRadius);
				}
			} catch (Exception e) {
				DebugLog.logException("Exception extracting movement settings - " + e.getMessage());
			}
		}
		try {
			configStore.setBoolean(configId, 8, wifiMovementEnabled);
			configStore.setInt(configId, 1019, wifiMovementRssiLow);
			configStore.setBoolean(configId, 9, gpsMovementEnabled);
			configStore.setInt(configId, 1020, gpsMovementRadius);
		} catch (Exception e) {
			DebugLog.logException("Exception updating movement settings - " + e.getMessage());
		}
	}

	// public static methods
	
	public static String settingName(int setting) {
		// Maps a setting id to its label for log messages. Ids without a case fall through to
		// their decimal text, so settingName(42) gives "42".
		switch(setting) {
		case 1: return "REGISTERED";
		case 1006: return "EXPIRY";
		case 3001: return "TIMESTAMP";
		case 2009: return "NAME";
		case 1013: return "DEBUG_LOG_LEVEL";
		case 1014: return "DEBUG_LOG_SIZE";
		case 1001: return "LOCATION_PERIOD";
		case 1002: return "LOCATION_ACCURACY";
		case 1003: return "LOCATION_TIMEOUT";
		case 1004: return "LOCATION_SHOT_TYPE";
		case 1015: return "LOCATION_CACHE_MAX_ITEMS";
		case 1016: return "LOCATION_CACHE_MAX_AGE";
		case 1017: return "LOCATION_CACHE_MAX_BATCH";
		case 1010: return "PROVIDER_GPS";
		case 1011: return "PROVIDER_WIFI";
		case 1012: return "PROVIDER_CELL";
		case 8: return "WIFI_MOVEMENT_ENABLED";
		case 1019: return "WIFI_MOVEMENT_RSSILOW";
		case 9: return "GPS_MOVEMENT_ENABLED";
		case 1020: return "GPS_MOVEMENT_RADIUS";
		case 1007: return "HTTP_RETRY_ROAM";
		case 1008: return "HTTP_RETRY_HOME";
		case 3: return "USE_SMS_ROAM";
		case 4: return "USE_SMS_HOME";
		case 5: return "SEND_INT_SMS_HOME";
		case 1009: return "SMS_THROTTLE";
		case 1005: return "TRIGGER_PERIOD";
		case 1023: return "BLE_TRIGGER_PERIOD";
		case 1021: return "PROVIDER_BLUETOOTH";
		case 1022: return "PROVIDER_BLUETOOTH4";
		case 2006: return "AUTO_REG_EMAIL";
		case 2007: return "SMS_TAG";
		case 6: return "PROVIDE_DEVICE_INFO";
		case 7: return "PROVIDE_LOG";
		}
		return Integer.toString(setting);
	}
	
	public static String auxParamName(int auxParamId) {
		// Log label for an aux param id. Id 3 is accepted by getAuxParam but has no label here, so
		// it is logged as "3".
		switch (auxParamId) {
		case 1: return "AUX_PARAM_GPS_AGE";
		case 0: return "AUX_PARAM_BLE_SCAN_DURATION";
		case 2: return "AUX_PARAM_BROKER_THROTTLE";
		}
		return Integer.toString(auxParamId);
	}

	// private default methods
	
	private boolean getDefaultBoolean(int setting) {
		// Every boolean setting, listed or not, defaults to false.
		switch (setting) {
		case 1:
			return false; // un-registered
		case 6:
			return false; // device info is never provided by default
		}
		return false;	
	}
	
	/**
	 * Unlisted ids return -1, and getIntSetting also returns -1 for ids outside its range.
	 */
	private int getDefaultInt(int setting) {
		switch (setting) {
		case 1006:
			return 60;
		case 1005:
			return 0;
		case 1013:
			return 4;
		case 1014:
			return 1048576;
		case 1001:
			return 0; 
		case 1002:
			return 50;
		case 1003:
			return 90;
		case 1004:
			return 1;
		case 1015:
			return 0;
		case 1016:
			return 0;
		case 1017:
			return 10;
		case 1010:
			return 1;
		case 1011:
			return 2;
		case 1012:
			return 1;
		case 1021:
			return 0;
		case 1022:
			return 0;
		case 1019:
			return 0;
		case 1020:
			return 50;
		case 1007:
		case 1008:
			return 1;
		case 1009:
			return 60;
		}
		// Several ids, such as 1005 and 1001, default to 0, so a returned 0 cannot tell an unset
		// default apart from a stored zero.
		return -1;
	}
	
	private long getDefaultLong(int setting) {
		switch (setting) {
		case 3001 :
			return 0L;
		}
		// Only the config timestamp has a default of its own; every other long id gives -1.
		return -1;
	}
	
	/**
	 * For 2006 and for unlisted ids this gives null, so callers of getStringSetting must allow for
	 * a null result.
	 */
	private String getDefaultString(int setting) {
		switch (setting) {
		case 2009 :
			return ""; // no default name
		case 2007 :
			return "<ZAM:> "; // default SMS tag
		case 2006 :
			return null;
		}
		return null;
	}
	
	private String getDefaultAuxParam(int setting) {
		// The default is built as an int and returned as decimal text. For example, 2 gives "100",
		// 1 gives "-2", 0 gives "10", and any other id, including 3, gives null.
		int defaultValue = -1;
		switch (setting) {
		case 1:
			defaultValue = -2;
			break;
		case 0:
			defaultValue = 10;
			break;
		case 2:
			defaultValue = 100;
			break;
		default:
			return null;
		}
		return Integer.toString(defaultValue);
	}
	
	// synchronised public methods
	
	public synchronized Vector getHttpBackoffIntervals(boolean roaming) {
		// The roaming flag selects between the home and roaming lists that saveRoamingSettings
		// stored. Any store failure is logged, and the method returns null rather than an empty
		// list.
		try {
			return configStore.getList(activeConfigId, roaming);
		} catch (Exception ex) {
			DebugLog.logException("Failed to get http backoff intervals - " + ex.getMessage());
		}
		return null;
	}
	
	public synchronized void init() {
		try {
			// first get settings to put us back into the right state following restart
			desiredConfigId = ZdaAgent.getInstance().getPropertyStore().getInt("desiredConfigId", 0);
			activeConfigId = ZdaAgent.getInstance().getPropertyStore().getInt("activeConfigId", 0);
			// Runs after both ids are read, so a failure in this call does not undo the restored
			// ids; a failure in either read skips everything after it.
			configStore.clearAll();
		} catch (Exception ex) {
			DebugLog.logException("Exception initializing config provider - " + ex.getMessage());
		}
	}
	
	public synchronized void setIntSetting(int setting, int value) {
		// Each setter checks that the id falls in its type's range and writes to the active config
		// only. An out-of-range id, such as 2500 passed here, is logged and ignored.
		if ((setting >= 1001) && (setting <= 2000)) {
			try {
				configStore.setInt(activeConfigId, setting, value);
			} catch (Exception ex) {
				DebugLog.logWarn("Failed to set setting " + ConfigurationManager.settingName(setting) + " - " + ex.getMessage());
			}
		} else {
			DebugLog.logWarn("Invalid setting requested - " + setting);
		}
	}
	
	public synchronized void setLongSetting(int setting, long value) {
		// Writes the long only to the active config, although getLongSetting can read any config
		// id.
		if ((setting >= 3001) && (setting <= 4000)) {
			try {
				configStore.setLong(activeConfigId, setting, value);
			} catch (Exception ex) {
				DebugLog.logWarn("Failed to set setting " + ConfigurationManager.settingName(setting) + " - " + ex.getMessage());
			}
		} else {
			DebugLog.logWarn("Invalid setting requested - " + setting);
		}
	}

	public synchronized void setStringSetting(int setting, String value) {
		if ((setting >= 2001) && (setting <= 3000)) {
			try {
				configStore.setString(activeConfigId, setting, value);
			} catch (Exception ex) {
				DebugLog.logWarn("Failed to set setting " + ConfigurationManager.settingName(setting) + " - " + ex.getMessage());
			}
		} else {
			DebugLog.logWarn("Invalid setting requested - " + setting);
		}
	}

	public synchronized void setBooleanSetting(int setting, boolean value) {
		// Boolean ids run from 1 to 1000, so id 0 is rejected.
		if ((setting >= 1) && (setting <= 1000)) {
			try {
				configStore.setBoolean(activeConfigId, setting, value);
			} catch (Exception ex) {
				DebugLog.logWarn("Failed to set setting " + ConfigurationManager.settingName(setting) + " - " + ex.getMessage());
			}
		} else {
			DebugLog.logWarn("Invalid setting requested - " + setting);
		}
	}
	
	/**
	 * Update config settings from a received configuration message.
	 * 
	 * @param ml the DeviceConfig message
	 * 
	 */
	public synchronized void update(MlMessage ml) {
		// Expects the message's response entry to be a DeviceConfig. If the message, the response
		// or its config list is null, the method does nothing, not even the pending switch check
		// at the end.
		if (ml != null) {
			DeviceConfig configMessage = (DeviceConfig)ml.getEntryValue(ml.response);
			if (configMessage != null) {
				DeviceConfigurationType configurations = (DeviceConfigurationType)configMessage.getEntryValue(configMessage.config);
				if (configurations != null) {
					long now1 = PlatformFacade.getElapsedRealtime();  
					// The save call opens the batch that the close call after the loop finishes,
					// as the "end transaction" log shows. Every per-config write happens between
					// the two calls.
					configStore.save();
					// process all the configs
					configurations.resetIterator();
					DeviceConfiguration configuration = (DeviceConfiguration)configurations.nextElement();
					while (configuration != null) {
						// A configuration without a type entry is skipped entirely, but the loop
						// still logs its timing and continues with the next one.
						IntValue type9 = (IntValue)configuration.getEntryValue(configuration.type);
						if (type9 != null) {
							try {
								// The old entries for this id are removed first, so settings
								// missing from the new message cannot survive from an earlier one.
								configStore.remove(type9.value);
							} catch (Exception ex) {
								DebugLog.logException("Exception clearing config - " + ex.getMessage());						
							}
							// Each helper takes the same id and handles its own exceptions, so a
							// bad section only loses its own values and the other sections are
							// still saved.
							this.saveTopLevelSettings(type9.value, configuration);
							RoamingConfig loaded = (RoamingConfig)configuration.roamingPolicy.getValue();
							this.saveRoamingSettings(type9.value, loaded);
							LocationProviders providers = (LocationProviders)configuration.locationProviders.getValue();
							this.saveProviderSettings(type9.value, providers);
							LogSettings debugConfig = (LogSettings)configuration.debug.getValue();
							this.saveDebugSettings(type9.value, debugConfig);
							LocationSettings locationConfig = (LocationSettings)configuration.locationSettings.getValue();
							this.saveLocationSettings(type9.value, locationConfig);
							MovementDetectionResponse movement = (MovementDetectionResponse)configuration.movementDetection.getValue();
							this.saveMovementSettings(type9.value, movement);
							ContactMethods autoReg = (ContactMethods)configuration.autoRegister.getValue();
							this.saveAutoRegSettings(type9.value, autoReg);
							TriggerGroup triggers = (TriggerGroup)configuration.triggers.getValue();
							this.saveTriggerSettings(type9.value, triggers);
							ParamsSpec auxParams = (ParamsSpec)configuration.auxParam.getValue();
							this.saveAuxParams(type9.value, auxParams);	
						}
						long now2 = PlatformFacade.getElapsedRealtime();
						DebugLog.logVerbose("ConfigurationManager.update() - update config " + type9 + " duration = " + (now2 - now1) + "ms");
						now1 = now2;
						// get next config type
						configuration = (DeviceConfiguration)configurations.nextElement();
					}
					configStore.close();
					long now3 = PlatformFacade.getElapsedRealtime();
					DebugLog.logVerbose("ConfigurationManager.update() - end transaction duration = " + (now3 - now1) + "ms");
					// If the server asked for a config that did not exist at an earlier switch,
					// storing it now lets this call make it active.
					if (this.activeConfigId != this.desiredConfigId) {
						switchConfig(this.desiredConfigId);
					}
				}
			}
		}	
	}

	public synchronized boolean switchConfig(int configType) {
		boolean changed = false;
		// The desired id is recorded and persisted before the existence check, so a failed request
		// stays pending for the next update.
		desiredConfigId = configType;
		ZdaAgent.getInstance().getPropertyStore().setInt("desiredConfigId", desiredConfigId);
		if (configType != activeConfigId) {
			// only switch to the new config id if that config type exists
			Set configSet = getConfigTypes();
			// getConfigTypes always includes 0, so switching back to the base config is always
			// allowed.
			if (configSet.contains(Integer.valueOf(configType))) {
				int oldConfigId = activeConfigId;
				// getStringSetting reads the active config, so the old name must be read before
				// activeConfigId changes and the new name after. Switching from 0 to 2 logs
				// "0(oldName),2(newName)".
				String oldConfigName = getStringSetting(2009);
				activeConfigId = configType;
				int newConfigId = activeConfigId;
				String newConfigName = getStringSetting(2009);
				new EventReporter(EventReporter.EventType.CONFIG_CHANGE).logStart(oldConfigId + "(" + oldConfigName + ")," + newConfigId + "(" + newConfigName + ")");
				// store active config id
				ZdaAgent.getInstance().getPropertyStore().setInt("activeConfigId", configType);
				// The active id is stored before the agent reloads, so anything the reload reads
				// already sees the new config.
				ZdaAgent.getInstance().reloadSettings();
				changed = true;
			} else {
				DebugLog.logWarn("Can't switch to config type " + configType + " as that config doesn't exist");
			}
		}
		return changed;
	}
	
	public synchronized long getLongSetting(int configId, int setting) {
		// Unlike the other getters, this one reads a caller-chosen config id. A StorageException
		// counts as "not set" and any other exception as a failure; both return the default, and
		// an out-of-range id returns -1.
		if ((setting >= 3001) && (setting <= 4000)) {
			try {
				return configStore.getLong(configId, setting);
			} catch (AgentStorage.StorageException ex) {
				DebugLog.logVerbose(settingName(setting) + " not set, using default");
			} catch (Exception ex) {
				DebugLog.logWarn("Failed to get setting " + settingName(setting) + ", using default");
			}
			return getDefaultLong(setting);
		} else {
			DebugLog.logWarn("Invalid setting requested - " + setting);
		}
		return -1L;
	}

	public synchronized void shutdown() {
		try {
			// Any exception from the store is logged and not passed on to the caller.
			configStore.load();
		} catch (Exception ex) {
			DebugLog.logException("Exception uninitializing config provider - " + ex.getMessage());
		}
	}
	
	public synchronized void clearConfig(int configId) {
		// Config 0 is refused. If the active config is being cleared, the switch to 0 happens
		// first so the active id never points to a removed entry.
		if (configId != 0) {
			if (this.activeConfigId == configId) {
				// switchConfig also sets desiredConfigId to 0, so a later update will not switch
				// back to the cleared config.
				switchConfig(0);
			}
			try {
				configStore.remove(configId);
			} catch (Exception ex) {
				DebugLog.logException("Exception clearing config " + configId + " - " + ex.getMessage());
			}
		} else {
			DebugLog.logWarn("Config type " + configId + " cannot be cleared");
		}
	}
	
	public synchronized String getStringSetting(int setting) {
		if ((setting >= 2001) && (setting <= 3000)) {
			try {
				return configStore.getStringFor(this.activeConfigId, setting);
			} catch (AgentStorage.StorageException ex) {
				DebugLog.logVerbose(settingName(setting) + " not set, using default");
			} catch (Exception ex) {
				DebugLog.logWarn("Failed to get setting " + settingName(setting) + ", using default");
			}
			return getDefaultString(setting);
		} else {
			DebugLog.logWarn("Invalid setting requested - " + setting);
		}
		return null;
	}
	
	public synchronized Set getConfigTypes() {
		Set types;
		try {
			// If reading the ids fails, a fresh set is used, so callers still get at least {0}.
			types = configStore.keySet();
		} catch (Exception ex) {
			DebugLog.logException("Exception getting all config types - " + ex.getMessage());
			types = new HashSet();
		}
		types.add(Integer.valueOf(0)); // config type 0 is implicit and cannot be deleted
		return types;
	}
	
	/** 
	 * Get the location update schedule
	 * 
	 * @return the schedule of the active config, or null if there was an error retrieving the schedule
	 */
	public synchronized EventSchedule getLocationSchedule() {
		try {
			// Returns whatever the store has for the active config. Errors are logged and give
			// null.
			return configStore.getEventHandler(activeConfigId);
		} catch (Exception ex) {
			DebugLog.logException("Failed to get location update schedule - " + ex.getMessage());
		}
		return null;
	}
	
	public synchronized boolean getBooleanSetting(int setting) {
		if ((setting >= 1) && (setting <= 1000)) {
			try {
				// The stored value for the active config; a missing value or store error falls
				// back to false.
				return configStore.isSet(this.activeConfigId, setting);
			} catch (AgentStorage.StorageException ex) {
				DebugLog.logVerbose(settingName(setting) + " not set, using default");
			} catch (Exception ex) {
				DebugLog.logWarn("Failed to get setting " + settingName(setting) + ", using default");
			}
			return getDefaultBoolean(setting);
		} else {
			DebugLog.logWarn("Invalid setting requested - " + setting);
		}
		return false;
	}

	public synchronized int getIntSetting(int setting) {
		// Reads from the active config. StorageException is treated as an unset value and logged
		// only at verbose level; other failures are logged as warnings. Both return getDefaultInt,
		// and an out-of-range id returns -1.
		if ((setting >= 1001) && (setting <= 2000)) {
			try {
				return configStore.getInt(this.activeConfigId, setting);
			} catch (AgentStorage.StorageException ex) {
				DebugLog.logVerbose(settingName(setting) + " not set, using default");
			} catch (Exception ex) {
				DebugLog.logWarn("Failed to get setting " + settingName(setting) + ", using default");
			}
			return getDefaultInt(setting);
		} else {
			DebugLog.logWarn("Invalid setting requested - " + setting);
		}
		return -1;
	}
	
	public synchronized Vector getTriggerGroupIds() {
		try {
			// This is the flagless list that saveTriggerSettings wrote. A failure gives null
			// instead of an empty Vector.
			return configStore.getList(this.activeConfigId);
		} catch (Exception ex) {
			DebugLog.logException("Failed to get trigger group ids - " + ex.getMessage());
		}
		return null;
	}
	
	public synchronized long getActiveLongSetting(int setting) {
		// Synchronized re-entry is allowed, so calling the synchronized getLongSetting from here
		// cannot deadlock.
		return getLongSetting(this.activeConfigId, setting);
	}
	
	public synchronized String getAuxParam(int param) {
		// Ids 0 to 3 are accepted, but only 0, 1 and 2 have defaults. An unset id 3 therefore
		// gives null, as does any id outside the range.
		if ((param >= 0) && (param <= 3)) {
			try {
				return configStore.getStringAt(this.activeConfigId, param);
			} catch (AgentStorage.StorageException ex) {
				DebugLog.logVerbose(auxParamName(param) + " not set, using default");
			} catch (Exception ex) {
				DebugLog.logWarn("Failed to get aux param " + auxParamName(param) + ", using default");
			}
			return getDefaultAuxParam(param);
		} else {
			DebugLog.logWarn("Invalid aux param requested - " + param);
		}
		return null;
	}
	
	public synchronized int getAuxParamInt(int param) {
		String value = getAuxParam(param);
		if (value != null) {
			// Integer.parseInt throws NumberFormatException if the stored text is not a decimal
			// integer. A null value, meaning no stored value and no default, becomes an
			// IllegalArgumentException below.
			return Integer.parseInt(value);
		}
		throw new IllegalArgumentException("Aux param " + auxParamName(param) + " is invalid");
	}
	
	@Override
	public synchronized String toString() {
		// Returns the store's text for the active config; if the store throws, the exception
		// message is returned instead of being thrown.
		if (configStore != null) {
			try {
				return configStore.getString(this.activeConfigId);
			} catch (Exception ex) {
				return "Config provider exception - " + ex.getMessage();
			}
		}
		return "No config provider";
	}
}
