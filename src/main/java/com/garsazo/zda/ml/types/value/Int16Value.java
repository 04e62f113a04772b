/*
 * Two-byte signed integer field with header code 2. read takes only the data bytes, write adds the
 * header, and size() counts 3.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;

public class Int16Value extends IntValue
{
    public Int16Value(byte num) {
        super(num, (byte) 2);
    }

    public Int16Value(byte num, short val) {
        super(num, (byte) 2, val);
    }

    public int read(java.io.InputStream inStream)
        throws java.io.IOException
    {
        // The short cast sign-extends, so bytes FF FF read as -1, not 65535.
        value = (short)ByteIo.readInt(inStream, 2);
        return 2;
    }

    public int write(java.io.OutputStream outStream)
        throws java.io.IOException
    {
        int size = super.write(outStream);
        ByteIo.writeInt(outStream, value, 2);
        return size + 2;
    }


    public int size() { return 3; }

}
