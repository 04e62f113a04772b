/*
 * Posted by checkTimeout, this reports the scan through notifyResult when the minimum interval
 * ends, if a fresh fix exists and no report has been made yet.
 */
package com.velvetec.location;

class TimeoutRunnable implements Runnable {
    final LocatorBase.LocationUpdateListener listener;

    TimeoutRunnable(LocatorBase.LocationUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.outer.hasFreshFix()) {
            if (!this.listener.timedOut) {
                this.listener.timedOut = true;
                this.listener.outer.notifyResult(101);
            }
        }

    }
}
