/*
 * Plain data holder for one parlay card ticket. Most values are strings read and written through
 * getters and setters, alongside a confirmation flag and a list of selection numbers that
 * addTicketSelection appends to.
 */
package com.wh.us.model.parlaycards;

import java.util.ArrayList;
import java.util.List;

public class WHParlayCardTicket {
    private String betType;
    private String ticketId;
    private String timeStamp;
    /**
     * Starts as an empty list; setTicketSelections can replace it with any list or null, and the
     * getter returns that list itself.
     */
    private List<String> ticketSelections;
    /**
     * Counts and amounts are kept as strings exactly as set; nothing here parses or validates
     * them.
     */
    private String numBets;
    private String ticketCost;
    private String toWinAmt;
    private String payOff;
    private String errorMessage;
    private boolean isConfirmation;
    private String status;
    private String lineMisMatch;
    private String message;

    public WHParlayCardTicket() {

        this.ticketSelections = new ArrayList<String>();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isConfirmation() {
        return isConfirmation;
    }

    /**
     * The setter is named setIsConfirmation while the getter is isConfirmation.
     */
    public void setIsConfirmation(boolean confirmation) {
        isConfirmation = confirmation;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getBetType() {
        return betType;
    }

    public void setBetType(String betType) {
        this.betType = betType;
    }

    /**
     * Recreates the list if setTicketSelections left it null, skips null or empty numbers and
     * keeps duplicates. For example, adding "12", "" and "12" leaves ["12", "12"].
     */
    public void addTicketSelection(String selectionNumer) {

        if (null == this.ticketSelections) {
            this.ticketSelections = new ArrayList<String>();
        }

        if (null != selectionNumer && !selectionNumer.isEmpty()) {
            this.ticketSelections.add(selectionNumer);
        }
    }
    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public List<String> getTicketSelections() {
        return ticketSelections;
    }

    public void setTicketSelections(List<String> ticketSelections) {
        this.ticketSelections = ticketSelections;
    }

    public String getNumBets() {
        return numBets;
    }

    public void setNumBets(String numBets) {
        this.numBets = numBets;
    }

    public String getTicketCost() {
        return ticketCost;
    }

    public void setTicketCost(String ticketCost) {
        this.ticketCost = ticketCost;
    }

    public String getToWinAmt() {
        return toWinAmt;
    }

    public void setToWinAmt(String toWinAmt) {
        this.toWinAmt = toWinAmt;
    }

    public String getPayOff() {
        return payOff;
    }

    public void setPayOff(String payOff) {
        this.payOff = payOff;
    }

    public String getLineMisMatch() {
        return lineMisMatch;
    }

    public void setLineMisMatch(String lineMisMatch) {
        this.lineMisMatch = lineMisMatch;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
