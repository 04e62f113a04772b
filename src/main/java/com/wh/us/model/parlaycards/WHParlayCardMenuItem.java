/*
 * Holds one parlay card's menu data as a plain bean whose setters store values without checks. Two
 * setters instead parse JSON: setParlayJSONPayChart hands an object to WHParlayCardPayChart, and
 * setParlayJSONSelections turns an array into a new list of WHParlayCardEntry that getSelections
 * then exposes. No other method depends on call order, but getSelections and getParlayPayChart
 * return null until their JSON setters have run.
 */
package com.wh.us.model.parlaycards;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WHParlayCardMenuItem {
	/**
	 * Null until setParlayJSONSelections runs; getSelections returns this same list object, so
	 * changes a caller makes to it change this item's entries.
	 */
	private ArrayList<WHParlayCardEntry>	parlayCardEntries;
	private String parlayNumber;
	private String parlaySeries;
	private String parlayName;
	private String parlayHref;
	private String parlayTypeNo;
	private String parlayTypeDesc;
	private JSONArray parlayJSONSelections;
	private WHParlayCardPayChart parlayPayChart;
	private int parlayCardID;
	private int parlayCardEventID;
	private boolean parlayActivated;
	private String parlayStatus;
	private boolean parlayClosed;
	private String PCARDNO;
	private String parlayDescription;
	private String parlayType;
	private String parlayIndex;
	private int parlayPayChartId;
	private String parlaySetupAt;
	
	public String getPCARDNO() {
		return PCARDNO;
	}

	public void setPCARDNO(String pcARDNO) {
		PCARDNO = pcARDNO;
	}

	public String getParlayNumber() {
		return parlayNumber;
	}
	
	public void setParlayNumber(String parlayNumber) {
		this.parlayNumber = parlayNumber;
	}
	
	public String getParlaySeries() {
		return parlaySeries;
	}
	
	public void setParlaySeries(String parlaySeries) {
		this.parlaySeries = parlaySeries;
	}
	
	public String getParlayName() {
		return parlayName;
	}
	
	public void setParlayName(String parlayName) {
		this.parlayName = parlayName;
	}
	
	public String getParlayHref() {
		return parlayHref;
	}
	
	public void setParlayHref(String parlayHref) {
		this.parlayHref = parlayHref;
	}
	
	public String getParlayTypeNo() {
		return parlayTypeNo;
	}

	public void setParlayTypeNo(String parlayTypeNo) {
		this.parlayTypeNo = parlayTypeNo;
	}

	public String getParlayTypeDesc() {
		return parlayTypeDesc;
	}

	public void setParlayTypeDesc(String parlayTypeDesc) {
		this.parlayTypeDesc = parlayTypeDesc;
	}

	/**
	 * Each call replaces any earlier chart. The chart constructor catches its own JSON errors, so
	 * a malformed object still yields a chart, holding only the fields read before the failure.
	 */
	public void setParlayJSONPayChart(JSONObject jsonObject){
		this.parlayPayChart = new WHParlayCardPayChart(jsonObject);
	}
	
	public WHParlayCardPayChart getParlayPayChart(){
		return this.parlayPayChart;
	}
	
	public void setParlayJSONSelections(JSONArray jsonArray) {
		// A fresh list is made on every call, so selections are replaced, not appended; it is
		// assigned before parsing, so getSelections returns a non-null list even when parsing
		// fails at once.
		parlayCardEntries = new ArrayList<WHParlayCardEntry>();
		try {
			// Every element must be an object with string keys endsAt, description, entryId and
			// status. A missing key throws, the catch ends the loop and the entries parsed so far
			// are kept, e.g. if the third of five elements lacks status the list holds two. A null
			// array fails on length() and leaves the list empty.
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject cardEntryJSONObject = jsonArray.getJSONObject(j);
				WHParlayCardEntry selection = new WHParlayCardEntry();
				// The JSON supplies only endsAt, which goes into the date; the time is then set to
				// an empty string.
				selection.setDate(cardEntryJSONObject.getString("endsAt"));
				selection.setParlayCardSelectionDescription(cardEntryJSONObject.getString("description"));
				selection.setParlayCardSelectionNumber(cardEntryJSONObject.getString("entryId"));
				selection.setParlayCardSelectionStatus(cardEntryJSONObject.getString("status"));
				selection.setTime("");
				parlayCardEntries.add(selection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public ArrayList<WHParlayCardEntry> getSelections(){
		return parlayCardEntries;
	}



	public int getParlayCardID() {
		return parlayCardID;
	}

	public void setParlayCardID(int parlayCardID) {
		this.parlayCardID = parlayCardID;
	}

	public int getParlayCardEventID() {
		return parlayCardEventID;
	}

	public void setParlayCardEventID(int parlayCardEventID) {
		this.parlayCardEventID = parlayCardEventID;
	}

	public boolean getParlayActivated() {
		return parlayActivated;
	}

	public void setParlayActivated(boolean parlayActivated) {
		this.parlayActivated = parlayActivated;
	}
	
	public void setParlayStatus(String parlayStatus){
		this.parlayStatus = parlayStatus;
	}
	
	public String getParlayStatus(){
		return this.parlayStatus;
	}

	public void setParlayClosed(boolean parlayClosed) {
		this.parlayClosed = parlayClosed;
	}

	public boolean getParlayClosed() {
		return parlayClosed;
	}

	public void setParlayDescription(String parlayDescription) {
		this.parlayDescription = parlayDescription;
	}

	public String getParlayDescription() {
		return parlayDescription;
	}

	public void setParlayType(String parlayType) {
		this.parlayType = parlayType;
	}

	public String getParlayType() {
		return parlayType;
	}

	public void setParlayIndex(String parlayIndex) {
		this.parlayIndex = parlayIndex;
	}

	public String getParlayIndex() {
		return parlayIndex;
	}

	public void setParlayPayChartId(int parlayPayChartId) {
		this.parlayPayChartId = parlayPayChartId;
	}

	public int getParlayPayChartId() {
		return parlayPayChartId;
	}

	public void setParlaySetupAt(String parlaySetupAt) {
		this.parlaySetupAt = parlaySetupAt;
	}

	public String getParlaySetupAt() {
		return parlaySetupAt;
	}
}
