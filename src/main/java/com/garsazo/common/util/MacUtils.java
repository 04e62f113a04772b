/*
 * Converts colon-separated hex MAC addresses to numbers and matches them against WifiNetwork
 * lists. macToLong normalizes each group to at least two hex digits and parses the joined text as
 * one long. findMatchingEntry compares an address with each network's getHash value under a bit
 * mask. filterByRange keeps networks whose RSSI lies in a range where -1 disables a bound.
 */
package com.garsazo.common.util;

import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.WifiNetwork;

import java.util.Enumeration;
import java.util.Vector;

public class MacUtils
{
	/**
	 * Example: "0:1a:2b:3c:4d:5e" becomes "001a2b3c4d5e" and parses to 0x001a2b3c4d5e. Null or
	 * non-hex input is logged and returns -1.
	 */
	public static long macToLong(String aMac)
	{
		long lResult;
		
		try
		{
			StringBuffer sb = new StringBuffer();
			int iPrevious = 0;
			do
			{
				int iCurrent = aMac.indexOf(':', iPrevious);
				
				String sSubString;
				if (iCurrent == -1)
				{
					sSubString = aMac.substring(iPrevious);
				}
				else
				{
					sSubString = aMac.substring(iPrevious, iCurrent);
					iPrevious = iCurrent + 1;
				}
				
				
				// Short groups are widened so each byte takes two digits: "" becomes "00" and
				// "a:b" becomes "0a0b". Longer groups are kept as they are.
				if ( sSubString.length() == 0 )
				{
					sb.append("00");
				}
				else if ( sSubString.length() == 1 )
				{
					sb.append("0");
				}
				
				sb = sb.append(sSubString);
				
				if (iCurrent == -1)
				{
					break;
				}							
			} while (true);
			
			String sNoColon = sb.toString();
			
			lResult = Long.parseLong(sNoColon, 16);
		}
		catch (Exception e)
		{
			DebugLog.logException("Exception converting mac - " + aMac + " - " + e.getMessage());
			lResult = -1;
		}
		
		
		
		return lResult;
	}
	
	/**
	 * Returns null for a null list, or otherwise a new Vector in the original order. Each element
	 * must be a WifiNetwork or the cast throws.
	 */
	public static Vector filterByRange(Vector aList, int aMinValue, int aMaxValue)
	{
		Vector lResult = null;
		
		if (aList != null)
		{
			lResult = new Vector();
			
			Enumeration e = aList.elements();
			while (e.hasMoreElements())
			{
				WifiNetwork lWifiAp = (WifiNetwork)e.nextElement();
				if (inRange(lWifiAp.getRssi(), aMinValue, aMaxValue))
				{
					lResult.addElement(lWifiAp);
				}				
			}
		}
	
		return lResult;
	}
	
	private static boolean inRange(int aValue, int aRangeMin, int aRangeMax)
	{
		// A bound of -1 means that side is open. For example, min -80 and max -1 accept an RSSI of
		// -70.
		return ((aRangeMax == -1 || aValue <= aRangeMax) && (aRangeMin == -1 || aValue >= aRangeMin));
	}
	
	public static boolean hasMatchingEntry(long aMac, long aMask, Vector aNetworks)
	{
		return (findMatchingEntry(aMac, aMask, aNetworks) != null);
	}
	
	/**
	 * Returns the first network that matches, or null for a null list or no match. A mask with
	 * every bit set requires an exact match.
	 */
	public static WifiNetwork findMatchingEntry(long aMac, long aMask, Vector aNetworks)
	{
		if (aNetworks == null)
		{
			return null;
		}
		
		long lMaskedAddress = (aMac & aMask);
		
		Enumeration e = aNetworks.elements();
		while (e.hasMoreElements())
		{
			WifiNetwork lNet = (WifiNetwork)e.nextElement();
			long lMaskedNet = (lNet.getHash() & aMask);
			
			if (lMaskedNet == lMaskedAddress)
			{
				return lNet;
			}
		}
		
		return null;
	}
	
}
