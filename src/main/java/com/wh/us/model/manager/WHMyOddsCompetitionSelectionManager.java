/*
 * Holds one selected competition and event on a lazily created shared instance, so code that sets
 * them and code that reads them meet through shared().
 */
package com.wh.us.model.manager;

import com.wh.us.model.object.WHCompetition;
import com.wh.us.model.object.WHEvent;

/**
 *  MyOdds Competition Selection Manager
 */
public class WHMyOddsCompetitionSelectionManager {

    private static WHMyOddsCompetitionSelectionManager selectionManager;

    /**
     * Both start null and change only through their setters.
     */
    private WHCompetition competition;
    private WHEvent event;

    public static WHMyOddsCompetitionSelectionManager shared(){
        if(selectionManager == null)
            selectionManager = new WHMyOddsCompetitionSelectionManager();
        return selectionManager;
    }

    public WHCompetition getCompetition() {
        return competition;
    }

    public void setCompetition(WHCompetition competition) {
        this.competition = competition;
    }

    public WHEvent getEvent() {
        return event;
    }

    public void setEvent(WHEvent event) {
        this.event = event;
    }
}
