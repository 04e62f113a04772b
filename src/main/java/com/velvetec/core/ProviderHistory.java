package com.velvetec.core;

import java.util.concurrent.ConcurrentSkipListSet;

/**
 * The readings of one provider in time order.
 */
public class ProviderHistory extends ConcurrentSkipListSet<LocationReading> {

    public LocationReading getLatest() {
        return isEmpty() ? null : last();
    }
}
