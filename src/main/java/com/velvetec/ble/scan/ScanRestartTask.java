/*
 * Ends a timed cycle. It stops the platform scanner when Bluetooth is on, and in background mode
 * only if background scanning is allowed. It then clears scanning and hands collectBeacons to the
 * listener, without starting a new cycle.
 */
package com.velvetec.ble.scan;

class ScanRestartTask implements Runnable {
	final BeaconScanner scanner;
	ScanRestartTask(BeaconScanner scanner) {
		this.scanner = scanner;
	}
	@Override
	public void run() {
		if (scanner.background) {
			if (scanner.backgroundAllowed && scanner.adapter.isEnabled()) {
				
				scanner.stopScanner();
			}
		} else {
			if (scanner.adapter.isEnabled()) {
				scanner.stopScanner();
				
			}
		}
		scanner.scanning = false;
		if(scanner.getListener()!=null)
		scanner.getListener().onBeaconsFound(scanner.collectBeacons());
		
	}
}
