package com.garsazo.zda.agent.broker;

import com.garsazo.common.util.HashUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.DeviceInfo;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.ZdaAgent;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.request.ClientRequest;
import com.garsazo.zda.ml.data.request.DeviceInfo2;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.enums.DeviceType;
import com.garsazo.zda.ml.enums.ResultTypeEnum;

/**
 * Sends the device details to the server. A hash of what was last accepted is kept in the
 * property store, so unchanged details are not sent again unless forced.
 */
public class DeviceInfoTask extends BaseBrokerTask {

	private boolean force;

	public DeviceInfoTask(boolean force) {
		super(ResultTypeEnum.KRESULT_DEVICE_INFO);
		this.force = force;
	}

	/**
	 * Forgets the details last sent, so the next task sends them.
	 */
	public static void clearSavedInfo() {
		ZdaAgent.getInstance().getPropertyStore().setValue("deviceInfoHash", null);
	}

	private static void setString(com.garsazo.zda.ml.types.value.EntryList.Entry entry, String value) {
		if (value != null)
			entry.setValue2(value);
	}

	private static void fill(DeviceInfo2 info) {
		setString(info.version, PlatformFacade.getVersion());
		setString(info.imei, DeviceInfo.getImei());
		setString(info.deviceName, DeviceInfo.getModel());
		setString(info.platformVersion, DeviceInfo.getOsVersion());
		setString(info.manufacturer, DeviceInfo.getManufacturer());
		setString(info.imsi, DeviceInfo.getImsi());
		info.deviceType.setValue(DeviceType.KDEVICE_ANDROID);
		setString(info.country, DeviceInfo.getHomeCountryCode());
		setString(info.homeOperator, DeviceInfo.getHomeNetworkName());
		setString(info.applicationId, DeviceInfo.getAppId());
		setString(info.applicationVersion, DeviceInfo.getAppVersion());
		setString(info.applicationName, DeviceInfo.getAppName());
	}

	@Override
	public void execute() {
		boolean success = false;
		try {
			refreshSettings();
			if (enabled) {
				MlMessage msg = buildRequest();
				DeviceInfo2 details = (DeviceInfo2) ((ClientRequest) msg.request.getValue()).deviceInfo.getValue();
				fill(details);
				String hash = HashUtils.hashToHex(details.toString());
				if (!force && hash != null && hash.equals(ZdaAgent.getInstance().getPropertyStore().getValue("deviceInfoHash"))) {
					DebugLog.logVerbose("DeviceInfoTask: device details unchanged, not sent");
					success = true;
				} else {
					details.time.setValue(System.currentTimeMillis());
					MlMessage reply = TaskBroker.exchange(this, msg);
					DeviceConfig config = reply != null ? (DeviceConfig) reply.getEntryValue(reply.response) : null;
					if (config != null && parseResponseResult(config, ResultTypeEnum.KRESULT_DEVICE_INFO, null)) {
						ZdaAgent.getInstance().getPropertyStore().setValue("deviceInfoHash", hash);
						success = true;
					}
				}
			}
		} catch (CredentialsExpiredException e) {
			DebugLog.logWarn("DeviceInfoTask: " + e.getMessage());
		} catch (Exception e) {
			DebugLog.logException("DeviceInfoTask: exception - " + e.getMessage());
		}
		notifyListener(success, this);
	}
}
