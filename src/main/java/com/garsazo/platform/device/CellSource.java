/*
 * Supplies the device's current cell tower details as a CellInfo.
 */
package com.garsazo.platform.device;

public interface CellSource {
	CellInfo getCellInfo();
}
