/*
 * Declares ten private string fields with no constructor logic or accessors, so no code outside
 * the class can read or set them.
 */
package com.wh.us.model.parlaycards;

public class WHParlayCardSelection {

	private String parlayCardSelection;
	private String parlayCardSelectionDescription;
	private String parlayCardSelectionActivated;
	private String parlayCardSelectionStatus;
	private String parlayCardSelectionType;
	private String parlayCardSelectionIndex;
	private String parlayCardSelectionPayChartID;
	private String parlayCardSelectionPCardID;
	private String parlayCardSelectionPCardEventID;
	private String parlayCardSelectionClosed;
}
