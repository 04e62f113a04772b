package com.wh.us.model.object;

/**
 * The sport a competition belongs to; JSON {"name": "Football"}. The name picks the icon.
 */
public class WHSportCompetition {
    private String name;

    public String getName() {
        return name;
    }
}
