package com.velvetec.bluetooth.ble.parser;

import java.util.List;

/**
 * The fields one layout read from one advertisement.
 */
public class BeaconPacket {

    /**
     * A beacon id as text: a uuid, a decimal number, or hexadecimal with a 0x prefix.
     */
    public static class Identifier {
        private final String value;

        Identifier(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private final int typeCode;
    private final int frameType;
    private final Identifier uuid;
    private final Identifier id1;
    private final Identifier id2;
    private final int txPower;
    private final int rssi;
    private final String extra;
    private final int frameFlags;
    private final List<String> services;

    BeaconPacket(int typeCode, int frameType, Identifier uuid, Identifier id1, Identifier id2, int txPower, int rssi,
                 String extra, int frameFlags, List<String> services) {
        this.typeCode = typeCode;
        this.frameType = frameType;
        this.uuid = uuid;
        this.id1 = id1;
        this.id2 = id2;
        this.txPower = txPower;
        this.rssi = rssi;
        this.extra = extra;
        this.frameFlags = frameFlags;
        this.services = services;
    }

    public int getTypeCode() {
        return typeCode;
    }

    /**
     * -1 when the layout has no frame type.
     */
    public int getFrameType() {
        return frameType;
    }

    public Identifier getUuid() {
        return uuid;
    }

    public Identifier getId1() {
        return id1;
    }

    public Identifier getId2() {
        return id2;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * The sending device's address, or empty when it is not known.
     */
    public String getExtra() {
        return extra;
    }

    /**
     * The advertisement's flags byte, 0 when it sent none.
     */
    public int getFrameFlags() {
        return frameFlags;
    }

    /**
     * The 16-bit service uuids the advertisement lists, as four hex digits each.
     */
    public List<String> getServices() {
        return services;
    }
}
