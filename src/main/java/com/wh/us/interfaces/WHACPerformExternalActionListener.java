/*
 * Declares the actions a caller can hand off: an ID scan, a beacon scan at a sportsbook location
 * with a listener for the verification result, and a camera launch.
 */
package com.wh.us.interfaces;

import com.wh.us.model.object.WHSportsBookLocation;

public interface WHACPerformExternalActionListener {
    public void startIDScanActivity();
    public void loadAndScanBeaconsAtLocation(WHSportsBookLocation location, WHACVerifyLocationListener verifyListener);
    public void startCameraActivity(int fragmentType, int imageType, String imageName);

}
