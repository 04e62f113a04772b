/*
 * Serializable holder for a single count of secondary markets, which is zero until
 * setSecondaryMarkets is called.
 */
package com.wh.us.model.object;

import java.io.Serializable;

public class WHEventCounts implements Serializable {
    private int secondaryMarkets;

    public int getSecondaryMarkets() {
        return secondaryMarkets;
    }

    public void setSecondaryMarkets(int secondaryMarkets) {
        this.secondaryMarkets = secondaryMarkets;
    }
}
