/*
 * UTF-8 text field with header code 0: a four-byte byte count followed by the encoded bytes. A
 * null value is the empty state, in which write emits nothing, not even the header, and size()
 * reports 0.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;
import com.garsazo.zda.ml.DecodeException;
import com.garsazo.zda.ml.FieldTag;

public class StringValue extends FieldTag
{
    public StringValue(byte num) {
        super(num, (byte) 0);
    }

    public int read(java.io.InputStream inStream)
        throws DecodeException, java.io.IOException
    {
        int len = ByteIo.readInt(inStream, 4);
        // A negative length is rejected before any bytes are read. read returns 4 plus the byte
        // count, not counting the header.
        if (len < 0) {
            throw new DecodeException("Invalid string length - " + len);
        }
        byte[] data = ByteIo.readBytes(inStream, len);
        try {
            // Every Java platform must support UTF-8, so this catch is not reached in practice.
            value = new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException uee) {
            // nothing to do
        }
        return 4 + len;
    }


    public int write(java.io.OutputStream outStream)
        throws java.io.IOException
    {
        int size = 0;

        if (value == null)
            return size;
        byte []data = null;
        try {
            // The length written is the encoded byte count, not the character count; "é" is one
            // char but two bytes.
            data = value.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException uee)
        {
            return size;
        }
    
        if (data == null)
            return size;


        size = super.write(outStream);
        try {
            ByteIo.writeInt(outStream, data.length, 4);
            size += 4;
            outStream.write(data);
            size += data.length;
        } catch (java.io.UnsupportedEncodingException uee) {
        }

        return size;

    }


    public void appendTo(StringBuffer s, int ilevel)
    {
        s.append(value);
    }

    public boolean matches(com.garsazo.zda.ml.MlElement element)
    {
        if (!(element instanceof StringValue)) {
            return false;
        }
        return value.equals(((StringValue)element).value);
    }
    public int size() { 
        int size = 0;
        if (value != null) {
            try {
                byte []data = value.getBytes("UTF-8");
                if (data != null) {
                    // Counts four length bytes, the encoded text and one header byte, so "abc"
                    // gives 8.
                    size = 4 + data.length + 1;
                }
            } catch (java.io.UnsupportedEncodingException uee) {
                size = 0;
            }
        }
        return size; 
    }

    public String toString()
    {
        StringBuffer ret = new StringBuffer();
        appendTo(ret, 0);
        return ret.toString();
    }

    public String value = null;
}
