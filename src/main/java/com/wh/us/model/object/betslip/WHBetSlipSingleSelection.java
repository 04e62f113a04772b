/*
 * Holds one single-bet selection on a bet slip: a selection id, its wager and a purchase count.
 * Equality and hashing use the selection id alone, so collections treat two entries with the same
 * id as one selection.
 */
package com.wh.us.model.object.betslip;

import com.wh.us.utils.WHUtility;

public class WHBetSlipSingleSelection {
    private int selectionId;
    private double wager;
    private int numBought;
    
    /**
     * Compares only selectionId. Two entries with different wagers or counts but the same id are
     * equal, so a HashSet keeps just the first one added.
     */
    @Override
    public boolean equals(Object obj){
        boolean result = false;
        if ( (obj != null) && (obj instanceof WHBetSlipSingleSelection) ) {
            WHBetSlipSingleSelection tmpObj = (WHBetSlipSingleSelection) obj;
            result = (tmpObj.getSelectionId() == this.getSelectionId());
        }
        return result;
    }

    @Override
    public int hashCode(){
      // Uses only selectionId, matching equals, so equal selections always share a hash code.
      int hashValue = 3;
      // Example for selectionId 5: 42 * 3 + 5 = 131, then 131 * 3 = 393. Large ids overflow and
      // wrap silently, which still keeps equal ids on equal hashes.
      hashValue = 42 * hashValue + selectionId;
      hashValue = hashValue * 3;

      return hashValue;
    }

    public int getSelectionId() {
        return selectionId;
    }

    public void setSelectionId(int selectionId) {
        this.selectionId = selectionId;
    }

    public double getWager() {
        return wager;
    }
    
    public void setWager(double wager) {
        this.wager = wager;
    }
    
    public void setWager(String wager) {
        if (WHUtility.isEmpty(wager)) {
            this.wager = 0;
        } else {
            this.wager = Double.parseDouble(wager);
        }
    }

    public int getNumBought() {
        return numBought;
    }

    public void setNumBought(int numBought) {
        this.numBought = numBought;
    }
}
