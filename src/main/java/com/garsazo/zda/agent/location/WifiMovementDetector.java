package com.garsazo.zda.agent.location;

import com.garsazo.common.util.MacUtils;
import com.garsazo.common.util.TimedLatch;
import com.garsazo.platform.PlatformHolder;
import com.garsazo.platform.debug.DebugLog;
import com.garsazo.platform.device.WifiNetwork;
import com.garsazo.platform.device.WifiScanner;
import com.garsazo.platform.util.PlatformFacade;
import com.garsazo.zda.agent.ZdaAgent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Compares the scan of the last accurate location
 * with a fresh scan to check whether the device has moved.
 *
 */
public class WifiMovementDetector implements LocationObserver {
	
	private WifiScanner wifiManager = null;
	/**
	 * Scan from the last location within the setting 1002 accuracy, filtered; null means no
	 * reference.
	 */
	private Vector previousScan = null;
	
	private final Vector emptyScanResults = new Vector();
	
	public WifiMovementDetector() {
		wifiManager = PlatformHolder.getInstance().getWifiSensor();
	}
	
	public synchronized void clearPreviousScan() {
		previousScan = null;
	}
	
	@Override
	public synchronized void onLocation(LocationSnapshot location) {
		String message = null;
		
		if (location == null) {
			return;
		}
		
		double accuracy = location.getAccuracy();
		// If it's accurate-ish, store the MAC addresses
		// otherwise null them out so that they're not re-used
		if (!Double.isNaN(accuracy)) {
			// Accuracy is compared with setting 1002; a worse or missing accuracy clears the
			// reference so no stale scan is compared.
			if(accuracy <= ZdaAgent.getInstance().getConfigManager().getIntSetting(1002)) {
				// Filter this location scan using a minimum absolute RSSI if 
				// the setting is defined.
				previousScan = location.getWifiScan();
				
				if (previousScan != null) {
					previousScan = ZdaAgent.getInstance().getTriggerManager().filterBlacklisted(previousScan);
					
					int minRssi = ZdaAgent.getInstance().getConfigManager().getIntSetting(1019);
					
					// 0 in setting 1019 means no RSSI filtering.
					if (minRssi != 0)
						previousScan = MacUtils.filterByRange(previousScan, minRssi, -1);
				}
				
				message = "WifiMovementDetector: Location accuracy is good, scan results updated.";
			} else {
				previousScan = null;
				message = "WifiMovementDetector: Location accuracy not adequate, scan results cleared.";
			}
		} else {
			previousScan = null;
			message = "WifiMovementDetector: Location does not contain accuracy, scan results cleared.";
		}
		
		DebugLog.logVerbose(message);
	}
	
	/**
	 * Performs a new scan and finds out if we have 'moved' by looking for
	 * any of its MAC addresses in the previous scan.
	 * @return true if the device is treated as having moved
	 */
	public synchronized boolean hasMoved() {
		
		// Defaults to moved: no reference, empty scans or no match all count as movement.
		boolean hasMoved = true;
		
		String message = null;
		
		// We must have a previous scan so that we can check the new
		// set of MAC addresses against them.
		if (previousScan == null) {
			message = "WifiMovementDetector: No previous scan data so treat this as movement";
			DebugLog.logVerbose(message);
		} else {

			boolean scanOk = false;
			TimedLatch activationComplete = new TimedLatch();
			
			// Do a new scan and wait until it comes back.
			if (wifiManager.addCallback(activationComplete)) {
				// Waits up to 20 s for scan results; a timeout leaves scanOk false and the scan is
				// treated as empty.
				scanOk = activationComplete.awaitSignal(20000);
			}
			
			Vector newScan = null;
			
			if (scanOk) {
				// Get the new set of MAC addresses
				newScan = wifiManager.getNetworks();
			}
				
			// If the scan didn't come back it is treated
			// the same as finding no WiFis.
			if (newScan == null)
				newScan = emptyScanResults;
			
			// Only use the MAC addresses that pass the filter.
			newScan = ZdaAgent.getInstance().getTriggerManager().filterBlacklisted(newScan);
			
			// Also filter by RSSI of a specified minimum absolute value
			int minRssi = ZdaAgent.getInstance().getConfigManager().getIntSetting(1019);
			
			if (minRssi != 0)
				newScan = MacUtils.filterByRange(newScan, minRssi, -1);
			
			// Log the MAC addresses we're looking at.
			if (PlatformFacade.isDebugBuild()) {
				DebugLog.logVerbose("WifiMovementDetector: Previous scan results:");
				
				Enumeration e = previousScan.elements();
				while (e.hasMoreElements()) {
					WifiNetwork info = (WifiNetwork)e.nextElement();
					
					DebugLog.logVerbose("  " + info.getSsid() + " (" + info.getBssid() + ") - RSSI : " + info.getRssi());
				}
				
				DebugLog.logVerbose("WifiMovementDetector: New scan results:");
				
				e = newScan.elements();
				while (e.hasMoreElements()) {
					WifiNetwork info = (WifiNetwork)e.nextElement();
					DebugLog.logVerbose("  " + info.getSsid() + " (" + info.getBssid() + ") - RSSI : " + info.getRssi());
				}
			}
			
			// Do we have any MAC addresses to check?
			if (previousScan.size() == 0 && newScan.size() == 0) {
				message = "WifiMovementDetector: Previous scan and current scan are empty so treat this as movement";
				DebugLog.logVerbose(message);
			} else {
				// Look for a MAC in the new scan that is also
				// in the previous scan.
				boolean foundMatch = false;

				Enumeration e = newScan.elements();
				
				while (e.hasMoreElements()) {
					WifiNetwork info = (WifiNetwork)e.nextElement();
					
					// Matching uses the hash masked to 48 bits.
					if (MacUtils.hasMatchingEntry(info.getHash(), 281474976710655L, previousScan)) {
						foundMatch = true;
						
						DebugLog.logVerbose("WifiMovementDetector: Found a matching wifi in previous scan, device has not moved");
						break;
					}
				}
				
				if (!foundMatch) {
					message = "WifiMovementDetector: Scan results do not contain any matches, device has moved";
					DebugLog.logVerbose(message);
					
				} else
					hasMoved = false;
			}
		}
		
		// After movement the reference is dropped, so the next check also counts as movement until
		// onLocation stores a new scan.
		if (hasMoved)
			previousScan = null;
		
		return hasMoved;
	}

	/* WiFi movement detection is never done. */
	@Override
	public boolean isDone() {
		return false;
	}
}
