/*
 * Holds one bet slip's state: totals, tease settings, and the lists of straight selections,
 * parlays, round robins, teasers, teased selections, messages and cards, along with an eTag and
 * the raw slip JSON. The constructor starts every list empty, but setters may replace a list with
 * null. getSelections guards against a null list, while hasSingleSelections and getTotalBets read
 * the field directly. containsBlockerMessage and selectionsWithMessages are derived values: they
 * only reflect the current messages after processMessages has run.
 */
package com.wh.us.model.betslip;

import com.wh.us.model.object.WHCombo;
import com.wh.us.model.object.WHMessage;
import com.wh.us.model.object.WHTeaser;
import com.wh.us.model.parlaycards.WHPCardSelection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WHBetSlipBasedDataModel {
    protected double totalStake;

    protected double totalPayout;

    protected boolean teased;
    protected String teaseLevel;

    // these represent the straight bet selections
    protected List<WHBetSlipSelection> selections;

    // These represent the parlays
    protected List<WHCombo> parlays;

    // These represent the roundrobings
    protected List<WHCombo> roundRobins;

    // These represent the teased parlays
    protected List<WHTeaser> teasers = new ArrayList<>();

    /**
     * WHBetSlipHelper.getParlayName counts this list instead of selections when the slip is
     * teased.
     */
    protected List<WHBetSlipSelection> teasedSelections;

    protected List<WHMessage> messages;

    /**
     * Set only by processMessages, so it stays stale after setMessages until processMessages runs
     * again.
     */
    protected boolean containsBlockerMessage;

    /**
     * There is no setter; callers fill or read this list through getPCards.
     */
    protected List<WHPCardSelection> pCards = new ArrayList<>();

    private String eTag;
    private String betSlipJson;
    /**
     * Holds the ids named in any message's references, rebuilt from scratch on every
     * processMessages call.
     */
    private Set<String> selectionsWithMessages = new HashSet<>();

    public void processMessages() {
        // The derived state is reset before the empty check, so an empty or null message list
        // clears any earlier blocker flag and referenced ids.
        containsBlockerMessage = false;
        selectionsWithMessages.clear();

        if (messages == null || messages.isEmpty()) {
            return;
        }
        for (WHMessage message: messages) {
            // Compares against the enum constant's name "BLOCKING", ignoring case, so a level of
            // "blocking" or "Blocking" marks the slip as blocked.
            if (message.getLevel().equalsIgnoreCase(WHBetSlipMessageLevel.BLOCKING.toString())) {
                containsBlockerMessage = true;
            }

            if (message.getReference() != null) {
                selectionsWithMessages.addAll(message.getReference());
            }
        }
    }

    /**
     * @return
     * - true, if there are individual selections, otherwise false
     */
    public boolean hasSingleSelections() {
        // Expects selections to be non-null, unlike getSelections.
        return selections.size() > 0;
    }

    public WHBetSlipBasedDataModel() {
        teasers = new ArrayList<WHTeaser>();
        parlays = new ArrayList<WHCombo>();
        roundRobins = new ArrayList<WHCombo>();
        teasedSelections = new ArrayList<WHBetSlipSelection>();
        selections = new ArrayList<>();
    }

    public double getTotalStake() {
        return totalStake;
    }

    /**
     * Teasers are not counted. For example, 2 singles, 1 parlay and 3 round robins give 6.0.
     */
    public double getTotalBets() {
        return selections.size() + parlays.size() + roundRobins.size();
    }

    public double getTotalPayout() {
        return totalPayout;
    }

    public boolean isTeased() {
        return teased;
    }

    public String getTeaseLevel() {
        return teaseLevel;
    }

    public boolean isContainsBlockerMessage() {
        return containsBlockerMessage;
    }

    /**
     * Only straight selections are checked, and the scan stops at the first suspended market.
     */
    public boolean isContainsSuspendedWager() {
        boolean containsSuspendedWager = false;

        if (selections != null && !selections.isEmpty()) {
            for (WHBetSlipSelection selection: selections) {
                if (selection.isMarketSuspendedStatus()) {
                    containsSuspendedWager = true;
                    break;
                }
            }
        }

        return containsSuspendedWager;
    }

    public List<WHCombo> getParlays() {
        return parlays;
    }

    public List<WHCombo> getRoundRobins() {
        return roundRobins;
    }

    public List<WHTeaser> getTeasers() {
        return teasers;
    }

    /**
     * The setters store the caller's list reference as given.
     */
    public void setTeasers(List<WHTeaser> teasers) {
        this.teasers = teasers;
    }

    public List<WHBetSlipSelection> getTeasedSelections() {
        return teasedSelections;
    }

    public List<WHBetSlipSelection> getSelections() {
        // The fresh empty list is not stored, so items added to it do not reach the model.
        if (selections == null) {
            return new ArrayList<>();
        }

        return selections;
    }

    public void setTotalStake(double totalStake) {
        this.totalStake = totalStake;
    }

    public void setTotalPayout(double totalPayout) {
        this.totalPayout = totalPayout;
    }

    public void setTeased(boolean teased) {
        this.teased = teased;
    }

    public void setTeaseLevel(String teaseLevel) {
        this.teaseLevel = teaseLevel;
    }

    public void setParlays(List<WHCombo> parlays) {
        this.parlays = parlays;
    }

    public void setRoundRobins(List<WHCombo> roundRobins) {
        this.roundRobins = roundRobins;
    }

    public void setTeasedSelections(List<WHBetSlipSelection> teasedSelections) {
        this.teasedSelections = teasedSelections;
    }

    public void setSelections(List<WHBetSlipSelection> selections) {
        this.selections = selections;
    }

    public List<WHMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<WHMessage> messages) {
        this.messages = messages;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public String getBetSlipJson() {
        return betSlipJson;
    }

    public List<WHPCardSelection> getPCards() {
        return pCards;
    }

    public void setBetSlipJson(String betSlipJson) {
        this.betSlipJson = betSlipJson;
    }

    /**
     * Returns the live set, which the next processMessages call clears and refills.
     */
    public Set<String> getSelectionsWithMessages() {
        return selectionsWithMessages;
    }
}
