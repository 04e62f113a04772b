/*
 * Snapshot of one satellite, built either from a legacy GpsSatellite or from per-index GnssStatus
 * values. Each constructor fills only the fields its source provides and leaves the rest at -1 or
 * false. The legacy constructor sets PRN and SNR, and the other sets svid, cn0 and constellation.
 */
package com.velvetec.location;

import android.location.GnssStatus;
import android.location.GpsSatellite;

import com.velvetec.compat.Capabilities;

/**
 * Encapsulates relevant information about each in-range satellite.
 */
public final class SatelliteInfo
{
	private int _svid = -1;
	private int _prn = -1;
	private float _cn0 = -1f;
	private float _snr = -1f;
	private int _constellation = -1;
	private float _azimuth = -1f;
	private float _elevation = -1f;
	private boolean _usedInFix = false;
	private boolean _almanac = false;
	private boolean _ephemeris = false;

	/**
	 * Constructs an instance of {@code SatelliteInfo} for the specified {@code satellite}.
	 *
	 * @param satellite The {@code GpsSatellite} instance.
	 */
	public SatelliteInfo(GpsSatellite satellite)
	{
		_prn = satellite.getPrn();
		_snr = satellite.getSnr();
		_azimuth = satellite.getAzimuth();
		_elevation = satellite.getElevation();
		_usedInFix = satellite.usedInFix();
		_almanac = satellite.hasAlmanac();
		_ephemeris = satellite.hasEphemeris();
	}

	public float getAzimuth()
	{
		return _azimuth;
	}

	public float getCn0()
	{
		return _cn0;
	}

	public String getConstellationName()
	{
		// The branch follows the platform's capability, not the constructor used. So an instance
		// built from a GpsSatellite on a GNSS-capable device has constellation -1 and gets
		// unknown.
		if (Capabilities.isGnssStatusSupported())
		{
			switch (getConstellation())
			{
				case GnssStatus.CONSTELLATION_BEIDOU:
					return "BEIDOU";
				case GnssStatus.CONSTELLATION_GALILEO:
					return "GALILEO";
				case GnssStatus.CONSTELLATION_GLONASS:
					return "GLONASS";
				case GnssStatus.CONSTELLATION_GPS:
					return "GPS";
				case GnssStatus.CONSTELLATION_QZSS:
					return "QZSS";
				case GnssStatus.CONSTELLATION_SBAS:
					return "SBAS";
				default:
					return "unknown";
			}
		}
		else return "unsupported";
	}


	public int getConstellation()
	{
		return _constellation;
	}

	public float getElevation()
	{
		return _elevation;
	}

	public int getPrn()
	{
		return _prn;
	}

	public float getSnr()
	{
		return _snr;
	}

	public int getSvid()
	{
		return _svid;
	}

	public boolean hasAlmanac()
	{
		return _almanac;
	}

	public boolean hasEphemeris()
	{
		return _ephemeris;
	}

	public boolean isUsedInFix()
	{
		return _usedInFix;
	}

	/**
	 * Used by GnssStatusHandler with one value per GnssStatus index. prn and snr stay at -1 here.
	 */
	public SatelliteInfo(int svid, float azimuth, float elevation, boolean usedInFix, boolean almanac, boolean ephemeris, float cn0, int constellation)
	{
		_svid = svid;
		_azimuth = azimuth;
		_elevation = elevation;
		_usedInFix = usedInFix;
		_almanac = almanac;
		_ephemeris = ephemeris;
		_cn0 = cn0;
		_constellation = constellation;
	}
}
