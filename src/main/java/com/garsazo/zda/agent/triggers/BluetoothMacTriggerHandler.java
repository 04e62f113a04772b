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

/**
 * Fires an action when a Bluetooth device whose masked address and RSSI match is seen.
 */
public class BluetoothMacTriggerHandler implements SchemaListener, TriggerHandler {

	private SqlDatabase	database	= null;

	private int			activeCount	= 0;

	public BluetoothMacTriggerHandler(SqlDatabase database) {
		super();
		this.database = database;
	}

	private void bindRow(Statement stmt, MacScanFilter filter, int groupId) {
		stmt.clearBindings();
		stmt.bindLong(1, groupId);
		stmt.bindLong(2, filter.mac.getPrefixOr(0L));
		// The default mask keeps all 48 address bits, so a missing mask requires an exact address
		// match.
		stmt.bindLong(3, filter.mac.getPrefixMaskOr(0xFFFFFFFFFFFFL));
		stmt.bindLong(4, filter.rssiHigh.getIntOr2(Integer.MAX_VALUE));
		stmt.bindLong(5, filter.rssiLow.getIntOr2(Integer.MIN_VALUE));
		stmt.bindLong(6, PowerFlags.positiveRuleType((EnumRho) filter.eventMask.getValue()));
		stmt.bindLong(7, PowerFlags.firstAction((SizedIntType) filter.actions.getValue()));
	}

	@Override
	public void resetActive() {
		// Clears all flags, then activates rows of active groups only.
		SqliteUtils.execSql(database, "UPDATE TriggerBluetoothMacMatch SET active=0 WHERE active != 0");
		SqliteUtils.execSql(database, "UPDATE TriggerBluetoothMacMatch SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)");
	}

	@Override
	public void onCreate(SqlDatabase db) {
		SqliteUtils.execSql(
				db,
				"CREATE TABLE IF NOT EXISTS TriggerBluetoothMacMatch (groupid INTEGER,active INTEGER,mac INTEGER,mask INTEGER,rssiHigh INTEGER,rssiLow INTEGER,type INTEGER,action INTEGER,fired INTEGER,dirty INTEGER)");
	}

	@Override
	public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerBluetoothMacMatch");
		onCreate(db);
	}

	@Override
	public void checkActive(SensorData data) {
		// Cached for scan, which returns at once while this is zero.
		activeCount = countActive();
		if (activeCount > 0)
			data.setBluetoothEnabled(true);
	}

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

		// Rows not re-marked by the message are deleted at the end.
		SqliteUtils.execSql(database, "UPDATE TriggerBluetoothMacMatch SET dirty=0 WHERE dirty!=0");

		triggerGroups.resetIterator();
		while ((status = (DeviceStatus) triggerGroups.nextElement()) != null) {
			groupId = status.id.getIntOr2(0);
			MacScanFilterType scanFilter = (MacScanFilterType) status.bluetooth3.getValue();
			if (scanFilter == null)
				continue;
			stmtUpdate = database.compileStatement("UPDATE TriggerBluetoothMacMatch SET dirty=1 WHERE groupid IS ? AND mac IS ? AND mask IS ? AND rssiHigh IS ? AND rssiLow IS ? AND type IS ? AND action IS ?");
			stmtInsert = database.compileStatement("INSERT INTO TriggerBluetoothMacMatch VALUES(?, 0, ?, ?, ?, ?, ?, ?, 0, 1)");
			scanFilter.rewind();
			MacScanFilter filter = null;
			while ((filter = (MacScanFilter) scanFilter.readNextElement()) != null) {
				if (PowerFlags.isPositiveRule((EnumRho) filter.eventMask.getValue())) {
					bindRow(stmtUpdate, filter, groupId);
					stmtUpdate.execute();
					// Only new filters are inserted; existing rows keep their fired flag.
					if (SqliteUtils.changes(database) == 0) {
						bindRow(stmtInsert, filter, groupId);
						stmtInsert.executeInsert();
					}
				}
			}

			stmtUpdate.close();
			stmtInsert.close();
		}

		SqliteUtils.execSql(database, "DELETE FROM TriggerBluetoothMacMatch WHERE dirty=0");
	}

	@Override
	public boolean scan(SensorData data, PairSetMap map) {
		boolean fired = false;
		if (activeCount <= 0 || !(data.isBluetoothEnabled()))
			return fired;

		String splunkEvent = "BluetoothMacTriggerHandler: scan()";
		List devices = data.getBluetoothData();
		if (devices != null) {
			SqliteUtils.beginTransaction(database);
			// Between syncs, dirty means "seen in this scan".
			SqliteUtils.execSql(database, "UPDATE TriggerBluetoothMacMatch SET dirty=0 WHERE dirty!=0");

			Statement markStatement = database.compileStatement("UPDATE TriggerBluetoothMacMatch SET dirty=1 WHERE active=1 AND (? & mask) = mac AND ? BETWEEN rssiLow AND rssiHigh");
			for (Iterator i = devices.iterator(); i.hasNext();) {
				BluetoothDeviceInfo device = (BluetoothDeviceInfo) i.next();
				markStatement.clearBindings();
				markStatement.bindLong(1, device.getAddressHash());
				markStatement.bindLong(2, device.getRssi());
				markStatement.execute();
			}
			markStatement.close();

			// Type 1 fires on every scan in which the device is seen, type 0 only on the first scan
			// after one without it.
			QueryResult cursor = database.rawQuery("SELECT action FROM TriggerBluetoothMacMatch WHERE dirty=1 AND (type=1 OR (type=0 AND fired=0))", null);
			if (cursor != null) {
				fired = cursor.hasMore();
				while (cursor.hasMore()) {
					map.add(new IntPair(cursor.getInt(0), 31));
					cursor.next();
				}
				cursor.close();
			}
			SqliteUtils.execSql(database, "UPDATE TriggerBluetoothMacMatch SET fired=dirty WHERE fired!=dirty");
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
		return SqliteUtils.queryInt(database, "SELECT COUNT(*) FROM TriggerBluetoothMacMatch WHERE active=1", null, 0);
	}
}
