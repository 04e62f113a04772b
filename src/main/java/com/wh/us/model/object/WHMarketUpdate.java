package com.wh.us.model.object;

import java.util.List;

/**
 * A market change pushed on "topics/markets/{marketId}": betting and suspended flags and the
 * selections whose line or points moved.
 */
public class WHMarketUpdate {
    private String marketId;
    private boolean bettingStatus;
    private boolean suspendedStatus;
    private List<WHSelectionUpdate> selections;

    public String getMarketId() {
        return marketId;
    }

    public boolean isBettingStatus() {
        return bettingStatus;
    }

    public boolean isSuspendedStatus() {
        return suspendedStatus;
    }

    public List<WHSelectionUpdate> getSelections() {
        return selections;
    }
}
