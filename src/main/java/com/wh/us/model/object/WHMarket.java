package com.wh.us.model.object;

import com.wh.us.misc.WHOpportunityType;

import java.io.Serializable;
import java.util.List;

/**
 * A market of an event with its selections. The type tells the opportunity and rank (e.g.
 * "PREMATCH_PRIMARY"), the class the layout ("HEAD_TO_HEAD", "WIN_DRAW_WIN") and the bet type
 * the kind of line ("MLB", "PLB", "TOT"). Serializable as part of an event put in an Intent.
 */
public class WHMarket implements Serializable {
    private String marketId;
    private String marketName;
    private String marketType;
    private String marketClass;
    private String betType;
    private boolean betting;
    private boolean suspended;
    private List<WHSelection> selections;

    // Not sent by the server: set by the screen that opened the market.
    private WHOpportunityType opportunityType;

    public String getMarketId() {
        return marketId;
    }

    public String getMarketName() {
        return marketName;
    }

    public String getMarketType() {
        return marketType;
    }

    public String getMarketClass() {
        return marketClass;
    }

    public String getBetType() {
        return betType;
    }

    public boolean isBettable() {
        return betting;
    }

    public void setBettable(boolean betting) {
        this.betting = betting;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public List<WHSelection> getSelections() {
        return selections;
    }

    public WHOpportunityType getOpportunityType() {
        return opportunityType;
    }

    public void setOpportunityType(WHOpportunityType opportunityType) {
        this.opportunityType = opportunityType;
    }
}
