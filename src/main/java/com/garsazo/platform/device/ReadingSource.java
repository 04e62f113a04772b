/*
 * Contract for a startable, switchable source that pushes each GpsReading to registered listeners.
 */
package com.garsazo.platform.device;

public interface ReadingSource {
	public interface Listener {
		void onReading(GpsReading reading);
	}

	void start();

	void addListener(Listener listener);

	void setEnabled(boolean enabled);

	void removeListener(Listener listener);
}
