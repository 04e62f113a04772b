/*
 * Six-byte hardware address field with header code 4, kept in the low 48 bits of a long. read and
 * write carry six data bytes, setAddress accepts a long or colon-separated hex text, and appendTo
 * prints six two-digit hex octets.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;
import com.garsazo.zda.ml.FieldTag;

public class MacAddressValue extends FieldTag
{
    public MacAddressValue(byte num) {
        super(num, (byte) 4);
    }

    public int read(java.io.InputStream inStream)
        throws java.io.IOException
    {
        address = ByteIo.readLong(inStream, 6);
        return 6;
    }


    public int write(java.io.OutputStream outStream)
        throws java.io.IOException
    {
        int size = super.write(outStream);
        ByteIo.writeLong(outStream, address, 6);
        return size + 6;
    }
    
    public void setAddress(long a)
    {
        // The mask keeps only 48 bits, so higher bits of a passed or parsed value never reach
        // write or matches.
        address = a & 0xFFFFffffFFFFl;
    }

    /**
     * Each colon-separated piece is left-padded to two hex digits, and the joined text is parsed
     * as hex, so "1:2:a:bb:c:d" becomes 01020abb0c0d. An empty piece becomes 00, longer pieces are
     * kept whole, and text that is not hex makes Long.parseLong throw NumberFormatException.
     */
    public void setAddress(String addr)
    {
        StringBuffer asString = new StringBuffer();

        int start = 0;
        int found = -1;
        do {
            found = addr.indexOf(':', start);
            String octet;
            if (found == -1) {
                octet = addr.substring(start);
            } else {
                octet = addr.substring(start, found);
                start = found + 1;
            }

            if (octet.length() == 0) {
                asString.append("00");
            } else if (octet.length() == 1) {
                asString.append("0");
            }
            asString = asString.append(octet);
        } while (found != -1);

        this.setAddress(Long.parseLong(asString.toString(), 16));
    }


    public void appendTo(StringBuffer s, int ilevel)
    {
        // Extract the address bytes
        int shift = 5;
        // Walks the octets from shift 5 (bits 40 to 47) down to 0, so 0x0102030A0B0C prints as
        // 01:02:03:0a:0b:0c in lower-case hex.
        for (; shift >= 0; shift--) {
            long mask = 0xFFl << (shift * 8);
            int current = (int)((address & mask) >> (shift * 8));
            if (current < 16) {
                // Pad the octet to 2 digits
                s.append('0');
            }

            s.append(Integer.toHexString(current));
            
            if (shift != 0) {
                s.append(":");
            }
        }
        return;
    }

    public boolean matches(com.garsazo.zda.ml.MlElement element) {
        return (element instanceof MacAddressValue) && (address == ((MacAddressValue)element).address);
    }

    public int size() { return 7; }

    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        appendTo(ret, 0);
        return ret.toString();
    }

    private long address;

}
