/*
 * Holds a tagged integer that the constructor leaves unset, so read must fill it from two stream
 * bytes.
 */
package com.garsazo.zda.ml.types.value;

import com.garsazo.zda.ml.ByteIo;
import java.io.IOException;
import java.io.InputStream;

public class ShortValue extends Int16Value {

    // constructors

    public ShortValue (byte tag) {
        super (tag, (short)2);
    }

    // methods

    @Override
    public int read (InputStream in) throws IOException {
        value = ByteIo.readInt (in, 2);
        // Reports two, the width passed to readInt above.
        return 2;
    }

}
