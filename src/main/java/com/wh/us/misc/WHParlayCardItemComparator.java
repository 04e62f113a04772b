package com.wh.us.misc;

import com.wh.us.model.parlaycards.WHParlayCardEntry;

import java.util.Comparator;

/**
 * Orders parlay card entries by their selection number, read as an integer.
 */
public class WHParlayCardItemComparator implements Comparator<WHParlayCardEntry> {

    @Override
    public int compare(WHParlayCardEntry first, WHParlayCardEntry second) {
        return Integer.compare(Integer.parseInt(first.getParlayCardSelectionNumber().trim()),
                Integer.parseInt(second.getParlayCardSelectionNumber().trim()));
    }
}
