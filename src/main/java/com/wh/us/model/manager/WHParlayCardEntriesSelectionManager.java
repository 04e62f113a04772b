/*
 * Holds the parlay card screen state in one shared instance: the selected entries, the list
 * positions that show date or time headers, the payoff table, the AMT config list and the current
 * menu item. selectEntry toggles an entry by its numeric selection number. On mutually exclusive
 * cards it also drops the partner entry, pairing odd n with n+1. It then removes duplicates and
 * re-sorts the selection with WHParlayCardItemComparator. Header positions are only ever added,
 * and clearManagerData is the single way to reset all of the state at once.
 */
package com.wh.us.model.manager;

import com.wh.us.misc.WHParlayCardItemComparator;
import com.wh.us.model.parlaycards.WHParlayCardAMTConfigData;
import com.wh.us.model.parlaycards.WHParlayCardEntry;
import com.wh.us.model.parlaycards.WHParlayCardMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class WHParlayCardEntriesSelectionManager {

    private static WHParlayCardEntriesSelectionManager manager;
    /**
     * Kept sorted by WHParlayCardItemComparator after each selectEntry call.
     */
    private List<WHParlayCardEntry> selectedEntries = new ArrayList<>();
    /**
     * Filled by callers while they lay out entries, then read back by the position checks.
     */
    private List<Integer> entriesWithDateHeader = new ArrayList<>();
    private List<Integer> entriesWithTimeHeader = new ArrayList<>();

    private HashMap<String, String> payoffTable = new HashMap<>();
    private List<WHParlayCardAMTConfigData> parlayCardAMTConfigs = new ArrayList<>();

    private WHParlayCardMenuItem parlayCardMenuItem;

    public static WHParlayCardEntriesSelectionManager shareManager() {
        if(manager == null) {
            manager = new WHParlayCardEntriesSelectionManager();
        }

        return manager;
    }

    public void setParlayCardAMTConfigs(List<WHParlayCardAMTConfigData> configs) {
        if(configs == null) {
            return;
        }

        // A null argument keeps the previous configs; otherwise the entries are copied into a new
        // list, so later changes to the caller's list don't show up here.
        this.parlayCardAMTConfigs = new ArrayList<>();
        this.parlayCardAMTConfigs.addAll(configs);
    }

    public void setPayoffTable(HashMap<String, String> payoffTable) {
        if(payoffTable == null) {
            return;
        }

        // Stores the caller's map itself, not a copy; null leaves the current table in place.
        this.payoffTable = payoffTable;
    }

    public List<WHParlayCardAMTConfigData> getParlayCardAMTConfigs() {
        return parlayCardAMTConfigs;
    }

    public HashMap<String, String> getPayoffTable() {
        return payoffTable;
    }

    public WHParlayCardMenuItem getParlayCardMenuItem() {
        return parlayCardMenuItem;
    }

    public void setParlayCardMenuItem(WHParlayCardMenuItem parlayCardMenuItem) {
        this.parlayCardMenuItem = parlayCardMenuItem;
    }

    public void addDisplayDateHeaderPosition(int pos) {
        if(entriesWithDateHeader == null) {
            entriesWithDateHeader = new ArrayList<>();
        }

        entriesWithDateHeader.add(pos);
    }

    public boolean positionShouldDisplayDateHeader(int pos) {
        if(entriesWithDateHeader == null) {
            return false;
        }

        // A linear scan of the recorded positions; a position added twice still just returns true.
        if(entriesWithDateHeader.contains(pos)) {
            return true;
        }

        return false;
    }

    public void addDisplayTimeHeaderPosition(int pos) {
        if(entriesWithTimeHeader == null) {
            entriesWithTimeHeader = new ArrayList<>();
        }

        entriesWithTimeHeader.add(pos);
    }

    public boolean positionShouldDisplayTimeHeader(int pos) {
        if(entriesWithTimeHeader == null) {
            return false;
        }

        if(entriesWithTimeHeader.contains(pos)) {
            return true;
        }

        return false;
    }

    public List<WHParlayCardEntry> getSelectedEntries() {
        return selectedEntries;
    }

    public void clearManagerData() {
        // Fresh objects are assigned rather than clearing the old ones, so lists or maps handed
        // out earlier through getters keep their old contents.
        selectedEntries = new ArrayList<>();
        entriesWithTimeHeader = new ArrayList<>();
        entriesWithDateHeader = new ArrayList<>();
        payoffTable = new HashMap<>();
        parlayCardAMTConfigs = new ArrayList<>();
        parlayCardMenuItem = null;
    }

    public boolean containsEntry(WHParlayCardEntry whParlayCardEntry) {

        if(selectedEntries == null || selectedEntries.size() == 0) {
            return false;
        }

        boolean contains = false;
        List<WHParlayCardEntry> parlayCardEntryList = new ArrayList<>();
        parlayCardEntryList.addAll(selectedEntries);

        // Selection numbers are compared as integers, so "07" matches "7"; a non-numeric number
        // makes Integer.valueOf throw NumberFormatException.
        int selectionNumber = Integer.valueOf(whParlayCardEntry.getParlayCardSelectionNumber());

        for(WHParlayCardEntry entry: selectedEntries) {
           if(selectionNumber == Integer.valueOf(entry.getParlayCardSelectionNumber())) {
               parlayCardEntryList.remove(entry);
               contains = true;
           }
        }

        return contains;
    }

    public void selectEntry(WHParlayCardEntry whParlayCardEntry, boolean hasMutuallyExclusiveEntries) {

        // Entries with no selection number are ignored, leaving the selection unchanged.
        if(whParlayCardEntry == null || whParlayCardEntry.getParlayCardSelectionNumber() == null || whParlayCardEntry.getParlayCardSelectionNumber().length() == 0) {
            return;
        }

        if(selectedEntries == null) {
            selectedEntries = new ArrayList<>();
        }

        int selectionNumber = Integer.valueOf(whParlayCardEntry.getParlayCardSelectionNumber());
        // Changes go to a copy, so the loops below can iterate selectedEntries while entries are
        // removed.
        List<WHParlayCardEntry> parlayCardEntryList = new ArrayList<>();
        parlayCardEntryList.addAll(selectedEntries);

        if(containsEntry(whParlayCardEntry)) {

            for(WHParlayCardEntry entry: selectedEntries) {
                // Deselecting removes every selected entry whose trimmed number matches ignoring
                // case.
                if(whParlayCardEntry.getParlayCardSelectionNumber().trim().equalsIgnoreCase(entry.getParlayCardSelectionNumber().trim())) {
                    parlayCardEntryList.remove(entry);
                }
            }

        } else {

            if(hasMutuallyExclusiveEntries) {

                // Pairs are (1,2), (3,4) and so on: selecting 4 removes 3 if it was selected, and
                // selecting 5 removes 6.
                if (selectionNumber % 2 == 0) {

                    for(WHParlayCardEntry entry: selectedEntries) {
                        if((selectionNumber - 1) == (Integer.valueOf(entry.getParlayCardSelectionNumber()))) {
                            parlayCardEntryList.remove(entry);
                        }
                    }

                } else {

                    for(WHParlayCardEntry entry: selectedEntries) {
                        if((selectionNumber + 1) == (Integer.valueOf(entry.getParlayCardSelectionNumber()))) {
                            parlayCardEntryList.remove(entry);
                        }
                    }

                }
            }

            parlayCardEntryList.add(whParlayCardEntry);
        }

        // The HashSet drops duplicates by the entry's equals and hashCode but loses order, which
        // is why the list is sorted again afterwards.
        HashSet<WHParlayCardEntry> hashSet = new HashSet<>();
        hashSet.addAll(parlayCardEntryList);
        selectedEntries.clear();
        selectedEntries.addAll(hashSet);

        Collections.sort(selectedEntries, new WHParlayCardItemComparator());

    }

}
