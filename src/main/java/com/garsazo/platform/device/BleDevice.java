package com.garsazo.platform.device;

import com.garsazo.common.util.StringUtils;
import com.garsazo.zda.ml.enums.ProximityEnum;

import java.util.Arrays;

/**
 * Represents a real-world Bluetooth LE device (by the advertisement it was physically broadcasting).
 */
public class BleDevice {
	
	//the received signal strength of the advertisement
	protected int rssi;
	
	//the raw BLE advertisement data.
	protected byte[] advertisement;
	
	//if the device is an iBeacon device, an IBeacon object can be used
	//to extract information about the iBeacon.
	protected IBeacon iBeacon;
	
	public BleDevice(int rssi, byte[] advertisement) {
		this.rssi = rssi;
		this.advertisement = advertisement;
		this.iBeacon = IBeacon.parse(advertisement, rssi);
	}	
	
	/**
	 * Returns the RSSI (received signal strength indication) of the current device.
	 * @return RSSI
	 */
	public int getRssi() {
		return rssi;
	}
	
	/**
	 * Returns the information extracted from this advertisement if it was determined to be
	 * representing an iBeacon device, specifically.  Otherwise returns null.
	 * @return IBeacon
	 */
	public IBeacon getIBeacon(){
		return iBeacon;
	}
	
	/**
	 * Returns raw advertisement bytes for this device.
	 * @return byte[]
	 */
	public byte[] getAdvertisement(){
		return advertisement;
	}
	
    /**
     * Two devices are equal only when their raw advertisement bytes are identical; RSSI is
     * ignored, so repeat sightings of one broadcast compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof BleDevice))
            return false;
        BleDevice other = (BleDevice)obj;
        if (!Arrays.equals(advertisement, other.advertisement))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(advertisement);
        return result;
    }

	@Override
	public String toString(){		
		StringBuilder buf = new StringBuilder();
		buf.append("BLE device:");
		buf.append("\n  rssi = ").append(rssi);
		if (iBeacon != null){
			buf.append("\n  iBeacon UUID  = ").append(iBeacon.getUuidString());
			buf.append("\n  iBeacon Major = ").append(iBeacon.getMajor());
			buf.append("\n  iBeacon Minor = ").append(iBeacon.getMinor());
			buf.append("\n  iBeacon Proximity = ").append(ProximityEnum.describeProximity(iBeacon.getProximity()));
		}
		else if (advertisement != null){
			buf.append("\n  advertisement = ").append(StringUtils.toHex(advertisement));
		}
		return buf.toString();
	}
	
	/**
	 * Represents an iBeacon as reported by a BLE device.
	 */
	public static class IBeacon {
		
		protected byte[] uuidBytes;
		protected int major;
		protected int minor;
		protected int txPower; //signed value
		protected int proximity;
		protected Double distance;
		
		protected IBeacon(){}
		
		public int getMajor() {
			return major;
		}
		
		public int getMinor() {
			return minor;
		}
		
		public int getProximity() {
			return proximity;
		}
		
		public Double getDistance() {
			return distance;
		}
		
		public byte[] getUuidBytes() {
			return uuidBytes;
		}
		
		/**
		 * The identity is UUID, major and minor; RSSI, tx power and distance are ignored.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof IBeacon))
				return false;
			IBeacon other = (IBeacon)obj;
			if (major != other.major)
				return false;
			if (minor != other.minor)
				return false;
			if (!Arrays.equals(uuidBytes, other.uuidBytes))
				return false;
			return true;
		}
		
		public String getUuidString(){
			if (uuidBytes == null)
				return null;
			String uuid = StringUtils.toHex(uuidBytes);
			StringBuilder sb = new StringBuilder();
			// Formats the 32 hex characters into the 8-4-4-4-12 UUID form. This assumes uuidBytes
			// is 16 bytes long.
			sb.append(uuid.substring(0,8));
			sb.append("-");
			sb.append(uuid.substring(8,12));
			sb.append("-");
			sb.append(uuid.substring(12,16));
			sb.append("-");
			sb.append(uuid.substring(16,20));
			sb.append("-");
			sb.append(uuid.substring(20,32));
			return sb.toString();
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + major;
			result = prime * result + minor;
			result = prime * result + Arrays.hashCode(uuidBytes);
			return result;
		}
		
		/**
		 * Returns an iBeacon from the advertisement and passed rssi,
		 * or null if the advertisement cannot be identified as an iBeacon packet.
		 * @param bytes
		 * @param rssi
		 * @return IBeacon
		 */
		public static IBeacon parse(byte[] bytes, int rssi){
			if (bytes == null)
				return null;
			
			//iBeacon advertisement layout: 0x4C, 0x00, 0x02, 0x15, then a 16 byte UUID,
			//2 bytes major, 2 bytes minor and 1 byte tx power.
			
			//the 0x4C marker may start anywhere from index 2 to 5, so search for the pattern there.
			boolean isIBeacon = false;
			byte[] pattern = new byte[]{
				(byte)0x4C,
				(byte)0x00,
				(byte)0x02,
				(byte)0x15,
			};
			int startIdx = 2;
			// Checks start positions 2 to 5, stopping early so that i+3 stays inside the array.
			for (int i = startIdx; i <= startIdx + 3 && i + 3 < bytes.length; i++){
				if ((bytes[i] & 0xFF) == (pattern[0] & 0xFF) && 
					(bytes[i+1] & 0xFF) == (pattern[1] & 0xFF) &&
					(bytes[i+2] & 0xFF) == (pattern[2] & 0xFF) &&
					(bytes[i+3] & 0xFF) == (pattern[3] & 0xFF)){
					isIBeacon = true;
					startIdx = i;
					break;
				}
			}
			// Needs room for the 16-byte UUID, 2-byte major, 2-byte minor and the tx byte at
			// startIdx+24. Shorter packets give null.
			if (isIBeacon && bytes.length > startIdx + 24){
				IBeacon beacon = new IBeacon();
				beacon.uuidBytes = new byte[16];				
				System.arraycopy(bytes, startIdx + 4, beacon.uuidBytes, 0, beacon.uuidBytes.length);
				// Big-endian unsigned 16-bit value. For example, bytes 0x01 0x02 give 258, and the
				// range is 0–65535.
				beacon.major = ((bytes[startIdx + 20] & 0xFF) *256) + ((bytes[startIdx + 21] & 0xFF));
				beacon.minor = ((bytes[startIdx + 22] & 0xFF) *256) + ((bytes[startIdx + 23] & 0xFF));
				beacon.txPower = (bytes[startIdx + 24]);//tx power is signed, so no masking
				beacon.distance = estimateDistance(beacon.txPower, rssi);
				// Having no distance maps to -1, which classifies as 0.
				beacon.proximity = classifyProximity(beacon.distance != null ? beacon.distance : -1);
				return beacon;
			}
			return null;			
		}
		
		/**
		 * Distance bands: below 0 gives 0, below 0.5 gives 3, up to 4.0 gives 2, and anything
		 * further gives 1.
		 */
		protected static int classifyProximity(double distance){
			if (distance < 0){
				return 0;
			}
			//otherwise
			else if (distance < 0.5){
				return 3;
			}
			else if (distance <= 4.0){
				return 2;
			}
			return 1;
		}
		
		protected static Double estimateDistance(int txPower, double rssi) {
			if (rssi >= 0) {
				//normally rssi values are negative,
				//so no estimate is calculated otherwise.
				return null;
			}

			// The ratio of received power to the calibrated power; both are negative dBm. For
			// example, rssi -70 and tx -59 give 1.186, about 1.40.
			double ratio = rssi * 1.0 / txPower;

			if (ratio < 1.0) {
				// For a ratio below 1 the distance is ratio^10. For example, a ratio of 0.9 gives
				// about 0.35.
				return Math.pow(ratio,10);
			}
			else {
				double accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;    
				return accuracy;
			}
		}
	
	}
	

	
}
