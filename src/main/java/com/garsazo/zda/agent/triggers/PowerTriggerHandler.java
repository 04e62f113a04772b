package com.garsazo.zda.agent.triggers;

import com.garsazo.common.util.SqliteUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.BatteryState;
import com.garsazo.platform.sqlite.QueryResult;
import com.garsazo.platform.sqlite.SchemaListener;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.sqlite.Statement;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceStatus;
import com.garsazo.zda.ml.data.response.DeviceStatusSpec;
import com.garsazo.zda.ml.data.response.PowerStatus;
import com.garsazo.zda.ml.data.response.PowerStatusSpec;
import com.garsazo.zda.ml.types.value.SizedIntType;

/**
 * Fires an action on the battery state. The power type says what a rule watches (PowerType: 0 the
 * level at or below the rule's battery level, 1 the charger plugged in, 2 running on battery); the
 * rule type (RuleType) is 0 to fire when the state begins and 1 to fire on every scan while it
 * lasts.
 */
public class PowerTriggerHandler implements SchemaListener, TriggerHandler {

	private SqlDatabase	database	= null;

	private int			activeCount	= 0;

	public PowerTriggerHandler(SqlDatabase database) {
		super();
		this.database = database;
	}

	private void bindRow(Statement stmt, PowerStatus rule, int groupId) {
		stmt.clearBindings();
		stmt.bindLong(1, groupId);
		stmt.bindLong(2, rule.batteryLevel.getIntOr2(0));
		stmt.bindLong(3, rule.powerType.getIntOr2(0));
		stmt.bindLong(4, rule.type.getIntOr2(0));
		stmt.bindLong(5, PowerFlags.firstAction((SizedIntType) rule.actions.getValue()));
	}

	@Override
	public void resetActive() {
		SqliteUtils.execSql(database, "UPDATE TriggerPower SET active=0 WHERE active != 0");
		SqliteUtils.execSql(database, "UPDATE TriggerPower SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)");
	}

	@Override
	public void onCreate(SqlDatabase db) {
		SqliteUtils.execSql(db,
				"CREATE TABLE IF NOT EXISTS TriggerPower (groupid INTEGER,active INTEGER,level INTEGER,powerType INTEGER,type INTEGER,action INTEGER,fired INTEGER,dirty INTEGER)");
	}

	@Override
	public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerPower");
		onCreate(db);
	}

	@Override
	public void checkActive(SensorData data) {
		activeCount = countActive();
		if (activeCount > 0)
			data.setPowerEnabled(true);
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
		SqliteUtils.execSql(database, "UPDATE TriggerPower SET dirty=0 WHERE dirty!=0");

		DeviceStatus status;
		triggerGroups.resetIterator();
		while ((status = (DeviceStatus) triggerGroups.nextElement()) != null) {
			int groupId = status.id.getIntOr2(0);
			PowerStatusSpec rules = (PowerStatusSpec) status.power.getValueIfPresent();
			if (rules == null)
				continue;
			Statement stmtUpdate = database.compileStatement("UPDATE TriggerPower SET dirty=1 WHERE groupid IS ? AND level IS ? AND powerType IS ? AND type IS ? AND action IS ?");
			Statement stmtInsert = database.compileStatement("INSERT INTO TriggerPower VALUES(?, 0, ?, ?, ?, ?, 0, 1)");
			rules.resetIterator();
			PowerStatus rule;
			while ((rule = (PowerStatus) rules.nextElement()) != null) {
				bindRow(stmtUpdate, rule, groupId);
				stmtUpdate.execute();
				// Only new rules are inserted; existing rows keep their fired flag.
				if (SqliteUtils.changes(database) == 0) {
					bindRow(stmtInsert, rule, groupId);
					stmtInsert.executeInsert();
				}
			}
			stmtUpdate.close();
			stmtInsert.close();
		}

		SqliteUtils.execSql(database, "DELETE FROM TriggerPower WHERE dirty=0");
	}

	@Override
	public boolean scan(SensorData data, PairSetMap map) {
		boolean fired = false;
		if (activeCount <= 0 || !data.isPowerEnabled())
			return fired;

		BatteryState battery = data.getPowerData();
		if (battery != null) {
			int charging = battery.getCharging() ? 1 : 0;
			SqliteUtils.beginTransaction(database);
			SqliteUtils.execSql(database, "UPDATE TriggerPower SET dirty=0 WHERE dirty!=0");
			Statement mark = database.compileStatement("UPDATE TriggerPower SET dirty=1 WHERE active=1 AND ((powerType=0 AND ?<=level) OR (powerType=1 AND ?=1) OR (powerType=2 AND ?=0))");
			mark.bindLong(1, battery.getLevel());
			mark.bindLong(2, charging);
			mark.bindLong(3, charging);
			mark.execute();
			mark.close();

			QueryResult cursor = database.rawQuery("SELECT action FROM TriggerPower WHERE dirty=1 AND (type=1 OR (type=0 AND fired=0))", null);
			if (cursor != null) {
				fired = cursor.hasMore();
				while (cursor.hasMore()) {
					map.add(new IntPair(cursor.getInt(0), 13));
					cursor.next();
				}
				cursor.close();
			}
			SqliteUtils.execSql(database, "UPDATE TriggerPower SET fired=dirty WHERE fired!=dirty");
			SqliteUtils.endTransaction(database);
			DebugLog.logVerbose("PowerTriggerHandler: scan() - fired = " + fired);
		} else {
			DebugLog.logVerbose("PowerTriggerHandler: scan() - no data");
		}

		return fired;
	}

	@Override
	public int countActive() {
		return SqliteUtils.queryInt(database, "SELECT COUNT(*) FROM TriggerPower WHERE active=1", null, 0);
	}
}
