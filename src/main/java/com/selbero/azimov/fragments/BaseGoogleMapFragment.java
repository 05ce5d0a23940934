/*
 * Hosts a Google map in a child SupportMapFragment and hands the map to the rest of the screen
 * once it is ready. The map callback stores the map, applies UI settings, installs listeners,
 * restores state, may load region venue pins, and then runs any actions queued through withMap
 * before the map existed. onActivityCreated creates the venue from the navigation serial and the
 * VenueProvider from the subclass. Subclasses override the empty hooks for camera, regions and
 * selection. Marker snippets carry a TYPE-id-extra tag, which parseMarkerTag splits back apart.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.MapInfoWindowAdapter.MarkerTag;
import com.selbero.azimov.data.PinFilter;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.interfaces.VenueProvider;
import com.selbero.azimov.navigation.Nav;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the map screens: hosts a Google map (a child SupportMapFragment in mapfragment_layout of
 * fragment_base_map), hands it out once it is ready, follows its camera and marker drags, and
 * lets a VenueProvider put the venue pins on it. Subclasses add regions, overlays and pins.
 */
public abstract class BaseGoogleMapFragment extends BaseFragment
        implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerDragListener {

    /**
     * Lets onViewCreated find the child map fragment the fragment manager restored, instead of
     * adding a second one.
     */
    private static final String TAG_MAP = "tag_google_map";

    /**
     * Loader id of the region venue query; restartLoader with this id discards any earlier run.
     */
    private static final int REGION_VENUES_LOADER = 1235235;

    /**
     * The map, once it is ready; null before
     */
    protected GoogleMap map;

    /**
     * The venue the screen was opened for (the navigation's serial), if any
     */
    protected Venue venue;

    /**
     * Supplies the venue pins, location and zoom of this map
     */
    protected VenueProvider venueProvider;

    /**
     * The marker selected last (its id from the marker tag), -1 for none
     */
    protected long selectedMarkerId = -1;

    /**
     * The region currently filtered on, null for all
     */
    protected com.pritelor.map.MapRegion filteredRegion;

    /**
     * Actions requested before the map was ready; emptied when they run and when the view is
     * destroyed.
     */
    private final List<Consumer<GoogleMap>> pendingMapActions = new ArrayList<>();

    /**
     * Supplies the venue pins of this map
     */
    protected abstract VenueProvider createVenueProvider();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Fragment mapFragment = getChildFragmentManager().findFragmentByTag(TAG_MAP);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            // commitNow performs the transaction immediately rather than posting it, so the
            // fragment is added before getMapAsync is called on it.
            getChildFragmentManager().beginTransaction().replace(R.id.mapfragment_layout, mapFragment, TAG_MAP).commitNow();
        }
        ((SupportMapFragment) mapFragment).getMapAsync(googleMap -> onMapReady(googleMap, savedInstanceState));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Nav nav = getNavigation();
        // Long.parseLong throws NumberFormatException on a non-numeric serial; a zero or negative
        // serial leaves venue null, which lets loadRegionVenues run.
        if (nav != null && nav.getSerial() != null && Long.parseLong(nav.getSerial()) > 0) {
            venue = new Venue(Long.parseLong(nav.getSerial()));
        }
        // venue is already set when createVenueProvider runs.
        venueProvider = createVenueProvider();
    }

    private void onMapReady(GoogleMap googleMap, Bundle savedInstanceState) {
        // Stored before the hooks run, because configureMap, setupMap and loadRegionVenues all use
        // the field.
        map = googleMap;
        configureMap();
        setupMap();
        restoreState(savedInstanceState);
        loadRegionVenues();

        // The queue is copied and cleared before the actions run, so the loop never iterates a
        // list being changed; any withMap call made from an action now runs at once, since map is
        // set.
        List<Consumer<GoogleMap>> actions = new ArrayList<>(pendingMapActions);
        pendingMapActions.clear();
        for (Consumer<GoogleMap> action : actions) {
            action.accept(googleMap);
        }
    }

    /**
     * A map opened for no venue shows the venues of the current map region (Venue's filter query
     * over venue_map_region_links) as pins.
     */
    protected void loadRegionVenues() {
        // Only a map opened without a venue gets region pins, and a detached fragment skips the
        // load.
        if (venue != null || getActivity() == null) {
            return;
        }
        LoaderManager.getInstance(this).restartLoader(REGION_VENUES_LOADER, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Reads the map's camera zoom, so the loader must be created after the map is
                // ready, which calling it from onMapReady ensures.
                return Venue.createFilteredLoader(getActivity(), null, getMapScopeId(), map.getCameraPosition().zoom, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // Column 0 is read as the venue id; rows without a title or a location get no
                // marker.
                while (data.moveToNext()) {
                    Venue v = new Venue(data.getLong(0));
                    if (!TextUtils.isEmpty(v.getTitle()) && v.getLatLng() != null) {
                        // The snippet VENUE-id- has three dash-separated parts with an empty
                        // extra, so parseMarkerTag returns a tag for these pins; for example, id
                        // 42 gives VENUE-42-.
                        map.addMarker(new MarkerOptions().position(v.getLatLng()).title(v.getTitle())
                                .snippet(MarkerTag.MarkerType.VENUE.name() + "-" + v.getId() + "-"));
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }

    /**
     * Runs the action with the map: now when it is ready, else as soon as it is
     */
    public void withMap(Consumer<GoogleMap> action) {
        // Calls made before the map callback are queued in order and replayed by onMapReady; after
        // onDestroyView map is null again, so calls queue until a new view's map is ready.
        if (map != null) {
            action.accept(map);
        } else {
            pendingMapActions.add(action);
        }
    }

    /**
     * Applies the map's ui settings
     */
    protected void configureMap() {
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Sets the map listeners
     */
    public void setupMap() {
        map.setOnCameraChangeListener(this);
        map.setOnMarkerDragListener(this);
    }

    /**
     * Restores what the map showed before the fragment was recreated
     */
    protected void restoreState(Bundle savedInstanceState) {
    }

    /**
     * Moves the camera to the venue of the venue provider
     */
    public void updateCamera() {
        withMap(googleMap -> {
            // Runs only once the map exists; a provider without a location leaves the camera where
            // it is.
            LatLng location = venueProvider != null ? venueProvider.getLocation() : null;
            if (location != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, venueProvider.getZoomLevel()));
            }
        });
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        onCameraSettled();
    }

    /**
     * Called when the camera came to rest at a new position
     */
    protected void onCameraSettled() {
    }

    /**
     * Loads the venue pins again
     */
    protected void refreshMapContent() {
        // Needs a provider and an activity; without a map, setMap is skipped but startLoading
        // still runs.
        if (venueProvider != null && getActivity() != null) {
            if (map != null) {
                venueProvider.setMap(map);
            }
            venueProvider.startLoading(getActivity());
        }
    }

    /**
     * Shows only what belongs to the region (null: everything)
     */
    protected void applyFilter(com.pritelor.map.MapRegion region) {
        filteredRegion = region;
        refreshMapContent();
    }

    /**
     * Selects a pin: the marker when there is one, otherwise the pin the filter names
     */
    protected void selectPin(Marker marker, PinFilter filter) {
        // A null marker does nothing here; the filter argument is not read.
        if (marker != null) {
            MarkerTag tag = parseMarkerTag(marker);
            // A marker whose snippet is not a three-part tag sets the selection to -1.
            setSelectedMarkerId(tag != null ? tag.id : -1);
            marker.showInfoWindow();
        }
    }

    /**
     * Prepares the map for showing another region
     */
    protected void prepareRegion() {
        selectedMarkerId = -1;
    }

    /**
     * Called once a region is on screen
     */
    protected void onRegionDisplayed() {
    }

    public void setSelectedMarkerId(long markerId) {
        selectedMarkerId = markerId;
    }

    /**
     * The map region shown, the one the saved camera positions are stored under
     */
    protected long getMapScopeId() {
        // Read from MapRegion's current serial on each call, so it follows region changes.
        return com.selbero.azimov.data.MapRegion.getCurrentSerial();
    }

    protected float defaultZoom() {
        // Without a provider the zoom is 15 and the default location is 0,0.
        return venueProvider != null ? venueProvider.getZoomLevel() : 15f;
    }

    protected double defaultLatitude() {
        LatLng location = venueProvider != null ? venueProvider.getLocation() : null;
        return location != null ? location.latitude : 0d;
    }

    protected double defaultLongitude() {
        LatLng location = venueProvider != null ? venueProvider.getLocation() : null;
        return location != null ? location.longitude : 0d;
    }

    /**
     * The tag kept in a user pin's snippet ("TYPE-id-extra", see PinActions.buildPinKey); null for
     * a marker with another snippet
     */
    protected MarkerTag parseMarkerTag(Marker marker) {
        // Example: VENUE-42-x splits into three parts and gives a tag, while a snippet with fewer
        // than two dashes gives null; the limit of 3 keeps any further dashes inside the extra
        // part.
        String[] parts = marker.getSnippet() != null ? marker.getSnippet().split("-", 3) : new String[0];
        return parts.length == 3 ? new MarkerTag(parts[0], parts[1], parts[2]) : null;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onDestroyView() {
        // The map belonged to the destroyed view; clearing it sends later withMap calls to the
        // queue, and clearing the queue keeps old actions from running on the next map.
        map = null;
        pendingMapActions.clear();
        super.onDestroyView();
    }
}
