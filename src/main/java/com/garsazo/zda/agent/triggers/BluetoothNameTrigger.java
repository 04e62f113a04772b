/*
 * Stores positive Bluetooth name triggers in the SQLite table TriggerBluetoothName and fires their
 * actions when a nearby device with a matching name is seen. syncTriggers rebuilds the rows from a
 * configuration message. resetActive then flags the rows whose group is active in TriggerGroups.
 * checkActive caches how many rows are active and turns Bluetooth on in the sensor data, and scan
 * compares the reported devices with the active rows and adds the actions of matching rows to a
 * PairSetMap. New rows are inserted inactive, so resetActive must follow syncTriggers before they
 * can fire, and checkActive must come before scan because scan relies on the cached count.
 */
package com.garsazo.zda.agent.triggers;

import com.garsazo.common.util.SqliteUtils;
import com.garsazo.common.util.StringUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.BluetoothDeviceInfo;
import com.garsazo.platform.sqlite.QueryResult;
import com.garsazo.platform.sqlite.SchemaListener;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.sqlite.Statement;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceStatus;
import com.garsazo.zda.ml.data.response.DeviceStatusSpec;
import com.garsazo.zda.ml.data.response.NameScanFilter;
import com.garsazo.zda.ml.data.response.NameScanFilterType;
import com.garsazo.zda.ml.enums.EnumRho;
import com.garsazo.zda.ml.types.value.SizedIntType;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BluetoothNameTrigger implements SchemaListener, TriggerHandler {

	private SqlDatabase	database	= null;

	/**
	 * Number of active rows read by the last checkActive; it stays zero until checkActive runs, so
	 * scan does nothing before that.
	 */
	private int			activeCount	= 0;

	public BluetoothNameTrigger(SqlDatabase database) {
		super();
		this.database = database;
	}

	/**
	 * Binds one filter to parameters 1 to 6 in the column order groupid, name, rssiHigh, rssiLow,
	 * type, action, which the update and the insert in syncTriggers share. A missing upper or
	 * lower RSSI bound becomes Integer.MAX_VALUE or Integer.MIN_VALUE, so that bound never
	 * excludes a device in scan.
	 */
	private void bindRow(Statement stmt, NameScanFilter filter, int groupId) {
		stmt.clearBindings();
		stmt.bindLong(1, groupId);
		stmt.bindString(2, filter.name.getStringOr(null));
		stmt.bindLong(3, filter.rssiHigh.getIntOr2(Integer.MAX_VALUE));
		stmt.bindLong(4, filter.rssiLow.getIntOr2(Integer.MIN_VALUE));
		stmt.bindLong(5, PowerFlags.positiveRuleType((EnumRho) filter.eventMask.getValue()));
		stmt.bindLong(6, PowerFlags.firstAction((SizedIntType) filter.actions.getValue()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garsazo.zda.agent.triggers.TriggerHandler#resetActive()
	 */
	@Override
	public void resetActive() {
		// The first update clears every flag, so a row whose group is no longer active ends up
		// inactive; the second then sets the flag again from the current TriggerGroups.
		SqliteUtils.execSql(database, "UPDATE TriggerBluetoothName SET active=0 WHERE active != 0");
		SqliteUtils.execSql(database, "UPDATE TriggerBluetoothName SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garsazo.platform.sqlite.SchemaListener#onCreate(com.garsazo.platform.sqlite.SqlDatabase)
	 */
	@Override
	public void onCreate(SqlDatabase db) {
		SqliteUtils.execSql(
				db,
				"CREATE TABLE IF NOT EXISTS TriggerBluetoothName (id INTEGER PRIMARY KEY AUTOINCREMENT,groupid INTEGER,active INTEGER,name TEXT,rssiHigh INTEGER,rssiLow INTEGER,type INTEGER,action INTEGER,fired INTEGER,dirty INTEGER)");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garsazo.platform.sqlite.SchemaListener#onUpgrade(com.garsazo.platform.sqlite.SqlDatabase
	 * , int, int)
	 */
	@Override
	public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerBluetoothName");
		onCreate(db);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garsazo.zda.agent.triggers.TriggerHandler#checkActive(com.garsazo.zda.agent.triggers.
	 * SensorData)
	 */
	@Override
	public void checkActive(SensorData data) {
		// Cached for scan, which returns at once while this is zero.
		activeCount = countActive();
		if (activeCount > 0)
			data.setBluetoothEnabled(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garsazo.zda.agent.triggers.TriggerHandler#syncTriggers(com.garsazo.zda.ml.data.MlMessage
	 * )
	 */
	@Override
	public void syncTriggers(MlMessage msg) {
		Statement stmtUpdate;
		Statement stmtInsert;
		int groupId;
		DeviceStatus triggerGroup;
		DeviceConfig resp = (DeviceConfig) msg.response.getValue();
		DeviceStatusSpec triggerGroups = null;
		if (resp != null)
			triggerGroups = (DeviceStatusSpec) resp.triggerGroups.getValue();
		if (triggerGroups == null)
			return;

		// Mark and sweep: every row starts unmarked, rows that still appear in the message are
		// marked below, and the final delete drops the rest.
		SqliteUtils.execSql(database, "UPDATE TriggerBluetoothName SET dirty=0 WHERE dirty!=0");

		triggerGroups.resetIterator();
		while ((triggerGroup = (DeviceStatus) triggerGroups.nextElement()) != null) {
			groupId = triggerGroup.id.getIntOr2(0);
			NameScanFilterType scanFilter = (NameScanFilterType) triggerGroup.bluetooth3Name.getValue();
			if (scanFilter == null)
				continue;
			// IS is used instead of = so that a NULL name matches a stored NULL; an unchanged
			// filter without a name is then still found and kept.
			stmtUpdate = database.compileStatement("UPDATE TriggerBluetoothName SET dirty=1 WHERE groupid IS ? AND name IS ? AND rssiHigh IS ? AND rssiLow IS ? AND type IS ? AND action IS ?");
			stmtInsert = database.compileStatement("INSERT INTO TriggerBluetoothName (groupid,active,name,rssiHigh,rssiLow,type,action,fired,dirty) VALUES(?, 0, ?, ?, ?, ?, ?, 0, 1)");
			scanFilter.rewind();
			NameScanFilter filter = null;
			while ((filter = (NameScanFilter) scanFilter.readNextElement()) != null) {
				if (PowerFlags.isPositiveRule((EnumRho) filter.eventMask.getValue())) {
					bindRow(stmtUpdate, filter, groupId);
					stmtUpdate.execute();
					// No row was marked, so the filter is new; it is inserted with active=0,
					// fired=0 and dirty=1, which also keeps it from the sweep. A duplicate filter
					// in the same message hits the update the second time, so it is stored only
					// once.
					if (SqliteUtils.changes(database) == 0) {
						bindRow(stmtInsert, filter, groupId);
						stmtInsert.executeInsert();
					}
				}
			}

			stmtUpdate.close();
			stmtInsert.close();
		}

		// Removes rows for filters that are gone, rows for groups missing from the message and
		// rows for groups that no longer carry a name filter.
		SqliteUtils.execSql(database, "DELETE FROM TriggerBluetoothName WHERE dirty=0");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garsazo.zda.agent.triggers.TriggerHandler#scan(com.garsazo.zda.agent.triggers.SensorData
	 * , com.garsazo.zda.agent.triggers.PairSetMap)
	 */
	@Override
	public boolean scan(SensorData data, PairSetMap map) {
		boolean fired = false;
		// Returns false without touching the table when no rows were active at the last
		// checkActive or when Bluetooth is off in this sensor data.
		if (activeCount <= 0 || !(data.isBluetoothEnabled()))
			return fired;

		List devices = data.getBluetoothData();
		String splunkEvent = "BluetoothNameTriggerHandler: scan()";
		if (devices != null) {
			SqliteUtils.beginTransaction(database);

			QueryResult cursor;
			Vector pendingFires = new Vector();

			// Collect all active triggers for which a device within the RSSI range has a matching
			// name. A trigger of type 0 that has fired before keeps no action.

			cursor = database.rawQuery("SELECT id,name,rssiHigh,rssiLow,type,action,fired FROM TriggerBluetoothName WHERE active=1", null);
			if (cursor != null) {
				while (cursor.hasMore()) {
					String name = cursor.getString(1);
					int rssiHigh = cursor.getInt(2);
					int rssiLow = cursor.getInt(3);

					if (name != null) {
						for (Iterator i = devices.iterator(); i.hasNext();) {
							BluetoothDeviceInfo device = (BluetoothDeviceInfo) i.next();

							// The RSSI window is inclusive: with rssiHigh -40 and rssiLow -80, a
							// device at -80 is checked and a device at -81 is skipped.
							if ((device.getRssi() > rssiHigh) || (device.getRssi() < rssiLow))
								continue;

							String bluetoothName = device.getName();
							if (!StringUtils.isEmpty(bluetoothName) && PlatformFacade.matches(bluetoothName, name, true)) {
								int action = cursor.getInt(5);
								int type = cursor.getInt(4);
								int firedCount = cursor.getInt(6);
								// Type 0 fires only on the first scan of an unbroken run of
								// matches. This row also matched on the last scan, so it is
								// recorded as matched again but without an action.
								if ((type == 0) && (firedCount != 0))
									// Invalidate action
									action = -1;
								pendingFires.addElement(new PendingFire(cursor.getInt(0), action));
								break;
							}
						}
					}

					cursor.next();
				}

				cursor.close();
			}

			// fired is rebuilt on every scan, and only rows matched now end with fired=1. A type 0
			// row that misses one scan can therefore fire again: matches in scans 1, 2 and 4 fire
			// in scans 1 and 4.
			SqliteUtils.execSql(database, "UPDATE TriggerBluetoothName SET fired=0 WHERE fired!=0");

			Statement updateStatement = database.compileStatement("UPDATE TriggerBluetoothName SET fired=1 WHERE id=?");
			for (Iterator i = pendingFires.iterator(); i.hasNext();) {
				PendingFire pendingFire = (PendingFire) i.next();
				updateStatement.clearBindings();
				updateStatement.bindLong(1, pendingFire.getTriggerId());
				updateStatement.execute();

				int action = pendingFire.getAction();
				if (action != -1) {
					// Each action that fires is added with the value 0x20; the two negative
					// handlers use 0x21 and 0x22 in the same place.
					map.add(new IntPair(action, 0x20));
					fired = true;
				}
			}
			updateStatement.close();

			SqliteUtils.endTransaction(database);

			splunkEvent += " - fired = " + fired;
		} else {
			splunkEvent += " - no data";
		}
		DebugLog.logVerbose(splunkEvent);

		return fired;
	}

	/**
	 * Get the number of active trigger entries.
	 * 
	 * @return Active trigger entries.
	 */
	@Override
	public int countActive() {
		return SqliteUtils.queryInt(database, "SELECT COUNT(*) FROM TriggerBluetoothName WHERE active=1", null, 0);
	}

	/**
	 * A pending fire that holds a trigger identifier as well as a validated action. If the action
	 * has a value of -1, the trigger has fired already. In this case, the number cannot be used.
	 */
	private static class PendingFire {
		private int	triggerId	= -1;
		private int	action		= -1;

		/**
		 * Create a new pending trigger fire.
		 * 
		 * @param triggerId
		 *            The trigger identifier.
		 * @param action
		 *            The trigger action.
		 */
		public PendingFire(int triggerId, int action) {
			this.triggerId = triggerId;
			this.action = action;
		}

		/**
		 * Get the trigger identifier.
		 * 
		 * @return The trigger identifier.
		 */
		public int getTriggerId() {
			return triggerId;
		}

		/**
		 * Get the trigger action.
		 * 
		 * @return The trigger action.
		 */
		public int getAction() {
			return action;
		}
	}
}
