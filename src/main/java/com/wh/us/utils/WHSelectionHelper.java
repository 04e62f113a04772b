/*
 * Finds a selection by id by searching events, then each event's markets, then each market's
 * selections, returning the first match in list order. A null id, a null or empty list at any
 * level, or no match yields null, so callers must check the result. Each helper can also be called
 * alone on a narrower list.
 */
package com.wh.us.utils;

import com.wh.us.model.object.WHEvent;
import com.wh.us.model.object.WHMarket;
import com.wh.us.model.object.WHSelection;

import java.util.List;

public class WHSelectionHelper {

	public static WHSelection findSelectionInEvents(List<WHEvent> events, String selectionId) {
		WHSelection selection = null;

		if (selectionId != null && events != null && !events.isEmpty()) {
			for (WHEvent event : events) {
				// Stops at the first event whose markets contain the id; later events are not
				// searched.
				selection = WHSelectionHelper.findSelectionInMarkets(event.getMarkets(), selectionId);
				if (selection != null) {
					break;
				}
			}
		}

		return selection;
	}

	public static WHSelection findSelectionInMarkets(List<WHMarket> markets, String selectionId) {
		WHSelection selection = null;

		if (selectionId != null && markets != null && !markets.isEmpty()) {
			for (WHMarket market : markets) {
				selection = WHSelectionHelper.findSelection(market.getSelections(), selectionId);
				if (selection != null) {
					break;
				}
			}
		}

		return selection;
	}

	public static WHSelection findSelection(List<WHSelection> selections, String selectionId) {
		WHSelection searchSelection = null;

		if (selectionId != null && selections != null && !selections.isEmpty()) {
			for (WHSelection selection : selections) {
				// Case-insensitive, so "AB12" matches "ab12"; each selection must have a non-null
				// id for this call.
				if (selection.getSelectionId().equalsIgnoreCase(selectionId)) {
					searchSelection = selection;
					break;
				}
			}
		}

		return searchSelection;
	}

}
