/*
 * Caches GSM cells seen by the phone, keyed by cell id, so callers can read the cells heard within
 * a recent time window. The constructor registers the instance with TelephonyManager for cell
 * location and signal strength events. onCellLocationChanged adds a CellInfo for each new cell id,
 * with MCC and MNC parsed from the network operator string, and onSignalStrengthsChanged writes a
 * dBm value into the entry of the current cell. Every callback first drops entries older than
 * maxAgeMs, and all access to the map and to maxAgeMs goes through one ReentrantLock.
 */
package com.velvetec.location;

import android.annotation.SuppressLint;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.velvetec.client.PermissionNotGrantedException;
import com.velvetec.compat.AppContextHolder;
import com.velvetec.compat.ByteStrings;
import com.velvetec.compat.VelveTecLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CellStateListener extends PhoneStateListener {
    /**
     * Default of 300000 ms, five minutes; the constructor replaces it with its argument before
     * registering, so callbacks never see the default.
     */
    private long maxAgeMs = 300000L;
    private Lock lock = new ReentrantLock();
    @SuppressLint({"UseSparseArrays"})
    private Map<Integer, CellInfo> cells = new HashMap();

    public CellStateListener(long cacheLifetimeMs) throws PermissionNotGrantedException {
        super();
        this.maxAgeMs = cacheLifetimeMs;
        this.cells.clear();
        TelephonyManager manager = (TelephonyManager) AppContextHolder.getSystemService("phone");
        // If listen throws SecurityException, the failure goes to
        // ByteStrings.throwPermissionNotGranted and no listener is registered.
        try {
            // LISTEN_CELL_LOCATION | LISTEN_SIGNAL_STRENGTHS
            manager.listen(this, 272);
        } catch (SecurityException e) {
            ByteStrings.throwPermissionNotGranted();
            return;
        }
    }

    /**
     * Removes entries whose age exceeds maxAgeMs; an entry stamped at 1000 with maxAgeMs 300000
     * goes once the clock passes 301000. Callers must already hold the lock, since this walks and
     * edits the map through its iterator.
     */
    private void evictExpired() {
        Iterator it = this.cells.entrySet().iterator();
        while(it.hasNext()) {
            CellInfo ci = (CellInfo)((Map.Entry)it.next()).getValue();
            if (ci.getTimestamp() + this.maxAgeMs < System.currentTimeMillis()) {
                it.remove();
            }
        }
    }

    public void setMaxAge(long maxAgeMs) {
        try {
            this.lock.lock();
            this.maxAgeMs = maxAgeMs;
        } finally {
            this.lock.unlock();
        }
    }

    public boolean isEmpty() {
        try {
            this.lock.lock();
            return this.cells.isEmpty();
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        try {
            this.lock.lock();
            this.evictExpired();
            // Only GSM locations are stored; any other CellLocation, including null, is logged and
            // ignored.
            if (!(location instanceof GsmCellLocation)) {
                VelveTecLog.logWarning("There is only GsmCellLocation supported! You need to extend this callback in order to support CDMA raido!");
            } else {
                GsmCellLocation gsm = (GsmCellLocation)location;
                // A cached cell id is left untouched, so re-entering the same cell refreshes
                // neither its timestamp nor its LAC.
                if (!this.cells.containsKey(gsm.getCid())) {
                    TelephonyManager manager = (TelephonyManager) AppContextHolder.getSystemService("phone");
                    // Integer.MAX_VALUE marks a code that could not be read. For an operator
                    // string "12345" the first three digits give MCC 123 and the rest give MNC 45;
                    // a string of exactly three digits leaves an empty MNC part, whose parse
                    // fails, so only MNC keeps the marker.
                    int mcc = Integer.MAX_VALUE;
                    int mnc = Integer.MAX_VALUE;
                    String networkOperator = manager.getNetworkOperator();
                    if (networkOperator != null && networkOperator.length() >= 3) {
                        String mccStr = networkOperator.substring(0, 3);
                        String mncStr = networkOperator.substring(3);
                        try {
                            mcc = Integer.parseInt(mccStr);
                        } catch (Exception e) {
                            VelveTecLog.logThrowable(e, "An exception while parsing Mobile Country Code from network operator (MCC+MNC). Value: {0}", VelveTecLog.valueOrEmpty(mccStr));
                        }

                        try {
                            mnc = Integer.parseInt(mncStr);
                        } catch (Exception e) {
                            VelveTecLog.logThrowable(e, "An exception while parsing Mobile Network Code from network operator (MCC+MNC). Details: {0}", VelveTecLog.valueOrEmpty(mncStr));
                        }
                    }

                    // The timestamp taken here is what evictExpired ages; the three further
                    // Integer.MAX_VALUE arguments are values not known at this point.
                    CellInfo ci = new CellInfo(gsm.getCid(), gsm.getLac(), mcc, mnc, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, System.currentTimeMillis());
                    this.cells.put(gsm.getCid(), ci);
                }
            }
        } finally {
            this.lock.unlock();
        }

    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        try {
            this.lock.lock();
            this.evictExpired();
            // The cell is looked up from TelephonyManager rather than passed in, and a strength
            // update is dropped when that cell id has no cached entry yet.
            TelephonyManager manager = (TelephonyManager) AppContextHolder.getSystemService("phone");
            CellLocation location = manager.getCellLocation();
            if (location instanceof GsmCellLocation) {
                GsmCellLocation gsmLoc = (GsmCellLocation)location;
                if (this.cells.containsKey(gsmLoc.getCid())) {
                    // A reading of 10 becomes 10 * 2 - 113 = -93 dBm. The stored CellInfo itself
                    // is changed, so lists already returned by getCells see the new value.
                    CellInfo ci = (CellInfo)this.cells.get(gsmLoc.getCid());
                    // ASU to dBm
                    ci.setSignalStrength(signalStrength.getGsmSignalStrength() * 2 - 113);
                }
            }
        } finally {
            this.lock.unlock();
        }

    }

    /**
     * Copies the entries into a new list under the lock; the CellInfo objects are shared, not
     * copied. No eviction runs here, so entries past maxAgeMs remain until the next telephony
     * callback.
     */
    public List<CellInfo> getCells() {
        List<CellInfo> result = new ArrayList<CellInfo>();
        try {
            this.lock.lock();
            Iterator iterator = this.cells.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<Integer, CellInfo> entry = (Map.Entry)iterator.next();
                result.add(entry.getValue());
            }
        } finally {
            this.lock.unlock();
        }
        return result;
    }
}
