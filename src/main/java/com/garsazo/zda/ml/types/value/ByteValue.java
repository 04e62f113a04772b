/*
 * Holds a tagged one-byte integer whose value comes from the constructor or from read, which takes
 * one byte from a stream.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;
import java.io.IOException;
import java.io.InputStream;

public class ByteValue extends Int8ValueBase {

    // constructors

    public ByteValue (byte tag, int value) {
        super (tag, 1);
        this.value = value;
    }

    // methods

    @Override
    public int read (InputStream in) throws IOException {
        value = ByteIo.readInt (in, 1);
        // The returned count equals the width passed to readInt.
        return 1;
    }

}
