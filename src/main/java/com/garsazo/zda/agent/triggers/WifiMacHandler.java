/*
 * Watches Wi-Fi scans for configured MAC rules, in two forms. Rules with a non-zero prefix mask
 * are kept in TriggerWifiMacMatch and are matched in SQL against each visible network's hash; a
 * fired column decides whether a rule fires only on first sighting or on every scan. Rules with a
 * zero mask are wildcard rows in TriggerWifiMacWildcard. checkActive loads these into
 * WildcardEntry objects, each of which remembers the network list from an earlier scan and fires
 * when a new list differs by its type's rule. The intended call order is syncTriggers,
 * resetActive, checkActive and then scan; checkActive caches the counts that gate both parts of
 * scan.
 */
package com.garsazo.zda.agent.triggers;

import com.garsazo.common.util.MacUtils;
import com.garsazo.common.util.SqliteUtils;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.WifiNetwork;
import com.garsazo.platform.sqlite.QueryResult;
import com.garsazo.platform.sqlite.SchemaListener;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.sqlite.Statement;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.response.BleScanRule;
import com.garsazo.zda.ml.data.response.BleScanRuleSpec;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceStatus;
import com.garsazo.zda.ml.data.response.DeviceStatusSpec;
import com.garsazo.zda.ml.enums.EnumRho;
import com.garsazo.zda.ml.types.value.SizedIntType;

import java.util.Enumeration;
import java.util.Vector;

public class WifiMacHandler implements SchemaListener, TriggerHandler {
    private SqlDatabase db = null;
    /**
     * WildcardEntry objects rebuilt by loadWildcards; each keeps its remembered network list
     * across reloads through mergeFrom.
     */
    private Vector wildcards = new Vector();
    /**
     * Both counts are cached by checkActive. matchCount gates the SQL part of scan and
     * wildcardCount gates the wildcard part, so neither part runs before checkActive.
     */
    private int matchCount = 0;
    private int wildcardCount = 0;

    /**
     * One active wildcard rule. macs stays null until the first check that gets data, and it holds
     * the network list the next scan is compared against.
     */
    private static class WildcardEntry {
        private Vector macs = null;
        private int rssiHigh = Integer.MAX_VALUE;
        private int rssiLow = Integer.MIN_VALUE;
        private int type = 0;
        private int action = -1;

        public WildcardEntry(int maxRssi, int minRssi, int type, int action) {
            this.rssiHigh = maxRssi;
            this.rssiLow = minRssi;
            this.type = type;
            this.action = action;
        }

        // Stores the incoming scan and returns true when it differs from the previously seen one.
        private boolean updateMacs(Vector incoming) {
            // The first list only sets a baseline and never fires, so a wildcard rule cannot fire
            // on its first scan after being created.
            if (this.macs == null) {
                this.macs = incoming;
                return false;
            }
            boolean unchanged = true;
            // Type 1 counts a change when the list size differs or any incoming network is missing
            // from the stored list. For example, stored {A,B} against incoming {A,C} is a change,
            // and {B,A} is not.
            if (this.type == 1) {
                if (this.macs.size() != incoming.size()) {
                    unchanged = false;
                } else {
                    Enumeration scanIn = incoming.elements();
                    while (scanIn.hasMoreElements()) {
                        long mac = ((WifiNetwork) scanIn.nextElement()).getHash();
                        if (!MacUtils.hasMatchingEntry(mac, 281474976710655L, this.macs)) {
                            unchanged = false;
                            break;
                        }
                    }
                }
            } else if (this.macs.size() == 0 && incoming.size() == 0) {
                unchanged = true;
            } else {
                unchanged = false;
                Enumeration scanIn2 = incoming.elements();
                while (scanIn2.hasMoreElements()) {
                    long mac2 = ((WifiNetwork) scanIn2.nextElement()).getHash();
                    if (MacUtils.hasMatchingEntry(mac2, 281474976710655L, this.macs)) {
                        unchanged = true;
                        break;
                    }
                }
            }
            // The stored list is replaced only on a change. For types other than 1, later scans
            // are therefore compared with the list that last fired: with {A,B} stored, a scan of
            // {B,C} shares B and keeps {A,B}, and a following scan of {C,D} shares nothing, fires
            // and stores {C,D}.
            if (!unchanged) {
                this.macs = incoming;
                return true;
            }
            return false;
        }

        public IntPair check(SensorData sensorData) {
            boolean haveChange = false;
            Vector wifiData = null;
            // Narrows the networks to the rule's rssi window only when at least one bound differs
            // from its default extreme.
            if (this.rssiLow > Integer.MIN_VALUE || this.rssiHigh < Integer.MAX_VALUE) {
                wifiData = sensorData.getWifiSubset(this.rssiLow, this.rssiHigh);
            } else {
                wifiData = sensorData.getWifiData();
            }
            // A null network list leaves the stored list untouched and does not fire.
            if (wifiData != null) {
                haveChange = updateMacs(wifiData);
            }
            if (haveChange) {
                return new IntPair(this.action, 10);
            }
            return null;
        }

        /**
         * Takes over the remembered list of the first old entry with identical rssi bounds, type
         * and action. A reload in checkActive therefore keeps each rule's baseline instead of
         * restarting it, and an entry with no such match starts with no baseline.
         */
        public void mergeFrom(Vector oldWildcards) {
            if (oldWildcards == null) {
                return;
            }
            Enumeration en = oldWildcards.elements();
            while (en.hasMoreElements()) {
                WildcardEntry old = (WildcardEntry) en.nextElement();
                if (old != null && old.rssiHigh == this.rssiHigh && old.rssiLow == this.rssiLow && old.type == this.type && old.action == this.action) {
                    this.macs = old.macs;
                    return;
                }
            }
        }
    }

    public WifiMacHandler(SqlDatabase database) {
        this.db = database;
    }

    /**
     * Binds the seven key columns of TriggerWifiMacMatch. The prefix defaults to 0, the mask to
     * the same constant that syncTriggers uses to detect wildcards, and the rssi bounds to the int
     * extremes.
     */
    private void bindMatch(Statement stmt, BleScanRule scanRule, int groupId) {
        stmt.clearBindings();
        stmt.bindLong(1, groupId);
        stmt.bindLong(2, scanRule.mac.getPrefixOr(0L));
        stmt.bindLong(3, scanRule.mac.getPrefixMaskOr(281474976710655L));
        stmt.bindLong(4, scanRule.rssiHigh.getIntOr2(Integer.MAX_VALUE));
        stmt.bindLong(5, scanRule.rssiLow.getIntOr2(Integer.MIN_VALUE));
        stmt.bindLong(6, PowerFlags.positiveRuleType((EnumRho) scanRule.eventMask.getValue()));
        stmt.bindLong(7, PowerFlags.firstAction((SizedIntType) scanRule.actions.getValue()));
    }

    /**
     * Binds the five values of a wildcard row; the mac fields are left out because a wildcard rule
     * has none.
     */
    private void bindWildcard(Statement stmt, BleScanRule scanRule, int groupId) {
        stmt.clearBindings();
        stmt.bindLong(1, groupId);
        stmt.bindLong(2, scanRule.rssiHigh.getIntOr2(Integer.MAX_VALUE));
        stmt.bindLong(3, scanRule.rssiLow.getIntOr2(Integer.MIN_VALUE));
        stmt.bindLong(4, PowerFlags.positiveRuleType((EnumRho) scanRule.eventMask.getValue()));
        stmt.bindLong(5, PowerFlags.firstAction((SizedIntType) scanRule.actions.getValue()));
    }

    /**
     * Builds a new list from the active wildcard rows, carrying old state across through
     * mergeFrom. If the query returns null, the list becomes empty.
     */
    private void loadWildcards() {
        Vector newCards = new Vector();
        QueryResult result2 = this.db.rawQuery("SELECT rssiHigh,rssiLow,type,action FROM TriggerWifiMacWildcard WHERE active=1", null);
        if (result2 != null) {
            while (result2.hasMore()) {
                WildcardEntry entry = new WildcardEntry(result2.getInt(0), result2.getInt(1), result2.getInt(2), result2.getInt(3));
                entry.mergeFrom(this.wildcards);
                newCards.addElement(entry);
                result2.next();
            }
            result2.close();
        }
        this.wildcards = newCards;
    }

    @Override
    public void resetActive() {
        // Both tables follow the same rule: clear every flag, then re-enable only rows whose group
        // is active in TriggerGroups.
        SqliteUtils.execSql(this.db, "UPDATE TriggerWifiMacMatch SET active=0 WHERE active != 0");
        SqliteUtils.execSql(this.db, "UPDATE TriggerWifiMacMatch SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)");
        SqliteUtils.execSql(this.db, "UPDATE TriggerWifiMacWildcard SET active=0 WHERE active != 0");
        SqliteUtils.execSql(this.db, "UPDATE TriggerWifiMacWildcard SET active=1 WHERE groupid IN (SELECT id FROM TriggerGroups WHERE active=1)");
    }

    @Override
    public void onCreate(SqlDatabase database) {
        // The match key covers the full rule definition. fired records whether the row was seen in
        // the previous scan, and dirty serves as the sync mark or as the seen-in-this-scan mark.
        // The wildcard table has no key because syncTriggers rewrites it completely.
        SqliteUtils.execSql(database, "CREATE TABLE IF NOT EXISTS TriggerWifiMacMatch (groupid INTEGER,active INTEGER,mac INTEGER,mask INTEGER,rssiHigh INTEGER,rssiLow INTEGER,type INTEGER,action INTEGER,fired INTEGER,dirty INTEGER,PRIMARY KEY (groupid, mac, mask, rssiHigh, rssiLow, type, action))");
        SqliteUtils.execSql(database, "CREATE TABLE IF NOT EXISTS TriggerWifiMacWildcard (groupid INTEGER,active INTEGER,rssiHigh INTEGER,rssiLow INTEGER,type INTEGER,action INTEGER)");
    }

    @Override
    public void onUpgrade(SqlDatabase database, int oldver, int newver) {
        SqliteUtils.execSql(database, "DROP TABLE IF EXISTS TriggerWifiMacMatch");
        SqliteUtils.execSql(database, "DROP TABLE IF EXISTS TriggerWifiMacWildcard");
        onCreate(database);
    }

    @Override
    public void checkActive(SensorData sensorData) {
        this.matchCount = SqliteUtils.queryInt(this.db, "SELECT COUNT(*) FROM TriggerWifiMacMatch WHERE active=1", null, 0);
        this.wildcardCount = SqliteUtils.queryInt(this.db, "SELECT COUNT(*) FROM TriggerWifiMacWildcard WHERE active=1", null, 0);
        if (this.matchCount > 0) {
            sensorData.setWifiEnabled(true);
        }
        if (this.wildcardCount > 0) {
            sensorData.setWifiEnabled(true);
            // Wildcards are reloaded only when some are active; otherwise the old in-memory list
            // stays but is never scanned, because wildcardCount is 0.
            loadWildcards();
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
            // Match rows use mark-and-sweep so their fired state survives a sync. Wildcard rows
            // are deleted and re-inserted, and the in-memory entries keep their lists until
            // checkActive reloads and merges them.
            SqliteUtils.execSql(this.db, "UPDATE TriggerWifiMacMatch SET dirty=0 WHERE dirty!=0");
            SqliteUtils.execSql(this.db, "DELETE FROM TriggerWifiMacWildcard");
            groupSpec.resetIterator();
            while (true) {
                DeviceStatus group = (DeviceStatus) groupSpec.nextElement();
                if (group == null) {
                    break;
                }
                int groupId = group.id.getIntOr2(0);
                BleScanRuleSpec scanRuleSpec = (BleScanRuleSpec) group.wifi.getValue();
                if (scanRuleSpec != null) {
                    Statement updateStmt = this.db.compileStatement("UPDATE TriggerWifiMacMatch SET dirty=1 WHERE groupid IS ? AND mac IS ? AND mask IS ? AND rssiHigh IS ? AND rssiLow IS ? AND type IS ? AND action IS ?");
                    // New match rows start inactive, not yet fired, and marked dirty so the sweep
                    // after the group loop keeps them.
                    Statement insertStmt = this.db.compileStatement("INSERT INTO TriggerWifiMacMatch VALUES(?, 0, ?, ?, ?, ?, ?, ?, 0, 1)");
                    // Wildcard rows are inserted inactive too, so resetActive must run before
                    // checkActive counts them.
                    Statement insertStmt2 = this.db.compileStatement("INSERT INTO TriggerWifiMacWildcard VALUES(?, 0, ?, ?, ?, ?)");
                    scanRuleSpec.rewind();
                    while (true) {
                        BleScanRule scanRule = (BleScanRule) scanRuleSpec.readNextElement();
                        if (scanRule == null) {
                            break;
                        }
                        // Rules that PowerFlags does not report as positive are ignored, as in the
                        // negative iBeacon handler but with the opposite test.
                        if (PowerFlags.isPositiveRule((EnumRho) scanRule.eventMask.getValue())) {
                            // A zero mask marks a wildcard rule that matches any MAC.
                            if (scanRule.mac.getPrefixMaskOr(281474976710655L) == 0) {
                                bindWildcard(insertStmt2, scanRule, groupId);
                                insertStmt2.executeInsert();
                            } else {
                                bindMatch(updateStmt, scanRule, groupId);
                                updateStmt.execute();
                                // A zero change count means no row has this definition yet, so the
                                // rule is inserted; a duplicate rule in the same message only
                                // re-marks that row.
                                if (SqliteUtils.changes(this.db) == 0) {
                                    bindMatch(insertStmt, scanRule, groupId);
                                    insertStmt.executeInsert();
                                }
                            }
                        }
                    }
                    updateStmt.close();
                    insertStmt.close();
                    insertStmt2.close();
                }
            }
            // Runs after every group has been processed, removing match rows whose rule was absent
            // from this configuration.
            SqliteUtils.execSql(this.db, "DELETE FROM TriggerWifiMacMatch WHERE dirty=0");
        }
    }

    @Override
    public boolean scan(SensorData sensorData, PairSetMap actions) {
        Vector wifiData;
        boolean match = false;
        boolean wildcard = false;
        if (this.matchCount > 0 && sensorData.isWifiEnabled()) {
            wifiData = sensorData.getWifiData();
            if (wifiData != null) {
                SqliteUtils.beginTransaction(this.db);
                // Inside the scan transaction, dirty means "seen in this scan" rather than
                // "present in the configuration".
                SqliteUtils.execSql(this.db, "UPDATE TriggerWifiMacMatch SET dirty=0 WHERE dirty!=0");
                // A row is marked when the network hash ANDed with the row's mask equals the
                // stored mac value, and the rssi lies within the bounds; a NULL bound is not
                // checked. The statement runs once per network, so any one matching network marks
                // the row.
                Statement updateStmt = this.db.compileStatement("UPDATE TriggerWifiMacMatch SET dirty=1 WHERE active=1 AND (? & mask)==mac AND (? is null OR ((rssiHigh is null OR ? <= rssiHigh) AND (rssiLow is null OR ? >= rssiLow)))");
                Enumeration en = wifiData.elements();
                while (en.hasMoreElements()) {
                    WifiNetwork network2 = (WifiNetwork) en.nextElement();
                    long mac = network2.getHash();
                    int rssi = network2.getRssi();
                    updateStmt.clearBindings();
                    updateStmt.bindLong(1, mac);
                    updateStmt.bindLong(2, rssi);
                    updateStmt.bindLong(3, rssi);
                    updateStmt.bindLong(4, rssi);
                    updateStmt.execute();
                }
                updateStmt.close();
                // Type 1 rows fire on every scan in which they are seen. Type 0 rows fire only
                // when they are seen and were not seen in the previous scan.
                String str = "SELECT action FROM TriggerWifiMacMatch WHERE dirty=1 AND (type==1 OR (type==0 AND fired==0))";
                QueryResult queryResult = this.db.rawQuery(str, null);
                if (queryResult != null) {
                    if (queryResult.hasMore()) {
                        match = true;
                    }
                    while (queryResult.hasMore()) {
                        actions.add(new IntPair(queryResult.getInt(0), 9));
                        queryResult.next();
                    }
                    queryResult.close();
                }
                // Saves this scan's seen state into fired. For example, a type 0 row seen in scans
                // 1 and 2, missed in scan 3 and seen in scan 4 fires in scans 1 and 4 only.
                SqliteUtils.execSql(this.db, "UPDATE TriggerWifiMacMatch SET fired=dirty WHERE fired!=dirty");
                SqliteUtils.endTransaction(this.db);
                DebugLog.logVerbose("WifiTriggerHandler: scan() - match fired = " + match);
            } else {
                DebugLog.logVerbose("WifiTriggerHandler: scan() - no data");
            }
        }
        // The wildcard part runs even when matchCount is 0 or the network list was null above,
        // because each entry reads sensorData itself.
        if (this.wildcardCount > 0 && sensorData.isWifiEnabled()) {
            Enumeration en2 = this.wildcards.elements();
            while (en2.hasMoreElements()) {
                WildcardEntry entry = (WildcardEntry) en2.nextElement();
                // An exception from one entry is logged and skipped, so the remaining wildcard
                // rules are still checked.
                try {
                    IntPair ret = entry.check(sensorData);
                    if (ret != null) {
                        wildcard = true;
                        actions.add(ret);
                    }
                } catch (Exception ex) {
                    DebugLog.logException("Exception scanning trigger " + entry.getClass().getName() + " - " + ex.getMessage());
                }
            }
            DebugLog.logVerbose("WifiTriggerHandler: scan() - wildcard fired = " + wildcard);
        }
        // Returns true when either the SQL rules or any wildcard fired.
        if (match || wildcard) {
            return true;
        }
        return false;
    }

    @Override
    public int countActive() {
        // Queries both tables directly each time and does not refresh the counts cached by
        // checkActive.
        return SqliteUtils.queryInt(this.db, "SELECT COUNT(*) FROM TriggerWifiMacMatch WHERE active=1", null, 0) + SqliteUtils.queryInt(this.db, "SELECT COUNT(*) FROM TriggerWifiMacWildcard WHERE active=1", null, 0);
    }
}
