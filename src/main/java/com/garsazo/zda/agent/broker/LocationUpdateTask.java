package com.garsazo.zda.agent.broker;

import com.garsazo.common.util.EventReporter;
import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.BatteryState;
import com.garsazo.platform.device.BatteryStateSource;
import com.garsazo.platform.device.BleDevice;
import com.garsazo.platform.device.BluetoothDeviceInfo;
import com.garsazo.platform.device.CellInfo;
import com.garsazo.platform.device.GpsReading;
import com.garsazo.platform.device.WifiNetwork;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.location.LocationSnapshot;
import com.garsazo.zda.client.api.CustomDataItem;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.request.BeaconScan;
import com.garsazo.zda.ml.data.request.BeaconScanType;
import com.garsazo.zda.ml.data.request.CellInfoType;
import com.garsazo.zda.ml.data.request.ClientRequest;
import com.garsazo.zda.ml.data.request.CustomData;
import com.garsazo.zda.ml.data.request.DeviceInfo;
import com.garsazo.zda.ml.data.request.DeviceInfoType;
import com.garsazo.zda.ml.data.request.GpsLocation;
import com.garsazo.zda.ml.data.request.IBeaconInfo;
import com.garsazo.zda.ml.data.request.KeyValue;
import com.garsazo.zda.ml.data.request.LocationUpdate;
import com.garsazo.zda.ml.data.request.LocationUpdateListType;
import com.garsazo.zda.ml.data.request.Power;
import com.garsazo.zda.ml.data.request.ReasonType;
import com.garsazo.zda.ml.data.request.SensorStatus;
import com.garsazo.zda.ml.data.request.WifiScanResult;
import com.garsazo.zda.ml.data.request.WifiScanResultType;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.LocationFix;
import com.garsazo.zda.ml.enums.LocationTypeEnum;
import com.garsazo.zda.ml.enums.Reason;
import com.garsazo.zda.ml.enums.ResultTypeEnum;
import com.garsazo.zda.ml.types.value.PairValue;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Sends one location update: the reasons, the snapshot's position and scans, the battery state
 * and any custom data. When the server answers with a location fix, that becomes the location of
 * the task; otherwise the snapshot's own position is, if it has one.
 */
public class LocationUpdateTask extends BaseBrokerTask {

	private LocationUpdate request = null;
	private LocationSnapshot location = null;

	public LocationUpdateTask(boolean responseRequired, Set reasons, LocationSnapshot snapshot, List customData) {
		super(ResultTypeEnum.KRESULT_LOCATION_UPDATE);
		LocationUpdateListType updates = (LocationUpdateListType) new ClientRequest((byte) 0).locationUpdateList.getValue();
		request = updates.createLocationUpdate();
		fill(request, responseRequired, reasons, snapshot, customData);
		if (snapshot != null && snapshot.hasFix())
			location = snapshot;
	}

	/**
	 * The update as it is (or was) sent; callers cache it when the send fails.
	 */
	public LocationUpdate getRequest() {
		return request;
	}

	/**
	 * The location to report for this update, or null when there is none.
	 */
	public LocationSnapshot getLocation() {
		return location;
	}

	private static void fill(LocationUpdate update, boolean responseRequired, Set reasons, LocationSnapshot snapshot, List customData) {
		update.time.setValue(System.currentTimeMillis());
		update.version.setValue2(PlatformFacade.getVersion());
		update.responseRequired.setValue(responseRequired);

		if (reasons != null && !reasons.isEmpty()) {
			ReasonType reasonList = (ReasonType) update.reason.getValue();
			for (Iterator i = reasons.iterator(); i.hasNext();) {
				Reason reason = reasonList.createReason();
				reason.value = ((Integer) i.next()).intValue();
				reasonList.addElement(reason);
			}
		}

		BatteryStateSource batterySource = PlatformHolder.getInstance().createBatteryStateSource();
		BatteryState battery = batterySource != null ? batterySource.getBatteryState() : null;
		if (battery != null) {
			Power power = (Power) update.power.getValue();
			power.batteryLevel.setValue2(battery.getLevel());
			power.charging.setValue(battery.getCharging());
		}

		if (customData != null && !customData.isEmpty()) {
			CustomData custom = (CustomData) update.custom.getValue();
			for (Iterator i = customData.iterator(); i.hasNext();) {
				CustomDataItem item = (CustomDataItem) i.next();
				KeyValue keyValue = custom.createKeyValue();
				keyValue.key.setValue2(item.key);
				keyValue.value.setValue2(item.value);
				custom.addElement(keyValue);
			}
		}

		if (snapshot != null)
			fillSnapshot(update, snapshot);
	}

	private static void fillSnapshot(LocationUpdate update, LocationSnapshot snapshot) {
		GpsReading fix = snapshot.getGpsFix();
		if (fix != null) {
			GpsLocation gps = (GpsLocation) update.gps.getValue();
			gps.speed.setValue((double) fix.getSpeed());
			gps.course.setValue((double) fix.getBearing());
			gps.altitude.setValue(fix.getAltitude());
			gps.accuracy.setValue((double) fix.getAccuracy());
			if (fix.getSatelliteCount() >= 0)
				gps.satellites.setValue2(fix.getSatelliteCount());
			PairValue coordinates = (PairValue) gps.coordinates.getValue();
			coordinates.x = fix.getLatitude();
			coordinates.y = fix.getLongitude();
		}

		CellInfo cell = snapshot.getCell();
		if (cell != null) {
			CellInfoType cells = (CellInfoType) update.cellTower.getValue();
			com.garsazo.zda.ml.data.request.CellInfo info = cells.create();
			info.id.setValue2(cell.getCellId());
			info.mnc.setValue2(cell.getCarrierId());
			info.mcc.setValue2(cell.getCountryCode());
			info.lac.setValue2(cell.getLocationAreaCode());
			info.rssi.setValue2(cell.getSignalStrength());
			info.type.setValue(cell.getNetworkType());
			cells.addElement(info);
		}

		Vector networks = snapshot.getWifiScan();
		if (networks != null) {
			WifiScanResultType wifi = (WifiScanResultType) update.wifi.getValue();
			for (Enumeration e = networks.elements(); e.hasMoreElements();) {
				WifiNetwork network = (WifiNetwork) e.nextElement();
				WifiScanResult result = wifi.create();
				result.rssi.setValue2(network.getRssi());
				// WifiNetwork keeps the BSSID under getSsid and the SSID under getBssid.
				if (network.getSsid() != null)
					result.mac.setValue(network.getSsid());
				if (network.getBssid() != null)
					result.ssid.setValue2(network.getBssid());
				if (network.getChannel() >= 0)
					result.channel.setValue2(network.getChannel());
				if (network.getCapabilities() != null)
					result.security.setValue2(network.getCapabilities());
				if (network.getMode() >= 0)
					result.mode.setValue(network.getMode());
				wifi.addElement(result);
			}
		}

		List devices = snapshot.getBluetoothScan();
		if (devices != null) {
			DeviceInfoType bluetooth = (DeviceInfoType) update.bluetooth3.getValue();
			for (Iterator i = devices.iterator(); i.hasNext();) {
				BluetoothDeviceInfo device = (BluetoothDeviceInfo) i.next();
				DeviceInfo info = bluetooth.create();
				info.rssi.setValue2(device.getRssi());
				info.mac.setValue(device.getAddress());
				if (device.getName() != null)
					info.name.setValue2(device.getName());
				info.deviceClass.setValue2(device.getDeviceClass());
				bluetooth.addElement(info);
			}
		}

		Set bleDevices = snapshot.getBleScan();
		if (bleDevices != null) {
			BeaconScanType ble = (BeaconScanType) update.bluetooth4.getValue();
			for (Iterator i = bleDevices.iterator(); i.hasNext();) {
				BleDevice device = (BleDevice) i.next();
				BeaconScan scan = ble.create();
				scan.rssi.setValue2(device.getRssi());
				BleDevice.IBeacon beacon = device.getIBeacon();
				if (beacon != null) {
					IBeaconInfo info = (IBeaconInfo) scan.iBeacon.getValue();
					info.uuid.setValue(beacon.getUuidBytes());
					info.major.setValue2(beacon.getMajor());
					info.minor.setValue2(beacon.getMinor());
					info.proximity.setValue(beacon.getProximity());
					if (beacon.getDistance() != null)
						info.accuracy.setValue(beacon.getDistance().doubleValue());
				} else if (device.getAdvertisement() != null) {
					scan.advertisement.setValue(device.getAdvertisement());
				}
				ble.addElement(scan);
			}
		}

		SensorStatus status = (SensorStatus) update.sensorStatus.getValue();
		setStatus(status.gps, snapshot.getGpsStatus());
		setStatus(status.wifi, snapshot.getWifiStatus());
		setStatus(status.cellTower, snapshot.getCellStatus());
		setStatus(status.bluetooth3, snapshot.getBluetoothStatus());
		setStatus(status.bluetooth4, snapshot.getBleStatus());
	}

	private static void setStatus(com.garsazo.zda.ml.types.value.EntryList.Entry entry, int status) {
		if (status != -1)
			entry.setValue(status);
	}

	/**
	 * Takes the position of the server's location fix, when the response has one.
	 */
	private void readLocation(DeviceConfig response) {
		LocationFix fix = (LocationFix) response.getEntryValue(response.location);
		if (fix != null) {
			PairValue coordinates = (PairValue) fix.getEntryValue(fix.coordinates);
			if (coordinates != null) {
				String method = fix.type.getIntOr2(LocationTypeEnum.KLOCATION_NETWORK) == LocationTypeEnum.KLOCATION_GPS ? "GPS" : "Network";
				location = new LocationSnapshot(coordinates.x, coordinates.y, method,
						fix.accuracy.getDoubleOr(Double.NaN), fix.speed.getDoubleOr(Double.NaN), System.currentTimeMillis());
				new EventReporter(EventReporter.EventType.LOCATION_RECEIVED).logStart(coordinates.x + "," + coordinates.y);
			}
		}
	}

	@Override
	public void execute() {
		boolean success = false;
		try {
			refreshSettings();
			if (enabled) {
				MlMessage msg = buildRequest();
				ClientRequest clientRequest = (ClientRequest) msg.request.getValue();
				((LocationUpdateListType) clientRequest.locationUpdateList.getValue()).addElement(request);
				MlMessage reply = TaskBroker.exchange(this, msg);
				DeviceConfig config = reply != null ? (DeviceConfig) reply.getEntryValue(reply.response) : null;
				if (config != null) {
					success = parseResponseResult(config, ResultTypeEnum.KRESULT_LOCATION_UPDATE, null);
					if (success) {
						readLocation(config);
						new EventReporter(EventReporter.EventType.LOCATION_UPDATED).logStart(null);
					}
				}
			}
		} catch (CredentialsExpiredException e) {
			DebugLog.logWarn("LocationUpdateTask: " + e.getMessage());
		} catch (Exception e) {
			DebugLog.logException("LocationUpdateTask: exception - " + e.getMessage());
		}
		notifyListener(success, this);
	}
}
