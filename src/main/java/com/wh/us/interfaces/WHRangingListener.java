/*
 * Carries the result of beacon ranging; WHBeaconScanner calls one of these methods to report pass
 * or fail.
 */
package com.wh.us.interfaces;

public interface WHRangingListener {
    public void locationVerificationPassed();
    public void locationVerificationFailed();
}
