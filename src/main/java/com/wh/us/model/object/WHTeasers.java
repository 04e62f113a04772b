/*
 * Bet slip selection of type TEASER that collects WHTeaser items in the order they are added. The
 * constructor sets the type, and the getSelectionBetType override also fixes it, so it reads
 * TEASER whatever is set later.
 */
package com.wh.us.model.object;

import com.wh.us.misc.WHBetType;
import com.wh.us.model.betslip.WHBetSlipSelection;

import java.util.ArrayList;
import java.util.List;

public class WHTeasers extends WHBetSlipSelection
{
    private List<WHTeaser> teasers;

    public List<WHTeaser> getTeasers()
    {
        return teasers;
    }

    public WHTeasers()
    {
        super();
        this.setSelectionBetType(WHBetType.TEASER);
        teasers = new ArrayList<>();
    }

    @Override
    public WHBetType getSelectionBetType()
    {
        return WHBetType.TEASER;
    }

    public void addTeaser(WHTeaser teaser)
    {
        if(teasers == null)
        {
            teasers = new ArrayList<>();
        }
        teasers.add(teaser);
    }

    public void addAllTeasers(List<WHTeaser> inTeasers) {
        // The input list must not be null; each item goes through addTeaser, so duplicates and
        // null items are kept.
        for (WHTeaser teaser: inTeasers) {
            addTeaser(teaser);
        }
    }

}
