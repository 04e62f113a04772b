/*
 * Receives the pass or fail result of a location verification check.
 */
package com.wh.us.interfaces;

public interface WHACVerifyLocationListener {
    public void locationVerificationPassed();
    public void locationVerificationFailed();
}
