package com.garsazo.zda.agent.location;

public interface LocationObserver {

	/**
	 * True from any observer makes the service report that it needs location data.
	 */
	public boolean isDone();

	public void onLocation(LocationSnapshot location);
}
