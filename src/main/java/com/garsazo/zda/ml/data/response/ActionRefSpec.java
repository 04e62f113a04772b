package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

/**
 * A vector of ActionRef structures.
 */

public class ActionRefSpec extends VectorCollection {
    /**
     *
     * @param index locator for the element in MLSchema
     */
    public ActionRefSpec(byte index) {
        // The index passed here is reused by every ActionRef this collection builds.
        super(index);
    }

    /**
     * 
     * @return new ActionRef object
     */
    public ActionRef newActionRef(){
        // Each ActionRef shares this collection's index.
        return new ActionRef(getType());
    }
    @Override
    public MlElement createElement() {
        // Each new element of the vector is an ActionRef.
        return newActionRef();
    }
}
