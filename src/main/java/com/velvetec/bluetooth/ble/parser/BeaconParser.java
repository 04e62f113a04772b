package com.velvetec.bluetooth.ble.parser;

import android.bluetooth.BluetoothDevice;

import com.velvetec.compat.Hex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads one beacon layout (see BeaconType) out of a scan record, which is a run of advertising
 * structures, each a length byte, a type byte and its data.
 */
public class BeaconParser {
    private int adType = -1;
    private String[] fields = new String[0];

    public BeaconParser setLayout(String layout) {
        int colon = layout.indexOf(':');
        if (colon > 0) {
            adType = Integer.parseInt(layout.substring(0, colon), 16);
            fields = layout.substring(colon + 1).split(",");
        }
        return this;
    }

    /**
     * The packet when the record holds this layout's data type and its match bytes; else null.
     */
    public BeaconPacket parse(byte[] scanRecord, int rssi, BluetoothDevice device) {
        if (adType < 0 || scanRecord == null) {
            return null;
        }
        byte[] data = null;
        int flags = 0;
        List<String> services = new ArrayList<String>();
        int i = 0;
        while (i + 1 < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            byte[] content = Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length);
            if (type == 0x01 && content.length > 0) {
                flags = content[0] & 0xFF;
            } else if (type == 0x02 || type == 0x03) {
                // 16-bit service uuids, least significant byte first
                for (int j = 0; j + 1 < content.length; j += 2) {
                    services.add(Hex.toHexString(new byte[] {content[j + 1], content[j]}));
                }
            } else if (type == adType && data == null) {
                data = content;
            }
            i += length + 1;
        }
        if (data == null) {
            return null;
        }

        int typeCode = -1;
        int frameType = -1;
        // the common calibration at one meter when the layout carries none
        int txPower = -64;
        String uuid = null;
        String id1 = null;
        String id2 = null;
        for (String field : fields) {
            char kind = field.charAt(0);
            String spec = field.substring(1);
            String expected = null;
            int equals = spec.indexOf('=');
            if (equals >= 0) {
                expected = spec.substring(equals + 1);
                spec = spec.substring(0, equals);
            }
            boolean hexId = spec.endsWith("x");
            if (hexId) {
                spec = spec.substring(0, spec.length() - 1);
            }
            String[] range = spec.split("-");
            int start = Integer.parseInt(range[0]);
            int end = range.length > 1 ? Integer.parseInt(range[1]) : start;
            if (end >= data.length) {
                return null;
            }
            byte[] bytes = Arrays.copyOfRange(data, start, end + 1);
            String hex = Hex.toHexString(bytes);
            if (expected != null && !expected.equalsIgnoreCase(hex)) {
                return null;
            }
            switch (kind) {
                case 'm':
                    typeCode = Integer.parseInt(hex, 16);
                    break;
                case 'f':
                    frameType = bytes[0] & 0xFF;
                    break;
                case 'p':
                    txPower = bytes[0];
                    break;
                case 'u':
                    uuid = bytes.length == 16
                            ? hex.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5")
                            : "0x" + hex;
                    break;
                case 'i':
                    id1 = hexId ? "0x" + hex : String.valueOf(Long.parseLong(hex, 16));
                    break;
                case 'j':
                    id2 = hexId ? "0x" + hex : String.valueOf(Long.parseLong(hex, 16));
                    break;
                default:
                    break;
            }
        }
        return new BeaconPacket(typeCode, frameType, identifier(uuid), identifier(id1), identifier(id2), txPower, rssi,
                device != null ? device.getAddress() : "", flags, services);
    }

    private static BeaconPacket.Identifier identifier(String value) {
        return value != null ? new BeaconPacket.Identifier(value) : null;
    }
}
