package com.wh.us.activities.signup;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wh.us.activities.base.WHBaseAccountCreationFragment;
import com.wh.us.adapter.WHSportsBookLocationAdapter;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.model.WHACSportsBookLocations;
import com.wh.us.model.manager.WHACManager;
import com.wh.us.model.manager.WHLocationTrackingConfiguration;
import com.wh.us.model.object.WHSportsBookLocation;
import com.wh.us.utils.WHConstant;
import com.wh.us.utils.WHPermissionHelper;
import com.wh.us.utils.WHUtility;
import com.wh.us.utils.analytics.WHAnalyticsManager;

import java.util.ArrayList;
import java.util.List;

public class WHACMapFragment extends WHBaseAccountCreationFragment implements OnMapReadyCallback, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, WHDataRefreshListener {

    public String TAG = WHACMapFragment.class.getSimpleName();

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private GoogleMap googleMap;
    private MapView mapView;
    private AlertDialog locationDisabledAlert;
    private AlertDialog bluetoothDisabledAlert;

    private Location lastLocation;
    private RelativeLayout loadingLayout;

    private RecyclerView sportsBookLocationsListView;
    private WHSportsBookLocationAdapter sportsBookLocationAdapter;
    private WHACSportsBookLocations sportsBookLocations;

    /**
     * Filled in the same order as the downloaded locations list, so index i here is the marker for
     * list row i; findMarker and findMarkerPosition rely on that alignment.
     */
    private final List<Marker> locationMarkers = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The request must exist before onConnected can call startLocationUpdates, which passes it
        // to the fused location API.
        initLocationRequest();
        initGooglePlayServices();
        View rootView = inflater.inflate(R.layout.fragment_wh_ac_map, container, false);

        // loadingSpinnerLayout is not declared in this class, so it is an inherited field; it is
        // assigned here for the show and dismiss spinner animations called later.
        loadingSpinnerLayout = rootView.findViewById(R.id.loadingSpinnerLayout);
        loadingLayout = rootView.findViewById(R.id.loadingLayout);

        mapView = rootView.findViewById(R.id.map_view_sportsbook_locations);
        // MapView needs its lifecycle forwarded by hand: onCreate here, then onResume, onPause and
        // onDestroy below.
        mapView.onCreate(savedInstanceState);
        // onMapReady is called back once the map is loaded, which may be before or after the
        // client connects.
        mapView.getMapAsync(this);

        sportsBookLocationsListView = rootView.findViewById(R.id.sportsBookLocationsRecyclerView);
        sportsBookLocationsListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter outlives the view, so on view re-creation it is reattached, and the spinner
        // hidden when it already holds data instead of waiting for a new download.
        if (sportsBookLocationAdapter != null) {
            sportsBookLocationsListView.setAdapter(sportsBookLocationAdapter);
        }
        if (sportsBookLocationAdapter != null && sportsBookLocationAdapter.getItemCount() != 0) {
            dismissLoadingSpinnerLayoutWithAnimation(true);
        }

        WHACManager.shareManager(getActivity()).setSubmissionPending(false);

        return rootView;
    }

    private void displayNoLocationsAvailableMessage() {
        String message = getString(R.string.no_locations_available);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showLocationListNotClickableMessage() {
        String message = getString(R.string.location_list_not_clickable);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void initLocationRequest() {
        locationRequest = new LocationRequest();
        // The regular interval comes from the shared tracking configuration, while the fastest
        // interval caps delivery at one update per 1000 ms.
        locationRequest.setInterval(WHLocationTrackingConfiguration.shareConfiguration().getGpsQueryRateInMilliseconds());
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void initGooglePlayServices() {
        // onCreateView runs again whenever the view is re-created, so the guard keeps one client
        // for the fragment's lifetime.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    private void loadSportsBookLocationsData() {
        // One download object is reused across retries and later fixes; it is given the current
        // lastLocation before each download, which is still null if no fix has arrived yet.
        if (sportsBookLocations == null) {
            sportsBookLocations = new WHACSportsBookLocations(getActivity(), this);
        }
        sportsBookLocations.setLocationForURL(lastLocation);
        sportsBookLocations.downloadSportsBookLocation();
    }

    private void fadeOutLoadingLayout() {
        // Fades the overlay from fully opaque to transparent over 3000 ms; its visibility stays
        // VISIBLE, only its alpha reaches 0.
        ObjectAnimator opacityAnimator = ObjectAnimator.ofFloat(loadingLayout, "alpha", 1.0f, 0.0f);
        opacityAnimator.setDuration(3000);
        opacityAnimator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A disabled GPS only raises the warning; the rest of the resume steps still run.
        if(!WHUtility.isGPSEnable(getContext())){
            WHUtility.displayLocationDisabledError(locationDisabledAlert,getContext());
        }
        // The overlay is made visible and faded again on every resume.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            fadeOutLoadingLayout();
        }
        if (mapView != null) {
            mapView.onResume();
        }
        if (googleApiClient == null) {
            initGooglePlayServices();
        }
        // Connecting here pairs with the disconnect in onPause, so onConnected runs after each
        // resume.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isFinishing is true only when the activity is closing, not when it is merely paused, so
        // the map step is marked incomplete only on exit.
        if (getActivity().isFinishing()) {
            stepRequirementsCompletedCallback.onStepRequirementsIncompleteForStep(WHConstant.AC_MAP_POSITION);
            setStepIncomplete();
        }
        if (mapView != null) {
            mapView.onPause();
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        stopLocationUpdates();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    // start: Map Fragment

    private void initSportsBookLocationAdapter() {

        // The adapter reads the list from sportsBookLocations, so that object must already exist;
        // onConnected calls loadSportsBookLocationsData first for this reason.
        sportsBookLocationAdapter = new WHSportsBookLocationAdapter(getContext(), sportsBookLocations.getSportsBookLocationsList());
        sportsBookLocationAdapter.setLocationItemOnClickListener(new WHSportsBookLocationAdapter.LocationItemOnClickListener() {
            @Override
            public void onImHereButtonClick(WHSportsBookLocation location) {
                // The selection is stored and the flow advances only when Bluetooth is ready;
                // otherwise only the enable-Bluetooth dialog is shown.
                if (WHUtility.isBluetoothReady()) {
                    WHACManager.shareManager(getActivity()).setSelectedLocation(location);
                    WHAnalyticsManager.shareManager(getContext()).createAndUploadAccountCreationImHereEvent();

                    // Navigation happens only when the host is WHACActivity; with another host the
                    // location is stored but the page stays.
                    if (getActivity() instanceof WHACActivity) {
                        ((WHACActivity) getActivity()).navigateToNextPage();
                    }
                } else {
                     WHUtility.displayEnableBluetoothMessage(bluetoothDisabledAlert, getActivity());
                }
            }

            @Override
            public void onContentViewClick(int locationIndex) {
                // findMarker returns null when markers have not been drawn yet or the index is
                // past the marker count, and the tap then does nothing.
                Marker marker = findMarker(locationIndex);
                if (marker != null) {
                    marker.showInfoWindow();
                    updateCurrentPositionOnGoogleMap(marker.getPosition());
                    sportsBookLocationAdapter.setSelectedLocationIndex(locationIndex);
                }
            }
        });

        sportsBookLocationAdapter.showImHereButtons();

        sportsBookLocationsListView.setAdapter(sportsBookLocationAdapter);
    }

    private void displayInfoMessage() {
        // Shown from onConnected, so it appears again after every reconnect, such as each resume
        // or a reconnection after suspension.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.account_creation_sports_book_message_title);
        builder.setMessage(getString(R.string.account_creation_sports_book_message));
        builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The analytics event is sent only when the user presses the OK button.
                WHAnalyticsManager.shareManager(getContext()).createAndUploadAccountCreationHeadToSportsBookEvent();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // googleMap is set only in onMapReady. If the client connects before the map is ready,
        // onMapReady enables the location layer and moves the map instead.
        if (WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
            }
            // The last known location can be null when no fix is cached; that case is handled
            // below by requesting live updates.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }

        // The manager receives lastLocation even when it is null.
        WHACManager.shareManager(getContext()).setCurrentLocation(lastLocation);
        // The adapter is null only before the first successful connection, so the download and the
        // adapter are created once per fragment instance; later connections only move the map and
        // show the dialog.
        if (sportsBookLocationAdapter == null) {
            loadSportsBookLocationsData();
            initSportsBookLocationAdapter();
        }

        // With a cached fix the map moves at once; without one, onLocationChanged later supplies
        // the fix and starts a fresh download.
        if (lastLocation != null) {
            moveMap(lastLocation);
        } else {
            startLocationUpdates();
        }
        displayInfoMessage();
    }

    private void startLocationUpdates() {
        // Updates are requested only when the client is connected and location permission is
        // granted; results arrive in onLocationChanged because this fragment is the listener.
        if (googleApiClient != null && googleApiClient.isConnected() && WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    private void stopLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected() && WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting makes onConnected run again once the connection returns.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }

        // A single fix is enough: it is stored, the map is centred on it, the locations are
        // downloaded again for it, and updates are then stopped.
        lastLocation = location;
        moveMap(lastLocation);

        loadSportsBookLocationsData();
        stopLocationUpdates();
    }

    private void moveMap(Location location) {
        // The manager records the location even if the map is not ready yet; the camera moves
        // without animation, unlike updateCurrentPositionOnGoogleMap, which animates.
        WHACManager.shareManager(getContext()).setCurrentLocation(location);
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), getResources().getInteger(R.integer.google_map_zoom_level)));
        }
    }

    // Execution of code placed here which needs the GoogleMap to be fully initialised
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        setupGoogleMap();
        if (WHPermissionHelper.isGrantPermissionLocation(getActivity())) {
            googleMap.setMyLocationEnabled(true);
        }
        if (lastLocation != null) {
            moveMap(lastLocation);
        }
        // If the download finished before the map was ready, markers are drawn here from the data
        // already held.
        if (sportsBookLocations != null && sportsBookLocations.getSportsBookLocationsList() != null) {
            updateSportsBookLocationsMarkersOnMap();
        }
    }

    private void setupGoogleMap() {
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The row is found by matching the marker's title; returning false keeps the map's
                // default marker handling, which shows the info window and centres the camera.
                sportsBookLocationAdapter.setSelectedLocationIndex(findMarkerPosition(marker.getTitle()));
                return false;
            }
        });
    }

    // end: Map Fragment

    // start: WHACSportsBookLocations
    @Override
    public void dataRefreshDidFinish(final String dataType) {
        // Callbacks that arrive after the fragment can no longer update its views are ignored.
        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this)) {
            return;
        }

        dismissLoadingSpinnerLayoutWithAnimation(true);
        // A null or empty list only adds the toast; the adapter is still notified and markers are
        // still redrawn.
        if(sportsBookLocations.getSportsBookLocationsList() == null || sportsBookLocations.getSportsBookLocationsList().isEmpty()){
            displayNoLocationsAvailableMessage();
        }
        sportsBookLocationAdapter.notifyDataSetChanged();

        if (googleMap != null) {
            // Markers are drawn here if the map is ready when data arrives; otherwise onMapReady draws them.
            updateSportsBookLocationsMarkersOnMap();
        }
    }

    private void updateSportsBookLocationsMarkersOnMap() {
        List<WHSportsBookLocation> locations = sportsBookLocations.getSportsBookLocationsList();

        // Both the marker list and every map overlay are cleared before redrawing, so old markers
        // do not stay on the map and list indices stay aligned with the locations.
        locationMarkers.clear();
        googleMap.clear();
        for (WHSportsBookLocation location : locations) {
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .title(location.getName()));

            locationMarkers.add(marker);
        }
    }

    @Override
    public void dataRefreshWithError(final int errorCode, final String dataType) {
        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this)) {
            return;
        }

        Log.e(TAG, "dataRefreshWithError: " + errorCode);

        // Only failures for the locations data type get the retry dialog; other types are logged
        // only.
        if (dataType.equalsIgnoreCase("WHACSportsBookLocations")) {
            displaySportsBookLocationsDownloadError();
        }
    }

    private void displaySportsBookLocationsDownloadError() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(getResources().getString(R.string.error));
        alertDialog.setPositiveButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A retry downloads again using whatever lastLocation is held at that moment.
                loadSportsBookLocationsData();
            }
        });

        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void dataRefreshStart(String dataType) {
        if (!WHUtility.isFragmentReadyToHandleViewUpdates(getActivity(), this)) {
            return;
        }

        showLoadingSpinnerLayoutWithAnimation(true);
    }
    // end: WHACSportsBookLocations

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private Marker findMarker(int index) {
        // Only the upper bound is checked; for example, with 3 markers drawn, index 3 or higher
        // yields null.
        if (locationMarkers.size() <= index) {
            return null;
        }
        return locationMarkers.get(index);
    }

    private int findMarkerPosition(String title) {
        // Linear scan that returns the first marker whose title matches, so duplicate names
        // resolve to the lowest index; when nothing matches, 0 is returned and the first row is
        // selected.
        for (int index = 0; index < locationMarkers.size(); index++) {
            if (locationMarkers.get(index).getTitle().equals(title))
                return index;
        }
        return 0;
    }

    private void updateCurrentPositionOnGoogleMap(LatLng location) {
        if (location != null) {
            // Unlike moveMap, this animates the camera to the marker at the configured zoom level.
            Integer zoomLevel = getResources().getInteger(R.integer.google_map_zoom_level);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
        }
    }
}
