package com.garsazo.zda.agent;

import com.garsazo.common.util.HashUtils;
import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.DeviceInfo;

import java.util.UUID;

/**
 * Provides a GUID for this device
 *
 */
public class GuidProvider {

	private String guid = null;
	
	/**
	 * Creates an emulated GUID based on the ANDROID_ID and the application id
	 * @return
	 */
	private String createGuid() {
		// A hash of the Android ID plus the app ID gives the same GUID for each device and app
		// pair. The hash is formatted in 8-4-4-4-rest groups, which needs at least 20 hex
		// characters.
		String rc = null;

		// generate a GUID based on the android id and the application id 
		String androidId = DeviceInfo.getAndroidId();
		String applicationId = DeviceInfo.getAppId();
		
		if (!StringUtils.isEmpty(androidId) && !StringUtils.isEmpty(applicationId)) {
			// create a unique GUID value by hashing the android id plus the app id
			String hashKey = androidId + applicationId;
	        String hashResult = HashUtils.hashToHex(hashKey);
	        if (hashResult.length() > 19)
	        	rc = hashResult.substring(0, 8) + '-' + hashResult.substring(8, 12) + '-' +
	        		hashResult.substring(12, 16) + '-' + hashResult.substring(16, 20) + '-' + hashResult.substring(20);
		}
		
		// if the device ID or app ID is missing, generate a random GUID
		if (rc == null) {
			DebugLog.logWarn("Unable to get device ID or app ID, generating a random GUID.");
			rc = UUID.randomUUID().toString();
			// Only a random GUID is stored here, since the derived one can be rebuilt. getGuid
			// caches either kind in memory.
			if (rc != null) {
				PropertyStore ps = ZdaAgent.getInstance().getPropertyStore();
				ps.setValue("guid", rc);
			}
		}
		
		return rc;		
	}

	/**
	 * Gets the GUID, creating one if necessary
	 * @return
	 * @throws Exception 
	 */
	public synchronized String getGuid() throws Exception {
		// A stored GUID takes priority over a new one, so a random GUID stays stable across
		// restarts.
		if (guid == null) {
			PropertyStore ps = ZdaAgent.getInstance().getPropertyStore();
			guid = ps.getValue("guid");
			String tmsg = "";
			if (guid != null)
				tmsg = "Loaded GUID: " + guid;
			else {
				guid = createGuid();
				if (guid == null)
					throw new Exception("Failed to generate a GUID");
				tmsg = "Generated GUID: " + guid;
			}
			DebugLog.logVerbose(tmsg);
		}
		return guid;
	}
	
}
