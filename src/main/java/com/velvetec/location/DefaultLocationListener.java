package com.velvetec.location;

/**
 * The locator's listener with the base behaviour: it stores each location and ends the scan when
 * a fix is good enough.
 */
class DefaultLocationListener extends LocatorBase.LocationUpdateListener {

    DefaultLocationListener(LocatorBase locator) {
        locator.super();
    }
}
