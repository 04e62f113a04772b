package com.garsazo.platform.device;

/**
 * One location reading as GpsSensor hands it to its listeners. The type is 1 for GPS and 2 for
 * the network provider; the elapsed time is the SystemClock.elapsedRealtime() of the read.
 */
public class GpsReading {
	private double latitude;
	private double longitude;
	private float accuracy;
	private float bearing;
	private double altitude;
	private float speed;
	private int satelliteCount;
	private long fixTime;
	private long elapsedTime;
	private int type;

	public GpsReading(double latitude, double longitude, float accuracy, float bearing, double altitude,
			float speed, int satelliteCount, long fixTime, long elapsedTime, int type) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.bearing = bearing;
		this.altitude = altitude;
		this.speed = speed;
		this.satelliteCount = satelliteCount;
		this.fixTime = fixTime;
		this.elapsedTime = elapsedTime;
		this.type = type;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public float getBearing() {
		return bearing;
	}

	public double getAltitude() {
		return altitude;
	}

	public int getSatelliteCount() {
		return satelliteCount;
	}

	public float getSpeed() {
		return speed;
	}

	public long getFixTime() {
		return fixTime;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public int getType() {
		return type;
	}
}
