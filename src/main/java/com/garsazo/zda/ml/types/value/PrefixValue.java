/*
 * Address-prefix field with header code 9: a one-byte prefix length followed only by the bytes
 * that length covers. The address is left-aligned in a 48-bit value, so wire byte i lands at shift
 * (5 - i) * 8 and the low bytes that are not carried stay zero. appendTo, size and getMask all
 * derive from prefixLength, which starts at 48, so a new value covers all six bytes.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;
import com.garsazo.zda.ml.FieldTag;

public class PrefixValue extends FieldTag
{
    public PrefixValue(byte num) {
        super(num, (byte) 9);

        address = 0;
        prefixLength = 48;
    }

    /**
     * With prefixLength 20 this gives (19 / 8) + 1 = 3 bytes. With 0 it gives 1, because Java
     * integer division truncates -1 / 8 to 0.
     */
    private int getHostBits()
    {
        // number of bytes holding the prefix: ceiling of prefixLength / 8
        return (((int)prefixLength - 1) / 8) + 1;
    }

    public int read(java.io.InputStream inStream)
        throws java.io.IOException
    {
        prefixLength = (byte)ByteIo.readInt(inStream, 1);
        int hostBits = getHostBits();

        // The address is cleared first so that bytes beyond the prefix keep nothing from an
        // earlier read.
        address = 0;
        for (int i = 0; i < hostBits; i++) {
            long bits = inStream.read();
            // With prefixLength 20, the three bytes land at shifts 40, 32 and 24.
            address |= (bits << ((5 - i) * 8));
        }

        return 1 + hostBits;
    }

    public int write(java.io.OutputStream outStream)
        throws java.io.IOException
    {
        int size = super.write(outStream);
        ByteIo.writeInt(outStream, prefixLength, 1);

        int hostBits = getHostBits();
        for (int i = 0; i < hostBits; i++) {
            long mask = 0xFFl << ((5 - i) * 8);
            int bits = (int)((address & mask) >> ((5 - i) * 8));
            outStream.write((byte)bits);
        }

        return size + 1 + hostBits;
    }

    public void appendTo(StringBuffer s, int ilevel)
    {
        int hostBits = getHostBits();

        // Extract the address bytes
        int shift = 5;
        for (; shift >= 0; shift--) {
            String octet;
            // Octets beyond the carried bytes print as xx, so a 20-bit prefix 0a:01:02 shows as
            // 0a:01:02:xx:xx:xx/20.
            if ((5 - shift) < hostBits) {
                long mask = 0xFFl << (shift * 8);
                int current = (int)((address & mask) >> (shift * 8));
                if (current < 16) {
                    // Pad the octet to 2 digits
                    s.append('0');
                }

                octet = Integer.toHexString(current);
            } else {
                octet = "xx";
            }
            s.append(octet);
            
            if (shift != 0) {
                s.append(":");
            }
        }

        // Add the length
        s.append("/");
        s.append(prefixLength);
        return;
    }

    public boolean matches(com.garsazo.zda.ml.MlElement element) {
        boolean ret = false;
        if (element instanceof PrefixValue) {
            PrefixValue test = (PrefixValue)element;
            ret = (this.address == test.address &&
                    this.prefixLength == test.prefixLength);
        }
        return ret;
    }

    public int size() { return super.size() + 1 + getHostBits(); }

    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        appendTo(ret, 0);
        return ret.toString();
    }

    /**
     * @return Returns the address.
     */
    public long getAddress() {
        return address;
    }
    /**
     * Return the mask for the prefix...
     */
    public long getMask()
    {
        // Sets the top prefixLength bits of 48; for 20, ((1 << 20) - 1) << 28 gives
        // 0xFFFFF0000000.
        return (((1l << prefixLength) - 1) << (6 * 8 - prefixLength));
    }

    private long address;
    private byte prefixLength;
}
