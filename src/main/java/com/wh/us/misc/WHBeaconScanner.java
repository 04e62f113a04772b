/*
 * Confirms presence at a place by ranging two beacons and passing only when both have been seen.
 * The constructor builds a secure region for each beacon, initialises the Estimote SDK, and sets
 * this object as ranging listener along with the scan timing. startRanging connects and starts
 * both regions once the service is ready. Each discovery callback marks a region found and stops
 * ranging it. When both are found it reports pass to the WHRangingListener; when the attempt
 * budget runs out first it reports fail. setRangingListener must be called before the first
 * callback, since results go to that field unchecked.
 */
package com.wh.us.misc;

import android.content.Context;

import com.awi.cbscore.R;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.EstimoteSDK;
import com.estimote.sdk.Region;
import com.estimote.sdk.SecureRegion;
import com.wh.us.interfaces.WHRangingListener;
import com.wh.us.model.manager.WHLicenseManager;
import com.wh.us.model.object.WHBeacon;

import java.util.List;

public class WHBeaconScanner implements BeaconManager.RangingListener {
    private String TAG = "WHBeaconScanner";
    private BeaconManager beaconManager;
    private SecureRegion primaryBeaconRegion;
    private SecureRegion secondaryBeaconRegion;
    /**
     * Set once a region reports at least one beacon and never cleared afterwards, so detections
     * from different scans add up to a pass.
     */
    private boolean inPrimaryRegion;
    private boolean inSecondaryRegion;
    /**
     * Guards onBeaconsDiscovered, so callbacks arriving after stopAllRanging are ignored.
     */
    private boolean isRanging;
    private WHRangingListener rangingListener;
    /**
     * Attempts left before failing. It starts at the beacon_number_of_ranging_attempts resource
     * and drops by one on every callback, whichever region it is for.
     */
    private int rangingAttemptCountdown;

    /**
     * With a null beacon the constructor returns early and beaconManager stays null, so
     * startRanging then returns at once and no result is reported.
     */
    public WHBeaconScanner(Context context, WHBeacon primaryBeacon, WHBeacon secondaryBeacon){
        //Both beacons are required; each one is checked through a secure region
        if(primaryBeacon == null || secondaryBeacon == null)
            return;

        //Set up our beacon scanner
        beaconManager = new BeaconManager(context);
        primaryBeaconRegion = new SecureRegion(primaryBeacon.getIdentifier(), primaryBeacon.getUuid(),
                primaryBeacon.getMajor(), primaryBeacon.getMinor());
        secondaryBeaconRegion = new SecureRegion(secondaryBeacon.getIdentifier(), secondaryBeacon.getUuid(),
                secondaryBeacon.getMajor(), secondaryBeacon.getMinor());
        inPrimaryRegion = false;
        inSecondaryRegion = false;
        rangingAttemptCountdown = context.getResources().getInteger(R.integer.beacon_number_of_ranging_attempts);
        // The app key and token come from WHLicenseManager and are set on the SDK before ranging,
        // as secure regions need these credentials.
        EstimoteSDK.initialize(context, WHLicenseManager.shared().getEstimoteAppKey(),
                WHLicenseManager.shared().getEstimoteAppToken());
        beaconManager.setRangingListener(this);
        // The scan period and the wait between scans, both read from millisecond resources, set
        // how often onBeaconsDiscovered is called.
        beaconManager.setForegroundScanPeriod(context.getResources().getInteger(R.integer.beacon_scan_period_ms),
                context.getResources().getInteger(R.integer.beacon_scan_wait_time_ms));
    }

    public void setRangingListener(WHRangingListener rangingListener){
        this.rangingListener = rangingListener;
    }

    public void startRanging(){
        if(beaconManager == null)
            return;

        //Start beacon scanning to verify that we are at the correct location
        beaconManager.connect(new BeaconManager.ServiceReadyCallback(){
            @Override
            public void onServiceReady() {
                // Both regions start inside the ready callback because ranging can only begin
                // after the service has connected.
                beaconManager.startRanging(primaryBeaconRegion);
                beaconManager.startRanging(secondaryBeaconRegion);
            }
        });

        // Set right after connect is requested, before the service is ready, so the flag is
        // already true when the first discovery callback arrives.
        isRanging = true;
    }

    public void stopAllRanging(){
        // The flag is cleared before stopping, so callbacks already queued are dropped. Both
        // regions are stopped, including one already stopped after it was found.
        isRanging = false;
        beaconManager.stopRanging(primaryBeaconRegion);
        beaconManager.stopRanging(secondaryBeaconRegion);
    }


    @Override
    public void onBeaconsDiscovered(Region region, List<Beacon> list) {
        // Once pass or fail has been reported, isRanging is false, so the listener is told at most
        // once per startRanging run.
        if(!isRanging == true)
            return;

        // An empty list counts as a miss for that region but still uses up one attempt.
        boolean beaconsFound = (list.isEmpty() == false);
        // Regions are compared by reference, so only the region objects built in the constructor
        // match.
        if(region == primaryBeaconRegion && beaconsFound){
            //We are in the primary beacon region
            inPrimaryRegion = true;
            beaconManager.stopRanging(primaryBeaconRegion);
        }
        else if(region == secondaryBeaconRegion && beaconsFound){
            //We are in the secondary beacon region
            inSecondaryRegion = true;
            beaconManager.stopRanging(secondaryBeaconRegion);
        }

        //Check if we've found both our regions
        if(inPrimaryRegion && inSecondaryRegion){
            stopAllRanging();
            // Pass is checked before the budget, so finding the second region on the very callback
            // that would have failed still passes.
            rangingListener.locationVerificationPassed();
        }
        else {
            // Worked example with a budget of 3: the first four callbacks see 3, 2, 1, then 0. The
            // fourth callback without both regions found reports failure, so one callback more
            // than the budget is allowed.
            if(rangingAttemptCountdown <= 0){
                stopAllRanging();
                rangingListener.locationVerificationFailed();
            }
        }

        //decrement our attempts to check out the beacons in our vicinity
        rangingAttemptCountdown--;
    }
}
