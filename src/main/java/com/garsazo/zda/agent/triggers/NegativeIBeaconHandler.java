/*
 * Keeps "negative" iBeacon rules, which fire when a matching beacon has not been seen for a number
 * of scans, in the SQLite table TriggerNegativeiBeaconMatch. syncTriggers rebuilds the rule rows
 * from a configuration message by mark-and-sweep on the dirty column. resetActive then sets each
 * row's active flag from the group activity in TriggerGroups. checkActive caches the active row
 * count, and scan uses that count as a gate. On each scan, rows are marked dirty when a visible
 * beacon matches them, per-row miss counters are advanced or reset, and the actions of rows that
 * reach their count are added to the result.
 */
package com.garsazo.zda.agent.triggers;

import com.garsazo.common.util.SqliteUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.BleDevice;
import com.garsazo.platform.device.BleDevice.IBeacon;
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

import java.util.Iterator;
import java.util.Set;

public class NegativeIBeaconHandler implements SchemaListener, TriggerHandler {
    private SqlDatabase db = null;
    /**
     * Set only by checkActive and starts at 0, so scan reports no match until checkActive has
     * found at least one active row.
     */
    private int activeCount = 0;

    public NegativeIBeaconHandler(SqlDatabase database) {
        this.db = database;
    }

    /**
     * Binds the ten rule columns in table order, so the same binding serves the UPDATE's WHERE
     * clause and the first ten values of the INSERT. An absent major, minor or proximity is bound
     * as NULL, which scan treats as matching any value. The rssi bounds default to the int
     * extremes, so BETWEEN accepts any reading; for example, -70 lies between Integer.MIN_VALUE
     * and Integer.MAX_VALUE.
     */
    private void bindMatch(Statement stmt, BeaconFilterSettings ibf, int groupId) {
        stmt.clearBindings();
        stmt.bindLong(1, groupId);
        stmt.bindLong(2, PowerFlags.negativeRuleType((EnumRho) ibf.eventMask.getValue()));
        stmt.bindLong(3, PowerFlags.firstAction((SizedIntType) ibf.actions.getValue()));
        stmt.bindLong(4, ibf.count.getIntOr2(1));
        // An absent uuid falls back to null, and scan's "uuid IS NULL" branch lets such a rule
        // match any beacon uuid.
        stmt.bindBlob(5, ibf.uuid.getBytesOr((byte[]) null));
        if (ibf.major.present) {
            stmt.bindLong(6, ibf.major.getIntOr2(0));
        } else {
            stmt.bindNull(6);
        }
        if (ibf.minor.present) {
            stmt.bindLong(7, ibf.minor.getIntOr2(0));
        } else {
            stmt.bindNull(7);
        }
        stmt.bindLong(8, ibf.rssiHigh.getIntOr2(Integer.MAX_VALUE));
        stmt.bindLong(9, ibf.rssiLow.getIntOr2(Integer.MIN_VALUE));
        if (ibf.proximity.present) {
            stmt.bindLong(10, ibf.proximity.getIntOr2(0));
        } else {
            stmt.bindNull(10);
        }
    }

    @Override
    public void resetActive() {
        // Clearing every flag first deactivates rows whose group is no longer active; the second
        // statement then re-enables only rows whose group has active=1.
        SqliteUtils.execSql(this.db, "UPDATE TriggerNegativeiBeaconMatch SET active=0 WHERE active != 0");
        SqliteUtils.execSql(this.db, "UPDATE TriggerNegativeiBeaconMatch SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)");
    }

    @Override
    public void onCreate(SqlDatabase database) {
        // The key is the whole rule definition, and active, currentCount and dirty are runtime
        // state. dirty means "still in the configuration" during sync and "seen in this scan"
        // during scan.
        SqliteUtils.execSql(database, "CREATE TABLE IF NOT EXISTS TriggerNegativeiBeaconMatch (groupid INTEGER,type INTEGER,action INTEGER,count INTEGER,uuid BLOB,major INTEGER,minor INTEGER,rssiHigh INTEGER,rssiLow INTEGER,proximity INTEGER,active INTEGER,currentCount INTEGER,dirty INTEGER,PRIMARY KEY (groupid, type, action, count, uuid, major, minor, rssiHigh, rssiLow, proximity))");
    }

    @Override
    public void onUpgrade(SqlDatabase database, int oldver, int newver) {
        // Upgrading discards all stored rules and their counters; nothing is restored until the
        // next sync.
        SqliteUtils.execSql(database, "DROP TABLE IF EXISTS TriggerNegativeiBeaconMatch");
        onCreate(database);
    }

    @Override
    public void checkActive(SensorData sensorData) {
        this.activeCount = countActive();
        if (this.activeCount > 0) {
            sensorData.setBleEnabled(true);
        }
    }

    @Override
    public void syncTriggers(MlMessage mlMessage) {
        DeviceStatusSpec groupSpec;
        DeviceConfig deviceConfig = (DeviceConfig) mlMessage.response.getValue();
        if (deviceConfig != null) {
            groupSpec = (DeviceStatusSpec) deviceConfig.triggerGroups.getValue();
        } else {
            groupSpec = null;
        }
        if (groupSpec != null) {
            // Mark phase: every row starts unmarked, and each filter still present in the message
            // re-marks its row, so the DELETE at the end of the group loop removes only rules that
            // have left the configuration.
            SqliteUtils.execSql(this.db, "UPDATE TriggerNegativeiBeaconMatch SET dirty=0 WHERE dirty!=0");
            groupSpec.resetIterator();
            while (true) {
                DeviceStatus group = (DeviceStatus) groupSpec.nextElement();
                if (group == null) {
                    // Runs once, after the last group, and returns, so the sweep always follows
                    // the marking of every group.
                    SqliteUtils.execSql(this.db, "DELETE FROM TriggerNegativeiBeaconMatch WHERE dirty=0");
                    return;
                }
                // A group without an id is stored under group 0.
                int groupId = group.id.getIntOr2(0);
                BeaconFilterSettingsType ibeacon = (BeaconFilterSettingsType) group.ibeacon.getValue();
                if (ibeacon != null) {
                    // IS is used instead of = so that NULL major, minor, proximity or uuid values
                    // match an existing row whose columns are also NULL.
                    Statement updateStmt = this.db.compileStatement("UPDATE TriggerNegativeiBeaconMatch SET dirty=1 WHERE groupid IS ? AND type IS ? AND action IS ? AND count IS ? AND uuid IS ? AND major IS ? AND minor IS ? AND rssiHigh IS ? AND rssiLow IS ? AND proximity IS ?");
                    // New rows start inactive with a zero counter and are marked dirty so the
                    // sweep keeps them; they take part in scans only after resetActive activates
                    // them.
                    Statement insertStmt = this.db.compileStatement("INSERT INTO TriggerNegativeiBeaconMatch VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, 1)");
                    ibeacon.resetIterator();
                    while (true) {
                        BeaconFilterSettings ibf = (BeaconFilterSettings) ibeacon.nextElement();
                        if (ibf == null) {
                            break;
                        } else if (ibf.count.getIntOr2(1) > 0 && PowerFlags.isNegativeRule((EnumRho) ibf.eventMask.getValue())) {
                            bindMatch(updateStmt, ibf, groupId);
                            updateStmt.execute();
                            // A zero change count means no existing row has this exact definition,
                            // so the rule is inserted. A repeated filter in the same message just
                            // re-marks the row it inserted earlier.
                            if (SqliteUtils.changes(this.db) == 0) {
                                bindMatch(insertStmt, ibf, groupId);
                                insertStmt.executeInsert();
                            }
                        }
                    }
                    updateStmt.close();
                    insertStmt.close();
                }
            }
        }
    }

    @Override
    public boolean scan(SensorData sensorData, PairSetMap actions) {
        boolean match = false;
        // The scan is skipped when no rule is active or BLE scanning is off; a null device set is
        // only logged.
        if (this.activeCount > 0 && sensorData.isBleEnabled()) {
            Set bleDevices = sensorData.getBleData();
            if (bleDevices != null) {
                SqliteUtils.beginTransaction(this.db);
                // Rows not seen in this scan count up; rows seen reset to zero.
                String update = "UPDATE TriggerNegativeiBeaconMatch SET currentCount= CASE WHEN dirty=0 THEN currentCount+1 ELSE 0 END WHERE active=1 AND NOT (currentCount=0 AND dirty!=0)";
                if (bleDevices.isEmpty()) {
                    // With no devices seen, nothing can match, so every active row's miss counter
                    // advances and the dirty marks are not consulted.
                    update = "UPDATE TriggerNegativeiBeaconMatch SET currentCount=currentCount+1 WHERE active=1";
                } else {
                    SqliteUtils.execSql(this.db, "UPDATE TriggerNegativeiBeaconMatch SET dirty=0 WHERE dirty!=0");
                    // An active row is marked as seen when a beacon matches its uuid, major and
                    // minor (NULL matches anything), when its rssi lies within [rssiLow,
                    // rssiHigh], and when its proximity value is at least the row's proximity. The
                    // statement runs once per beacon, so a row is marked if any one beacon
                    // matches.
                    Statement updateStmt = this.db.compileStatement("UPDATE TriggerNegativeiBeaconMatch SET dirty=1 WHERE active=1 AND (uuid IS NULL OR ?==uuid) AND (major IS NULL OR ?==major) AND (minor IS NULL OR ?==minor) AND (? BETWEEN rssiLow AND rssiHigh) AND (proximity IS NULL OR ?>=proximity)");
                    Iterator it = bleDevices.iterator();
                    while (it.hasNext()) {
                        BleDevice dev = (BleDevice) it.next();
                        IBeacon ib = dev.getIBeacon();
                        // Devices that carry no iBeacon data are skipped and cannot clear a miss
                        // counter.
                        if (ib != null) {
                            byte[] uuid = ib.getUuidBytes();
                            int major = ib.getMajor();
                            int minor = ib.getMinor();
                            int rssi = dev.getRssi();
                            int proximity = ib.getProximity();
                            updateStmt.clearBindings();
                            updateStmt.bindBlob(1, uuid);
                            updateStmt.bindLong(2, major);
                            updateStmt.bindLong(3, minor);
                            updateStmt.bindLong(4, rssi);
                            updateStmt.bindLong(5, proximity);
                            updateStmt.execute();
                        }
                    }
                    updateStmt.close();
                }
                SqliteUtils.execSql(this.db, update);
                // A type 0 row fires only on the scan where its miss counter equals count, while a
                // type 1 row fires on that scan and on every later miss. For example, with count=3
                // and three misses in a row, both types fire on the third scan, but only type 1
                // fires on the fourth.
                QueryResult queryResult = this.db.rawQuery("SELECT action FROM TriggerNegativeiBeaconMatch WHERE active=1 AND ((type=0 AND currentCount=count) OR (type=1 AND currentCount>=count))", null);
                if (queryResult != null) {
                    // The match flag is set when at least one row qualifies, before the loop
                    // consumes the result.
                    if (queryResult.hasMore()) {
                        match = true;
                    }
                    while (queryResult.hasMore()) {
                        actions.add(new IntPair(queryResult.getInt(0), 36));
                        queryResult.next();
                    }
                    queryResult.close();
                }
                SqliteUtils.endTransaction(this.db);
                DebugLog.logVerbose("iBeaconNegativeTriggerHandler: scan() - match fired = " + match);
            } else {
                DebugLog.logVerbose("iBeaconNegativeTriggerHandler: scan() - no data");
            }
        }
        return match;
    }

    @Override
    public int countActive() {
        return SqliteUtils.queryInt(this.db, "SELECT COUNT(*) FROM TriggerNegativeiBeaconMatch WHERE active=1", null, 0);
    }
}
