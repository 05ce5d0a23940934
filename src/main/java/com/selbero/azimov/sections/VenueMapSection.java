/*
 * Embeds a venue map into a details page, with a venue header row for events and event types. The
 * constructor resolves the venue and an optional map config. createView calls setupMap, which for
 * an event scans its detail rows on a pool thread to decide whether they all share one venue. When
 * an activity and Play services are present, createView then builds the MapView, starts a
 * VenueMarkerLoader and registers map callbacks. The loader delivers pins through mapListener,
 * which adds them on the main thread and keeps one marker per venue serial, after which
 * moveToVenue centres the camera. getVisibility combines the venue, the single-venue flag and the
 * location, and the lifecycle hooks forward to the MapView once it exists.
 */
package com.selbero.azimov.sections;


import com.selbero.azimov.R;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.services.FeatureFlags;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.adapter.MapInfoWindowAdapter;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.interfaces.DetailsCallbacks;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.interfaces.MarkerOverlay;
import com.selbero.azimov.interfaces.DetailsRow.VisibilityState;
import com.selbero.azimov.menu.VenueMarkerLoader;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.model.EntityType;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ModelUtils;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.FavoriteView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Embed the details map view into the details page
 */
public class VenueMapSection extends DetailsSection implements LifecycleListener {
    /**
     * Set in the constructor from item; a null or serial-less venue makes the section
     * NOT_ATTACHED.
     */
    private Venue venue;
    /**
     * Supplies the default zoom, the venue location and the pins, and reports them through
     * mapListener.
     */
    private VenueMarkerLoader markerLoader;
    /**
     * Null unless column 4 held valid JSON; only the two zoom keys are read from it, in
     * moveCamera.
     */
    private JSONObject mapConfig;

    /**
     * Starts true and only ever turns false; written on a pool thread and read on the main thread,
     * hence volatile.
     */
    private volatile boolean singleVenue = true;

    /**
     * Null until createMapView inflates the layout; every lifecycle forwarder checks it, because
     * createView can return before that point.
     */
    private MapView mapView;
    /**
     * Rebuilt by setupMap each time createView runs, and returned as the placeholder whenever the
     * device cannot show a map.
     */
    private TextView noMapView;
    /**
     * Venue serial to marker; a new pin for the same serial replaces and removes the previous one.
     */
    private Map<Long, Marker> pins = new HashMap<>();

    public VenueMapSection(Cursor cursor, DetailsCallbacks listener, DataObject item) {
        super(cursor, listener, item);
        this.venue = ModelUtils.toVenue(item);

        // Column 4 of the section cursor holds optional map config JSON; empty or malformed JSON
        // leaves mapConfig null and defaults apply.
        final String mapConfigJson = cursor.getString(4);

        if (!TextUtils.isEmpty(mapConfigJson)) {
            try {
                this.mapConfig = new JSONObject(mapConfigJson);
            } catch (JSONException e) {
                // Do nothing
            }
        }
    }

    /**
     * Always builds the placeholder, but starts the venue scan only for event sections; without an
     * activity the scan receives a null loader and returns at once.
     */
    private void setupMap() {
        this.noMapView = new TextView(this.getContext());
        this.noMapView.setText("No map");

        if (this.isSectionType(EntityType.EVENT)) {
            final Event event = (Event) this.item;
            final FragmentActivity activity = this.getActivity();
            // The detail query is built on the calling thread, but its cursor is read in
            // loadVenues on a pool thread.
            final QueryCursorLoader loader = activity == null ? null : event.queryDetail(activity);

            // The scan runs off the main thread because it walks the whole cursor, and it posts
            // updateVisibility back to the main thread when it ends.
            ThreadPools.getDefault()
                    .execute(() -> this.loadVenues(loader));
        }
    }

    private View getNoMapView() {
        return noMapView;
    }

    /**
     * Registers configureMapUi on the map once it is ready; the map is delivered asynchronously.
     */
    private void registerMapCallback() {
        this.mapView.getMapAsync(map -> this.configureMapUi(map));
    }

    private GoogleMap.OnMapLongClickListener createLongClickListener() {
        // Each call builds a new listener; the pressed coordinates are passed on, but
        // openMapDetail uses only the venue serial.
        return latLng -> {
            // Launch the map details fragment
            this.openMapDetail(latLng);
        };
    }

    private boolean isPlayServicesMissing() {
        return !Util.isPlayServicesAvailable(this.getContext());
    }

    /**
     * An EventType item navigates with a Nav built from the venue, while every other item,
     * including a plain Event, refreshes the venue entity instead.
     */
    private void openVenue(View anchor) {
        if (this.item instanceof EventType) {
            ActionDispatcher.post(new Nav(this.venue));
        } else {
            ActionDispatcher.refreshEntity(this.venue);
        }
    }

    private void configureMap(GoogleMap helper) {
        // Info-window taps are turned back into a venue by looking the marker up in the pins map
        // in openPinVenue.
        helper.setOnInfoWindowClickListener(pin -> openPinVenue(pin));
    }

    private void openMapDetail(LatLng latLng) {
        // The detail route is addressed by the venue serial turned into a string, so serial 42
        // becomes "42".
        Nav nav = new Nav("/internal_map_detail");

        nav.setSerial("" + this.venue.getSerial());

        ActionDispatcher.dispatch(nav, true);
    }

    private void moveCamera(LatLng latLng, GoogleMap map) {
        // Example: a loader default of 15.0 with config {"map_zoom_level": 12} gives 12, and
        // adding "android_map_zoom_level": 14 gives 14; when any config exists, a default of 15.5
        // becomes 15 through the int cast.
        float zoom = markerLoader.getZoomLevel();

        if (mapConfig != null) {
            // The platform-specific zoom wins over the shared key, which wins over the loader
            // default; the config value is whole numbers only.
            zoom = mapConfig.optInt("android_map_zoom_level", mapConfig.optInt("map_zoom_level", (int) zoom));
        }

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        // Markers are attached after the camera move so they are placed against the final
        // viewport.
        markerLoader.setMap(map);
    }

    private void openPinVenue(Marker pin) {
        // The loop does not stop at a match, but serials are unique keys so at most one venue
        // opens.
        for (Map.Entry<Long, Marker> entry : this.pins.entrySet()) {
            if (pin.equals(entry.getValue())) {
                // Launch the venue item on the uithread
                Venue venue = new Venue(entry.getKey());
                this.mapView.post(() -> openMarker(venue));
            }
        }
    }

    private static void openMarker(Venue venue) {
        ActionDispatcher.refreshEntity(venue);
    }

    /**
     * Decides whether all rows of the event share one venue; the loop stops at the first differing
     * serial. Rows with serial 0 are treated as not yet seen.
     */
    private void loadVenues(QueryCursorLoader loader) {
        if (loader == null) {
            return;
        }

        // getCursor runs on the pool thread; a null cursor skips both the loop and the close, but
        // visibility is still refreshed.
        final Cursor cursor = loader.getCursor();

        long lastId = 0;

        while (cursor != null && cursor.moveToNext() && singleVenue) {
            // The column index is looked up by name for each row. Example: serials 7, 7, 9 set
            // lastId to 7, match once, then turn singleVenue false at 9 and end the loop, while 7,
            // 7 leave it true.
            long id = cursor.getLong(Event.columns().indexOf("venue.serial"));

            if (lastId == 0) {
                lastId = id;
            } else if (lastId != id) {
                singleVenue = false;
            }
        }

        if (cursor != null) {
            // The cursor is closed on the pool thread before visibility is refreshed, so the main
            // thread never reads it.
            cursor.close();
        }

        // Refresh the visibility on the main thread
        Util.runOnMainThread(this::updateVisibility);
    }

    private void configureMapUi(GoogleMap helper) {
        // Only the zoom controls and the my-location button are switched off; other UI settings
        // are left as they are.
        UiSettings settings = helper.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);

        helper.setOnMapLongClickListener(createLongClickListener());
        // The info window adapter is built around this section's own map view.
        helper.setInfoWindowAdapter(new MapInfoWindowAdapter(this.mapView));

        // Return value is dropped; the listener that is used was already set above.
        createLongClickListener();
    }

    @Override
    public void onCreate(Bundle savedState) {
        // Intentionally blank
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        // Intentionally blank
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.mapView != null) {
            // Saved state is forwarded only once a map view exists; before that, nothing is
            // written to outState.
            this.mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onPrepare() {
        // Intentionally blank
    }

    protected View createMapView(Activity activity, ViewGroup container) {
        // Try to create the map view
        final ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.details_map, container, false);
        this.mapView = view.findViewById(R.id.map_view);

        // The GL and Play services checks use the section's context field, not the activity passed
        // in.
        final Context context = this.context;

        // Any result other than SUCCESS means Play services cannot back the map, so the
        // placeholder is returned instead.
        final int missingService = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        // We won't be able to show a map
        if (!Util.supportsGlEs2(context) || missingService != ConnectionResult.SUCCESS) {
            // noMapView is only created in setupMap, so createView must call setupMap before this
            // point.
            return noMapView;
        }

        // Runs only after both checks pass, so devices that get the placeholder never initialize
        // the maps library.
        MapsInitializer.initialize(activity);

        // Switch to the actual map view
        this.mapView.onCreate(null);
        // Starts the map right after creation; onResume repeats this so it runs again after each
        // pause.
        this.mapView.onResume();
        // Listen for clicks on the pins
        this.mapView.getMapAsync(map -> this.configureMap(map));

        // Returns the inflated wrapper rather than the bare MapView, so the layout around the map
        // is kept.
        return view;
    }

    @Override
    protected View createView(ViewGroup container) {
        // Runs before the activity check so the placeholder view and venue scan exist even when
        // detached.
        this.setupMap();

        final FragmentActivity activity = this.getActivity();

        // Map setup can only go to this point when the fragment is attached
        if (activity == null) {
            // Dummy placeholder until the fragment is attached
            return new View(this.context);
        }

        if (isPlayServicesMissing()) {
            return getNoMapView();
        }

        // May be noMapView rather than the map when GL ES 2 or Play services is unavailable, and
        // the header below is still built around it.
        final View mapView = createMapView(activity, container);

        // A second getMapAsync registration; together with the one in createMapView, the ready map
        // gets both the info-window click handler and the UI settings.
        registerMapCallback();

        // markerLoader is only created here, so moveToVenue and moveCamera rely on createView
        // having reached this point.
        markerLoader = new VenueMarkerLoader(venue, mapListener);
        // Loading starts with the activity, and the pins and the final camera move arrive later
        // through mapListener.
        markerLoader.startLoading(activity);

        View result = mapView;

        // Add a header for venue and events
        if (this.item instanceof Event || this.item instanceof EventType) {

            // For events and event types the result becomes a vertical layout, with the venue
            // header first and then the map only if the venue has coordinates.
            final LinearLayout layout = new LinearLayout(this.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);

            // The venue header
            final LinearLayout header = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.details_venue_row, layout, false);
            FavoriteView favoriteView = header.findViewById(R.id.venue_favorite);
            // The favorite control here is bound to the venue, not to the item, and the separator
            // flag is read from FeatureFlags for "venue".
            favoriteView.bindWithRefresh(this.venue, "", activity, FeatureFlags.isEnableFavoriteSeparatorFor("venue"));

            final View row = ViewUtils.RowBuilder.create(getContext(), this.venue.getName())
                    .setSubtitle(this.venue.getSubtitle())
                    .setOnClickListener(anchor -> openVenue(anchor))
                    .build();

            // Ensure the proper width
            row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

            // Append header
            header.addView(row);

            layout.addView(header);

            // Append map view, if the venue has a location
            if (this.venue.getLatLng() != null) {
                // Without coordinates only the header is returned, and the map view is left out of
                // the hierarchy.
                layout.addView(mapView);
            }

            result = layout;
        }

        return result;
    }

    @Override
    public VisibilityState getVisibility() {
        // A null venue or one without a serial detaches the section before any event check runs.
        if (venue == null || !venue.hasSerial()) {
            return VisibilityState.NOT_ATTACHED;
        }

        // Example: an event section whose rows span two venues gets HIDDEN, and an item that is
        // neither Event nor EventType and has no LatLng gets HIDDEN, but an Event whose venue
        // lacks a location is not hidden by the location check.
        VisibilityState titleVisibility = VisibilityState.VISIBLE;

        // An event spanning several venues hides the map, since one venue map would be misleading.
        if (this.isSectionType(EntityType.EVENT) && !singleVenue) {
            titleVisibility = VisibilityState.HIDDEN;
        }

        // Do not show map, if venue has no location and the item isn't an event
        if (!(this.item instanceof Event) && !(this.item instanceof EventType) &&
                venue.getLatLng() == null) {
            titleVisibility = VisibilityState.HIDDEN;
        }

        return titleVisibility;
    }

    @Override
    public void onStart() {
        // Intentionally blank
    }

    @Override
    public void onResume() {
        // Each lifecycle forwarder is skipped while no map view exists.
        if (this.mapView != null) {
            this.mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (this.mapView != null) {
            this.mapView.onPause();
        }
    }

    @Override
    public void onStop() {
        if (this.mapView != null) {
            this.mapView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (this.mapView != null) {
            this.mapView.onDestroy();
        }
    }

    @Override
    public boolean canRefresh() {
        // Always false, so this section never reports that it can be refreshed.
        return false;
    }

    /**
     * Called from onMarkersLoaded; it does nothing without a map view or while the loader has no
     * location, and otherwise moves the camera once the map is ready.
     */
    public void moveToVenue() {
        if (this.mapView != null) {
            final LatLng latLng = markerLoader.getLocation();

            if (latLng != null) {
                this.mapView.getMapAsync(map -> this.moveCamera(latLng, map));
            }
        }
    }

    /**
     * The loader callback; addMarker moves each pin to the main thread and then waits for the map
     * before drawing it.
     */
    private MarkerOverlay mapListener = new MarkerOverlay() {

        @Override
        public void addMarker(MarkerOptions options, long id) {
            Util.runOnMainThread(() -> addPinWhenReady(options, id));
        }

        // Pins are queued from loader callbacks and added on the main thread once the map is
        // ready.
        void addPinWhenReady(MarkerOptions options, long id) {
            mapView.getMapAsync(map -> addPin(options, id, map));
        }

        void addPin(MarkerOptions options, long id, GoogleMap helper) {
            Marker pinItem = helper.addMarker(options);

            final Marker oldPin = pins.put(id, pinItem);

            // Removes the replaced marker so repeated loads do not leave duplicate pins on the
            // map.
            if (oldPin != null) {
                oldPin.remove();
            }
        }

        @Override
        public void onMarkersLoaded() {
            // Runs after the loader reports that its markers are loaded, so the camera moves once
            // per load rather than once per pin.
            moveToVenue();
        }
    };
}
