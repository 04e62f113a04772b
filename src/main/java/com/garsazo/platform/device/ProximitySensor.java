/*
 * Contract for a sensor that is scanned through a callback and polled for readings.
 */
package com.garsazo.platform.device;

import java.util.List;

public interface ProximitySensor {
	boolean isSupported();

	boolean startScan(SensorCallback callback);

	boolean isEnabled();

	void refresh();

	List getReadings();
}
