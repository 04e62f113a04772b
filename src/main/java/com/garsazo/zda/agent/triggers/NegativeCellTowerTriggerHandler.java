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
 * Fires an action when the serving cell has not matched a filter for a set number of scans in a
 * row. A filter field left out of the message is stored as NULL and matches any value.
 */
public class NegativeCellTowerTriggerHandler implements SchemaListener, TriggerHandler {

	private SqlDatabase	database	= null;

	private int			activeCount	= 0;

	public NegativeCellTowerTriggerHandler(SqlDatabase database) {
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
		stmt.bindLong(6, filter.count.getIntOr2(1));
		stmt.bindLong(7, PowerFlags.negativeRuleType((EnumRho) filter.eventMask.getValue()));
		stmt.bindLong(8, PowerFlags.firstAction((SizedIntType) filter.actions.getValue()));
	}

	@Override
	public void resetActive() {
		SqliteUtils.execSql(database, "UPDATE TriggerNegativeCellMatch SET active=0 WHERE active != 0");
		SqliteUtils.execSql(database, "UPDATE TriggerNegativeCellMatch SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)");
	}

	@Override
	public void onCreate(SqlDatabase db) {
		SqliteUtils.execSql(db,
				"CREATE TABLE IF NOT EXISTS TriggerNegativeCellMatch (groupid INTEGER,active INTEGER,cellId INTEGER,mnc INTEGER,mcc INTEGER,lac INTEGER,count INTEGER,type INTEGER,action INTEGER,currentCount INTEGER,dirty INTEGER)");
	}

	@Override
	public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerNegativeCellMatch");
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
		SqliteUtils.execSql(database, "UPDATE TriggerNegativeCellMatch SET dirty=0 WHERE dirty!=0");

		DeviceStatus status;
		triggerGroups.resetIterator();
		while ((status = (DeviceStatus) triggerGroups.nextElement()) != null) {
			int groupId = status.id.getIntOr2(0);
			CellScanFilterType filters = (CellScanFilterType) status.cellTower.getValueIfPresent();
			if (filters == null)
				continue;
			Statement stmtUpdate = database.compileStatement("UPDATE TriggerNegativeCellMatch SET dirty=1 WHERE groupid IS ? AND cellId IS ? AND mnc IS ? AND mcc IS ? AND lac IS ? AND count IS ? AND type IS ? AND action IS ?");
			Statement stmtInsert = database.compileStatement("INSERT INTO TriggerNegativeCellMatch VALUES(?, 0, ?, ?, ?, ?, ?, ?, ?, 0, 1)");
			filters.resetIterator();
			CellScanFilter filter;
			while ((filter = (CellScanFilter) filters.nextElement()) != null) {
				// Filters with count zero or less are not stored.
				if (filter.count.getIntOr2(1) <= 0)
					continue;
				if (PowerFlags.isNegativeRule((EnumRho) filter.eventMask.getValue())) {
					bindRow(stmtUpdate, filter, groupId);
					stmtUpdate.execute();
					// Only new filters are inserted; existing rows keep their currentCount.
					if (SqliteUtils.changes(database) == 0) {
						bindRow(stmtInsert, filter, groupId);
						stmtInsert.executeInsert();
					}
				}
			}
			stmtUpdate.close();
			stmtInsert.close();
		}

		SqliteUtils.execSql(database, "DELETE FROM TriggerNegativeCellMatch WHERE dirty=0");
	}

	@Override
	public boolean scan(SensorData data, PairSetMap map) {
		boolean fired = false;
		if (activeCount <= 0 || !data.isCellEnabled())
			return fired;

		CellInfo cell = data.getCellData();
		SqliteUtils.beginTransaction(database);
		if (cell == null || cell.getCellId() == -1) {
			// With no cell, every active filter counts as unmatched.
			SqliteUtils.execSql(database, "UPDATE TriggerNegativeCellMatch SET currentCount=currentCount+1 WHERE active=1");
		} else {
			SqliteUtils.execSql(database, "UPDATE TriggerNegativeCellMatch SET dirty=0 WHERE dirty!=0");
			Statement mark = database.compileStatement("UPDATE TriggerNegativeCellMatch SET dirty=1 WHERE active=1 AND (cellId IS NULL OR cellId=?) AND (mnc IS NULL OR mnc=?) AND (mcc IS NULL OR mcc=?) AND (lac IS NULL OR lac=?)");
			mark.bindLong(1, cell.getCellId());
			mark.bindLong(2, cell.getCarrierId());
			mark.bindLong(3, cell.getCountryCode());
			mark.bindLong(4, cell.getLocationAreaCode());
			mark.execute();
			mark.close();
			// Unmatched rows count up and matched rows reset to 0.
			SqliteUtils.execSql(database, "UPDATE TriggerNegativeCellMatch SET currentCount= CASE WHEN dirty=0 THEN currentCount+1 ELSE 0 END WHERE active=1");
		}

		// Type 0 fires on the scan that reaches the count, type 1 on that one and every later one.
		QueryResult cursor = database.rawQuery("SELECT action FROM TriggerNegativeCellMatch WHERE active=1 AND ((type=0 AND currentCount=count) OR (type=1 AND currentCount>=count))", null);
		if (cursor != null) {
			fired = cursor.hasMore();
			while (cursor.hasMore()) {
				map.add(new IntPair(cursor.getInt(0), 14));
				cursor.next();
			}
			cursor.close();
		}
		SqliteUtils.endTransaction(database);
		DebugLog.logVerbose("NegativeCellTowerTriggerHandler: scan() - fired = " + fired);

		return fired;
	}

	@Override
	public int countActive() {
		return SqliteUtils.queryInt(database, "SELECT COUNT(*) FROM TriggerNegativeCellMatch WHERE active=1", null, 0);
	}
}
