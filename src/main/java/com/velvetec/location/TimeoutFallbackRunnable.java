package com.velvetec.location;

class TimeoutFallbackRunnable implements Runnable {
    final LocatorBase locator;

    TimeoutFallbackRunnable(LocatorBase locator) {
        this.locator = locator;
    }

    @Override
    public void run() {
        // The scan time is over: whatever was gathered is reported, unless a fix already was.
        if (!this.locator.locationListener.timedOut) {
            this.locator.locationListener.timedOut = true;
            this.locator.notifyResult(101);
        }
    }
}
