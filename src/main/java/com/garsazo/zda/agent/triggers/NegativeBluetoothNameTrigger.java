/*
 * Stores negative Bluetooth name triggers in TriggerNegativeBluetoothNameMatch. A trigger fires
 * after no device with a matching name in its RSSI window has been seen for a set number of scans.
 * syncTriggers rebuilds the rows from the name filters of a configuration message, and resetActive
 * flags the rows of active groups. checkActive caches the active count and turns Bluetooth on.
 * scan marks the active rows with no matching device, advances or resets each row's currentCount,
 * and adds the actions of rows whose count is reached to a PairSetMap. resetActive must follow
 * syncTriggers because new rows start inactive, and scan uses the count cached by checkActive.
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

public class NegativeBluetoothNameTrigger implements SchemaListener, TriggerHandler {

	private SqlDatabase	database	= null;

	private int			activeCount	= 0;

	public NegativeBluetoothNameTrigger(SqlDatabase database) {
		super();
		this.database = database;
	}

	/**
	 * Binds parameters 1 to 7 in the order groupid, name, rssiHigh, rssiLow, count, type, action,
	 * which the update and the insert share. Missing RSSI bounds become the widest int range, and
	 * a missing count becomes 1.
	 */
	private void bindRow(Statement stmt, NameScanFilter filter, int groupId) {
		stmt.clearBindings();
		stmt.bindLong(1, groupId);
		stmt.bindString(2, filter.name.getStringOr(null));
		stmt.bindLong(3, filter.rssiHigh.getIntOr2(Integer.MAX_VALUE));
		stmt.bindLong(4, filter.rssiLow.getIntOr2(Integer.MIN_VALUE));
		stmt.bindLong(5, filter.count.getIntOr2(1));
		stmt.bindLong(6, PowerFlags.negativeRuleType((EnumRho) filter.eventMask.getValue()));
		stmt.bindLong(7, PowerFlags.firstAction((SizedIntType) filter.actions.getValue()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garsazo.zda.agent.triggers.TriggerHandler#resetActive()
	 */
	@Override
	public void resetActive() {
		SqliteUtils.execSql(database, "UPDATE TriggerNegativeBluetoothNameMatch SET active=0 WHERE active != 0");
		SqliteUtils.execSql(database, "UPDATE TriggerNegativeBluetoothNameMatch SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garsazo.platform.sqlite.SchemaListener#onCreate(com.garsazo.platform.sqlite.SqlDatabase)
	 */
	@Override
	public void onCreate(SqlDatabase db) {
		// Unlike the address table, this one has an id column, which scan uses to mark single
		// rows.
		SqliteUtils.execSql(
				db,
				"CREATE TABLE IF NOT EXISTS TriggerNegativeBluetoothNameMatch (id INTEGER PRIMARY KEY AUTOINCREMENT,groupid INTEGER,active INTEGER,name TEXT,rssiHigh INTEGER,rssiLow INTEGER,count INTEGER,type INTEGER,action INTEGER,currentCount INTEGER,dirty INTEGER)");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garsazo.platform.sqlite.SchemaListener#onUpgrade(com.garsazo.platform.sqlite.SqlDatabase
	 * , int, int)
	 */
	@Override
	public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerNegativeBluetoothNameMatch");
		onCreate(db);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garsazo.zda.agent.triggers.TriggerHandler#checkActive(com.garsazo.zda.agent.triggers
	 * .SensorData)
	 */
	@Override
	public void checkActive(SensorData data) {
		// Cached for scan, which does nothing while this is zero.
		activeCount = countActive();
		if (activeCount > 0)
			data.setBluetoothEnabled(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garsazo.zda.agent.triggers.TriggerHandler#syncTriggers(com.garsazo.zda.ml.data.
	 * MlMessage)
	 */
	@Override
	public void syncTriggers(MlMessage msg) {
		Statement stmtUpdate;
		Statement stmtInsert;
		int groupId;
		DeviceStatus status;
		DeviceConfig resp = (DeviceConfig) msg.response.getValue();
		DeviceStatusSpec triggerGroups = null;
		if (resp != null)
			triggerGroups = (DeviceStatusSpec) resp.triggerGroups.getValue();
		if (triggerGroups == null)
			return;

		SqliteUtils.execSql(database, "UPDATE TriggerNegativeBluetoothNameMatch SET dirty=0 WHERE dirty!=0");

		triggerGroups.resetIterator();
		while ((status = (DeviceStatus) triggerGroups.nextElement()) != null) {
			groupId = status.id.getIntOr2(0);
			NameScanFilterType scanFilter = (NameScanFilterType) status.bluetooth3Name.getValue();
			if (scanFilter == null)
				continue;
			// IS lets a NULL name or other NULL value match a stored NULL, so an unchanged filter
			// is marked and kept rather than inserted again.
			stmtUpdate = database.compileStatement("UPDATE TriggerNegativeBluetoothNameMatch SET dirty=1 WHERE groupid IS ? AND name IS ? AND rssiHigh IS ? AND rssiLow IS ? AND count IS ? AND type IS ? AND action IS ?");
			stmtInsert = database.compileStatement("INSERT INTO TriggerNegativeBluetoothNameMatch (groupid,active,name,rssiHigh,rssiLow,count,type,action,currentCount,dirty) VALUES(?, 0, ?, ?, ?, ?, ?, ?, 0, 1)");
			scanFilter.rewind();
			NameScanFilter filter = null;
			while ((filter = (NameScanFilter) scanFilter.readNextElement()) != null) {
				// Filters with a count of zero or less are never stored.
				if (filter.count.getIntOr2(1) <= 0)
					continue;

				if (PowerFlags.isNegativeRule((EnumRho) filter.eventMask.getValue())) {
					bindRow(stmtUpdate, filter, groupId);
					stmtUpdate.execute();
					if (SqliteUtils.changes(database) == 0) {
						bindRow(stmtInsert, filter, groupId);
						stmtInsert.executeInsert();
					}
				}
			}

			stmtUpdate.close();
			stmtInsert.close();
		}

		SqliteUtils.execSql(database, "DELETE FROM TriggerNegativeBluetoothNameMatch WHERE dirty=0");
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
		if (activeCount <= 0 || !(data.isBluetoothEnabled()))
			return fired;

		List devices = data.getBluetoothData();
		String splunkEvent = "BluetoothNameNegativeTriggerHandler: scan()";
		if (devices != null) {
			SqliteUtils.beginTransaction(database);

			// With no devices reported, every active trigger counts one more scan without its
			// device.
			if (devices.isEmpty()) {
				SqliteUtils.execSql(database, "UPDATE TriggerNegativeBluetoothNameMatch SET currentCount=currentCount+1 WHERE active=1");
			} else {
				// Here dirty=1 means the row's device is absent in this scan, the reverse of the
				// address handler, where dirty marks a seen row.
				SqliteUtils.execSql(database, "UPDATE TriggerNegativeBluetoothNameMatch SET dirty=0 WHERE dirty!=0");

				Vector pendingActions = new Vector();
				// Collect all active triggers for which no device within the RSSI range has a
				// matching name; these are marked dirty below.

				QueryResult cursor = database.rawQuery("SELECT id,name,rssiHigh,rssiLow FROM TriggerNegativeBluetoothNameMatch WHERE active=1", null);
				if (cursor != null) {
					while (cursor.hasMore()) {
						String name = cursor.getString(1);
						int rssiHigh = cursor.getInt(2);
						int rssiLow = cursor.getInt(3);

						// Rows without a name pattern are never marked absent, so the update below
						// puts their count back to 0.
						if (name != null) {
							boolean isFound = false;
							for (Iterator i = devices.iterator(); i.hasNext();) {
								BluetoothDeviceInfo device = (BluetoothDeviceInfo) i.next();

								// The window is inclusive: with rssiHigh -40 and rssiLow -80, a
								// device at -80 is compared and a device at -81 is skipped.
								if ((device.getRssi() > rssiHigh) || (device.getRssi() < rssiLow))
									continue;

								String bluetoothName = device.getName();
								if (!StringUtils.isEmpty(bluetoothName) && PlatformFacade.matches(bluetoothName, name, true)) {
									isFound = true;
									break;
								}
							}
							if (!isFound)
								pendingActions.addElement(cursor.getInt(0));
						}

						cursor.next();
					}

					cursor.close();
				}

				// The marked ids are applied only after the cursor is closed, so the table is not
				// changed while it is being read. The count update after this runs over every row,
				// and inactive rows, never marked, restart at 0 on each non-empty scan.
				Statement replaceStatement = database.compileStatement("UPDATE TriggerNegativeBluetoothNameMatch SET dirty=1 WHERE id=?");
				for (Iterator i = pendingActions.iterator(); i.hasNext();) {
					replaceStatement.clearBindings();
					replaceStatement.bindLong(1, ((Integer) i.next()).intValue());
					replaceStatement.execute();
				}
				replaceStatement.close();

				// Increment the count of triggers without a matching device and reset all others.
				SqliteUtils.execSql(database, "UPDATE TriggerNegativeBluetoothNameMatch SET currentCount= CASE WHEN dirty='1' THEN currentCount+1 ELSE '0' END");

			}

			// Find all triggers where the currentCount matches the occurrence count or where it
			// exceeds the occurrence count in the case of a minimum occurrence schedule and return
			// the triggers actions.
			QueryResult cursor = database.rawQuery("SELECT action FROM TriggerNegativeBluetoothNameMatch WHERE active=1 AND ((type=0 AND currentCount=count) OR (type=1 AND currentCount>=count))",
					null);
			if (cursor != null) {
				// fired is true when at least one row qualifies; it is read before the loop
				// advances the cursor.
				fired = cursor.hasMore();
				while (cursor.hasMore()) {
					// With count 2 and type 0, three absent scans in a row give counts 1, 2, 3,
					// and the action is added only at 2.
					map.add(new IntPair(cursor.getInt(0), 0x22));

					cursor.next();
				}

				cursor.close();
			}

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
		return SqliteUtils.queryInt(database, "SELECT COUNT(*) FROM TriggerNegativeBluetoothNameMatch WHERE active=1", null, 0);
	}
}
