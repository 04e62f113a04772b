package com.garsazo.zda.agent.location;

import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.device.CellInfo;
import com.garsazo.platform.device.CellSource;
import com.garsazo.zda.agent.ZdaAgent;

/**
 * Supplies the serving cell to location snapshots. The mode is read from setting 1012.
 * 
 * Cell ids seen are recorded so that the 'has moved' guess can be made by looking for a cell that
 * hasn't been seen before.
 */
public class CellLocationProvider implements LocationProvider {

	private CellSource cellSource = null;
	private boolean listening = false;

	/**
	 * Status codes: 5 no cell source, 1 disabled by setting, 7 started, 2 no cell, 0 cell read.
	 */
	private int status = 3;

	private RecentItemCache cellCache = new RecentItemCache();

	public CellLocationProvider() {
		cellSource = PlatformHolder.getInstance().createCellSource();
	}

	@Override
	public void start(int accuracy) {
		if (cellSource == null) {
			status = 5;
			return;
		}

		if (!listening) {
			if (ZdaAgent.getInstance().getConfigManager().getIntSetting(1012) != 0) {
				listening = true;
				status = 7;
			} else
				status = 1;
		}
	}

	@Override
	public void fillLocation(LocationSnapshot location, boolean addToCache) {
		if (listening) {
			CellInfo cell = cellSource.getCellInfo();
			if (cell != null && cell.getCellId() != -1) {
				status = 0;
				location.setCell(cell);
				if (addToCache)
					cellCache.add(Integer.valueOf(cell.getCellId()));
			} else
				status = 2;
		}
		location.setCellStatus(status);
	}

	@Override
	public boolean isAvailable() {
		// Null means the handset has never produced a cell.
		return cellSource != null && cellSource.getCellInfo() != null;
	}

	@Override
	public boolean hasMovedSince(long since) {
		if (listening) {
			CellInfo cell = cellSource.getCellInfo();
			if (cell != null && cell.getCellId() != -1)
				return cellCache.containsRecent(Integer.valueOf(cell.getCellId()), since);
		}
		return false;
	}

	@Override
	public void onAccuracyChanged(int accuracy) {}

	@Override
	public boolean isSupported() {
		// The cell is read when the snapshot is filled, so there is nothing to wait for.
		return true;
	}

	@Override
	public void stop() {
		listening = false;
	}

	@Override
	public double getAccuracy() {
		return Double.NaN;
	}

	@Override
	public void reset() {
		cellCache.clear();
	}
}
