package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

/**
 * define action specifications
 */
public class ActionSpec extends VectorCollection {
    /**
     *
     * @param index locator for the element in MLSchema
     */
    public ActionSpec(byte index) {
        super(index);
    }

    /**
     * 
     * @return new ActionMessage object
     */
    public ActionMessage newActionMessage(){
        return new ActionMessage(getType());
    }

    /**
     *
     * @return new ActionMessage object
     */
    @Override
    public MlElement createElement() {
        return newActionMessage();
    }
}
