/*
 * Wraps a GoogleApiClient using the fused location API to keep one last accepted location for the
 * app. requestLatestLocationAsync connects the client, and onConnected checks location permission,
 * offers the last known fix to updateLocation, notifies the listener and requests updates.
 * onLocationChanged keeps the updates running until updateLocation accepts a fix younger than the
 * configured maximum age, then removes them. The instance, its context and its single listener are
 * shared, so setting a new listener replaces the old one.
 */
package com.wh.us.model.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.wh.us.interfaces.WHLocationChangeListener;

public class WHLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public String TAG = WHLocationManager.class.getSimpleName();

    /**
     * Replaced on every shareManager call, so permission checks and any rebuilt client use the
     * latest context.
     */
    private Context context;
    private Location location;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private WHLocationChangeListener locationChangeListener;
    private static WHLocationManager locationManager;

    /**
     * Location manager
     *
     */
    private WHLocationManager(Context context) {

        this.context = context;
        // Placeholder with no real fix, so getLocation has a non-null value before any update is
        // accepted.
        location = new Location("default location");

        if (googleApiClient == null) {
            initGoogleApiClient();
        }

        if (locationRequest == null) {
            initLocationRequest();
        }
    }

    /**
     * Creates the instance on first use; later calls only swap the context and leave the existing
     * client as built.
     */
    public static WHLocationManager shareManager(Context context) {
        if (locationManager == null) {
            locationManager = new WHLocationManager(context);
        }
        locationManager.context = context;
        return locationManager;
    }

    public void setLocationChangeListener(WHLocationChangeListener listener){
        locationChangeListener = listener;
    }

    //region [ LOCATION INTERFACE ]

    public Location getLocation(){
        return location;
    }

    public void setLocation(Location location){
        this.location = location;
    }

    /**
     * Begin location request async
     */
    public void requestLatestLocationAsync() {
        // After resetManager the client object remains, so this only reconnects it; an already
        // connected client is left alone.
        if (googleApiClient == null) {

            initGoogleApiClient();
            initLocationRequest();
        }
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    /**
     * Sets location if it is recent enough
     *
     * @param location new location to set
     * @return true if location was updated false otherwise
     */
    public boolean updateLocation(Location location) {
        boolean isLocationUpdated = false;
        if (location != null) {
            // Age is the current time minus the fix time. Example: with the default limit of 60000
            // ms, a fix 45 s old is stored and one 90 s old is rejected, and a fix exactly at the
            // limit is rejected too.
            double difference = System.currentTimeMillis() - location.getTime();
            if (difference < WHLocationTrackingConfiguration.shareConfiguration().getGpsMaxAgeInMilliseconds()) {
                this.location = location;
                isLocationUpdated = true;
            }

            // Logs accepted and rejected fixes alike; a null input skips the log and returns
            // false.
            Log.d(TAG, "isLocationUpdated: " + isLocationUpdated + " Location: " + location.toString());
        }

        return isLocationUpdated;
    }

    private void initGoogleApiClient() {

        // Without a context no client is built and googleApiClient stays null.
        if (context == null) return;

        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    public void removeListener() {
        locationChangeListener = null;
    }

    public void resetManager() {

        // Clears the listener and request and disconnects, but keeps the client so a later
        // requestLatestLocationAsync can reconnect it.
        removeListener();

        if (locationRequest != null) locationRequest = null;
        if (googleApiClient != null && googleApiClient.isConnected()){
            googleApiClient.disconnect();
        }
    }

    private void initLocationRequest() {

        locationRequest = new LocationRequest();
        // The interval comes from the tracking configuration, 2000 ms by default, while the
        // fastest interval is fixed at 1000 ms.
        locationRequest.setInterval(WHLocationTrackingConfiguration.shareConfiguration().getGpsQueryRateInMilliseconds());
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    //endregion

    //region [ Google Api Client callbacks ]

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Without fine or coarse permission the method returns before reading any location, and
        // the listener hears nothing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The last known location is stored only if updateLocation accepts it under the age check.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        updateLocation(lastLocation);
        // The listener receives the raw last location, which may be null or older than the age
        // limit.
        if (locationChangeListener != null)
            locationChangeListener.onLocationConnected(lastLocation);

        // With no last location, a request is prepared and updates are requested.
        if (lastLocation == null) {
            initLocationRequest();
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        } else {

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // resetManager nulls the request, so it is rebuilt here before updates are requested.
            if (locationRequest == null) initLocationRequest();
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting brings another onConnected, which requests updates again.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        if (locationChangeListener != null)
            locationChangeListener.onLocationConnectionFailed(connectionResult.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates stop only once a fresh fix is accepted; stale fixes leave the request running.
        if (updateLocation(location)) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }

        // The listener sees every fix, including those rejected as too old.
        if (locationChangeListener != null)
            locationChangeListener.onLocationChange(location);
    }

    //endregion
}
