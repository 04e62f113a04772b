/*
 * Two one-byte numbers, major then minor, shown as "major.minor". The class implements MlElement
 * directly, so write emits no header, size() is exactly 2, and getNumber and getType both return
 * 0.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;
import com.garsazo.zda.ml.MlElement;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VersionValue implements MlElement
{
    public byte getNumber() {
        return 0;
    }

    public VersionValue()
    {
    }

    public VersionValue(int m, int n) {
        major = m;
        minor = n;
    }

    public int read(InputStream istream)
        throws IOException
    {
        major = ByteIo.readInt(istream, 1);
        minor = ByteIo.readInt(istream, 1);
        return 2;
    }

    public int write(OutputStream ostream)
        throws IOException
    {
        ByteIo.writeInt(ostream, major, 1);
        ByteIo.writeInt(ostream, minor, 1);
        return 2;
    }

    public void appendTo(StringBuffer s, int ilevel) 
    {
        s.append(toString());
    }

    public boolean matches(com.garsazo.zda.ml.MlElement e)
    {
        boolean ret = false;
        if (e instanceof VersionValue) {
            VersionValue test = (VersionValue)e;
            ret = minor == test.minor && major == test.major;
        }
        return ret;
    }

    /**
     * Does nothing, so a reset value keeps its last major and minor.
     */
    public void reset() {
    }
    public void close() {
    }
    public int size() { return 2; }
    public byte getType() {
        return 0;
    }
    
    public String toString()
    {
        return Integer.toString(major) + "." + Integer.toString(minor);
    }
    /**
     * -1 means never set or read, so a new VersionValue() prints as -1.-1.
     */
    public int major = -1;
    public int minor = -1;

}
