/*
 * Turns the Play services map fragment itself into a venue screen. onActivityCreated reads the
 * venue id from the navigation argument and creates the subclass's VenueProvider. It then queues
 * getMapAsync callbacks for gesture settings, the location button and, if location permission is
 * already granted, the my-location layer. updateCamera queues a move to the provider's location.
 * The navigation is parsed lazily from the arguments and cached.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.interfaces.BackHandler;
import com.selbero.azimov.interfaces.VenueProvider;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.screen.ScreenMode;
import com.selbero.azimov.util.Logger;

/**
 * Map fragment for a venue; subclasses supply the venue data through createVenueProvider.
 */
public abstract class BaseSupportMapFragment extends com.google.android.gms.maps.SupportMapFragment implements BackHandler {

    /**
     * Parsed from the argument on first use and kept; it stays null while the argument is missing,
     * so later calls try again.
     */
    private Nav navigation;

    protected Venue venue;

    protected VenueProvider venueProvider;

    /**
     * Passed to setAllGesturesEnabled; with its value of true, all map gestures stay on.
     */
    private boolean shouldMoveCamera = true;

    /**
     * Passed to setMyLocationButtonEnabled; with its value of true, the location button is shown.
     */
    private boolean showMyLocation = true;

    /**
     * Location is enabled on the map only if this permission is already granted when setup runs.
     */
    private PermissionRequest locationPermission = new PermissionRequest(Manifest.permission.ACCESS_FINE_LOCATION);

    @Override
    public androidx.fragment.app.Fragment getDrawerFragment() {
        return null;
    }

    @Override
    public void setScreenMode(ScreenMode screenMode) {

    }

    public void updateCamera() {
        // Moves asynchronously once the map is ready; a provider without coordinates leaves the
        // camera alone.
        getMapAsync(this::moveToVenue);
    }

    /**
     * Applies the camera flag to the map's ui settings
     *
     * @param map a map instance
     */
    private void configureMapUi(com.google.android.gms.maps.GoogleMap map) {
        // Applies the shouldMoveCamera flag to the map's UI settings.
        map.getUiSettings().setAllGesturesEnabled(shouldMoveCamera);
    }

    /***
     * Set up map
     */
    private void initMap() {
        getMapAsync(this::configureMapUi);
    }

    /**
     * Check if a venue id is passed over with the navigation
     */
    private void loadVenueFromArgs() {
        try {
            // Zero or negative ids leave venue unset, and a non-numeric id is only logged; a
            // missing "navigation" argument throws a NullPointerException instead.
            final long venueId = Long.valueOf(resolveNavigation().getSerial());
            if (venueId > 0) {
                venue = new Venue(venueId);
            }
        } catch (NumberFormatException ignored) {
            Logger.warn("BasicMapFragment", "getVenueFromArgs");
        }
    }

    /**
     * Apply settings of map
     */
    private void setupMap() {
        // Each step queues its own getMapAsync callback, so all of them run only once the map is
        // ready.
        initMap();
        setupMapSettings();
        // The permission is checked once, at setup; granting it later does not turn the layer on
        // from here.
        if (locationPermission.isGranted()) {
            getMapAsync(BaseSupportMapFragment::enableMyLocation);
        }
    }

    private static void enableMyLocation(com.google.android.gms.maps.GoogleMap map) {
        map.setMyLocationEnabled(true);
    }

    /***
     * Initialize and apply map settings
     */
    private void setupMapSettings() {
        getMapAsync(this::applyUiSettings);
    }

    /**
     * Set or configure map with ui settings
     *
     * @param map a map instance
     */
    private void applyUiSettings(com.google.android.gms.maps.GoogleMap map) {
        map.getUiSettings().setMyLocationButtonEnabled(this.showMyLocation);
    }

    /**
     * Move google map camera to position of venue
     *
     * @param map a map instance
     */
    private void moveToVenue(com.google.android.gms.maps.GoogleMap map) {
        final LatLng latLng = getVenueLatLng();
        if (latLng != null) {
            // Uses the provider's zoom level, so venueProvider must be set before this runs.
            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, this.venueProvider.getZoomLevel()));
        }
    }

    protected Nav resolveNavigation() {
        // Example: with no arguments, or no navigation Uri, it returns null and tries again on the
        // next call.
        if (navigation == null) {
            final Bundle args = getArguments();
            if (args != null) {
                final Uri uri = args.getParcelable("navigation");
                if (uri != null) {
                    this.navigation = new Nav(uri);
                }
            }
        }
        return this.navigation;
    }

    /**
     * @return Returns the latlng for the venue panel
     */
    protected LatLng getVenueLatLng() {
        // Throws if called before venueProvider is created in activity creation.
        return this.venueProvider.getLocation();
    }

    @Override
    public Context getAppContext() {
        // Always returns null for this map fragment.
        return null;
    }

    /**
     * Should be implemented by user to provide extended venue data to initialize the map
     *
     * @return venue provider
     */
    abstract protected VenueProvider createVenueProvider();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The venue is loaded before the provider is created so createVenueProvider can use it.
        loadVenueFromArgs();

        venueProvider = createVenueProvider();

        // Setup runs last because map callbacks read the provider.
        setupMap();
    }

    @Override
    public Nav getNavigation() {
        return resolveNavigation();
    }

    @Override
    public CharSequence getTitle() {
        // Throws a NullPointerException when the fragment has no "navigation" argument.
        return resolveNavigation().getDisplayTitle();
    }

    @Override
    public ScreenMode getScreenMode() {
        // Unlike the other bases, this fragment reports itself as the slave panel.
        return ScreenMode.SLAVE;
    }

    @Override
    public boolean hasActiveListeners() {
        return false;
    }
}
