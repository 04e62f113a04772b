/*
 * Receives summarized beacons, keyed "beacons" or by type name, and scan start errors.
 */
package com.velvetec.ble.scan;

import com.velvetec.client.Error;

import java.util.List;
import java.util.Map;

public interface ScanListener {
	void onBeaconsFound(Map<String, List<Beacon2>> beacons);
	void onError(Error error);
}
