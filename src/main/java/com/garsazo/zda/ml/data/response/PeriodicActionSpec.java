package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

/**
 * A vector collection whose every element is a PeriodicAction carrying this collection's index.
 */
public class PeriodicActionSpec extends VectorCollection {
    /**
     *
     * @param index locator for the element in MLSchema
     */
    public PeriodicActionSpec(byte index) {
        super(index);
    }

    /**
     * 
     * @return new PeriodicAction object
     */
    public PeriodicAction newPeriodicAction(){
        // Each PeriodicAction shares this collection's index.
        return new PeriodicAction(getType());
    }

    /**
     * to meet abstract class interface requirement
     * @return new PeriodicAction object
     */
    @Override
    public MlElement createElement() {
        // Each new element of the vector is a PeriodicAction.
        return newPeriodicAction();
    }
}
