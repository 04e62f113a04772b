package com.velvetec.ble.scan;

/**
 * The beacon formats the scanner knows. The type code is the value of the layout's matched bytes,
 * read in the order they are sent; the Eddystone frames share one and differ by frame code. A
 * layout names the advertising data type to read ("ff" manufacturer data, "16" service data) and
 * then its fields by byte offset in that data: m match (with the expected bytes), u uuid, i and j
 * the two ids (an "x" makes an id hexadecimal), p the calibrated transmit power, f the frame type.
 */
public enum BeaconType {
    UNKNOWN(0, "unknown", 0, -1, ""),
    IBEACON(1, "ibeacon", 0x0215, -1, "ff:m2-3=0215,u4-19,i20-21,j22-23,p24"),
    ALTBEACON(2, "altbeacon", 0xBEAC, -1, "ff:m2-3=beac,u4-19,i20-21,j22-23,p24"),
    KONTAKT(3, "kontakt", 0x6AFE, -1, "16:m0-1=6afe,u2-17,i18-19,j20-21,p22"),
    SAMSUNG(4, "samsung", 0x7500, -1, "ff:m0-1=7500,u2-17,i18-19,j20-21,p22"),
    EDDYSTONE_UID(5, "eddystone_uid", 0xAAFE, 0x00, "16:m0-1=aafe,f2=00,p3,u4-13,i14-19x"),
    EDDYSTONE_URL(6, "eddystone_url", 0xAAFE, 0x10, "16:m0-1=aafe,f2=10,p3"),
    EDDYSTONE_TLM(7, "eddystone_tlm", 0xAAFE, 0x20, "16:m0-1=aafe,f2=20");

    private final int code;
    private final String name;
    private final int typeCode;
    private final int frameCode;
    private final String layout;

    BeaconType(int code, String name, int typeCode, int frameCode, String layout) {
        this.code = code;
        this.name = name;
        this.typeCode = typeCode;
        this.frameCode = frameCode;
        this.layout = layout;
    }

    public static BeaconType fromCode(int code) {
        for (BeaconType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getFrameCode() {
        return frameCode;
    }

    public String getLayout() {
        return layout;
    }
}
