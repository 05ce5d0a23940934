/*
 * Map screen that draws venue markers and turns a tap on a marker's info window into a Venue
 * action posted through ActionDispatcher. After the activity is created it installs a map click
 * listener that does nothing, starts the venue provider loading and hands it the map. The provider
 * is built by createVenueProvider as a VenueMarkerLoader wrapped around markerListener. That
 * loader reports each marker through addMarker and signals the end through onMarkersLoaded, which
 * moves the camera and attaches the info-window listener. Markers are tracked by object id inside
 * the overlay.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.interfaces.MarkerOverlay;
import com.selbero.azimov.interfaces.VenueProvider;
import com.selbero.azimov.menu.VenueMarkerLoader;
import com.selbero.azimov.util.ActionDispatcher;

import java.util.HashMap;
import java.util.Map;

public class MapFragment extends BaseMapFragment {
    protected MarkerOverlay markerListener = new MarkerOverlay() {
        // Object id to the pin currently on the map; the info-window listener searches it to find
        // the id of a tapped pin.
        private Map<Long, Marker> markersById = new HashMap<>();

        private void addInfoWindowListener(GoogleMap map) {
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker pin) {
                    // Linear search over every entry; each entry whose marker equals the tapped
                    // pin posts its own Venue.
                    for (Map.Entry<Long, Marker> entry : markersById.entrySet()) {
                        if (pin.equals(entry.getValue())) {
                            ActionDispatcher.post(new Venue(entry.getKey()));
                        }
                    }
                }
            });
        }

        private void storeMarker(MarkerOptions marker, long id, GoogleMap map) {
            final Marker    pin = map.addMarker(marker);
            // Storing a second pin under an existing id removes the older pin from the map, so
            // each id keeps one visible marker.
            final Marker old = markersById.put(id, pin);
            if (old != null) {
                old.remove();
            }
        }

        @Override
        public void onMarkersLoaded() {
            updateCamera();
            // The info-window listener is attached only after loading has finished.
            MapFragment.this.withMap(this::addInfoWindowListener);
        }

        @Override
        public void addMarker(MarkerOptions marker, long objectId) {
            MapFragment.this.withMap(map -> storeMarker(marker, objectId, map));
        }
    };

    private void configureMapUi(GoogleMap map) {
        FragmentActivity activity = getActivity();
        // With no activity attached, no click listener is set and loading does not start.
        if (activity != null) {
            map.setOnMapClickListener(mapClickListener);
            venueProvider.startLoading(activity);
            venueProvider.setMap(map);
        }
    }

    private static void onMapClick(LatLng latLng) {
        // Map clicks are ignored
    }

    private GoogleMap.OnMapClickListener mapClickListener = MapFragment::onMapClick;

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    /**
     * True only when the "side" argument is exactly "slave"; missing arguments or a missing key
     * give false.
     */
    protected final boolean loadVenueFromArgs() {
        final Bundle bundle = getArguments();
        return bundle != null && "slave".equals(bundle.getString("side"));
    }

    @Override
    protected VenueProvider createVenueProvider() {
        return new VenueMarkerLoader(venue, markerListener);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        withMap(MapFragment.this::configureMapUi);
    }

    @Override
    public boolean hasActiveListeners() {

        // In that case this fragment's back stack entry is popped and true is returned without
        // asking the base class.
        if (loadVenueFromArgs()) {
            getActivity().getSupportFragmentManager().popBackStack();

            return true;
        }

        return super.hasActiveListeners();
    }

}
