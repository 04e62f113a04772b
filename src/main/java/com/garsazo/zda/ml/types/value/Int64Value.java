/*
 * Eight-byte integer field with header code 5, the same code RealValue uses. read consumes only
 * the eight data bytes, while write adds the header, which makes size() 9.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;
import com.garsazo.zda.ml.FieldTag;

public class Int64Value extends FieldTag
{
    public Int64Value(byte num) {
        super(num, (byte) 5);
    }

    public Int64Value(byte num, long val) {
        super(num, (byte) 5);
        value = val;
    }

    public int read(java.io.InputStream inStream)
        throws java.io.IOException
    {
        value = ByteIo.readLong(inStream, 8);
        return 8;
    }

    public int write(java.io.OutputStream outStream)
        throws java.io.IOException
    {
        int size = super.write(outStream);
        ByteIo.writeLong(outStream, value, 8);
        return size + 8;
    }

    public void appendTo(StringBuffer s, int ilevel)
    {
        s.append(value);
    }

    public boolean matches(com.garsazo.zda.ml.MlElement element) {
        // instanceof also accepts Uint64Value, so an Int64Value and a Uint64Value holding the same
        // long match.
        return (element instanceof Int64Value) && (value == ((Int64Value)element).value);
    }
    public int size() { return 9; }

    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        appendTo(ret, 0);
        return ret.toString();
    }

    public long value = 0;

}
