/*
 * Collection whose elements are key/value records; each element is built with this collection's
 * own type byte rather than a fresh number.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

public class CustomData extends VectorCollection {
    public CustomData(byte type) {
        super(type);
    }

    public KeyValue createKeyValue() {
        return new KeyValue(getType());
    }

    @Override
    public MlElement createElement() { return createKeyValue();}
}
