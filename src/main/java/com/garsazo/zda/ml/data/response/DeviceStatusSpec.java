package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

/**
 * A vector collection whose every element is a DeviceStatus carrying this collection's index.
 */
public class DeviceStatusSpec extends VectorCollection {
    /**
     *
     * @param index locator for the element in MLSchema
     */
    public DeviceStatusSpec(byte index) {
        super(index);
    }

    /**
     *
     * @return new DeviceStatus object
     */
    public DeviceStatus newDeviceStatus(){
        // Each DeviceStatus shares this collection's index.
        return new DeviceStatus(getType());
    }

    /**
     *
     * @return new DeviceStatus object
     */
    @Override
    public MlElement createElement() {
        // Each new element of the vector is a DeviceStatus.
        return newDeviceStatus();
    }
}
