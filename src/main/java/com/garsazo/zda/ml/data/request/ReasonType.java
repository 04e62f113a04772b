/*
 * Collection of Reason enum values; createElement delegates to createReason, so every element is
 * built with this collection's own type byte.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.enums.Reason;
import com.garsazo.zda.ml.types.value.VectorCollection;

public class ReasonType extends VectorCollection {
    public ReasonType(byte type) {
        super(type);
    }

    public Reason createReason() {
        return new Reason(getType());
    }

    @Override
    public MlElement createElement() { return createReason();}
}
