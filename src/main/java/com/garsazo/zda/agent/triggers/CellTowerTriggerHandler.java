package com.garsazo.zda.agent.triggers;

import com.garsazo.common.util.SqliteUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.CellInfo;
import com.garsazo.platform.sqlite.QueryResult;
import com.garsazo.platform.sqlite.SchemaListener;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.sqlite.Statement;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.response.CellScanFilter;
import com.garsazo.zda.ml.data.response.CellScanFilterType;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceStatus;
import com.garsazo.zda.ml.data.response.DeviceStatusSpec;
import com.garsazo.zda.ml.enums.EnumRho;
import com.garsazo.zda.ml.types.value.EntryList;
import com.garsazo.zda.ml.types.value.SizedIntType;

/**
 * Fires an action when the serving cell matches a filter. A filter field left out of the message
 * is stored as NULL and matches any value.
 */
public class CellTowerTriggerHandler implements SchemaListener, TriggerHandler {

	private SqlDatabase	database	= null;

	private int			activeCount	= 0;

	public CellTowerTriggerHandler(SqlDatabase database) {
		super();
		this.database = database;
	}

	private static void bindOptional(Statement stmt, int index, EntryList.Entry entry) {
		if (entry.present)
			stmt.bindLong(index, entry.getIntOr2(0));
		else
			stmt.bindNull(index);
	}

	private void bindRow(Statement stmt, CellScanFilter filter, int groupId) {
		stmt.clearBindings();
		stmt.bindLong(1, groupId);
		bindOptional(stmt, 2, filter.cellId);
		bindOptional(stmt, 3, filter.mnc);
		bindOptional(stmt, 4, filter.mcc);
		bindOptional(stmt, 5, filter.lac);
		stmt.bindLong(6, PowerFlags.positiveRuleType((EnumRho) filter.eventMask.getValue()));
		stmt.bindLong(7, PowerFlags.firstAction((SizedIntType) filter.actions.getValue()));
	}

	@Override
	public void resetActive() {
		SqliteUtils.execSql(database, "UPDATE TriggerCellMatch SET active=0 WHERE active != 0");
		SqliteUtils.execSql(database, "UPDATE TriggerCellMatch SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)");
	}

	@Override
	public void onCreate(SqlDatabase db) {
		SqliteUtils.execSql(db,
				"CREATE TABLE IF NOT EXISTS TriggerCellMatch (groupid INTEGER,active INTEGER,cellId INTEGER,mnc INTEGER,mcc INTEGER,lac INTEGER,type INTEGER,action INTEGER,fired INTEGER,dirty INTEGER)");
	}

	@Override
	public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerCellMatch");
		onCreate(db);
	}

	@Override
	public void checkActive(SensorData data) {
		activeCount = countActive();
		if (activeCount > 0)
			data.setCellEnabled(true);
	}

	@Override
	public void syncTriggers(MlMessage msg) {
		DeviceConfig resp = (DeviceConfig) msg.response.getValue();
		DeviceStatusSpec triggerGroups = null;
		if (resp != null)
			triggerGroups = (DeviceStatusSpec) resp.triggerGroups.getValue();
		if (triggerGroups == null)
			return;

		// Rows not re-marked by the message are deleted at the end.
		SqliteUtils.execSql(database, "UPDATE TriggerCellMatch SET dirty=0 WHERE dirty!=0");

		DeviceStatus status;
		triggerGroups.resetIterator();
		while ((status = (DeviceStatus) triggerGroups.nextElement()) != null) {
			int groupId = status.id.getIntOr2(0);
			CellScanFilterType filters = (CellScanFilterType) status.cellTower.getValueIfPresent();
			if (filters == null)
				continue;
			Statement stmtUpdate = database.compileStatement("UPDATE TriggerCellMatch SET dirty=1 WHERE groupid IS ? AND cellId IS ? AND mnc IS ? AND mcc IS ? AND lac IS ? AND type IS ? AND action IS ?");
			Statement stmtInsert = database.compileStatement("INSERT INTO TriggerCellMatch VALUES(?, 0, ?, ?, ?, ?, ?, ?, 0, 1)");
			filters.resetIterator();
			CellScanFilter filter;
			while ((filter = (CellScanFilter) filters.nextElement()) != null) {
				if (PowerFlags.isPositiveRule((EnumRho) filter.eventMask.getValue())) {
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

		SqliteUtils.execSql(database, "DELETE FROM TriggerCellMatch WHERE dirty=0");
	}

	@Override
	public boolean scan(SensorData data, PairSetMap map) {
		boolean fired = false;
		if (activeCount <= 0 || !data.isCellEnabled())
			return fired;

		String splunkEvent = "CellTowerTriggerHandler: scan()";
		CellInfo cell = data.getCellData();
		if (cell != null && cell.getCellId() != -1) {
			SqliteUtils.beginTransaction(database);
			SqliteUtils.execSql(database, "UPDATE TriggerCellMatch SET dirty=0 WHERE dirty!=0");
			Statement mark = database.compileStatement("UPDATE TriggerCellMatch SET dirty=1 WHERE active=1 AND (cellId IS NULL OR cellId=?) AND (mnc IS NULL OR mnc=?) AND (mcc IS NULL OR mcc=?) AND (lac IS NULL OR lac=?)");
			mark.bindLong(1, cell.getCellId());
			mark.bindLong(2, cell.getCarrierId());
			mark.bindLong(3, cell.getCountryCode());
			mark.bindLong(4, cell.getLocationAreaCode());
			mark.execute();
			mark.close();

			// Type 1 fires on every scan in the cell, type 0 only on the first scan after one outside it.
			QueryResult cursor = database.rawQuery("SELECT action FROM TriggerCellMatch WHERE dirty=1 AND (type=1 OR (type=0 AND fired=0))", null);
			if (cursor != null) {
				fired = cursor.hasMore();
				while (cursor.hasMore()) {
					map.add(new IntPair(cursor.getInt(0), 8));
					cursor.next();
				}
				cursor.close();
			}
			SqliteUtils.execSql(database, "UPDATE TriggerCellMatch SET fired=dirty WHERE fired!=dirty");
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
		return SqliteUtils.queryInt(database, "SELECT COUNT(*) FROM TriggerCellMatch WHERE active=1", null, 0);
	}
}
