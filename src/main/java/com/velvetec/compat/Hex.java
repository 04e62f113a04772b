/*
 * Formats byte arrays as hexadecimal text: colon-separated uppercase pairs taken from precomputed
 * tables, or one unbroken lowercase string built from a local digit table.
 */
package com.velvetec.compat;

public class Hex {
    private static final char[] HEX_DIGITS =
                { '0', '1', '2', '3', '4', '5', '6', '7',
                        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    private static final char[] HEX_HIGH = new char[256];
    private static final char[] HEX_LOW = new char[256];

    private static final byte DECODE_TABLE[] = new byte[103];

    static {
        // High digits and low digits of hex values.
        for (int i = 0; i < 256; i++) {
            // Each entry holds one digit of the byte value i, so 0xAB maps to 'A' in HEX_HIGH and
            // 'B' in HEX_LOW.
            HEX_HIGH[i] = HEX_DIGITS[(i >>> 4) & 0xF];
            HEX_LOW[i] = HEX_DIGITS[(i & 0xF)];
        }

        // A table of hex digits used for decoding.
        // '-1' marks characters that are not hex digits.
        for (int i=0; i<=70; i++) {
            DECODE_TABLE[i] = (byte)(-1);
        }
        for (byte i=0; i<10; i++) {
            DECODE_TABLE[i+'0'] = i;
        }
        for (byte i=0; i<6; i++) {
            DECODE_TABLE[i+'A'] = (byte)(i+10);
            DECODE_TABLE[i+'a'] = (byte)(i+10);
        }
    }

    public static String toColonHexString(byte[] mac, boolean truncateZeroByte){
        StringBuilder stringBuilder = new StringBuilder();

        for (int i=0; i<mac.length; i++){
            int bt = mac[i] & 0xFF;
            // Only a zero last byte is dropped: {0x01, 0x00} gives "01" rather than "01:00", while
            // zeros elsewhere are kept.
            if (truncateZeroByte && bt == 0 && i == mac.length -1){
                break;
            }
            if (i > 0){
                stringBuilder.append(':');
            }
            stringBuilder.append(HEX_HIGH[bt]);
            stringBuilder.append(HEX_LOW[bt]);
        }

        return stringBuilder.toString();
    }

    public static String toHexString(byte[] bytes) {
        final byte[] hexDigits = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };

        byte[] hex = new byte[2 * bytes.length];
        int index = 0;

        for (byte b : bytes) {
            int v = b & 0xFF;
            // Masking with 0xFF stops sign extension, so the byte -1 becomes 255 and yields "ff",
            // high nibble first.
            hex[index++] = hexDigits[v >>> 4];
            hex[index++] = hexDigits[v & 0xF];
        }

        return new String(hex);
    }

}
