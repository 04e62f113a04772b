/*
 * Eight-byte floating-point field with header code 5, the same code Int64Value uses. read takes
 * the eight data bytes, write adds the header, and matches tells the two classes apart by their
 * class alone.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;
import com.garsazo.zda.ml.FieldTag;

public class RealValue extends FieldTag
{
    public RealValue(byte num) {
        super(num, (byte) 5);
    }


    public int read(java.io.InputStream inStream)
        throws java.io.IOException
    {
        value = ByteIo.readDouble(inStream);
        return 8;
    }

    public int write(java.io.OutputStream outStream)
        throws java.io.IOException
    {
        int size = super.write(outStream);
        ByteIo.writeDouble(outStream, value);
        return size + 8;
    }

    public void appendTo(StringBuffer s, int ilevel)
    {
        s.append(value);
    }

    public boolean matches(com.garsazo.zda.ml.MlElement element) {
        // Uses double ==, so NaN never matches and 0.0 matches -0.0.
        return (element instanceof RealValue) && (value == ((RealValue)element).value);
    }
    public int size() { return 9; }


    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        appendTo(ret, 0);
        return ret.toString();
    }

    public double value = 0.0;

}
