/*
 * Four-byte integer field with header code 3. read consumes and returns the four data bytes, while
 * write adds the header, so size() is 5.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;

public class Int32Value extends IntValue
{
    public Int32Value(byte num) {
        super(num, (byte) 3);
    }

    public Int32Value(byte num, int val) {
        super(num, (byte) 3, val);
    }

    public int read(java.io.InputStream inStream)
        throws java.io.IOException
    {
        value = ByteIo.readInt(inStream, 4);
        return 4;
    }

    public int write(java.io.OutputStream outStream)
        throws java.io.IOException
    {
        int size = super.write(outStream);
        ByteIo.writeInt(outStream, value, 4);
        return size + 4;
    }

    public int size() { return 5; }

}
