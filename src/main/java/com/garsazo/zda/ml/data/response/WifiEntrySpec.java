package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

/**
 * this class represents a vector of wifi APs
 */
public class WifiEntrySpec extends VectorCollection {
    /**
     *
     * @param index locator for the element in MLSchema
     */
    public WifiEntrySpec(byte index) {
        // The index passed here is reused by every WifiEntry this collection builds.
        super(index);
    }

    /**
     * 
     * @return new WifiEntry object
     */
    public WifiEntry newWifiEntry(){
        // Each WifiEntry shares this collection's index.
        return new WifiEntry(getType());
    }

    /**
     *
     * @return new WifiEntry object
     */
    @Override
    public MlElement createElement() {
        // Each new element of the vector is a WifiEntry.
        return newWifiEntry();
    }
}
