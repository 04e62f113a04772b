package com.garsazo.zda.ml.data.response;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

/**
 * This class encapsulate plaintext phone number
 */
public class PhoneNumberSpec extends VectorCollection {
    /**
     *
     * @param index locator for the element in MLSchema
     */
    public PhoneNumberSpec(byte index) {
        // The index passed here is reused by every PhoneNumber this collection builds.
        super(index);
    }

    /**
     * 
     * @return new PhoneNumber object
     */
    public PhoneNumber newPhoneNumber(){
        // Each PhoneNumber shares this collection's index.
        return new PhoneNumber(getType());
    }

    /**
     * to meet abstract class interface requirement
     * @return new PhoneNumber object
     */
    @Override
    public MlElement createElement() {
        // Each new element of the vector is a PhoneNumber.
        return newPhoneNumber();
    }
}
