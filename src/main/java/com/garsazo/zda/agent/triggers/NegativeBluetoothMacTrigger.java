/*
 * Stores negative Bluetooth address triggers in TriggerNegativeBluetoothMacMatch. A trigger fires
 * after no device matching its masked address and RSSI window has been seen for a set number of
 * scans. syncTriggers rebuilds the rows from a configuration message, resetActive flags the rows
 * of active groups, and checkActive caches the active count and turns Bluetooth on. scan then
 * updates each row's run of scans without a match and reports the rows whose run reaches their
 * count. currentCount carries this run from one scan to the next. The dirty column is a keep
 * marker for syncTriggers and a seen-this-scan marker for scan.
 */
package com.garsazo.zda.agent.triggers;

import com.garsazo.common.util.SqliteUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.BluetoothDeviceInfo;
import com.garsazo.platform.sqlite.QueryResult;
import com.garsazo.platform.sqlite.SchemaListener;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.sqlite.Statement;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceStatus;
import com.garsazo.zda.ml.data.response.DeviceStatusSpec;
import com.garsazo.zda.ml.data.response.MacScanFilter;
import com.garsazo.zda.ml.data.response.MacScanFilterType;
import com.garsazo.zda.ml.enums.EnumRho;
import com.garsazo.zda.ml.types.value.SizedIntType;

import java.util.Iterator;
import java.util.List;

public class NegativeBluetoothMacTrigger implements SchemaListener, TriggerHandler {

	private SqlDatabase	database	= null;

	private int			activeCount	= 0;

	public NegativeBluetoothMacTrigger(SqlDatabase database) {
		super();
		this.database = database;
	}

	/**
	 * Binds parameters 1 to 8 in the table's column order, leaving out active. A missing prefix
	 * becomes 0, a missing mask becomes the 48-bit all-ones mask, and a missing count becomes 1.
	 */
	private void bindRow(Statement stmt, MacScanFilter filter, int groupId) {
		stmt.clearBindings();
		stmt.bindLong(1, groupId);
		stmt.bindLong(2, filter.mac.getPrefixOr(0L));
		stmt.bindLong(3, filter.mac.getPrefixMaskOr(0xFFFFFFFFFFFFL));
		stmt.bindLong(4, filter.rssiHigh.getIntOr2(Integer.MAX_VALUE));
		stmt.bindLong(5, filter.rssiLow.getIntOr2(Integer.MIN_VALUE));
		stmt.bindLong(6, filter.count.getIntOr2(1));
		stmt.bindLong(7, PowerFlags.negativeRuleType((EnumRho) filter.eventMask.getValue()));
		stmt.bindLong(8, PowerFlags.firstAction((SizedIntType) filter.actions.getValue()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garsazo.zda.agent.triggers.TriggerHandler#resetActive()
	 */
	@Override
	public void resetActive() {
		SqliteUtils.execSql(database, "UPDATE TriggerNegativeBluetoothMacMatch SET active=0 WHERE active != 0");
		SqliteUtils.execSql(database, "UPDATE TriggerNegativeBluetoothMacMatch SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garsazo.platform.sqlite.SchemaListener#onCreate(com.garsazo.platform.sqlite.SqlDatabase)
	 */
	@Override
	public void onCreate(SqlDatabase db) {
		// The table has no id column, so rows are found by their full set of values. syncTriggers
		// inserts by position, so a column added here must also be added to that VALUES list.
		SqliteUtils.execSql(
				db,
				"CREATE TABLE IF NOT EXISTS TriggerNegativeBluetoothMacMatch (groupid INTEGER,active INTEGER,mac INTEGER,mask INTEGER,rssiHigh INTEGER,rssiLow INTEGER,count INTEGER,type INTEGER,action INTEGER,currentCount INTEGER,dirty INTEGER)");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.garsazo.platform.sqlite.SchemaListener#onUpgrade(com.garsazo.platform.sqlite.SqlDatabase
	 * , int, int)
	 */
	@Override
	public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerNegativeBluetoothMacMatch");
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
		// Cached for scan, which returns at once while this is zero.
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

		SqliteUtils.execSql(database, "UPDATE TriggerNegativeBluetoothMacMatch SET dirty=0 WHERE dirty!=0");

		triggerGroups.resetIterator();
		while ((status = (DeviceStatus) triggerGroups.nextElement()) != null) {
			groupId = status.id.getIntOr2(0);
			MacScanFilterType scanFilter = (MacScanFilterType) status.bluetooth3.getValue();
			if (scanFilter == null)
				continue;
			stmtUpdate = database.compileStatement("UPDATE TriggerNegativeBluetoothMacMatch SET dirty=1 WHERE groupid IS ? AND mac IS ? AND mask IS ? AND rssiHigh IS ? AND rssiLow IS ? AND count IS ? AND type IS ? AND action IS ?");
			// Inserts by position over all eleven columns: active 0, then the eight bound values,
			// then currentCount 0 and dirty 1.
			stmtInsert = database.compileStatement("INSERT INTO TriggerNegativeBluetoothMacMatch VALUES(?, 0, ?, ?, ?, ?, ?, ?, ?, 0, 1)");
			scanFilter.rewind();
			MacScanFilter filter = null;
			while ((filter = (MacScanFilter) scanFilter.readNextElement()) != null) {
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

		SqliteUtils.execSql(database, "DELETE FROM TriggerNegativeBluetoothMacMatch WHERE dirty=0");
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

		String splunkEvent = "BluetoothNegativeTriggerHandler: scan()";
		List devices = data.getBluetoothData();
		if (devices != null) {
			SqliteUtils.beginTransaction(database);
			// An empty device list counts as a scan in which no active trigger saw its device.
			if (devices.isEmpty()) {
				SqliteUtils.execSql(database, "UPDATE TriggerNegativeBluetoothMacMatch SET currentCount=currentCount+1 WHERE active=1");
			} else {
				// dirty is reused here as a seen flag for this scan; syncTriggers resets it itself
				// before relying on it.
				SqliteUtils.execSql(database, "UPDATE TriggerNegativeBluetoothMacMatch SET dirty='0' WHERE dirty != '0'");

				// Mark every active trigger whose masked address and RSSI range match a device.
				Statement replaceStatement = database.compileStatement("UPDATE TriggerNegativeBluetoothMacMatch SET dirty='1' WHERE active=1 AND dirty='0' AND (? & mask) = mac AND ? BETWEEN rssiLow AND rssiHigh");
				for (Iterator i = devices.iterator(); i.hasNext();) {
					BluetoothDeviceInfo device = (BluetoothDeviceInfo) i.next();
					// The hash is masked and compared with the stored prefix. With mask
					// 0xFFFFFF000000 and mac 0x001122000000, a row matches every hash whose bits
					// above the lowest 24 of the 48-bit range equal 0x001122. The RSSI must also
					// lie in the inclusive window.
					long mac = device.getAddressHash();
					int rssi = device.getRssi();

					replaceStatement.clearBindings();
					replaceStatement.bindLong(1, mac);
					replaceStatement.bindLong(2, rssi);
					replaceStatement.execute();
				}
				replaceStatement.close();

				// Unseen rows count one more scan and seen rows restart at 0. The NOT clause only
				// skips seen rows already at 0, whose value would not change. With absent, absent,
				// seen, absent the count goes 1, 2, 0, 1.
				SqliteUtils.execSql(
						database,
						"UPDATE TriggerNegativeBluetoothMacMatch SET currentCount= CASE WHEN dirty='0' THEN currentCount+1 ELSE '0' END WHERE active=1 AND NOT (currentCount='0' AND dirty!='0')");
			}

			// Type 0 fires once, on the scan where its run reaches count. Type 1 fires on that
			// scan and on every later one until the device is seen again. With count 2, a run of
			// 1, 2, 3 fires type 0 at 2 and type 1 at 2 and 3.
			QueryResult cursor = database.rawQuery("SELECT action FROM TriggerNegativeBluetoothMacMatch WHERE active=1 AND ((type=0 AND currentCount=count) OR (type=1 AND currentCount>=count))", null);
			if (cursor != null) {
				// fired is true when at least one row qualifies; it is read before the loop moves
				// the cursor.
				fired = cursor.hasMore();
				while (cursor.hasMore()) {
					map.add(new IntPair(cursor.getInt(0), 0x21));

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

	@Override
	public int countActive() {
		return SqliteUtils.queryInt(database, "SELECT COUNT(*) FROM TriggerNegativeBluetoothMacMatch WHERE active=1", null, 0);
	}
}
