/*
 * Holds one combination bet on a bet slip: a combo key string and its wager amount, which can be
 * set as a number or parsed from text.
 */
package com.wh.us.model.object.betslip;

import com.wh.us.utils.WHUtility;

public class WHBetSlipComboSelections {
    private String comboKey;
    private double wager;
    
    public String getComboKey() {
        return comboKey;
    }

    public void setComboKey(String comboKey) {
        this.comboKey = comboKey;
    }

    public double getWager() {
        return wager;
    }
    
    public void setWager(double wager) {
        this.wager = wager;
    }
    
    /**
     * Text that WHUtility.isEmpty reports as empty gives a wager of 0. Other text goes through
     * Double.parseDouble, so non-numeric input throws NumberFormatException.
     */
    public void setWager(String wager) {
        if (WHUtility.isEmpty(wager)) {
            this.wager = 0;
        } else {
            this.wager = Double.parseDouble(wager);
        }
    }
}
