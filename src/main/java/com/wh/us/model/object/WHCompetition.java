/*
 * Data holder for a competition: its id, name, play-state flags, default tab, events, sport and a
 * sort order, plus a drawable chosen from a sport name. Competitions sort in ascending order of
 * the order field. Two accessor pairs share one field: getCompetitionName/setCompetitionName and
 * getName/setName both use name. setInPlay and setInPlayByBooleanNumber both write inplay.
 */
package com.wh.us.model.object;

import androidx.annotation.NonNull;

import com.awi.cbscore.R;

import java.util.List;

public class WHCompetition implements Comparable<WHCompetition> {
    private String competitionId;
    private String name;
    private boolean inplay;
    /**
     * Stays 0 until setCompetitionIconId runs, since nothing else sets it.
     */
    private int competitionIconId;
    private boolean future;
    private boolean halves;
    private boolean prematch;
    private String defaultTab;
    private List<WHEvent> events;
    private WHSportCompetition sport;
    private int order;

    public String getCompetitionId() {
        return competitionId;
    }

    public void setCompetitionId(String competitionId) {
        this.competitionId = competitionId;
    }

    public String getCompetitionName() {
        return name;
    }

    public void setCompetitionName(String competitionName) {
        this.name = competitionName;
    }

    public boolean isInPlay() {
        return inplay;
    }

    public void setInPlay(boolean inplay) {
        this.inplay = inplay;
    }

    public void setInPlayByBooleanNumber(int inPlayBooleanNumber) {
        // Only 1 means in play. The values 0, 2 and -1 all give false.
        this.inplay = (inPlayBooleanNumber == 1);
    }

    public int getCompetitionIconId() {
        return competitionIconId;
    }

    /**
     * sportName must be non-null, or the first comparison throws NullPointerException. Every
     * branch except greyhounds compares the whole string, ignoring case. So "motor racing" matches
     * no branch and keeps the default, while "Racing" gets the motor racing icon.
     */
    public void setCompetitionIconId(String sportName) {

        // The default is kept when no branch matches. "Other" maps to this same drawable.
        competitionIconId = R.drawable.ic_specials_others_elephant;

        if(sportName.equalsIgnoreCase("Football")) {
            competitionIconId = R.drawable.ic_american_football_elephant;
        }

        else if (sportName.equalsIgnoreCase("Parlay Card")) {
            competitionIconId = R.drawable.ic_parlay_cards_dark;
        }

        else if (sportName.equalsIgnoreCase("Baseball")) {
            competitionIconId = R.drawable.ic_baseball_elephant;
        }

        else if (sportName.equalsIgnoreCase("Basketball")) {
            competitionIconId = R.drawable.ic_basketball_elephant;
        }

        else if (sportName.equalsIgnoreCase("Hockey")) {
            competitionIconId = R.drawable.ic_ice_hockey_elephant;
        }

        else if (sportName.equalsIgnoreCase("Golf")) {
            competitionIconId = R.drawable.ic_golf_elephant;
        }

        else if (sportName.equalsIgnoreCase("Soccer")) {
            competitionIconId = R.drawable.ic_soccer_elephant;
        }

        else if (sportName.equalsIgnoreCase("UFC")) {
            competitionIconId = R.drawable.ic_ufc_mma_elephant;
        }

        else if (sportName.equalsIgnoreCase("lacrosse")) {
            competitionIconId = R.drawable.ic_lacrosse_elephant;
        }

        else if (sportName.equalsIgnoreCase("Fighting")) {
            competitionIconId = R.drawable.ic_boxing_elephant;
        }

        else if (sportName.equalsIgnoreCase("Other")) {
            competitionIconId = R.drawable.ic_specials_others_elephant;
        }

        else if (sportName.equalsIgnoreCase("Olympics")) {
            competitionIconId = R.drawable.ic_penthathlon_olympics_elephant;
        }

        else if (sportName.equalsIgnoreCase("Horse Racing")) {
            competitionIconId = R.drawable.ic_horse_racing_elephant;
        }

        else if (sportName.equalsIgnoreCase("Tennis")) {
            competitionIconId = R.drawable.ic_tennis_elephant;
        }

        else if (sportName.equalsIgnoreCase("Racing")) {
            competitionIconId = R.drawable.ic_motor_racing_elephant;
        }

        else if (sportName.toLowerCase().contains("greyhounds")) {
            competitionIconId = R.drawable.ic_greyhounds_elephant;
        }

        else if (sportName.equalsIgnoreCase("MyOdds")) {
            competitionIconId = R.drawable.ic_hashtag_elephant;
        }
    }

    public boolean isFuture() {
        return future;
    }

    public void setFuture(boolean future) {
        this.future = future;
    }

    public boolean isHalves() {
        return halves;
    }

    public void setHalves(boolean halves) {
        this.halves = halves;
    }

    public boolean isPrematch() {
        return prematch;
    }

    public void setPrematch(boolean prematch) {
        this.prematch = prematch;
    }

    public String getDefaultTab() {
        return defaultTab;
    }

    public void setDefaultTab(String defaultTab) {
        this.defaultTab = defaultTab;
    }

    public List<WHEvent> getEvents() {
        return events;
    }

    public void setEvents(List<WHEvent> events) {
        this.events = events;
    }

    public WHSportCompetition getSport() {
        return sport;
    }

    public void setSport(WHSportCompetition sport) {
        this.sport = sport;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int compareTo(@NonNull WHCompetition whCompetition) {
        int compareOrder = whCompetition.getOrder();
        // Subtracting orders sorts in ascending order. With 2 against 5 the result is -3, so the
        // competition with order 2 comes first. Equal orders give 0.
        return this.getOrder() - compareOrder;
    }
}
