package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

/**
 * This presents the MLSchema for parameters specifications
 */
public class ParamsSpec extends VectorCollection {
    /**
     * Constructor
     * @param index locator for the element in MLSchema
     */
    public ParamsSpec(byte index) {
        // The index is handed to every element this collection creates.
        super(index);
    }

    /**
     *
     * @return new KeyValueResponse object
     */
    public KeyValueResponse newParams(){
        // Each element gets this collection's index rather than a fresh one.
        return new KeyValueResponse(getType());
    }

    /**
     * to meet abstract class interface requirement
     * @return new KeyValueResponse object
     */
    @Override
    public MlElement createElement() {
        // Each new element of the vector is a KeyValueResponse.
        return newParams();
    }
}
