/*
 * Applies live market updates to markets already loaded in memory. updateMarket finds the target
 * market by ID and hands it to updateMarketFields. That method copies the betting and suspended
 * flags and passes each changed selection to updateSelectionFields. There the current line and
 * points are saved as "previous" values before the new ones are written, so callers can show the
 * change.
 */
package com.wh.us.utils;

import android.util.Log;

import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHMarketUpdate;
import com.wh.us.model.object.WHSelection;
import com.wh.us.model.object.WHSelectionUpdate;

import java.util.List;

public class WHMarketUpdateHelper {

    private static String TAG = WHMarketUpdateHelper.class.getSimpleName();

    //updates market values from the updated market
    public static void updateMarket(List<WHMarket> markets, WHMarketUpdate updatedMarket) {

        // A null list is ignored. An empty list simply finds no match, and nothing changes.
        if (markets == null)
            return;

        for (WHMarket market : markets) {
            // IDs are compared without regard to case. Only the first matching market is updated;
            // any later duplicate is left alone.
            if (market.getMarketId().equalsIgnoreCase(updatedMarket.getMarketId())) {
                updateMarketFields(market, updatedMarket);
                return;
            }
        }
    }

    public static void updateMarketFields(WHMarket market, WHMarketUpdate updatedMarket) {

        // The status flags are copied even when either selection list is null.
        market.setBettable(updatedMarket.isBettingStatus());
        market.setSuspended(updatedMarket.isSuspendedStatus());

        if (market.getSelections() == null || updatedMarket.getSelections() == null) {
            return;
        }

        for (WHSelectionUpdate updatedSelection : updatedMarket.getSelections()) {
            updateSelectionFields(market.getSelections(), updatedSelection);
        }
    }

    protected static void updateSelectionFields(List<WHSelection> selections, WHSelectionUpdate updatedSelection) {

        for (WHSelection selection : selections) {

            if (!selection.getSelectionId().equalsIgnoreCase(updatedSelection.getSelectionId())) {
                continue;
            }

            // The update's points arrive as text and are parsed before comparing. Text that is not
            // a number throws NumberFormatException.
            if (selection.getLine() == updatedSelection.getLine()
                    && selection.getPoints() == Double.parseDouble(updatedSelection.getPoints())) {

                // Line or price hasn't changed, not updating selection
                Log.i(TAG, "Line or price hasn't changed, not updating selection line: " + selection.getLine() + " updated line: " + updatedSelection.getLine() + " selection points: " + selection.getPoints() + " updated points: " + updatedSelection.getPoints());
                // Returns from the whole method rather than continuing, so later selections with
                // the same ID are not checked.
                return;
            }

            selection.setHasSelectionUpdated(true);
            // Previous values are saved before the overwrite; reversing the order would store the
            // new values as the previous ones.
            selection.setPreviousLine(selection.getLine());
            selection.setPreviousPoints(selection.getPoints());

            selection.setLine(updatedSelection.getLine());
            selection.setLineFormatted(updatedSelection.getLineFormatted());
            selection.setPoints(updatedSelection.getPoints());
            selection.setPointsFormatted(updatedSelection.getPointsFormatted());
        }
    }
}
