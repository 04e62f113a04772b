/*
 * Drives a location check for an Activity. verifyLocation first runs a pre-locate HEAD request,
 * and only if that fails reads the fused provider's last location or asks for live updates,
 * guarded by a countdown timer. An accepted fix is stored with the shared location manager, then
 * an external IP lookup runs, then server validation; each helper reports back through the
 * data-refresh callbacks, matched by its TAG. verifyLocationAtBorder skips pre-locate, only stores
 * fixes, and validates once when the border timer ends. Results, progress text and error codes all
 * go to the single WHLocationUpdatedListener.
 */
package com.wh.us.action;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.awi.cbscore.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationUpdatedListener;
import com.wh.us.model.manager.WHLocationManager;
import com.wh.us.model.manager.WHLocationTrackingConfiguration;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHUtility;

public class WHLocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, WHDataRefreshListener {
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    public static String TAG = "WHLocationTracker";
    private Activity activity;
    /**
     * True only between a successful requestLocationUpdates and the matching removal;
     * stopLocationUpdateFromGooglePlayServices uses it to skip removeLocationUpdates when nothing
     * is registered.
     */
    private boolean requestingLocationUpdates;
    /**
     * These negative tracker codes are passed to locationUpdateWithError. The same callback also
     * carries Play services connection error codes from onConnectionFailed.
     */
    public static int ERROR_VALIDATE_LOCATION = -2;
    public static int ERROR_LOCATION_GPS_TIMEOUT = -5;
    public static int ERROR_LOCATION_EXTERNAL_IP_FAILED = -6;
    public static int ERROR_LOCATION_SERVICES_NOT_AVAILABLE = -7;
    public static int ERROR_LOCATION_SHOT_TIMEOUT = -4;
    /**
     * Holds the latest timeout timer, normal or border; cancelLocationTimeoutTimer cancels
     * whichever one is stored here.
     */
    private CountDownTimer dismissRetrievingLocationInfoDialogTimer;
    private WHValidateLocation validateLocation;
    private WHPreLocate preLocate;
    private WHExternalIPTracker ipTracker;
    /**
     * Latest fix from the last-location query or onLocationChanged. It is kept across calls, so a
     * skipped permission-gated query leaves the previous value in place.
     */
    private Location currentLocation;
    private WHLocationUpdatedListener locationUpdatedListener;
    /**
     * Result of the last WHLocationManager.updateLocation call; false means the manager did not
     * accept the fix and live updates are still needed.
     */
    private boolean isLocationUpdated;
    /**
     * Only assigned, to the at-border code, when validation reports that case; it starts at 0 and
     * is never cleared in this class.
     */
    private int locationErrorCode;
    /**
     * verifyLocation clears it and verifyLocationAtBorder sets it. It decides which timer runs and
     * whether onLocationChanged validates each fix.
     */
    private boolean isLocatingAtBorder;
    /**
     * Set when updates are asked for before the client is connected. onConnected retries the
     * request once and then clears the flag.
     */
    private boolean needToRequestLocationUpdateAfterOnConnected;

    public int getLocationErrorCode() {
        return locationErrorCode;
    }

    /**
     * Connecting starts at once and finishes asynchronously, so an update request made before
     * onConnected is deferred through needToRequestLocationUpdateAfterOnConnected.
     */
    public WHLocationTracker(Activity mActivity) {
        this.activity = mActivity;
        initGoogleApiClient();
        initLocationRequest();
    }

    /**
     * Replaces the Activity used for permission checks, strings and new helpers; the API client
     * keeps the context it was built with.
     */
    public void setActivity(Activity mActivity) {
        this.activity = mActivity;
    }

    public void setLocationUpdatedListener(WHLocationUpdatedListener locationUpdatedListener) {
        this.locationUpdatedListener = locationUpdatedListener;
    }

    private void initGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // connect returns before the connection exists; onConnected or onConnectionFailed reports
        // the outcome.
        googleApiClient.connect();
    }

    private void initLocationRequest() {
        locationRequest = new LocationRequest();
        long milliseconds = WHLocationTrackingConfiguration.shareConfiguration().getGpsQueryRateInMilliseconds();
        locationRequest.setInterval(milliseconds);
        // With a 1000 ms fastest interval, fixes can arrive every second even when the configured
        // rate is slower, for example 5000 ms.
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void startLocationUpdateFromGooglePlayServices() {
        // When any of these checks fails, no timeout timer is started either. A missing permission
        // on a connected client is reported as an error; otherwise the request waits for onConnected.
        if(googleApiClient != null && googleApiClient.isConnected() && WHPermissionHelper.isGrantPermissionLocation(activity)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            requestingLocationUpdates = true;

            if(isLocatingAtBorder) {
                //Start LocationTimeoutTimer using GPS timeout at border config
                long gpsTimeoutAtBorder = WHLocationTrackingConfiguration.shareConfiguration().getGpsTimeoutAtBorderInMilliseconds();
                startLocationTimeoutTimerAtBorder(gpsTimeoutAtBorder);
            } else {
                //Start LocationTimeoutTimer using GPS timeout config
                startLocationTimeoutTimer();
            }
        } else if(googleApiClient != null && googleApiClient.isConnected()) {
            // The client is connected, so only the permission check failed. onConnected will not
            // run again to retry the request, so the error is reported now.
            if(locationUpdatedListener != null) {
                locationUpdatedListener.locationUpdateWithError(ERROR_LOCATION_SERVICES_NOT_AVAILABLE);
            }
        } else {
            // This flag is only read in onConnected.
            needToRequestLocationUpdateAfterOnConnected = true;
        }
    }

    private void stopLocationUpdateFromGooglePlayServices() {
        // The timer is cancelled before the early return, so a stop always silences a pending
        // timeout even when no updates are registered.
        cancelLocationTimeoutTimer();

        // When the client is disconnected, the method returns with requestingLocationUpdates left
        // as it was.
        if(!googleApiClient.isConnected() || requestingLocationUpdates == false) {
            return;
        }

        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        requestingLocationUpdates = false;
    }

    private void getLatestLocationFromGooglePlayServices() {
        if(locationUpdatedListener != null) {
            locationUpdatedListener.locationUpdateProgress(activity.getString(R.string.retrieving_latest_location));
        }
        //Get latest known location. The returned Location object may be null if:
        //Location is turned off in the device settings.
        //The device never recorded its location
        //Google Play services on the device has crashed and
        //was restarted.

        if(WHPermissionHelper.isGrantPermissionLocation(activity)) {
            // Without permission the query is skipped and currentLocation keeps its earlier value,
            // such as one stored by onConnected.
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }

        if(currentLocation != null) {
            // The manager decides whether this fix is accepted; only an accepted fix starts
            // validation.
            isLocationUpdated = WHLocationManager.shareManager(activity).updateLocation(currentLocation);
            if(isLocationUpdated) {
                startValidateLocationProcess();
            }
        }

        // A missing or rejected fix falls back to live updates and their timeout timer.
        if(currentLocation == null || isLocationUpdated == false) {
            startLocationUpdateFromGooglePlayServices();
            Log.i(TAG, "startLocationUpdateFromGooglePlayServices called");
        }
    }

    /**
     * Normal-mode handler. A rejected fix changes nothing, so updates and the timer keep running
     * until an accepted fix arrives or the timeout fires.
     */
    private void updateLocation(Location location) {
        isLocationUpdated = WHLocationManager.shareManager(activity).updateLocation(location);
        if(isLocationUpdated) {
            // Stopping updates first means no later fix can start a second validation.
            if(requestingLocationUpdates) {
                stopLocationUpdateFromGooglePlayServices();
            }
            cancelLocationTimeoutTimer();

            startValidateLocationProcess();
        }
    }

    /**
     * Border mode only records the fix; validation waits for the border timer to finish.
     */
    private void updateLocationAtBorder(Location location) {
        isLocationUpdated = WHLocationManager.shareManager(activity).updateLocation(location);
    }

    /**
     * When WHUtility.isGPSEnable returns false, ERROR_LOCATION_SERVICES_NOT_AVAILABLE is reported
     * without any network request.
     */
    public void verifyLocation() {
        isLocatingAtBorder = false;
        if(WHUtility.isGPSEnable(activity)) {
            startPreLocate();
        } else {
            Log.i(TAG,  "Google Play Services:verifyLocation not enable GPS");
            if(locationUpdatedListener != null) {
                locationUpdatedListener.locationUpdateWithError(ERROR_LOCATION_SERVICES_NOT_AVAILABLE);
            }
        }
    }

    private void startPreLocate() {
        // A fresh helper each run; its TAG identifies its callbacks in the data-refresh methods.
        preLocate = new WHPreLocate(activity, this);
        preLocate.startPreLocate();
    }

    /**
     * Skips pre-locate and goes straight to live updates with the border timeout.
     */
    public void verifyLocationAtBorder() {
        isLocatingAtBorder = true;

        if(locationUpdatedListener != null) {
            locationUpdatedListener.locationUpdateProgress(activity.getString(R.string.locating));
        }

        //Make sure the GPS interval is using gpsQueryRateAtBorder in shareConfiguration
        if(locationRequest != null) {
            long milliseconds = WHLocationTrackingConfiguration.shareConfiguration().getGpsQueryRateAtBorder();
            // The new interval takes effect when the request is next registered; verifyLocation
            // does not restore the normal rate.
            locationRequest.setInterval(milliseconds);
        }
        startLocationUpdateFromGooglePlayServices();
    }

    private void startExternalIPAddressProcess() {
        ipTracker = new WHExternalIPTracker(activity, this);
        ipTracker.startRetrieveExternalIpProcess();
    }

    /**
     * Reads the IP the tracker obtained and passes it to validation; an empty value makes the
     * no-argument validateLocation run instead.
     */
    private void processExternalIPTrackerResponse() {
        if(ipTracker == null) {
            return;
        }

        String ipAddressString = ipTracker.getIpAddressString();
        startValidateLocationProcess(ipAddressString);
    }

    private void startValidateLocationProcess(String ipAddressString) {
        validateLocation = new WHValidateLocation(activity, this);
        if(!WHUtility.isEmpty(ipAddressString)) {
            validateLocation.validateLocation(ipAddressString);
        } else {
            validateLocation.validateLocation();
        }
    }

    private void startValidateLocationProcess() {
        //Retrieve the external IP address first; validation starts once the tracker reports back.
        startExternalIPAddressProcess();
    }

    /**
     * The timer ticks once a second only to log. With a 30000 ms timeout, onFinish fires after
     * about 30 s, stops updates and reports ERROR_LOCATION_GPS_TIMEOUT.
     */
    private void startLocationTimeoutTimer() {
        Log.i(TAG, "startLocationTimeoutTimer");
        long milliseconds = WHLocationTrackingConfiguration.shareConfiguration().getGpsTimeoutInMilliseconds();
        dismissRetrievingLocationInfoDialogTimer = new CountDownTimer(milliseconds, 1000) {

            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "onTick: " + millisUntilFinished);
            }

            public void onFinish() {
                Log.i(TAG, "onFinish LocationTimeoutTimer");
                stopLocationUpdateFromGooglePlayServices();
                if(locationUpdatedListener != null) {
                    locationUpdatedListener.locationUpdateWithError(ERROR_LOCATION_GPS_TIMEOUT);
                }
            }
        };
        dismissRetrievingLocationInfoDialogTimer.start();
    }

    /**
     * Unlike the normal timer, finishing here reports no error: it stops updates and starts
     * validation, IP lookup first.
     */
    private void startLocationTimeoutTimerAtBorder(long milliseconds) {
        dismissRetrievingLocationInfoDialogTimer = new CountDownTimer(milliseconds, 1000) {

            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "onTick: " + millisUntilFinished);
            }

            public void onFinish() {
                Log.i(TAG, "onFinish LocationTimeoutTimerAtBorder");
                stopLocationUpdateFromGooglePlayServices();
                startValidateLocationProcess();
            }
        };
        dismissRetrievingLocationInfoDialogTimer.start();
    }

    /**
     * The reference is null only before the first timer has been started.
     */
    private void cancelLocationTimeoutTimer() {
        if(dismissRetrievingLocationInfoDialogTimer != null) {
            dismissRetrievingLocationInfoDialogTimer.cancel();
        }
    }

    /**
     * Stores the last known fix with the manager but starts no validation; without a fix,
     * isLocationUpdated keeps its previous value.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if(WHPermissionHelper.isGrantPermissionLocation(activity)) {
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }

        Log.i(TAG, "Google Play Services: onConnected");
        if(currentLocation != null) {
            isLocationUpdated = WHLocationManager.shareManager(activity).updateLocation(currentLocation);
        }

        // The flag is cleared after the call; a failed retry inside the call (no permission)
        // reports an error instead of setting it again.
        if(needToRequestLocationUpdateAfterOnConnected) {
            startLocationUpdateFromGooglePlayServices();
            needToRequestLocationUpdateAfterOnConnected = false;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        //The connection to Google Play services was lost for some reason.
        Log.i(TAG, "Google Play Services: onConnectionSuspended: " + i);

        //Calling connect() to attempt to re-establish the connection.
        googleApiClient.connect();
    }

    /**
     * The two modes differ in whether an accepted fix stops updates and starts validation.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "Google Play Services: onLocationChanged");
        currentLocation = location;

        if(location != null && isLocatingAtBorder) {
            updateLocationAtBorder(location);
        } else {
            updateLocation(location);
        }
    }

    /**
     * Failure goes straight to the listener with the Play services error code; no reconnect is
     * attempted here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed: " + connectionResult.getErrorMessage());

        if(locationUpdatedListener != null) {
            locationUpdatedListener.locationUpdateWithError(connectionResult.getErrorCode());
        }
    }

    /**
     * Pre-locate success ends the check as valid with empty text, with no GPS fix or validation.
     */
    @Override
    public void dataRefreshDidFinish(String sender) {
        if(preLocate != null && preLocate.TAG.equalsIgnoreCase(sender)) {
            if(locationUpdatedListener != null) {
                locationUpdatedListener.locationDidUpdated(true, "");
            }
        } else if(validateLocation != null && validateLocation.TAG.equalsIgnoreCase(sender)) {

            boolean isValid = false;
            String locationUpdateText = "";
            if(validateLocation.isLocationValid()) {
                isValid = true;
                locationUpdateText = validateLocation.getResponseText();
            } else {
                // At-border result: the server text is passed through unchanged, isValid stays
                // false, and the code is kept for getLocationErrorCode.
                if(validateLocation.getLocationErrorCode() == WHConstant.LOCATION_ERROR_CODE_AT_BORDER) {
                    locationUpdateText = validateLocation.getResponseText();
                    locationErrorCode = WHConstant.LOCATION_ERROR_CODE_AT_BORDER;
                } else {
                    String errorMessage = validateLocation.getResponseText();

                    if(WHUtility.isEmpty(errorMessage)) {
                        errorMessage = activity.getString(R.string.validate_location_error_bet_body);
                    }

                    // Example: code 12 with an empty response text gives "Error 12: " followed by
                    // the validate_location_error_bet_body string.
                    locationUpdateText = "Error " + validateLocation.getLocationErrorCode() + ": " + errorMessage;
                }
            }

            if(locationUpdatedListener != null) {
                locationUpdatedListener.locationDidUpdated(isValid, locationUpdateText);
            }
        } else if(ipTracker != null && ipTracker.TAG.equalsIgnoreCase(sender)) {
            // IP lookup success continues into validation rather than notifying the listener.
            processExternalIPTrackerResponse();
        }
    }

    @Override
    public void dataRefreshWithError(int errorCode, String sender) {
        // Any pre-locate failure, including the 404 WHPreLocate sends for a missing URL, falls
        // back to the fused provider.
        if(preLocate != null && sender.equalsIgnoreCase(preLocate.TAG)) {
            //PreLocate return error, will get latest location from Google Services
            getLatestLocationFromGooglePlayServices();
        } else if(validateLocation != null && sender.equalsIgnoreCase(validateLocation.TAG)) {
            if(locationUpdatedListener != null) {
                locationUpdatedListener.locationUpdateWithError(ERROR_VALIDATE_LOCATION);
            }
        } else if(ipTracker != null && ipTracker.TAG.equalsIgnoreCase(sender)) {
            if(locationUpdatedListener != null) {
                locationUpdatedListener.locationUpdateWithError(ERROR_LOCATION_EXTERNAL_IP_FAILED);
            }
        }
    }

    /**
     * The IP tracker's start gets no progress message; only pre-locate and validation update the
     * text.
     */
    @Override
    public void dataRefreshStart(String sender) {
        if(preLocate != null
                && preLocate.TAG.equalsIgnoreCase(sender)) {
            if(locationUpdatedListener != null) {
                locationUpdatedListener.locationUpdateProgress(activity.getString(R.string.pre_locate));
            }
        } else if(validateLocation != null && validateLocation.TAG.equalsIgnoreCase(sender)) {
            if(locationUpdatedListener != null) {
                locationUpdatedListener.locationUpdateProgress(activity.getString(R.string.locating));
            }
        }
    }
}
