/*
 * Callback contract for location snapshots, shot event codes and shot completion.
 */
package com.garsazo.zda.agent.location;

public interface LocationObserver2 {

	public void onLocation(LocationSnapshot location);
	
	public void onShotEvent(int errorCode, String errorMessage);
	
	public void onShotComplete();
	
}
