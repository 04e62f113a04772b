package com.wh.us.model.parlaycards;

import java.util.ArrayList;
import java.util.List;

/**
 * A parlay card wager in a bet slip: the card, the chosen entry numbers and the cost; the bet slip
 * answers with the same object and the value (the most it pays).
 * JSON {pCardId, selections: [4, 9], cost, value}.
 */
public class WHPCardSelection {
    private int pCardId;
    private List<Integer> selections;
    private double cost;
    private double value;

    public WHPCardSelection(int pCardId, List<WHParlayCardEntry> entries, double cost) {
        this.pCardId = pCardId;
        this.cost = cost;
        this.selections = new ArrayList<>();
        for (WHParlayCardEntry entry : entries) {
            selections.add(Integer.parseInt(entry.getParlayCardSelectionNumber().trim()));
        }
    }

    public double getCost() {
        return cost;
    }

    public double getValue() {
        return value;
    }
}
