/*
 * Scans for BLE beacons and turns advertisement records into grouped Beacon2 summaries for a
 * ScanListener. startScanWithOptions checks the adapter, permission, location, Bluetooth state and
 * UUID filter, then calls prepareScanner and startScanCycle. Subclass callbacks feed onScanResult,
 * which tries the registered parsers, lets createBeacon and parseBeacon build and filter a beacon,
 * and stores it under its key. With a scan period, ScanRestartTask stops the scanner after that
 * delay and reports collectBeacons; with period zero each result is reported at once. The
 * callbacks and ScanRestartTask read the scanning flag directly.
 */
package com.velvetec.ble.scan;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.velvetec.bluetooth.ble.parser.BeaconPacket;
import com.velvetec.bluetooth.ble.parser.BeaconParser;
import com.velvetec.client.Error;
import com.velvetec.compat.Capabilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(18)
public abstract class BeaconScanner {

	public static final String TAG = "c";
	
	protected Context context;
	
	/**
	 * Held weakly, so if the caller keeps no other reference the listener can be collected and
	 * callbacks are silently skipped.
	 */
	protected WeakReference<ScanListener> listenerRef;
	protected BluetoothAdapter adapter;
	protected List<BeaconParser> parsers = new CopyOnWriteArrayList<BeaconParser>();
	/**
	 * Milliseconds before ScanRestartTask ends a cycle; 0 means no timer and a report after every
	 * result.
	 */
	protected int scanPeriod = 0;

	/**
	 * Every sample of the current cycle, grouped by Beacon2.getKey; cleared at each
	 * startScanCycle.
	 */
	protected Map<String, Vector<Beacon2>> beaconsByKey = new HashMap<String, Vector<Beacon2>>();

	protected boolean reportUnknown = false; // don't report unknown beacons

	protected boolean scanning = false;

	protected Set<String> allowedNames=null;
	protected Set<String> uuidFilter = null;
	
	protected boolean background = false;
	protected boolean backgroundAllowed = true;
	/**
	 * When background scanning is not allowed, this marks that the one permitted start has
	 * happened; stopScan resets it.
	 */
	protected boolean backgroundStopped = false;

	/**
	 * adapter stays null if the Bluetooth service or getAdapter fails, and startScanWithOptions
	 * then reports UNSUPPORTED_BLUETOOTH.
	 */
	public BeaconScanner(Context context) {
		this.context = context;
		this.uuidFilter = null;
		 this.background = false;
		 this.backgroundAllowed = true;
		 this.backgroundStopped = false;
		allowedNames=new HashSet<String>();
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		try {
			this.adapter =bluetoothManager.getAdapter(); 
		} catch (Exception e) {

		}
	}

	protected abstract void startScanner();

	protected abstract void stopScanner();

	protected abstract Beacon2 createBeacon(BeaconPacket packet, int rssi, byte[] scanRecord);

	
	
	/**
	 * Clears the previous cycle's samples even when a scan is already running. In background mode
	 * without background permission, the scanner starts only once until stopScan resets
	 * backgroundStopped, though scanning is still set true. new Handler() binds to the calling
	 * thread's Looper, so the delayed task runs on that thread.
	 */
	private void startScanCycle() {
		beaconsByKey.clear();

		if (!scanning) {
			
			scanning = true;
			if (background) {
				if (backgroundAllowed) {
					startScanner();
				} else {
					if (!backgroundStopped) {
						startScanner();
						backgroundStopped = true;
					}
				}
			} else {
				startScanner();
			}

			if (scanPeriod > 0) {
				new Handler().postDelayed(new ScanRestartTask(this), scanPeriod);
			}
		}
	}

	/**
	 * Parses a comma-separated list into lowercase, trimmed UUIDs and skips blanks, so " ABC
	 * ,def,," gives {abc, def}. Null or empty input sets the filter to null, which
	 * startScanWithOptions treats as an error.
	 */
	public final void setUuidFilter(String guids) {
		
		if (uuidFilter == null) {
			uuidFilter = new HashSet<String>();
		}
		
		uuidFilter.clear();
		if (TextUtils.isEmpty(guids)) {
			uuidFilter = null;
		} else {

			for (String uuid : guids.trim().toLowerCase().split(",")) {
				uuid = uuid.trim();
				if (!uuid.isEmpty()) {
					uuidFilter.add(uuid);
				}
			}
		}

	}

	protected ScanListener getListener() {

		if (listenerRef == null)
			return null;
		return listenerRef.get();
	}

	/**
	 * Any exception while reading the packet, such as a null id, is printed and yields null, so
	 * the sample is dropped; the other create methods follow the same pattern.
	 */
	protected Beacon2 createIBeacon(BeaconPacket packet, byte[] scanData) {
		
		Beacon2 beacon2 = null;
		
		try {
			
			String uuid = packet.getUuid().toString();
			
			String mmid = packet.getId1().toString();
			
			String mmid2 = packet.getId2().toString();
			
			beacon2 = new Beacon2(
					BeaconType.IBEACON, 
					uuid, 
					mmid, 
					mmid2, 
					packet.getTxPower(),
					packet.getRssi(), 
					packet.getExtra(), 
					packet.getFrameFlags(), 
					scanData);
		} catch (Exception ex) {
			ex.printStackTrace();
			// swallow
		}
		
		return beacon2;
	}
	
	protected Beacon2 createAltBeacon(BeaconPacket packet, byte[] scanData) {
		
		Beacon2 beacon2 = null;
		
		try {
			
			String uuid = packet.getUuid().toString();
			String mmid = packet.getId1().toString();
			String mmid2 = packet.getId2().toString();
			
			beacon2 = new Beacon2(
					BeaconType.ALTBEACON, 
					uuid, 
					mmid, 
					mmid2, 
					packet.getTxPower(),
					packet.getRssi(), 
					packet.getExtra(), 
					packet.getFrameFlags(), 
					scanData);
		} catch (Exception ex) {
			ex.printStackTrace();
			// swallow
		}
		return beacon2;
	}
	
	protected Beacon2 createKontakt(BeaconPacket packet, byte[] scanData) {
		
		Beacon2 beacon2 = null;
		
		try {
			
			String uuid = packet.getUuid().toString();
			String mmid = packet.getId1().toString();
			String mmid2 = packet.getId2().toString();
			
			beacon2 = new Beacon2(
					BeaconType.KONTAKT, 
					uuid, 
					mmid, 
					mmid2, 
					packet.getTxPower(),
					packet.getRssi(), 
					packet.getExtra(), 
					packet.getFrameFlags(), 
					scanData);
		} catch (Exception ex) {
			ex.printStackTrace();
			// swallow
		}
		
		return beacon2;
	}
		
	protected Beacon2 createEddystoneTlm(BeaconPacket packet, byte[] scanData) {
		// Not decoded; such frames are dropped
		return null;
	}
	
	protected Beacon2 createEddystoneUrl(BeaconPacket packet, byte[] scanData) {
		// Not decoded; such frames are dropped
		return null;
	}
	
	
	
	protected Beacon2 createEddystoneUid(BeaconPacket packet, byte[] scanData) {
		
		Beacon2 beacon2 = null;
		
		try {
			String uuid = packet.getUuid().toString();
			
	        // Long.decode reads the id1 value and accepts a 0x prefix. Bits 16–31 become major and
	        // the low 16 bits minor, so 0x00010002 gives major 1 and minor 2.
	        int major = (int)((Long.decode(packet.getId1().getValue()) & 0xFFFF0000L) >> 16);
	        int minor = (int)(Long.decode(packet.getId1().getValue()) & 0x0000FFFF);
	        String mmid = major + "";
			String mmid2 = minor + "";
			
			beacon2 = new Beacon2(
					BeaconType.EDDYSTONE_UID, 
					uuid, 
					mmid, 
					mmid2, 
					packet.getTxPower(),
					packet.getRssi(), 
					packet.getExtra(), 
					packet.getFrameFlags(), 
					scanData);
		} catch (Exception ex) {
			ex.printStackTrace();
			// swallow
		}
		
		return beacon2;
	}
	
	protected Beacon2 createSamsung(BeaconPacket packet, byte[] scanData) {
		
		Beacon2 beacon2 = null;
		
		try {
			
			String uuid = packet.getUuid().toString();
			String mmid = packet.getId1().toString();
			String mmid2 = packet.getId2().toString();
			
			beacon2 = new Beacon2(
					BeaconType.SAMSUNG, 
					uuid, 
					mmid, 
					mmid2, 
					packet.getTxPower(),
					packet.getRssi(), 
					packet.getExtra(), 
					packet.getFrameFlags(), 
					scanData);
		} catch (Exception ex) {
			ex.printStackTrace();
			// swallow
		}
		
		return beacon2;
	}
		
	/**
	 * Dispatches on the packet's type code to one create method. iBeacon needs zero services,
	 * Kontakt exactly one, and the Eddystone types a matching frame code. Unlisted codes are
	 * logged and give null.
	 */
	protected final Beacon2 parseBeacon(BeaconPacket packet, byte[] scanData) {

		Beacon2 beacon2 = null;
		
		int beaconTypeCode = packet.getTypeCode();
		
		if (beaconTypeCode == BeaconType.ALTBEACON.getTypeCode()) {
			beacon2 = createAltBeacon(packet, scanData);
		} else if (beaconTypeCode == BeaconType.IBEACON.getTypeCode()) {
			// special case - iBeacon with no services!
			if (packet.getServices().size()==0) {
				beacon2 = createIBeacon(packet, scanData);
			} 

		} else if (beaconTypeCode == BeaconType.KONTAKT.getTypeCode()) {
			// Kontakt beacons carry exactly one service
			if (packet.getServices().size()==1) {
				beacon2 = createKontakt(packet, scanData);
			} 

		} else if (beaconTypeCode == BeaconType.SAMSUNG.getTypeCode()) {
			beacon2 = createSamsung(packet, scanData);
		} else if (beaconTypeCode == BeaconType.EDDYSTONE_TLM.getTypeCode() && packet.getFrameType() == BeaconType.EDDYSTONE_TLM.getFrameCode()) {
			if (packet.getFrameType() == BeaconType.EDDYSTONE_TLM.getFrameCode()) {
				beacon2 = createEddystoneTlm(packet, scanData);
			}
		} else if (beaconTypeCode == BeaconType.EDDYSTONE_UID.getTypeCode() && packet.getFrameType() == BeaconType.EDDYSTONE_UID.getFrameCode()) {
			if (packet.getFrameType() == BeaconType.EDDYSTONE_UID.getFrameCode()) {
				beacon2 = createEddystoneUid(packet, scanData);
			}
		}else	if (beaconTypeCode == BeaconType.EDDYSTONE_URL.getTypeCode()) {
			if (packet.getFrameType() == BeaconType.EDDYSTONE_URL.getFrameCode()) {
				beacon2 = createEddystoneUrl(packet, scanData);
			}
		}
		 else {
		
			Log.i(TAG, String.format("Unsupported beacon: [BeaconTypeCode=%s]", beaconTypeCode));
		}

		  // A built beacon survives only if the UUID filter is non-null and non-empty and contains
		  // its lowercased UUID. When allowedNames has entries, its lowercased id1 must also be
		  // among them.
		  if (beacon2 != null) {
		    if (uuidFilter == null) {
		      return null; // no uuid to filter by
		    }
		    if (uuidFilter.size() <= 0) {
		    	return null; //belt and suspenders
		    } else {
				if (!uuidFilter.contains(beacon2.getUuid().trim().toLowerCase())) {
				    return null; // not found going no further
				}
				
				if (allowedNames.size()>0) {
					if (!allowedNames.contains(beacon2.getId1().trim().toLowerCase())) {
						return null; // not found going no further
					}
				}
		    }
		  }
		 
		return beacon2;
	}

	/**
	 * Parsers are tried in registry order and the first non-null packet wins; createBeacon
	 * receives null when none match. The method is synchronized with collectBeacons, so the map is
	 * not read while samples are added.
	 */
	protected synchronized void onScanResult(byte[] scanRecord, int rssi, BluetoothDevice device) {

		BeaconPacket packet = null;
		
		for (BeaconParser parser : parsers) {
			packet = parser.parse(scanRecord, rssi, device);
			if(packet != null) {
				break;
			} // found an early match
		}

		// If no parser matched, call createBeacon with packet==null
		Beacon2 beacon2 = createBeacon(packet, rssi, scanRecord);
		if (beacon2 != null) {
			String key = beacon2.getKey();
			if (beaconsByKey.containsKey(key)) {
				beaconsByKey.get(key).add(beacon2);
			} else {
				Vector<Beacon2> v = new Vector<Beacon2>();
				v.add(beacon2);
				beaconsByKey.put(key, v);
			}
		}

		// With no scan period, each result triggers a full summary to the listener.
		if (scanPeriod == 0 && getListener() != null) {
			getListener().onBeaconsFound(collectBeacons());
		}
	}
	
	/**
	 * The platform scanner is stopped only while Bluetooth is on. The background flags are reset
	 * even when no scan was running.
	 */
	public void stopScan() {
		if (scanning) {
			scanning = false;
		
			if (adapter.isEnabled()) {
				stopScanner();
			}
		 }
		this.background = false;
		this.backgroundAllowed = true;
		this.backgroundStopped = false;
	}
	
	/**
	 * The first pass files each sample under "A_"+identifier and "S_"+typeCode taken from its key;
	 * the empty catch skips a malformed key. In the second pass, an A group yields one beacon
	 * under "beacons", and an S group is split by identifier so each part yields one beacon under
	 * the type name.
	 */
	protected synchronized Map<String, List<Beacon2>> collectBeacons() {
		  Map<String, List<Beacon2>> beaconMap = new HashMap<String, List<Beacon2>>();

		  // Complex summary by address and type
		  Map<String, Vector<Beacon2>> groupings = new HashMap<String, Vector<Beacon2>>();
		  for(Map.Entry<String, Vector<Beacon2>> e: beaconsByKey.entrySet()) {
		      try {
		    String summaryKey = e.getKey();
		    String[] parts = summaryKey.split("@");
		    String addressKey = "A_" + parts[1];
		    String typeKey = "S_" + parts[0];
		    List<Beacon2> beacons = e.getValue();
		    
		    Vector<Beacon2> addressGroup = groupings.get(addressKey);
		    Vector<Beacon2> typeGroup = groupings.get(typeKey);
		    for (Beacon2 beacon2: beacons) {
		      
		      if (parts[1].equalsIgnoreCase(beacon2.getIdentifier())) {
		    	  if (addressGroup == null) {
		    		  addressGroup = new Vector<Beacon2>();
		    		  addressGroup.add(beacon2);
		    		  groupings.put(addressKey, addressGroup);
		    	  } else {
		    		  addressGroup.add(beacon2);
		    	  }
		      }
		      
		      if (parts[0].equalsIgnoreCase(beacon2.getTypeKey())) {
		    	  if (typeGroup == null) {
		    		  typeGroup = new Vector<Beacon2>();
		    		  typeGroup.add(beacon2);
		    		  groupings.put(typeKey, typeGroup);
		    	  } else {
		    		  typeGroup.add(beacon2);
		    	  }
		      }
		    }
		      } catch (Exception e2) {}
		  }
		  for (Map.Entry<String, Vector<Beacon2>> group: groupings.entrySet()) {
			  
			  try {
				  
				  String key = group.getKey();
				  String[] keyParts = key.split("_");
				  Vector<Beacon2> beacons = group.getValue();
				  Beacon2 strongestForType = null;
				  if (keyParts[0].equalsIgnoreCase("A")) {
					  // Summarize rssi and samples
					  
					  int rssiSum = 0;
					  int samples = 0;
					  // Sum the rssi values for the sample count
					  for (Beacon2 beacon2 : beacons) {
						  samples++;
						  rssiSum += beacon2.getAverageRssi();
					  }
					  
					  // Add the chosen master beacon to the final list with totals.
					  strongestForType = beacons.get(0);
					  strongestForType.setSampleCount(samples);
					  strongestForType.setRssiSum(rssiSum);
	
					  List<Beacon2> summary = beaconMap.get("beacons");
					  if (summary == null) {
						  summary = new ArrayList<Beacon2>();
						  summary.add(strongestForType);
						  beaconMap.put("beacons", summary);
					  } else {
						  summary.add(strongestForType);
					  }
				 
				  } else if (keyParts[0].equalsIgnoreCase("S")) {
					  Map<String, Vector<Beacon2>> beaconsByAddress = new HashMap<String, Vector<Beacon2>>();
					  for (Beacon2 beacon2 : beacons) {
						  String addy = beacon2.getIdentifier();
						  Vector<Beacon2> addressGroup = beaconsByAddress.get(addy);
						  if (addressGroup == null) {
							  addressGroup = new Vector<Beacon2>();
							  addressGroup.add(beacon2);
							  beaconsByAddress.put(addy, addressGroup);
						  } else {
							  addressGroup.add(beacon2);
						  }
					  }
					  for (Map.Entry<String, Vector<Beacon2>> addresses: beaconsByAddress.entrySet()) {
						  // Summarize rssi and samples
						  int rssiSum = 0;
						  int samples = 0;
						  // Sum the rssi values for the sample count
						  for (Beacon2 beacon2 : addresses.getValue()) {
							  samples++;
							  rssiSum += beacon2.getAverageRssi();
						  }
						  
						  // Add the chosen master beacon to the final list with totals.
						  strongestForType = addresses.getValue().get(0);
						  strongestForType.setSampleCount(samples);
						  strongestForType.setRssiSum(rssiSum);
						  
						  // The type list key is the name of the BeaconType for the numeric code
						  // after "S_".
						  String typeName = BeaconType.fromCode(Integer.parseInt(keyParts[1])).getName();
						  List<Beacon2> summary = beaconMap.get(typeName);
						  if (summary == null) {
							  summary = new ArrayList<Beacon2>();
							  summary.add(strongestForType);
							  beaconMap.put(typeName, summary);
						  } else {
							  summary.add(strongestForType);
						  }
					  }
					  
				  }
			  } catch (Exception e) {}
		  }
		  return beaconMap;
	}

	public void setListener(@SuppressWarnings("hiding") ScanListener listener) {

		listenerRef = new WeakReference<ScanListener>(listener);
	}
	
	/**
	 * Same as startScanWithOptions with reportUknown false, but synchronized on the scanner.
	 */
	public synchronized void startScan(int scanPeriod, boolean background, boolean onlyIfBackground) {
		startScanWithOptions(scanPeriod, false, background, onlyIfBackground);
	}
	
	/**
	 * The background flags are stored before the checks, so they change even when the call fails.
	 * Checks run in order, and each failure goes to the listener and returns. A scan starts only
	 * when the UUID filter holds at least one entry, so setUuidFilter must be called first.
	 */
	public void startScanWithOptions(int scanPeriod, boolean reportUknown, boolean background, boolean onlyIfBackground) {
		this.background = background;
		this.backgroundAllowed = onlyIfBackground;
		
		ScanListener listener = getListener();
		
		if (adapter == null) {

			if (listener != null) {
				listener.onError(Error.UNSUPPORTED_BLUETOOTH);
			}

			return;
		}

		if (Capabilities.requiresLocationPermission() &&
			context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
			listener != null) {
			listener.onError(Error.PERMISSIONS_NOT_GRANTED);
			return;
		} else if (!Capabilities.isLocationEnabled(context)) {
			if (listener != null) {
				listener.onError(Error.UNEXPECTED);
				Log.w("BLEScanner", "Location Services is off");
			}
			return;
		} 

		if (!adapter.isEnabled()) {
			if (listener != null) {
				listener.onError(Error.DISABLED_BLUETOOTH);
			}
			return;
		} else {
			if (uuidFilter == null) {
				if (listener != null) {
					listener.onError(Error.UNEXPECTED);
					Log.w("BLEScanner", "Empty response uuid list");
				}
			} else if (uuidFilter.size() > 0){
				
				this.reportUnknown = reportUknown;
				this.scanPeriod = scanPeriod;
				this.parsers = ParserRegistry.getInstance(context).getParsers();
				
				// Must run before startScanCycle, because the Lollipop scanner builds its settings
				// and fetches the platform scanner here.
				prepareScanner();
				startScanCycle();
			} else 	{
				if (listener != null) {
					listener.onError(Error.UNEXPECTED);
					Log.w("BLEScanner", "Empty response uuid list");
				}
			}
		}
			
	}
	
	protected abstract void prepareScanner();


}
