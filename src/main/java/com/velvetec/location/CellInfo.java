package com.velvetec.location;

/**
 * A GSM cell seen by the telephony callbacks. Integer.MAX_VALUE marks a value not known; the
 * timestamp is wall-clock milliseconds of the first sighting.
 */
public class CellInfo
{
    private final int cid;
    private final int lac;
    private final int mcc;
    private final int mnc;
    private int signalStrength;
    private final int psc;
    private final int timingAdvance;
    private final long timestamp;

    public CellInfo(int cid, int lac, int mcc, int mnc, int signalStrength, int psc, int timingAdvance, long timestamp)
    {
        this.cid = cid;
        this.lac = lac;
        this.mcc = mcc;
        this.mnc = mnc;
        this.signalStrength = signalStrength;
        this.psc = psc;
        this.timingAdvance = timingAdvance;
        this.timestamp = timestamp;
    }

    public int getCid()
    {
        return cid;
    }

    public int getLac()
    {
        return lac;
    }

    public int getMcc()
    {
        return mcc;
    }

    public int getMnc()
    {
        return mnc;
    }

    /**
     * In dBm.
     */
    public int getSignalStrength()
    {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength)
    {
        this.signalStrength = signalStrength;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Milliseconds since the cell was first seen.
     */
    public long getAge()
    {
        return System.currentTimeMillis() - timestamp;
    }
}
