/*
 * One-byte integer field with header code 1. SizedIntType creates this class directly for 8-bit
 * elements.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;

public class Int8ValueBase extends IntValue
{
    public Int8ValueBase(byte num) {
        super(num, (byte) 1);
    }

    public Int8ValueBase(byte num, int val) {
        super(num, (byte) 1, val);
    }

    public int read(java.io.InputStream inStream)
        throws java.io.IOException
    {
        // The byte cast sign-extends, so 0xFF reads as -1.
        value = (byte)ByteIo.readInt(inStream, 1);
        return 1;
    }

    public int write(java.io.OutputStream outStream)
        throws java.io.IOException
    {
        int size = super.write(outStream);
        // OutputStream.write(int) emits only the low eight bits, so any higher bits of value are
        // dropped.
        outStream.write(value);
        return size + 1;
    }


    public int size() { return 2; }

    
}
