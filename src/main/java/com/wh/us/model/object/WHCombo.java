/*
 * Bet-slip combination entry holding a name, key, bet count, estimated odds and total stake, which
 * reports its bet type from its name.
 */
package com.wh.us.model.object;

import com.wh.us.misc.WHBetType;
import com.wh.us.model.betslip.WHBetSlipSelection;

public class WHCombo extends WHBetSlipSelection {
    private String name;
    private String key;
    private int bets;
    private String estimateOdds;
    private String totalStake;

    @Override
    public WHBetType getSelectionBetType() {
        // Only a name equal to "parlay" in any case gives PARLAY. Every other name, including
        // null, "Parlay 3" or "Round Robin", falls to ROUNDROBIN.
        if(name != null && name.equalsIgnoreCase("parlay")) {
            return WHBetType.PARLAY;
        }
        else {
            return WHBetType.ROUNDROBIN;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getBets() {
        return bets;
    }

    public void setBets(int bets) {
        this.bets = bets;
    }

    public String getEstimateOdds() {
        return estimateOdds;
    }

    public void setEstimateOdds(String estimateOdds) {
        this.estimateOdds = estimateOdds;
    }

    public String getTotalStake() {
        return totalStake;
    }

    public void setTotalStake(String totalStake) {
        this.totalStake = totalStake;
    }
}
