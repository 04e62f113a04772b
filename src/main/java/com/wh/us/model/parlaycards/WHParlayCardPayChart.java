/*
 * Builds a pay chart from a JSON object: the constructor reads ten string fields and then one
 * WHParlayCardLeg per element of the "legs" array. Any JSONException is caught and printed, so the
 * constructor never throws it and can return a partly filled chart. After construction the public
 * setters can overwrite any scalar field, but the leg list has only a getter.
 */
package com.wh.us.model.parlaycards;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WHParlayCardPayChart {
	private String parlayChartID;
	private String parlayChartNumber;
	private String parlayChartName;
	private String parlayChartMinimulLegsGrade;
	private String parlayChartMinimumLegs;
	private String parlayChartMaximumLegs;
	private String parlayChartTiesStatus;
	private String parlayChartMaximumLevels;
	private String parlayChartConsolationWinnersPrimary;
	private String parlayChartConsolationWinnersSecondary;
	private ArrayList<WHParlayCardLeg> parlayChartLegs;
	
	/**
	 * The keys are read in this order, and getString throws on a missing key, so the first failure
	 * leaves that field and all later ones null. For example, a missing tiesStatus leaves
	 * tiesStatus, maximumLevels, both consolation fields and the leg list null. A null argument
	 * raises a NullPointerException, which this catch does not handle.
	 */
	public WHParlayCardPayChart (JSONObject payChartJSONObject){
		try {
			this.setParlayChartID(payChartJSONObject.getString("pcardChartId"));
			this.setParlayChartNumber(payChartJSONObject.getString("number"));
			this.setParlayChartName(payChartJSONObject.getString("name"));
			this.setParlayChartMinimumLegs(payChartJSONObject.getString("minimumLegs"));
			this.setParlayChartMaximumLegs(payChartJSONObject.getString("maximumLegs"));
			this.setParlayChartMinimulLegsGrade(payChartJSONObject.getString("minimumLegsGrade"));
			this.setParlayChartTiesStatus(payChartJSONObject.getString("tiesStatus"));
			this.setParlayChartMaximumLevels(payChartJSONObject.getString("maximumLevels"));
			this.setParlayChartConsolationWinnersPrimary(payChartJSONObject.getString("consolationWinnersPrimary"));
			this.setParlayChartConsolationWinnersSecondary(payChartJSONObject.getString("consolationWinnersSecondary"));
			// The list is created only after all ten scalar reads succeed, so getParlayChartLegs
			// returns null whenever one of them failed; callers must check for null.
			this.parlayChartLegs = new ArrayList<WHParlayCardLeg>();
			
			// A missing "legs" key throws after the list exists, leaving an empty, non-null list.
			JSONArray parlayCartLegsJSONArray = payChartJSONObject.getJSONArray("legs");
			for(int k= 0; k < parlayCartLegsJSONArray.length() ; k++){
				// If element k is not an object this throws, and legs 0 to k-1 stay in the list.
				JSONObject legsJSONObject = parlayCartLegsJSONArray.getJSONObject(k);
				this.parlayChartLegs.add(new WHParlayCardLeg(legsJSONObject));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the list itself, so a caller's changes alter this chart's legs.
	 */
	public ArrayList<WHParlayCardLeg> getParlayChartLegs(){
		return this.parlayChartLegs;
	}

	public String getParlayChartMinimulLegsGrade() {
		return parlayChartMinimulLegsGrade;
	}

	public void setParlayChartMinimulLegsGrade(String parlayChartMinimulLegsGrade) {
		this.parlayChartMinimulLegsGrade = parlayChartMinimulLegsGrade;
	}

	public String getParlayChartID() {
		return parlayChartID;
	}

	public void setParlayChartID(String parlayChartID) {
		this.parlayChartID = parlayChartID;
	}

	public String getParlayChartName() {
		return parlayChartName;
	}

	public void setParlayChartName(String parlayChartName) {
		this.parlayChartName = parlayChartName;
	}

	public String getParlayChartNumber() {
		return parlayChartNumber;
	}

	public void setParlayChartNumber(String parlayChartNumber) {
		this.parlayChartNumber = parlayChartNumber;
	}

	public String getParlayChartMinimumLegs() {
		return parlayChartMinimumLegs;
	}

	public void setParlayChartMinimumLegs(String parlayChartMinimumLegs) {
		this.parlayChartMinimumLegs = parlayChartMinimumLegs;
	}

	public String getParlayChartMaximumLegs() {
		return parlayChartMaximumLegs;
	}

	public void setParlayChartMaximumLegs(String parlayChartMaximumLegs) {
		this.parlayChartMaximumLegs = parlayChartMaximumLegs;
	}

	public String getParlayChartTiesStatus() {
		return parlayChartTiesStatus;
	}

	public void setParlayChartTiesStatus(String parlayChartTiesStatus) {
		this.parlayChartTiesStatus = parlayChartTiesStatus;
	}

	public String getParlayChartMaximumLevels() {
		return parlayChartMaximumLevels;
	}

	public void setParlayChartMaximumLevels(String parlayChartMaximumLevels) {
		this.parlayChartMaximumLevels = parlayChartMaximumLevels;
	}

	public String getParlayChartConsolationWinnersPrimary() {
		return parlayChartConsolationWinnersPrimary;
	}

	public void setParlayChartConsolationWinnersPrimary(
			String parlayChartConsolationWinnersPrimary) {
		this.parlayChartConsolationWinnersPrimary = parlayChartConsolationWinnersPrimary;
	}

	public String getParlayChartConsolationWinnersSecondary() {
		return parlayChartConsolationWinnersSecondary;
	}

	public void setParlayChartConsolationWinnersSecondary(
			String parlayChartConsolationWinnersSecondary) {
		this.parlayChartConsolationWinnersSecondary = parlayChartConsolationWinnersSecondary;
	}
}
