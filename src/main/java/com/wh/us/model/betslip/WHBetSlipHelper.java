/*
 * Static helpers for the bet slip. They build display labels from string resources, find combos by
 * key ignoring case, and name a parlay or teaser from its leg count. They also compare two
 * versions of a selection to see whether its line or points moved, and swap one arrow character in
 * selection names.
 */
package com.wh.us.model.betslip;

import android.content.Context;

import com.awi.cbscore.R;
import com.wh.us.model.object.WHCombo;
import com.wh.us.utils.WHUtility;

import java.util.List;

public class WHBetSlipHelper {
    public static String getPrettyPayoutLabel(Context context, String payoutString, boolean isTeaser) {
        // The label is the payout resource text followed by the formatted payout. The isTeaser
        // argument does not affect the result.
        return context.getString(R.string.payout_text_label) + WHUtility.forceTwoDecimalPlacesAndAddFinancialCommas(payoutString, false);
    }

    public static String getPrettyEstimatedOddsLabel(Context context, String est) {
        // A null estimate becomes empty, so the label ends in a space instead of the text "null".
        if (est == null) {
            est = "";
        }

        return context.getString(R.string.combo_est_odds) + " " + est;
    }

    public static boolean isParlay(List<WHCombo> parlays, String key) {
        if (parlays == null || parlays.isEmpty() || key == null) {
            return false;
        }

        for (WHCombo parlay: parlays) {
            // Each combo must have a non-null key, since the comparison is called on it.
            if (parlay.getKey().equalsIgnoreCase(key)) {
                return true;
            }
        }

        return false;
    }

    public static WHCombo getBetSlipRoundRobinsSelectionById(List<WHCombo> selections, String key) {
        WHCombo comboSelection = null;

        if (selections == null || selections.isEmpty() || key == null) {
            return null;
        }

        // The scan has no early exit, so if several combos share a key (ignoring case), the last
        // one is returned.
        for(WHCombo selection: selections) {
            if (key.equalsIgnoreCase(selection.getKey())) {
                comboSelection = selection;
            }
        }

        return comboSelection;
    }

    public static String getParlayName(Context context, WHBetSlipBasedDataModel model) {
        if (model == null || context == null) {
            return null;
        }

        String defaultName = context.getString(R.string.parlay);
        String parlayName;
        int selectionsCount = 0;
        String teaserName;
        String teaserType = context.getString(R.string.parlay);

        // A teased slip counts teased selections under the teaser label, and any other slip counts
        // straight selections under the parlay label. With 3 teased selections the name reads "3
        // <leg> <teaser>". A count of zero gives the plain parlay label.
        if (model.isTeased()) {
            teaserName = context.getString(R.string.teaser);
            teaserType = teaserName;
            if (model.getTeasedSelections() != null) {
                selectionsCount = model.getTeasedSelections().size();
            }
        } else {
            if (model.getSelections() != null) {
                selectionsCount = model.getSelections().size();
            }
        }

        if (selectionsCount > 0) {
            parlayName = selectionsCount + " " + context.getString(R.string.leg) + " " + teaserType;
        } else {
            parlayName = defaultName;
        }

        return parlayName;
    }

    public static boolean hasPointChanged(WHBetSlipSelection originalSelection, WHBetSlipSelection currentSelection) {
        boolean hasChangedPoint = false;

        // A null on either side is reported as no change.
        if (originalSelection == null || currentSelection == null) {
            return false;
        }
        if (originalSelection.getPoints() != currentSelection.getPoints()) {
            hasChangedPoint = true;
        }

        return hasChangedPoint;
    }

    public static boolean hasLineChanges(WHBetSlipSelection originalSelection, WHBetSlipSelection currentSelection) {
        boolean hasLineChanges = false;

        if (originalSelection == null || currentSelection == null) {
            return false;
        }

        if (originalSelection.getLine() != currentSelection.getLine()) {
            hasLineChanges = true;
        }

        return hasLineChanges;
    }

    public static String getTeaseableSelectionName(String selectionName) {

        if (WHUtility.isEmpty(selectionName)) {
            return selectionName;
        }

        // Empty or null input is returned as is; otherwise every "⟶" is replaced with "→".
        StringBuilder builderName = new StringBuilder(selectionName);
        String nameString = builderName.toString();
        return nameString.replaceAll("⟶", "→");
    }
}
