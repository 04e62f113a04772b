/*
 * Holds one bet ticket's id, type, placement status, amounts as text, and its legs and messages.
 * Legs and messages start as empty lists, so addLeg and addMessage work at once; the setters
 * replace those lists and the getters return them as stored, so callers share them. Amount and
 * time fields are stored and returned as given, with no parsing.
 */
package com.wh.us.model.object;

import java.util.ArrayList;
import java.util.List;

public class WHTicket
{
    private String ticketId;
    private String type;
    private WHBetPlacementStatus status;
    private String wager;
    private String totalStake;
    private String totalPayout;
    private String ticketedAt;
    private String description;
    private String key;
    private boolean processing;

    /**
     * Legs keep the order of addLeg calls; after setLegs(null), addLeg throws
     * NullPointerException.
     */
    private List<WHLeg> legs = new ArrayList<>();
    private List<String> messages = new ArrayList<>();

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public String getTotalStake() {
        return totalStake;
    }

    public void setTotalStake(String value) { totalStake = value; }

    public String getTotalPayout() {
        return totalPayout;
    }

    public void setTotalPayout(String value) { totalPayout = value; }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public WHBetPlacementStatus getStatus()
    {
        return status;
    }
    public void setStatus(WHBetPlacementStatus status) {
        this.status = status;
    }

    public String getTicketedAt() {
        return ticketedAt;
    }

    public void setTicketedAt(String value) { ticketedAt = value; }

    /**
     * Returns the stored list itself, so changes the caller makes alter this ticket.
     */
    public List<WHLeg> getLegs() {
        return legs;
    }

    public void setLegs(List<WHLeg> legs) {
        this.legs = legs;
    }

    public void addLeg(WHLeg leg)
    {
        legs.add(leg);
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    /**
     * Like addLeg: appends in order, keeps duplicates, and needs a non-null list.
     */
    public void addMessage(String msg)
    {
        messages.add(msg);
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String value) { key = value;}

    public String getWager()
    {
        return wager;
    }

    public void setWager(String wager) {
        this.wager = wager;
    }
}
