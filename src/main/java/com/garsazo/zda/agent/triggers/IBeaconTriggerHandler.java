/*
 * Keeps a SQLite table of iBeacon match conditions per trigger group, and reports the groups'
 * actions when scanned beacons meet those conditions. syncTriggers rebuilds the rows from a device
 * config by marking them in the dirty column and then deleting unmarked rows. resetActive copies
 * each group's activity from TriggerGroups. checkActive caches the active row count that scan
 * depends on. scan reuses dirty to mark rows hit in the current scan, reports their actions, then
 * copies dirty into fired.
 */
package com.garsazo.zda.agent.triggers;

import com.garsazo.common.util.SqliteUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.BleDevice;
import com.garsazo.platform.sqlite.QueryResult;
import com.garsazo.platform.sqlite.SchemaListener;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.sqlite.Statement;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.response.BeaconFilterSettings;
import com.garsazo.zda.ml.data.response.BeaconFilterSettingsType;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceStatus;
import com.garsazo.zda.ml.data.response.DeviceStatusSpec;
import com.garsazo.zda.ml.enums.EnumRho;
import com.garsazo.zda.ml.types.value.SizedIntType;

import java.util.Set;

public class IBeaconTriggerHandler implements SchemaListener, TriggerHandler {
	private SqlDatabase database = null;
	/**
	 * Set only by checkActive, and scan returns false while it is zero. A change made by
	 * resetActive reaches scan only after checkActive runs again.
	 */
	private int activeCount = 0;

	public IBeaconTriggerHandler(SqlDatabase database) {
		this.database = database;
	}

	/**
	 * Binds parameters 1 to 9 in table column order, so the same binding serves both the IS-based
	 * UPDATE and the positional INSERT. An absent major, minor or proximity is bound as NULL,
	 * which scan treats as matching any value.
	 */
	private void bindConditionRow(Statement statement, BeaconFilterSettings i,
			int groupId) {
		statement.clearBindings();
		statement.bindLong(1, groupId);
		statement.bindLong(2,
				PowerFlags.positiveRuleType((EnumRho) i.eventMask.getValue()));
		statement.bindLong(3,
				PowerFlags.firstAction((SizedIntType) i.actions.getValue()));
		statement.bindBlob(4,
				i.uuid.getBytesOr(null));
		if (i.major.present) {
			statement.bindLong(5, i.major.getIntOr2(0));
		} else {
			statement.bindNull(5);
		}
		if (i.minor.present) {
			statement.bindLong(6, i.minor.getIntOr2(0));
		} else {
			statement.bindNull(6);
		}
		// An unset rssiHigh becomes Integer.MAX_VALUE and an unset rssiLow becomes
		// Integer.MIN_VALUE, so the BETWEEN test in scan accepts any RSSI.
		statement.bindLong(7,
				i.rssiHigh.getIntOr2(Integer.MAX_VALUE));
		statement.bindLong(8,
				i.rssiLow.getIntOr2(Integer.MIN_VALUE));
		if (i.proximity.present) {
			statement.bindLong(9, i.proximity.getIntOr2(0));
		} else {
			statement.bindNull(9);
		}
	}

	@Override
	public void resetActive() {
		// Clearing every flag first leaves rows of groups that are no longer active at 0.
		SqliteUtils.execSql(database,
				"UPDATE TriggeriBeaconMatch SET active=0 WHERE active != 0");

		String sql = "UPDATE TriggeriBeaconMatch SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)";
		SqliteUtils.execSql(database, sql);

	}

	@Override
	public void onCreate(SqlDatabase db) {
		SqliteUtils
				.execSql(
						db,
						"CREATE TABLE IF NOT EXISTS TriggeriBeaconMatch (groupid INTEGER,type INTEGER,action INTEGER,uuid BLOB,major INTEGER,minor INTEGER,rssiHigh INTEGER,rssiLow INTEGER,proximity INTEGER,active INTEGER,fired INTEGER,dirty INTEGER,PRIMARY KEY (groupid, type, action, uuid, major, minor, rssiHigh, rssiLow, proximity))");
	}

	@Override
	public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
		// Every stored condition is discarded, and the new empty table is refilled by the next
		// syncTriggers.
		SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggeriBeaconMatch");
		onCreate(db);

	}

	@Override
	public void checkActive(SensorData sensorData) {
		activeCount = countActive();
		if (activeCount > 0) {
			sensorData.setBleEnabled(true);
		}

	}

	@Override
	public void syncTriggers(MlMessage msg) {
		DeviceConfig config = (DeviceConfig) msg.response.getValue();
		DeviceStatusSpec tg = config != null ? (DeviceStatusSpec) config.triggerGroups.getValue() : null;
		if (tg != null) {

			// Mark step: all rows drop to 0, each condition still present in the config is set to
			// 1, and the DELETE below removes the rest.
			SqliteUtils.execSql(database,
					"UPDATE TriggeriBeaconMatch SET dirty=0 WHERE dirty!=0");

			tg.resetIterator();
			DeviceStatus ds;
			while ((ds = (DeviceStatus) tg.nextElement()) != null) {
				int gid = ds.id.getIntOr2(0);
				BeaconFilterSettingsType it = (BeaconFilterSettingsType) ds.ibeacon.getValue();
				if (it != null) {
					// IS is used instead of = so that a row holding NULL in major, minor, uuid or
					// proximity still equals its own condition and is marked rather than inserted
					// again.
					Statement updTriggerIBeacon = database
							.compileStatement("UPDATE TriggeriBeaconMatch SET dirty=1 WHERE groupid IS ? AND type IS ? AND action IS ? AND uuid IS ? AND major IS ? AND minor IS ? AND rssiHigh IS ? AND rssiLow IS ? AND proximity IS ?");
					Statement insTriggerIBeacon = database
							.compileStatement("INSERT INTO TriggeriBeaconMatch VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, 1)");
					it.resetIterator();
					BeaconFilterSettings i;
					while ((i = (BeaconFilterSettings) it.nextElement()) != null) {

						// Conditions that are not positive rules are never marked, so their rows
						// are removed by the sweep.
						if (PowerFlags.isPositiveRule((EnumRho) i.eventMask.getValue())) {
							// mark an existing row, or insert it if none matched
							bindConditionRow(updTriggerIBeacon, i, gid);
							updTriggerIBeacon.execute();
							// No row changed means the condition is new. For example, a second
							// sync of an unchanged config updates one row, and no insert follows.
							if (SqliteUtils.changes(database) == 0) {
								bindConditionRow(insTriggerIBeacon, i, gid);
								insTriggerIBeacon.executeInsert();
							}
						}
					}

					updTriggerIBeacon.close();
					insTriggerIBeacon.close();

				}
			}
			SqliteUtils
					.execSql(database,
							"DELETE FROM TriggeriBeaconMatch WHERE dirty=0");

		}
	}

	@Override
	public boolean scan(SensorData sensorData, PairSetMap pairs) {
		String dbg = "";

		boolean didMatch = false;

		if (activeCount > 0 && sensorData.isBleEnabled()) {

			Set<BleDevice> bleData = sensorData.getBleData();
			if (bleData != null) {
				// The dirty reset, the beacon marking, the action query and the fired copy all run
				// inside one transaction.
				SqliteUtils.beginTransaction(database);
				SqliteUtils
						.execSql(database,
								"UPDATE TriggeriBeaconMatch SET dirty=0 WHERE dirty!=0");
				// Marks accumulate across all beacons in the set. An rssiLow of -80 and an
				// rssiHigh of -50 accept an RSSI of -70 but reject -90, and a row matches when the
				// beacon's proximity is at least the stored value.
				Statement updTrigger = database
						.compileStatement("UPDATE TriggeriBeaconMatch SET dirty=1 WHERE active=1 AND (uuid IS NULL OR ?==uuid) AND (major IS NULL OR ?==major) AND (minor IS NULL OR ?==minor) AND (? BETWEEN rssiLow AND rssiHigh) AND (proximity IS NULL OR ?>=proximity)");

				for (BleDevice scan : bleData) {
					BleDevice.IBeacon iben = scan.getIBeacon();
					if (iben != null) {
						byte[] uuid = iben.getUuidBytes();
						int major = iben.getMajor();
						int minor = iben.getMinor();
						int rssi = scan.getRssi();
						int prox = iben.getProximity();

						updTrigger.clearBindings();
						updTrigger.bindBlob(1, uuid);
						updTrigger.bindLong(2, major);
						updTrigger.bindLong(3, minor);
						updTrigger.bindLong(4, rssi);
						updTrigger.bindLong(5, prox);
						updTrigger.execute();
					}
				}
				updTrigger.close();
				QueryResult cur = database
						.rawQuery(
								"SELECT action FROM TriggeriBeaconMatch WHERE dirty=1 AND (type==1 OR (type==0 AND fired==0))",
								null);
				if (cur != null) {
					didMatch = cur.hasMore();
					while (cur.hasMore()) {
						// Each marked row adds one pair, so two rows with the same action add two.
						pairs.add(new IntPair(cur.getInt(0), 35));
						cur.next();
					}
					cur.close();
				}

				// fired keeps this scan's result. A type 0 row that matches on scans 1 and 2 is
				// reported only on scan 1. If it misses scan 3 and matches on scan 4, it is
				// reported again.
				SqliteUtils
						.execSql(database,
								"UPDATE TriggeriBeaconMatch SET fired=dirty WHERE fired!=dirty");
				SqliteUtils.endTransaction(database);
				dbg = "iBeaconTriggerHandler: scan() - match fired = " + didMatch;
			} else {
				dbg = "iBeaconTriggerHandler: scan() - no data";
			}
			DebugLog.logVerbose(dbg);

		}

		return didMatch;
	}

	@Override
	public int countActive() {
		return SqliteUtils.queryInt(database,
				"SELECT COUNT(*) FROM TriggeriBeaconMatch WHERE active=1",
				null, 0);
	}

}
