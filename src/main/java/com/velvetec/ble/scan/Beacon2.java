/*
 * Holds one received beacon sample: its type, ids, TX power and RSSI, plus an RSSI sum and sample
 * count that the scanner overwrites when it merges repeated sightings. Distance comes lazily from
 * the average RSSI, passed with TX power and three coefficients to DistanceCalculator, and is then
 * cached. getKey groups sightings of the same beacon. The parcel constructor reads fields in the
 * same order writeToParcel writes them.
 */
package com.velvetec.ble.scan;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvetec.bluetooth.ble.parser.DistanceCalculator;
import com.velvetec.compat.Hex;

public class Beacon2 implements Parcelable {
	
	protected BeaconType type = BeaconType.UNKNOWN;
	protected String uuid;
	protected String id1;
	protected String id2;
	protected double distance;
	protected int rssi;	
	/**
	 * Together with sampleCount this gives the average RSSI; both constructors start it as a
	 * single sample of rssi.
	 */
	protected int rssiSum;
	protected int sampleCount;
	protected int txPower;
	protected String rawHex;
	protected String extra;
	protected int frameFlags;
	
	/**
	 * Default coefficients passed to DistanceCalculator; setCoefficients or setCalibration replace
	 * them.
	 */
	protected double coefA = 0.42093;
	protected double coefB = 6.9476;
	protected double coefC = 0.54992;
	private boolean hasRawBytes = false;
	
	/**
	 * Builds an unrecognised beacon from the raw record. With hasRawBytes set, its identifier is
	 * the colon-hex text of scanData rather than id1#id2. TX power -64 is a default, and distance
	 * -1 means not yet computed.
	 */
	public Beacon2(int rssi, byte[] scanData) {
		this.type = BeaconType.UNKNOWN;
		this.rssi = rssi;
		this.rssiSum = this.rssi;
		this.sampleCount = 1;
		this.txPower = -64;
		this.distance = -1;
		this.rawHex = Hex.toColonHexString(scanData, false);
		this.hasRawBytes = true;
	}
	
	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}
	
	 public void setRssiSum(int sum) {
		this.rssiSum = sum;
	}
	 
	/**
	 * Computed only on the first call, from the integer average rssiSum / sampleCount, and then
	 * cached. Later changes to the sum, count or coefficients don't alter a cached value.
	 */
	public double getDistance() {
		  if (distance < 0) {
			  distance = new DistanceCalculator(coefA, coefB, coefC).calculate(txPower, rssiSum / sampleCount);
		  }
		  return distance;
	
	  }
	  
	/**
	 * The key has the form typeCode@identifier, e.g. type code 3 with ids 100 and 7 gives
	 * "3@100#7". collectBeacons splits it back on "@".
	 */
	public String getKey() {
		return String.format("%s@%s", getTypeKey(), getIdentifier());
	}

	/**
	 * Uniquely identifies the beacon: the raw record for unknown beacons, else id1#id2.
	 */
	public String getIdentifier() {
		return hasRawBytes ? rawHex : String.format("%s#%s", id1, id2);
	}

	
	/**
	 * Reads in exactly the writeToParcel order. rawHex and hasRawBytes are not in the parcel, so a
	 * recreated beacon identifies itself by id1#id2.
	 */
	protected Beacon2(Parcel parcel) {
		this.type = BeaconType.fromCode(parcel.readInt());
		this.uuid = parcel.readString();
		this.id1 = parcel.readString();
		this.id2 = parcel.readString();
		this.distance = parcel.readDouble();
		this.rssi = parcel.readInt();
		this.rssiSum = parcel.readInt();
		this.sampleCount = parcel.readInt();
		this.txPower = parcel.readInt();
		this.coefA = parcel.readDouble();
		this.coefB = parcel.readDouble();
		this.coefC = parcel.readDouble();
		this.extra = parcel.readString();
		this.frameFlags = parcel.readInt();
	}
	
	
	
	public Beacon2(BeaconType type, String uuid, String id1, String id2, int txPower, int rssi, String extra, int frameFlags, byte[] scanData) {
		this.type = type;
		this.uuid = uuid;
		this.id1 = id1;
		this.id2 = id2;
		this.rssi = rssi;
		this.rssiSum = this.rssi;
		this.sampleCount = 1;
		this.txPower = txPower;
		this.extra = extra;
		this.frameFlags = frameFlags;
		this.distance = -1;
		this.rawHex = Hex.toColonHexString(scanData, false);
		this.hasRawBytes = false;
	}
	
	
	public String getId1() {
		return id1;
	}
	public String getId2() {
		return id2;
	}
	public int getTxPower() {
		return txPower;
	}
	
	
	public String getUuid() {
		return uuid;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type.getCode());
		dest.writeString(uuid);
		dest.writeString(id1);
		dest.writeString(id2);
		dest.writeDouble(distance);
		dest.writeInt(rssi);
		dest.writeInt(rssiSum);
		dest.writeInt(sampleCount);
		dest.writeInt(txPower);
		dest.writeDouble(coefA);
		dest.writeDouble(coefB);
		dest.writeDouble(coefC);
		dest.writeString(extra);
		dest.writeInt(frameFlags);
	}
	
    public static final Creator<Beacon2> CREATOR = new BeaconCreator();

	/**
	 * Integer division truncates toward zero: a sum of -131 over 2 samples gives -65. With no
	 * samples it returns 0.
	 */
	public int getAverageRssi() {
		int averageRssi = 0; 
		if (sampleCount != 0) 
			averageRssi = rssiSum / sampleCount;
			
		return averageRssi;
	}
	public String getTypeKey() {
		return "" + this.type.getCode();
	}

	/**
	 * A txPower of 32767 keeps the current TX power; the coefficients are replaced in every case.
	 */
	public void setCalibration(double coefA, double coefB, double coefC, int txPower) {
		setCoefficients(coefA, coefB, coefC);
		if (txPower != 32767) {
			this.txPower  = txPower;
		}
	}
	
	public void setCoefficients(double coefA, double coefB, double coefC) {
		this.coefC = coefC;
		this.coefB = coefB;
		this.coefA = coefA;
	}

	
}
