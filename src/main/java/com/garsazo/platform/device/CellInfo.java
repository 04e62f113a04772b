package com.garsazo.platform.device;

/**
 * The serving cell as TelephonyCellSource reads it; -1 marks a field as unknown and the network
 * type is one of the CellType codes.
 */
public class CellInfo {
	private int cellId;
	private int carrierId;
	private int locationAreaCode;
	private int countryCode;
	private int signalStrength;
	private int networkType;

	public CellInfo(int cellId, int carrierId, int locationAreaCode, int countryCode, int signalStrength, int networkType) {
		this.cellId = cellId;
		this.carrierId = carrierId;
		this.locationAreaCode = locationAreaCode;
		this.countryCode = countryCode;
		this.signalStrength = signalStrength;
		this.networkType = networkType;
	}

	public int getCellId() {
		return cellId;
	}

	public int getCarrierId() {
		return carrierId;
	}

	public int getLocationAreaCode() {
		return locationAreaCode;
	}

	public int getCountryCode() {
		return countryCode;
	}

	public int getSignalStrength() {
		return signalStrength;
	}

	public int getNetworkType() {
		return networkType;
	}
}
