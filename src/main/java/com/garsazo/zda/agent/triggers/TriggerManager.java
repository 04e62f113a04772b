/*
 * Keeps a SQLite database of trigger groups, trigger actions and a Wi-Fi blacklist, and runs scans
 * whose sensor readings go to a fixed list of trigger handlers on a single worker thread. Each of
 * the three scan kinds builds a SensorData and lets its share of the handlers mark the sensors
 * they need. It then gathers the readings and puts a ScanJob on a queue, either at once or when a
 * later completion call arrives. The worker takes jobs in order, asks every handler to scan them,
 * hands fired results to a TriggerActioner and reports to the job's callback. open() must run
 * before scans or setup do anything; each enqueue takes a platform wake lock that the worker
 * releases after the job, and clearQueue() releases one per dropped job.
 */
package com.garsazo.zda.agent.triggers;

import com.garsazo.common.util.EventReporter;
import com.garsazo.common.util.SqliteUtils;
import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.WifiNetwork;
import com.garsazo.platform.sqlite.QueryResult;
import com.garsazo.platform.sqlite.SchemaListener;
import com.garsazo.platform.sqlite.SchemaListenerGroup;
import com.garsazo.platform.sqlite.SqlDatabase;
import com.garsazo.platform.sqlite.Statement;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.ZdaAgent;
import com.garsazo.zda.ml.data.MlMessage;
import com.garsazo.zda.ml.data.request.ClientRequest;
import com.garsazo.zda.ml.data.request.IdTimestamp;
import com.garsazo.zda.ml.data.request.IdTimestampType;
import com.garsazo.zda.ml.data.request.TimestampMessage;
import com.garsazo.zda.ml.data.request.TimestampRequest;
import com.garsazo.zda.ml.data.response.ActionRef;
import com.garsazo.zda.ml.data.response.ActionRefSpec;
import com.garsazo.zda.ml.data.response.DeviceConfig;
import com.garsazo.zda.ml.data.response.DeviceStatus;
import com.garsazo.zda.ml.data.response.DeviceStatusSpec;
import com.garsazo.zda.ml.data.response.KeyValueResponse;
import com.garsazo.zda.ml.data.response.ParamsSpec;
import com.garsazo.zda.ml.data.response.TriggerActionList;
import com.garsazo.zda.ml.data.response.WifiBlacklist;
import com.garsazo.zda.ml.data.response.WifiEntry;
import com.garsazo.zda.ml.data.response.WifiEntrySpec;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements SchemaListener so its onCreate/onUpgrade build its own tables, SensorDataListener so
 * a main scan's completion arrives in onComplete(), and Runnable for the worker loop in run().
 * Three monitors are used: this for the handler list and database work, scanLock for the pending
 * scan slots, and actionQueue for the job queue.
 */
public class TriggerManager implements SchemaListener, SensorData.SensorDataListener, Runnable {
    private SqlDatabase database = null;
    /**
     * Holds TriggerHandler instances in the order open() adds them, which is also the order
     * evaluation and syncing visit them; emptied when open() fails or close() runs.
     */
    private Vector triggers = new Vector();
    private Thread thread = null;
    /**
     * Volatile because run() reads it on the worker thread while open() and close() write it from
     * callers; every scan entry point also returns early when it is false.
     */
    private volatile boolean running = false;
    /**
     * The one main scan waiting for its sensors to finish; while non-null, further
     * scanAllTriggers() calls are ignored until onComplete() queues it. Guarded by scanLock.
     */
    private ScanJob pendingMainScan;
    /**
     * Same role for the iBeacon sensor scan, cleared by finishSensorScan().
     */
    private ScanJob pendingSensorScan;
    private Object scanLock = new Object();
    /**
     * FIFO of ScanJob objects, used as its own monitor for wait/notify between the scan methods
     * and the worker thread.
     */
    private ArrayList actionQueue = new ArrayList();

    /**
     * Starts the worker first, then creates the database at version 6 with a listener group whose
     * first member is this manager, so its tables are created or upgraded alongside each
     * handler's. Every handler is registered as a schema listener and appended to triggers before
     * database.open(false), so all of them are in the group when opening builds the schema.
     */
    public synchronized void open() {
        // A new thread is made only if the manager is stopped or the old thread is missing or
        // dead, so a second open() while the worker is alive keeps the existing thread.
        if (running == false || thread == null || thread.isAlive() == false) {
            thread = new Thread(this);
            running = true;
            thread.start();
        }

        try {
            SchemaListenerGroup listenerGroup = new SchemaListenerGroup();
            listenerGroup.addListener(this);
            database = PlatformHolder.getInstance().createSqlDatabase("ZdaTriggers", 6, listenerGroup);

            CellTowerTriggerHandler c = new CellTowerTriggerHandler(database);
            listenerGroup.addListener(c);
            triggers.addElement(c);

            WifiMacHandler wm = new WifiMacHandler(database);
            listenerGroup.addListener(wm);
            triggers.addElement(wm);

            WifiSsidTriggerHandler ws = new WifiSsidTriggerHandler(database);
            listenerGroup.addListener(ws);
            triggers.addElement(ws);

            PowerTriggerHandler p = new PowerTriggerHandler(database);
            listenerGroup.addListener(p);
            triggers.addElement(p);

            BluetoothMacTriggerHandler bm = new BluetoothMacTriggerHandler(database);
            listenerGroup.addListener(bm);
            triggers.addElement(bm);

            BluetoothNameTrigger bn = new BluetoothNameTrigger(database);
            listenerGroup.addListener(bn);
            triggers.addElement(bn);

            //
            // Negative triggers
            //

            NegativeCellTowerTriggerHandler nc = new NegativeCellTowerTriggerHandler(database);
            listenerGroup.addListener(nc);
            triggers.addElement(nc);

            WifiNegativeTriggerHandler wn = new WifiNegativeTriggerHandler(database);
            listenerGroup.addListener(wn);
            triggers.addElement(wn);

            WifiSsidNegativeTriggerHandler wsn = new WifiSsidNegativeTriggerHandler(database);
            listenerGroup.addListener(wsn);
            triggers.addElement(wsn);

            NegativeBluetoothMacTrigger nbm = new NegativeBluetoothMacTrigger(database);
            listenerGroup.addListener(nbm);
            triggers.addElement(nbm);

            NegativeBluetoothNameTrigger bnn = new NegativeBluetoothNameTrigger(database);
            listenerGroup.addListener(bnn);
            triggers.addElement(bnn);

            //
            // iBeacon triggers
            //

            IBeaconTriggerHandler ib = new IBeaconTriggerHandler(database);
            listenerGroup.addListener(ib);
            triggers.addElement(ib);

            NegativeIBeaconHandler nib = new NegativeIBeaconHandler(database);
            listenerGroup.addListener(nib);
            triggers.addElement(nib);

            database.open(false);
        } catch (Exception ex) {
            DebugLog.logException("Exception opening triggers database - " + ex.getMessage());
            // On any failure the manager is left with no database and no handlers, so the scan and
            // setup methods log a warning and return, and evaluation finds nothing to run.
            database = null;
            triggers.removeAllElements();
        }
    }

    /**
     * Drops queued jobs and their wake locks before stopping, so the worker finds no leftover
     * work. Clearing running before the interrupt makes the worker leave its loop after the
     * interrupted wait; join waits at most 15000 ms, then the handlers and database are released
     * whether or not the thread has ended.
     */
    public synchronized void close() {
        clearQueue();
        running = false;
        if (thread != null) {
            try {
                thread.interrupt();
                thread.join(15000);
            } catch (Exception ex) {
                DebugLog.logException("Exception stopping trigger thread - " + ex.getMessage());
            }
        }
        triggers.removeAllElements();
        database.close();
        database = null;
    }

    /**
     * Starts the main scan: every handler except the two iBeacon ones and PowerTriggerHandler
     * marks the sensors it needs, Bluetooth is then switched off, and readings are collected
     * asynchronously with this manager as listener. The job waits in pendingMainScan until
     * onComplete() gathers and queues it; a call while one is pending, while stopped, or with no
     * database returns without invoking the callback.
     */
    public void scanAllTriggers(ScanCallback2 callback) {
        synchronized (scanLock) {
            if (running == false) {
                return;
            }

            if (pendingMainScan != null) {
                /*
                 * Already waiting for an existing main scan to complete
                 */
                return;
            }

            if (database == null) {
                //
                // Not already open
                //
                DebugLog.logWarn("Cannot scan triggers as the database has not been opened.");
                return;
            }

            EventReporter scanInfo = new EventReporter(EventReporter.EventType.TRIGGER_SCAN);
            // The EventReporter started here is ended by run() with the scan summary, so it spans
            // sensor gathering, queueing and evaluation.
            scanInfo.logBegin(null);

            SensorData sensorData = new SensorData(this);

            //
            // Mark the sensors that are going to be used
            //

            TriggerHandler t;
            Enumeration e = triggers.elements();
            while (e.hasMoreElements()) {
                t = (TriggerHandler) e.nextElement();
                try {
                    if (t instanceof IBeaconTriggerHandler == true || t instanceof NegativeIBeaconHandler == true || t instanceof PowerTriggerHandler == true) {
                        //
                        // Don't bother with these as they are handled by other scans
                        //
                    } else {
                        // A handler that throws here is logged and skipped; the others still mark
                        // their sensors.
                        t.checkActive(sensorData);
                    }
                } catch (Exception ex) {
                    DebugLog.logException("Exception marking sensor data - " + t.getClass().getName() + " - " + ex.getMessage());
                }
            }

            //
            // Bluetooth is not scanned as part of the main scan
            //

            sensorData.setBluetoothEnabled(false);

            // Set before start() while scanLock is held, so onComplete() finds the job even if
            // completion is reported straight away on this thread or arrives from another one.
            pendingMainScan = new ScanJob(sensorData, scanInfo, callback);
            DebugLog.logVerbose("scanTriggers(): Gathering sensor data...");
            sensorData.start(this);
        }
    }

    /**
     * Only PowerTriggerHandler marks sensors here, and gather() runs synchronously, so the job is
     * queued before the method returns. There is no pending slot for this kind, so each call
     * queues its own job and takes its own wake lock.
     */
    public void scanWifiTriggers(ScanCallback2 callback) {
        synchronized (scanLock) {
            if (running == false) {
                return;
            }

            if (database == null) {
                DebugLog.logWarn("Cannot scan triggers as the database has not been opened.");
                return;
            }

            EventReporter scanInfo = new EventReporter(EventReporter.EventType.TRIGGER_SCAN);
            scanInfo.logBegin(null);

            SensorData sensorData = new SensorData(this);

            //
            // Mark the sensors that are going to be used
            //
            TriggerHandler t;
            Enumeration e = triggers.elements();
            while (e.hasMoreElements()) {
                t = (TriggerHandler) e.nextElement();
                try {
                    if (t instanceof PowerTriggerHandler == true) {
                        t.checkActive(sensorData);
                    }
                } catch (Exception ex) {
                    DebugLog.logException("Exception marking sensor data - " + t.getClass().getName() + " - " + ex.getMessage());
                }
            }

            DebugLog.logVerbose("scanTriggers(): Gathering sensor data...");
            sensorData.gather();

            enqueueScan(new ScanJob(sensorData, scanInfo, callback));
        }
    }

    /**
     * Only the iBeacon and negative iBeacon handlers mark sensors. start(null) registers no
     * listener, so onComplete() is not involved; the job sits in pendingSensorScan until
     * finishSensorScan() queues it.
     */
    public void scanSensorTriggers(ScanCallback2 callback) {
        synchronized (scanLock) {
            if (running == false) {
                return;
            }

            if (pendingSensorScan != null) {
                /*
                 * Already waiting for an existing sensor scan to complete
                 */
                return;
            }

            if (database == null) {
                DebugLog.logWarn("Cannot scan triggers as the database has not been opened.");
                return;
            }

            EventReporter scanInfo = new EventReporter(EventReporter.EventType.TRIGGER_SCAN);
            scanInfo.logBegin(null);

            SensorData sensorData = new SensorData(this);

            //
            // Mark the sensors that are going to be used
            //

            TriggerHandler t;
            Enumeration e = triggers.elements();
            while (e.hasMoreElements()) {
                t = (TriggerHandler) e.nextElement();
                try {
                    if (t instanceof IBeaconTriggerHandler == true || t instanceof NegativeIBeaconHandler == true) {
                        t.checkActive(sensorData);
                    }
                } catch (Exception ex) {
                    DebugLog.logException("Exception marking sensor data - " + t.getClass().getName() + " - " + ex.getMessage());
                }
            }

            pendingSensorScan = new ScanJob(sensorData, scanInfo, callback);
            DebugLog.logVerbose("scanTriggers(): Gathering sensor data...");
            sensorData.start(null);

            // The scan stops, and finishSensorScan() runs, after the BLE scan duration (aux param 0).
            int timeInSecs = ZdaAgent.getInstance().getConfigManager().getAuxParamInt(0);
            ZdaAgent.getInstance().getEventScheduler().scheduleStopBleTriggerScanOneShot(timeInSecs);
        }
    }

    /**
     * Collects whatever the sensor scan found so far, queues it and frees the slot so the next
     * scanSensorTriggers() can start. A call with no pending sensor scan, or while stopped, does
     * nothing.
     */
    public void finishSensorScan() {
        synchronized (scanLock) {
            if (running == false || pendingSensorScan == null) {
                return;
            }

            pendingSensorScan.getSensorData().gather();

            enqueueScan(pendingSensorScan);

            pendingSensorScan = null;
        }
    }

    /**
     * Listener callback from the main scan's SensorData; mirrors finishSensorScan() for
     * pendingMainScan, taking scanLock so it cannot interleave with a new scanAllTriggers() call.
     */
    @Override
    public void onComplete() {
        synchronized (scanLock) {
            if (running == false || pendingMainScan == null) {
                return;
            }

            pendingMainScan.getSensorData().gather();

            enqueueScan(pendingMainScan);

            pendingMainScan = null;
        }
    }

    /**
     * Releases one wake lock per job still queued, matching the one enqueueScan() took for it,
     * then discards the jobs without evaluating them or calling their callbacks.
     */
    public void clearQueue() {
        synchronized (actionQueue) {
            for (int c = 0; c < actionQueue.size(); c++) {
                PlatformFacade.releaseWakeLock();
            }
            actionQueue.clear();
        }
    }

    /**
     * The wake lock is taken under the queue monitor so it is counted together with the job;
     * notify wakes the single worker blocked in dequeueScan().
     */
    private void enqueueScan(ScanJob job) {
        synchronized (actionQueue) {
            PlatformFacade.acquireWakeLock();
            actionQueue.add(job);
            actionQueue.notify();
        }
    }

    /**
     * Blocks the worker until a job exists, re-checking emptiness after each wake-up, and hands
     * out jobs oldest first. An interrupt from close() surfaces here as InterruptedException to
     * run().
     */
    private ScanJob dequeueScan() throws InterruptedException {
        synchronized (actionQueue) {
            while (actionQueue.isEmpty()) {
                actionQueue.wait();
            }
            return (ScanJob) actionQueue.remove(0);
        }
    }

    /**
     * Runs every handler's scan against the same sensor data and result map, so all handlers add
     * into one PairSetMap. Returns true if at least one handler reported firing; a handler that
     * throws is logged and counts as not fired. Synchronized on this so setupTriggers() and
     * close() cannot change the handler list or tables mid-evaluation.
     */
    private synchronized boolean evaluateTriggers(SensorData sensorData, PairSetMap results) {
        boolean fired = false;
        TriggerHandler t;
        Enumeration e = triggers.elements();
        while (e.hasMoreElements()) {
            t = (TriggerHandler) e.nextElement();
            try {
                if (t.scan(sensorData, results)) {
                    fired = true;
                }
            } catch (Exception ex) {
                DebugLog.logException("Exception evaluating trigger " + t.getClass().getName() + " - " + ex.getMessage());
            }
        }
        return fired;
    }

    /**
     * Returns a new Vector holding the networks that match no WifiBlacklist row, or null for null
     * input; the input Vector is not changed. A null mac, ssid or mode column acts as a wildcard,
     * so a row with all three null blocks every network.
     */
    public Vector filterBlacklisted(Vector cells) {
        if (cells == null) {
            return null;
        }

        Vector filtered = new Vector();
        Enumeration e = cells.elements();
        while (e.hasMoreElements()) {
            WifiNetwork cell = (WifiNetwork) e.nextElement();

            boolean blocked = false;
            int mode = cell.getMode();
            // SQLite binds & tighter than =, so the bound hash is ANDed with the row's mask and
            // compared with the stored mac; the second parameter is lowercased to compare with
            // ssid values, which setupTriggers() also stores through lower(). One query runs per
            // network.
            QueryResult result = database.rawQuery("SELECT COUNT(*) FROM WifiBlacklist WHERE (mac is null OR mac=? & mask) AND (ssid is null OR ssid=lower(?)) AND (mode is null OR mode=?)", new String[]{Long.toString(cell.getHash()), cell.getBssid(), Integer.toString(mode)});
            // A null result or no row leaves the network unblocked.
            if (result != null) {
                if (result.hasMore()) {
                    blocked = result.getInt(0) > 0;
                }
                result.close();
            }
            if (blocked == false) {
                filtered.addElement(cell);
            }
        }
        return filtered;
    }

    /**
     * Clears every active flag, then sets it for each id given, so a null list leaves all groups
     * inactive. Elements must be Integer ids; the statement is compiled once and rebound per id,
     * and the handlers' resetActive() runs only after the table is updated.
     */
    public synchronized void updateActiveGroups(Vector activeGroups) {
        SqliteUtils.execSql(database, "UPDATE TriggerGroups SET active=0 WHERE active != 0");
        if (activeGroups != null) {
            Statement stmt = database.compileStatement("UPDATE TriggerGroups SET active=1 WHERE id=?");
            Enumeration e = activeGroups.elements();
            while (e.hasMoreElements()) {
                int id = (Integer) e.nextElement();
                stmt.clearBindings();
                stmt.bindLong(1, id);
                stmt.execute();
            }
            stmt.close();
        }

        TriggerHandler t;
        Enumeration e = triggers.elements();
        while (e.hasMoreElements()) {
            t = (TriggerHandler) e.nextElement();
            t.resetActive();
        }
    }

    /**
     * Fills the outgoing request with the stored timestamps: slot 1 for the Wi-Fi blacklist and
     * slot 2 for trigger actions, as saved by setupTriggers(), plus one id/timestamp pair per
     * TriggerGroups row. With resetTimestamps every timestamp is sent as 0; a missing
     * TriggerTimestamps row also yields 0 through loadTimestamp()'s fallback.
     */
    public void populateRequest(ClientRequest clientRequest, boolean resetTimestamps) {
        TimestampRequest wb = (TimestampRequest) clientRequest.wifiBlacklist.getValue();
        wb.timestamp.setValue(resetTimestamps == true ? 0L : loadTimestamp(1));

        TimestampMessage ta = (TimestampMessage) clientRequest.triggerActions.getValue();
        ta.timestamp.setValue(resetTimestamps == true ? 0L : loadTimestamp(2));

        IdTimestampType tg = (IdTimestampType) clientRequest.triggerGroups.getValue();
        QueryResult result = database.rawQuery("SELECT * FROM TriggerGroups", null);
        if (result != null) {
            while (result.hasMore()) {
                IdTimestamp idts = tg.create();
                // Column 0 is id and column 1 is timestamp, following the TriggerGroups layout in
                // onCreate().
                idts.id.setValue2(result.getInt(0));
                idts.timestamp.setValue(resetTimestamps ? 0L : result.getLong(1));
                tg.addElement(idts);
                result.next();
            }
            result.close();
        }
        // With no stored groups a single placeholder entry of id 0 and timestamp 0 is added, so
        // the group list sent is not empty.
        if (tg.elementCount() == 0) {
            IdTimestamp idts = tg.create();
            idts.id.setValue2(0);
            idts.timestamp.setValue(0L);
            tg.addElement(idts);
        }
    }

    /**
     * Applies a server DeviceConfig in one transaction: each section present in the response
     * replaces its tables, and absent sections leave stored data alone. Only the triggerGroups
     * section drives the handlers' syncTriggers(), which receive the whole message, so handler
     * tables are refreshed only when groups are sent.
     */
    public synchronized void setupTriggers(MlMessage message) {
        if (database == null) {
            DebugLog.logWarn("Cannot setup triggers as the database has not been opened.");
            return;
        }
        if (message == null) {
            DebugLog.logWarn("Cannot setup triggers as the config message is null.");
            return;
        }
        DeviceConfig req = (DeviceConfig) message.response.getValueIfPresent();
        if (req == null) {
            DebugLog.logWarn("Cannot setup triggers as the config message does not contain a response.");
            return;
        }

        // time moves forward by each logged duration, so each log line shows the time since the
        // previous step: starting at 1000, timestamps done at 1040 logs 40 and sets time to 1040,
        // then a handler done at 1100 logs 60.
        long time = PlatformFacade.getElapsedRealtime();
        long duration;

        SqliteUtils.beginTransaction(database);

        DeviceStatusSpec groups = (DeviceStatusSpec) req.triggerGroups.getValueIfPresent();
        if (groups != null) {
            // Groups are rewritten from scratch with active=0 in saveGroupTimestamp(), so all
            // groups are inactive after a config update until updateActiveGroups() runs.
            SqliteUtils.execSql(database, "DELETE FROM TriggerGroups");
            groups.resetIterator();
            DeviceStatus ts = (DeviceStatus) groups.nextElement();
            while (ts != null) {
                // Missing ids or timestamps fall back to 0.
                saveGroupTimestamp(ts.id.getIntOr2(0), ts.timestamp.getLongOr(0L));
                ts = (DeviceStatus) groups.nextElement();
            }

            duration = PlatformFacade.getElapsedRealtime() - time;
            time += duration;
            DebugLog.logVerbose("TriggerManager.setupTriggers() - update timestamps duration = " + duration + "ms");

            TriggerHandler t;
            Enumeration e = triggers.elements();
            while (e.hasMoreElements()) {
                t = (TriggerHandler) e.nextElement();
                t.syncTriggers(message);

                duration = PlatformFacade.getElapsedRealtime() - time;
                time += duration;
                DebugLog.logVerbose("TriggerManager.setupTriggers() - update " + t.getClass().getSimpleName() + " duration = " + duration + "ms");
            }
        }

        TriggerActionList ta = (TriggerActionList) req.triggerActions.getValueIfPresent();
        if (ta != null) {
            // Stored in slot 2, which populateRequest() reads back. Params are deleted before
            // actions because TriggerActionParam refers to TriggerAction ids.
            saveTimestamp(2, ta.timestamp.getLongOr(0L));
            SqliteUtils.execSql(database, "DELETE FROM TriggerActionParam");
            SqliteUtils.execSql(database, "DELETE FROM TriggerAction");
            ActionRefSpec actions = (ActionRefSpec) ta.triggerAction.getValueIfPresent();
            if (actions != null) {
                Statement stmt1 = database.compileStatement("INSERT INTO TriggerAction (id, type) VALUES (?, ?)");
                Statement stmt2 = database.compileStatement("INSERT INTO TriggerActionParam (triggerActionId, paramId, value) VALUES (?, ?, ?)");
                actions.resetIterator();
                ActionRef ar = (ActionRef) actions.nextElement();
                while (ar != null) {
                    // Entries lacking either id or type are skipped along with their params.
                    if (ar.id.present && ar.type.present) {
                        stmt1.clearBindings();
                        stmt1.bindLong(1, ar.id.getIntOr2(0));
                        stmt1.bindLong(2, ar.type.getIntOr2(0));
                        stmt1.executeInsert();
                        ParamsSpec ae = (ParamsSpec) ar.getEntryValue(ar.param);
                        if (ae != null) {
                            ae.resetIterator();
                            KeyValueResponse kv = (KeyValueResponse) ae.nextElement();
                            while (kv != null) {
                                stmt2.clearBindings();
                                stmt2.bindLong(1, ar.id.getIntOr2(0));
                                stmt2.bindLong(2, kv.identifier.getIntOr2(0));
                                stmt2.bindString(3, kv.value.getStringOr(null));
                                stmt2.executeInsert();
                                kv = (KeyValueResponse) ae.nextElement();
                            }
                        }
                    }
                    ar = (ActionRef) actions.nextElement();
                }
                stmt1.close();
                stmt2.close();
            }

            duration = PlatformFacade.getElapsedRealtime() - time;
            time += duration;
            DebugLog.logVerbose("TriggerManager.setupTriggers() - update actions duration = " + duration + "ms");
        }

        WifiBlacklist wb = (WifiBlacklist) req.wifiBlacklist.getValueIfPresent();
        if (wb != null) {
            // The blacklist timestamp goes in slot 1, which populateRequest() reads back.
            saveTimestamp(1, wb.timestamp.getLongOr(0L));
            SqliteUtils.execSql(database, "DELETE FROM WifiBlacklist");
            WifiEntrySpec be = (WifiEntrySpec) wb.wifiBlacklist.getValueIfPresent();
            if (be != null) {
                Statement stmt = database.compileStatement("INSERT INTO WifiBlacklist (mac, mask, ssid, mode) VALUES (?, ?, lower(?), ?)");
                be.resetIterator();
                WifiEntry we = (WifiEntry) be.nextElement();
                while (we != null) {
                    stmt.clearBindings();
                    // Without a mac the mac and mask columns are null, which filterBlacklisted()
                    // treats as any network. With a mac but no mask, the mask falls back to
                    // 0xffffffffffff, 48 one-bits, so the low 48 bits of the network hash must
                    // equal the stored prefix.
                    if (we.mac.present) {
                        stmt.bindLong(1, we.mac.getPrefixOr(0L));
                        stmt.bindLong(2, we.mac.getPrefixMaskOr(0xffffffffffffL));
                    } else {
                        stmt.bindNull(1);
                        stmt.bindNull(2);
                    }
                    stmt.bindString(3, we.ssid.getStringOr(null));
                    // A null mode matches every network mode; a present mode uses 1 as its
                    // fallback.
                    if (we.mode.present) {
                        stmt.bindLong(4, we.mode.getIntOr2(1));
                    } else {
                        stmt.bindNull(4);
                    }
                    stmt.executeInsert();
                    we = (WifiEntry) be.nextElement();
                }
                stmt.close();
            }

            duration = PlatformFacade.getElapsedRealtime() - time;
            time += duration;
            DebugLog.logVerbose("TriggerManager.setupTriggers() - update blacklist duration = " + duration + "ms");
        }
        SqliteUtils.endTransaction(database);

        duration = PlatformFacade.getElapsedRealtime() - time;
        DebugLog.logVerbose("TriggerManager.setupTriggers() - end transaction duration = " + duration + "ms");
    }

    /**
     * IF NOT EXISTS makes the call harmless when tables already exist; onUpgrade() calls it after
     * dropping them. TriggerTimestamps holds slot 1 for the blacklist and slot 2 for actions.
     */
    @Override
    public void onCreate(SqlDatabase db) {
        SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS WifiBlacklist (mac INTEGER, mask INTEGER, ssid TEXT, mode INTEGER)");
        SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS TriggerAction (id INTEGER PRIMARY KEY, type INTEGER)");
        SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS TriggerActionParam (triggerActionId INTEGER, paramId INTEGER, value TEXT, FOREIGN KEY(triggerActionId) REFERENCES TriggerAction(id))");
        SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS TriggerGroups (id INTEGER PRIMARY KEY, timestamp INTEGER, active INTEGER)");
        SqliteUtils.execSql(db, "CREATE TABLE IF NOT EXISTS TriggerTimestamps (id INTEGER PRIMARY KEY, timestamp INTEGER)");
    }

    /**
     * Any version change discards all five tables and their data and recreates them empty; with
     * TriggerTimestamps empty, populateRequest() sends 0 timestamps until the next config is
     * saved. TriggerActionParam is dropped before TriggerAction, which it references.
     */
    @Override
    public void onUpgrade(SqlDatabase db, int oldVersion, int newVersion) {
        SqliteUtils.execSql(db, "DROP TABLE IF EXISTS WifiBlacklist");
        SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerActionParam");
        SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerAction");
        SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerGroups");
        SqliteUtils.execSql(db, "DROP TABLE IF EXISTS TriggerTimestamps");
        onCreate(db);
    }

    /**
     * INSERT OR REPLACE on the id primary key, so a duplicate id within one config keeps the last
     * timestamp; active always starts at 0.
     */
    private void saveGroupTimestamp(int id, long timestamp) {
        Statement stmt = database.compileStatement("INSERT OR REPLACE INTO TriggerGroups (id, timestamp, active) VALUES (?, ?, 0)");
        stmt.bindLong(1, id);
        stmt.bindLong(2, timestamp);
        stmt.execute();
        stmt.close();
    }

    /**
     * Keeps one timestamp row per slot; replacing on the primary key avoids duplicates.
     */
    private void saveTimestamp(int id, long timestamp) {
        Statement stmt = database.compileStatement("INSERT OR REPLACE INTO TriggerTimestamps (id, timestamp) VALUES (?, ?)");
        stmt.bindLong(1, id);
        stmt.bindLong(2, timestamp);
        stmt.execute();
        stmt.close();
    }

    /**
     * Returns 0, the fallback passed in, when no row exists for the slot.
     */
    private long loadTimestamp(int id) {
        return SqliteUtils.queryLong(database, "SELECT timestamp FROM TriggerTimestamps WHERE id=?", new String[]{String.valueOf(id)}, 0L);
    }

    /**
     * Worker loop: takes one job at a time, evaluates it, hands fired results and the sensor data
     * to a new TriggerActioner, ends the scan's EventReporter with a summary, then calls the
     * callback, flushes the task broker and releases the job's wake lock. Any exception, including
     * an interrupt, is logged and the loop re-checks running, which only close() sets false.
     */
    @Override
    public void run() {
        while (running == true) {
            try {
                ScanJob job = dequeueScan();
                PairSetMap results = new PairSetMap();
                DebugLog.logVerbose("scanTriggers(): Evaluating now...");
                boolean fired = evaluateTriggers(job.getSensorData(), results);
                DebugLog.logVerbose("scanTriggers(): Triggers fired=" + fired);

                if (fired == true) {
                    TriggerActioner act = new TriggerActioner(this);
                    act.sendSensorData(results, job.getSensorData());
                }

                // Summary is fired flag with results, Wi-Fi count and BLE count, using -1 for an
                // enabled sensor with no data and nothing for a disabled one; e.g. not fired, 5
                // Wi-Fi networks and BLE off gives "false,,5,".
                StringBuffer buf = new StringBuffer();
                buf.append(fired == true ? ("true," + results.toString()) : "false,");
                buf.append(",");
                if (job.getSensorData().isWifiEnabled() == true) {
                    if (job.getSensorData().getWifiData() != null) {
                        buf.append(job.getSensorData().getWifiData().size());
                    } else {
                        buf.append(-1);
                    }
                }
                buf.append(",");
                if (job.getSensorData().isBleEnabled() == true) {
                    if (job.getSensorData().getBleData() != null) {
                        buf.append(job.getSensorData().getBleData().size());
                    } else {
                        buf.append(-1);
                    }
                }

                job.getScanInfo().logEnd(buf.toString());

                ScanCallback2 callback = job.getCallback();
                // The callback may be null; it runs on the worker thread after actions were
                // dispatched.
                if (callback != null) {
                    callback.onScanComplete(fired, results);
                }

                ZdaAgent.getInstance().getTaskBroker().flushQueue();
                // Releases the lock enqueueScan() took for this job.
                PlatformFacade.releaseWakeLock();
            } catch (InterruptedException ex) {
                DebugLog.logException("TriggerManager: InterruptedException - " + ex.getMessage());
            } catch (Exception ex) {
                DebugLog.logException("TriggerManager: Exception evaluating/executing triggers - " + ex.getMessage());
            }
        }
    }

    /**
     * Sums countActive() of the handlers the main scan uses, all but the two iBeacon handlers and
     * PowerTriggerHandler; the three count methods split the handlers the same way the scan
     * methods do.
     */
    public synchronized int getMainCount() {
        int count = 0;
        TriggerHandler th;
        Enumeration e = triggers.elements();
        while (e.hasMoreElements()) {
            th = (TriggerHandler) e.nextElement();

            if (th instanceof IBeaconTriggerHandler == true || th instanceof NegativeIBeaconHandler == true) {
                //
                // Sensor
                //
            } else if (th instanceof PowerTriggerHandler == true) {
                //
                // Wifi
                //
            } else {
                //
                // Main
                //
                count += th.countActive();
            }
        }

        return count;
    }

    /**
     * Sums countActive() of only the iBeacon and negative iBeacon handlers, the ones
     * scanSensorTriggers() uses.
     */
    public synchronized int getSensorCount() {
        int count = 0;
        TriggerHandler th;
        Enumeration e = triggers.elements();
        while (e.hasMoreElements()) {
            th = (TriggerHandler) e.nextElement();

            if (th instanceof IBeaconTriggerHandler == true || th instanceof NegativeIBeaconHandler == true) {
                //
                // Sensor
                //
                count += th.countActive();
            } else if (th instanceof PowerTriggerHandler == true) {
                //
                // Wifi
                //
            } else {
                //
                // Main
                //
            }
        }

        return count;
    }

    /**
     * Sums countActive() of only PowerTriggerHandler, the one handler scanWifiTriggers() uses.
     */
    public synchronized int getWifiCount() {
        int count = 0;
        TriggerHandler th;
        Enumeration e = triggers.elements();
        while (e.hasMoreElements()) {
            th = (TriggerHandler) e.nextElement();

            if (th instanceof IBeaconTriggerHandler == true || th instanceof NegativeIBeaconHandler == true) {
                //
                // Sensor
                //
            } else if (th instanceof PowerTriggerHandler == true) {
                //
                // Wifi
                //
                count += th.countActive();
            } else {
                //
                // Main
                //
            }
        }

        return count;
    }

    /**
     * Rebuilds an ActionRef from the stored rows for triggerId, or returns null if the database is
     * closed or no action has that id. Column order follows onCreate(): id and type in
     * TriggerAction, paramId at 1 and value at 2 in TriggerActionParam; params are added only when
     * at least one row exists.
     */
    public synchronized ActionRef getTriggerAction(int triggerId) {
        ActionRef ARef = null;
        QueryResult result;
        QueryResult params;

        if (database == null) {
            DebugLog.logWarn("Cannot get trigger action as the database has not been opened.");
            return null;
        }

        result = database.rawQuery("SELECT * FROM TriggerAction WHERE id=?",
                new String[]{Integer.toString(triggerId)});
        if (result != null) {
            if (result.hasMore()) {
                ARef = new ActionRef((byte) 0);
                ARef.id.setValue2(result.getInt(0));
                ARef.type.setValue2(result.getInt(1));

                params = database.rawQuery("SELECT * FROM TriggerActionParam WHERE triggerActionId=?",
                        new String[]{Integer.toString(triggerId)});
                if (params != null) {
                    if (params.hasMore()) {
                        ParamsSpec parmsSpec = (ParamsSpec) ARef.param.getValue();
                        while (params.hasMore()) {
                            KeyValueResponse keyValueResponse = (KeyValueResponse) parmsSpec.newParams();
                            keyValueResponse.identifier.setValue2(params.getInt(1));
                            keyValueResponse.value.setValue2(params.getString(2));
                            parmsSpec.addElement(keyValueResponse);
                            params.next();
                        }
                    }
                    params.close();
                }
            }
            result.close();
        }

        return ARef;
    }

    /**
     * Bundles one scan's sensor data, the EventReporter started by the scan method, and the
     * caller's callback, which may be null, for hand-off through actionQueue to run().
     */
    private class ScanJob {
        private SensorData sensorData;
        private EventReporter scanInfo;
        private ScanCallback2 callback;

        private ScanJob(SensorData sensorData, EventReporter scanInfo, ScanCallback2 callback) {
            this.sensorData = sensorData;
            this.scanInfo = scanInfo;
            this.callback = callback;
        }

        public SensorData getSensorData() {
            return sensorData;
        }

        public EventReporter getScanInfo() {
            return scanInfo;
        }

        public ScanCallback2 getCallback() {
            return callback;
        }

    }

}
