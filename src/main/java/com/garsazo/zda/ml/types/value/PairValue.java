/*
 * Two-double field with header code 6. read takes x and then y, sixteen bytes in all, write adds
 * the header, and appendTo prints "x,y".
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;
import com.garsazo.zda.ml.FieldTag;

public class PairValue extends FieldTag
{
    public PairValue(byte num) {
        super(num, (byte) 6);
    }


    public int read(java.io.InputStream inStream)
        throws java.io.IOException
    {
        x = ByteIo.readDouble(inStream);
        y = ByteIo.readDouble(inStream);
        return 2 * 8;
    }

    public int write(java.io.OutputStream outStream)
        throws java.io.IOException
    {
        int size = super.write(outStream);
        ByteIo.writeDouble(outStream, x);
        ByteIo.writeDouble(outStream, y);
        return size + 8 + 8;
    }

    public void appendTo(StringBuffer s, int ilevel)
    {
        s.append(x);
        s.append(',');
        s.append(y);
    }

    public boolean matches(com.garsazo.zda.ml.MlElement element) {
        boolean ret = false;
        if (element instanceof PairValue) {
            PairValue test = (PairValue)element;
            // Uses double ==, so a NaN coordinate never matches and 0.0 matches -0.0.
            ret = (x == test.x && y == test.y);
        }
        return ret;
    }
    public int size() { return 1 + 2 * 8; }

    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        appendTo(ret, 0);
        return ret.toString();
    }

    public double x = 0.0;
    public double y = 0.0;

}
