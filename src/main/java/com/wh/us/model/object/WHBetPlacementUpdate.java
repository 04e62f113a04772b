package com.wh.us.model.object;

import java.util.List;

/**
 * The outcome of one ticket, pushed on "bets/{eTag}" after a bet is posted. A straight ticket is
 * named by its selection id, a combo by its combo key; the status names a WHBetPlacementStatus.
 */
public class WHBetPlacementUpdate {
    private String status;
    private String selectionId;
    private String comboKey;
    private String ticketId;
    private String ticketedAt;
    private String payoff;
    private String message;
    private List<WHBetPlacementSelection> selections;

    public String getStatus() {
        return status;
    }

    public String getSelectionId() {
        return selectionId;
    }

    public String getComboKey() {
        return comboKey;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getTicketedAt() {
        return ticketedAt;
    }

    public String getPayoff() {
        return payoff;
    }

    public String getMessage() {
        return message;
    }

    public List<WHBetPlacementSelection> getSelections() {
        return selections;
    }
}
