/*
 * A process-wide singleton, created lazily under LOCK, holding one BeaconParser per BeaconType
 * other than UNKNOWN. Every scanner receives the same list, and its enum order decides which
 * parser matches first in onScanResult.
 */
package com.velvetec.ble.scan;

import android.content.Context;

import com.velvetec.bluetooth.ble.parser.BeaconParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParserRegistry {
	
	private static ParserRegistry instance;
	
	private List<BeaconParser> parsers = new CopyOnWriteArrayList<BeaconParser>();
	private static final Object LOCK = new Object();
	
	private ParserRegistry(Context context) {
		loadParsers(context);
	}
	
	private synchronized void loadParsers(Context context) {
		// One parser per known beacon layout
		for (BeaconType beaconType : BeaconType.values()) {
			
			if (beaconType != BeaconType.UNKNOWN) {
				parsers.add(new BeaconParser().setLayout(beaconType.getLayout()));
			}
		}
	}
	
	public List<BeaconParser> getParsers() {
		return parsers;
	}
	
	public static ParserRegistry getInstance(Context context) {
		synchronized (LOCK) {
			if (instance == null) {
				instance = new ParserRegistry(context.getApplicationContext());
			}
			return instance;
		}
	}
}
