package com.garsazo.zda.agent.triggers;

import com.garsazo.common.util.EventReporter;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.zda.agent.ZdaAgent;
import com.garsazo.zda.agent.broker.BrokerCallback;
import com.garsazo.zda.agent.broker.LocationUpdateTask;
import com.garsazo.zda.agent.location.LocationSnapshot;
import com.garsazo.zda.client.api.CustomDataItem;
import com.garsazo.zda.ml.data.response.ActionRef;
import com.garsazo.zda.ml.data.response.KeyValueResponse;
import com.garsazo.zda.ml.data.response.ParamsSpec;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Carries out the actions a trigger scan fired: for each action one location update goes to the
 * server with the reasons it fired for, the scan's sensor data, and as custom data the action id
 * ("action") and the action's parameters (keyed by parameter id). An update that cannot be sent is
 * kept in the location cache when caching is on.
 */
public class TriggerActioner implements BrokerCallback {

	private TriggerManager triggers;

	public TriggerActioner(TriggerManager triggers) {
		this.triggers = triggers;
	}

	private static CustomDataItem item(String key, String value) {
		CustomDataItem item = new CustomDataItem();
		item.key = key;
		item.value = value;
		return item;
	}

	public void sendSensorData(PairSetMap results, SensorData data) {
		LocationSnapshot snapshot = new LocationSnapshot();
		snapshot.setWifiScan(data.getWifiData());
		snapshot.setBluetoothScan(data.getBluetoothData());
		snapshot.setBleScan(data.getBleData());
		snapshot.setCell(data.getCellData());

		for (Iterator i = results.keys().iterator(); i.hasNext();) {
			Integer action = (Integer) i.next();
			Set reasons = results.getSet(action);

			Vector customData = new Vector();
			customData.addElement(item("action", action.toString()));
			ActionRef ref = triggers.getTriggerAction(action.intValue());
			ParamsSpec params = ref != null ? (ParamsSpec) ref.param.getValueIfPresent() : null;
			if (params != null) {
				params.resetIterator();
				KeyValueResponse param;
				while ((param = (KeyValueResponse) params.nextElement()) != null)
					customData.addElement(item(Integer.toString(param.identifier.getIntOr2(0)), param.value.getStringOr(null)));
			}

			ZdaAgent.getInstance().getTaskBroker().sendUpdate(this, action.intValue(), false, reasons, snapshot, customData);
		}
	}

	@Override
	public void onResult(boolean success, int action, Object result) {
		if (success || !ZdaAgent.getInstance().isLocationReady())
			return;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			((LocationUpdateTask) result).getRequest().write(out);
			ZdaAgent.getInstance().getCacheManager().addItem(out.toByteArray());
			new EventReporter(EventReporter.EventType.LOCATION_CACHED).logStart(null);
		} catch (Exception e) {
			DebugLog.logException("TriggerActioner: Exception caching the update of action " + action + " - " + e.getMessage());
		}
	}
}
