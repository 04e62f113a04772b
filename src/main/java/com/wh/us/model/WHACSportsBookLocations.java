package com.wh.us.model;

import android.app.Activity;
import android.location.Location;

import com.wh.us.interfaces.WHDataRefreshListener;

/**
 * A class that saves the nearest locations in a list to be fetch by the
 * services
 * 
 */
public class WHACSportsBookLocations extends WHBaseSportsBookLocations {
	/** The tag. */
	public static final String TAG = "WHACSportsBookLocations";

	// ---------------------------------------------------------
	// private members
	// ---------------------------------------------------------

	/** The location for url. */
	private Location locationForURL;

	/**
	 * Sets the location for url.
	 * 
	 * @param locationForURL
	 *            the new location for url
	 */
	public void setLocationForURL(Location locationForURL) {
		this.locationForURL = locationForURL;
	}
	
	/**
	 * Initialize this object
	 * 
	 * @param listener
	 *            the data refresh listener
	 */
	public WHACSportsBookLocations(Activity activity, WHDataRefreshListener listener) {
		super(activity, listener);
		// This assigns the same listener the base constructor already set.
		dataRefreshListener = listener;
	}

}
