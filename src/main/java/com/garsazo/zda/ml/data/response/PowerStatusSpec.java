package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

/**
 * This class represents the power status
 */
public class PowerStatusSpec extends VectorCollection{
    /**
     *
     * @param index locator for the element in MLSchema
     */
    public PowerStatusSpec(byte index) {
        // The index passed here is reused by every PowerStatus this collection builds.
        super(index);
    }

    /**
     *
     * @return new PowerStatus object
     */
    public PowerStatus newPowerStatus(){
        // Each PowerStatus shares this collection's index.
        return new PowerStatus(getType());
    }

    /**
     * to meet abstract class interface requirement
     * @return new PowerStatus object
     */
    @Override
    public MlElement createElement() {
        // Each new element of the vector is a PowerStatus.
        return newPowerStatus();
    }
}
