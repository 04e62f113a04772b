/*
 * Carries the parts of a bet slip request: single selections, combination selections, parlay card
 * selections and a tease level. The object only stores what callers set. The lists stay null until
 * their setters run, and teaseLevel starts at 0.
 */
package com.wh.us.model.object.betslip;

import com.wh.us.model.parlaycards.WHPCardSelection;

import java.util.List;

public class WHBetSlipRequest {
    private List<WHBetSlipSingleSelection> singleSelections;
    private List<WHBetSlipComboSelections> comboSelections;
    private List<WHPCardSelection> pCards;
    private int teaseLevel;

    public List<WHBetSlipSingleSelection> getSingleSelections() {
        return singleSelections;
    }

    public void setSingleSelections(List<WHBetSlipSingleSelection> singleSelections) {
        this.singleSelections = singleSelections;
    }

    public List<WHBetSlipComboSelections> getComboSelections() {
        return comboSelections;
    }

    public void setComboSelections(List<WHBetSlipComboSelections> comboSelections) {
        this.comboSelections = comboSelections;
    }

    public int getTeaseLevel() {
        return teaseLevel;
    }

    public void setTeaseLevel(int teaseLevel) {
        this.teaseLevel = teaseLevel;
    }

    /**
     * Parlay card selections are set through setPCardSelections and read back through getPcards.
     * Both work on the same pCards field.
     */
    public void setPCardSelections(List<WHPCardSelection> pCards) {
        this.pCards = pCards;
    }

    public List<WHPCardSelection> getPcards() {
        return pCards;
    }
}
