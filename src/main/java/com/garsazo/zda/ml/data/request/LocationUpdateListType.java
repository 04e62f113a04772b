/*
 * Collection of location updates: the generic createElement hook is routed to
 * createLocationUpdate, which gives each new element this collection's own type byte.
 */
package com.garsazo.zda.ml.data.request;

import com.garsazo.zda.ml.MlElement;
import com.garsazo.zda.ml.types.value.VectorCollection;

public class LocationUpdateListType extends VectorCollection {
    public LocationUpdateListType(byte type) {
        super(type);
    }

    public LocationUpdate createLocationUpdate() {
        return new LocationUpdate(getType());
    }

    @Override
    public MlElement createElement() { return createLocationUpdate();}
}
