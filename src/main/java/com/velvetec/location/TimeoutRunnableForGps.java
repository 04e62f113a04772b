package com.velvetec.location;

class TimeoutRunnableForGps implements Runnable {
    final LocatorBase locator;

    TimeoutRunnableForGps(LocatorBase locator) {
        this.locator = locator;
    }

    @Override
    public void run() {
        if (this.locator.locationListener.timedOut) {
            return;
        }
        // Without a fresh fix the scan starts over while attempts remain; otherwise, or once
        // they are used up, whatever was gathered is reported.
        if (!this.locator.hasFreshFix() && this.locator.remainingAttempts > 0) {
            this.locator.remainingAttempts--;
            this.locator.stopUpdates();
            this.locator.startLocating(this.locator.preserveFix, this.locator.externalEnabled, this.locator.scanId);
        } else {
            this.locator.locationListener.timedOut = true;
            this.locator.notifyResult(101);
        }
    }
}
