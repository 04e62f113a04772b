/*
 * Shows sportsbook locations both as Google Map markers and as an address list, linked by index:
 * tapping list row n opens the info window of marker n and animates the camera to it. onCreate
 * starts the location download, and onCreateView requests the map asynchronously. onMapReady lays
 * out markers only when the adapter already has rows, and dataRefreshDidFinish does so only when
 * the map exists, so markers are placed by whichever of the two runs second. The fragment's
 * resume, pause and view destruction are forwarded to the MapView, and location callbacks recenter
 * the camera at the configured zoom.
 */
package com.wh.us.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.awi.cbscore.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wh.us.activities.base.WHBaseFragment;
import com.wh.us.adapter.WHSportsBooksMapAdapter;
import com.wh.us.interfaces.WHClickListener;
import com.wh.us.interfaces.WHDataRefreshListener;
import com.wh.us.interfaces.WHLocationChangeListener;
import com.wh.us.interfaces.WHRecyclerTouchListener;
import com.wh.us.model.WHSportsBookLocations;
import com.wh.us.model.manager.WHLocationManager;
import com.wh.us.model.object.WHSportsBookLocation;

import java.util.ArrayList;
import java.util.List;

public class WHSportsBooksMapFragment extends WHBaseFragment implements OnMapReadyCallback, WHLocationChangeListener, WHDataRefreshListener {

    // view components
    private WHSportsBooksMapAdapter adapter;
    private MapView mapView;

    // data
    private WHSportsBookLocations sportsBookLocations;
    private GoogleMap googleMap;
    /**
     * Filled in location-list order, so index n matches adapter row n; findMarker depends on this
     * alignment.
     */
    private List<Marker> googleMarkers;
    /**
     * Set in setupMap; while it is null, onMapLoaded frames all markers instead.
     */
    private Location currentLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here so onMapLoaded's isEmpty check has a list even before any markers exist.
        googleMarkers = new ArrayList<>();
        loadSportsBookLocationsData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wh_sportsbooks_map, container, false);

        mapView = rootView.findViewById(R.id.mapView);
        // A failure in MapView.onCreate is only printed, and map setup continues.
        try {
            mapView.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onMapReady is called once the map is available.
        mapView.getMapAsync(this);

        RecyclerView recyclerView = rootView.findViewById(R.id.addressRecyclerView);
        adapter = new WHSportsBooksMapAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnItemTouchListener(new WHRecyclerTouchListener(getActivity(), recyclerView, new WHClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A null marker means markers are not placed yet or the row is past the last
                // marker, so the tap does nothing.
                Marker googleMarker = findMarker(position);
                if (googleMarker != null) {
                    googleMarker.showInfoWindow();
                    updateCurrentPositionOnGoogleMap(googleMarker.getPosition());
                }
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null) {
            // MapView needs its lifecycle forwarded; resume, pause and destroy are forwarded here.
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            // Pairs with mapView.onCreate in onCreateView, since the MapView lives only as long as
            // the fragment's view.
            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    private void setupMap() {
        if (getActivity() == null) {
            return;
        }

        // Either fine or coarse permission is enough. With neither, the activity is asked to
        // request permission, the my-location layer is turned off and the rest of setup is
        // skipped; setupMap is called only from onMapReady, so a later grant does not rerun it
        // from here.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ((WHBaseActivity)getActivity()).shouldRequestLocationPermission();
            googleMap.setMyLocationEnabled(false);
            return;
        }

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setIndoorEnabled(true);
        googleMap.setMyLocationEnabled(true);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // The location manager may return null; the camera is then left unmoved, and onMapLoaded
        // frames the markers instead.
        currentLocation = WHLocationManager.shareManager(getContext()).getLocation();
        updateCurrentPositionOnGoogleMap(currentLocation);
    }

    private Marker findMarker(int position) {
        // The size check covers both an empty list and an index past the end: with 3 markers,
        // position 3 returns null.
        if (googleMarkers == null || googleMarkers.size() <= position) {
            return null;
        }

        return googleMarkers.get(position);
    }

    private void updateCurrentPositionOnGoogleMap(Location location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            updateCurrentPositionOnGoogleMap(new LatLng(latitude, longitude));
        }
    }

    private void updateCurrentPositionOnGoogleMap(LatLng position) {
        if (position != null) {
            // The zoom level is an integer resource, converted to float because newLatLngZoom
            // takes a float.
            Integer zoomLevelValue = getResources().getInteger(R.integer.google_map_zoom_level);
            float zoomLevel = zoomLevelValue.floatValue();

            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
        }
    }

    private void layoutMarkersOnMap() {
        // A null or empty list returns before googleMarkers is reset, keeping any earlier markers.
        List<WHSportsBookLocation> locationList = sportsBookLocations.getSportsBookLocationsList();
        if (locationList == null || locationList.isEmpty()) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // A fresh list makes marker indexes restart at 0, in step with the location list.
        googleMarkers = new ArrayList<>();

        for (WHSportsBookLocation location : locationList) {
            layoutMarker(location);
        }
    }

    private void layoutMarker(WHSportsBookLocation location) {
        if (googleMap == null || location == null) {
            return;
        }

        MarkerOptions mapMarker = new MarkerOptions();
        mapMarker.position(new LatLng(location.getLatitude(), location.getLongitude()));
        mapMarker.title(location.getName());
        mapMarker.snippet(location.getStreetAddress());

        Marker googleMarker = googleMap.addMarker(mapMarker);

        if (googleMarkers == null) {
            googleMarkers = new ArrayList<>();
        }

        googleMarkers.add(googleMarker);
    }

    // OnMapReadyCallback
    
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        Log.i(TAG, "onMapReady");
        this.googleMap = googleMap;
        this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // to give the user the best view possible zoom to the entire screen to show all markers with padding of 50 pixels
                if (currentLocation == null && !googleMarkers.isEmpty()) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : googleMarkers) {
                        builder.include(marker.getPosition());
                    }
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                    googleMap.animateCamera(cameraUpdate);
                }
            }
        });

        // The map is configured and centred before markers are added.
        setupMap();

        if (adapter.getItemCount() > 0) {
            layoutMarkersOnMap();
        }
    }

    // WHLocationChangeListener

    /**
     * A method called to report a new location to the handler.
     *
     * @param location new location
     */
    @Override
    public void onLocationChange(Location location) {
        if (location != null) {
            updateCurrentPositionOnGoogleMap(location);
        }
    }

    /**
     * A callback called after the location manager connects.
     *
     */
    @Override public void onLocationConnected(Location location) {
        if (location != null) {
            updateCurrentPositionOnGoogleMap(location);
        }
    }

    /**
     * A callback called after the location connection failed
     *
     * @param error the error code
     */
    @Override public void onLocationConnectionFailed(int error) {
    }

    // WHDataRefreshListener

    /**
     * Implementation of the {@link com.wh.us.interfaces.WHDataRefreshListener}
     * @param tag tag
     */
    @Override
    public void dataRefreshDidFinish(String tag) {
        Log.i(TAG, "dataRefreshDidFinish");
        // The adapter is updated first, so onMapReady's item-count check sees rows if the map
        // becomes ready later.
        adapter.setSportsbookAddressList(sportsBookLocations.getSportsBookLocationsList());
        adapter.notifyDataSetChanged();

        if (googleMap != null) {
            layoutMarkersOnMap();
        }
    }

    /**
     * Implementation of the {@link com.wh.us.interfaces.WHDataRefreshListener}
     * @param errorCode errorCode
     * @param tag tag
     */
    @Override public void dataRefreshWithError(int errorCode, String tag) {
    }

    /**
     * Implementation of the {@link  com.wh.us.interfaces.WHDataRefreshListener}
     * @param tag tag
     */
    @Override public void dataRefreshStart(String tag) {
    }

    /*
     * Models and Data Related methods
     */
    public void loadSportsBookLocationsData() {
        // A new loader is created on every call, with this fragment as the refresh listener
        // receiving dataRefreshDidFinish.
        sportsBookLocations = new WHSportsBookLocations(getActivity(), this);

        sportsBookLocations.downloadSportsBookLocation();
    }

}
