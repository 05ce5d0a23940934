package com.selbero.azimov.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.util.Logger;
import com.pritelor.map.MapRegionSource;
import com.pritelor.screen.map.MapCreator;
import com.pritelor.screen.map.MapScreen;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.ortiz.touch.TouchImageView;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.MapInfoWindowAdapter.MarkerTag;
import com.selbero.azimov.data.BottomBarItem;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.MapRegion;
import com.selbero.azimov.data.PersistentStorage;
import com.selbero.azimov.data.PinFilter;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.filter.PanelCommand;
import com.selbero.azimov.interfaces.EventCallback;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.database.MapCameraLayer;
import com.selbero.azimov.interfaces.MapHostListener;
import com.selbero.azimov.interfaces.MapSelectionListener;
import com.selbero.azimov.maps.MapMode;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.permission.PermissionRequest;
import com.selbero.azimov.pin.PinActions;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.BottomBarUtils;
import com.selbero.azimov.util.GlobalStats;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Locator;
import com.selbero.azimov.util.MapLocationStore;
import com.selbero.azimov.util.MapOverlaysUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.BottomBarView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Map fragment with support for overlays, pin drops, deep map fragment branching and
 * deep map centre navigation.
 */
public abstract class BaseMapFragment extends BaseGoogleMapFragment implements VenueFilterFragment.FilterEvents, MapHostListener, MapSelectionListener {

  private static MapCameraLayer sharedCameraLayer;

  @Deprecated
  public interface DeepMapHost {
    // Tells the deep map fragment that map mode has changed
    void onMapModeChanged(MapMode mode);

    // Tells the additional fragment whether or not it should be active
    void setDeepMapEnabled(boolean component);

    // Informs the component that a new camera position has been selected
    // If the camera layer is null, then the user is not in a deep map
    void onCameraChanged(CameraPosition position, MapCameraLayer cameraLayer);

    // Is the extended deep map showing?
    boolean isDeepMapActive();

    // Children can handle pin selection themselves, set up the notification.
    void onPinSelected(MapSelectionListener listener);

    // Is the pin with the given deep map center key handled within the additional fragment?
    // If true, we don't load the pin centers into gmaps.
    boolean handlesPinKey(String deepMapCenterKey);
  }

  // The fragment which supports the deep map integration
  private androidx.fragment.app.Fragment deepMapFragment;

  // Is the deep map fragment currently attached; kept in the saved instance state.
  private boolean deepMapAttached;

  // Should we ignore the next deep map change?
  private boolean ignoreNextDeepMap;

  // Holder view for the deep map fragment
  protected View deepMapHolderView;

  // View for setting an image to show the map
  private TouchImageView mapImageView;

  // View for the actual map
  private View mapFragmentLayout;

  // The bottom bar holding the map actions
  private BottomBarView bottomBar;

  // Alter our operation based on whether we're in a deep map or not
  private MapMode mapMode;

  // Venue to jump to on the next camera reset, or -1 if there is none
  protected long pendingRegionId = -1;

  // Blank tile overlay added for ocean maps
  protected com.google.android.gms.maps.model.TileOverlay pinMarker = null;

  // Tile overlay loaded for the current overlay key
  protected com.google.android.gms.maps.model.TileOverlay sharedPinMarker = null;

  // The key of the overlay being shown
  protected String deepLinkedPinKey = null;

  // An overlay for putting a tile set on-screen.
  protected com.google.android.gms.maps.model.GroundOverlay mapOverlay;

  // Request location permission...
  private PermissionRequest locationPermission = new PermissionRequest(Manifest.permission.ACCESS_FINE_LOCATION);

  // Disposables
  private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

  // Repository for loading map regions
  private MapRegionSource regionRepository;

  // Should we skip the next camera change callback?
  private boolean skipNextCameraUpdate;

  // Re-applies the saved camera position and refreshes the map
  public void ensureMapFragment() {
    applySavedCameraPosition();
    onCameraSettled();
    refreshMapContent();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Listen for map data refreshes
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getAppContext())
        .registerReceiver(refreshReceiver, new IntentFilter("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT"));
  }

  @Override
  public void onPause() {
    super.onPause();

    // Stop listening for map data refreshes
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(refreshReceiver);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    disposables.dispose();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Forward the result to the deep map fragment
    androidx.fragment.app.Fragment frag = getChildFragmentManager().findFragmentById(R.id.deep_map_holder);
    if (frag != null) {
      frag.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Check that the map is valid
    if (requestCode == 5 && map != null) {

      // Find me needs permissions and potentially a location update
      if (locationPermission.isGrantedResult(grantResults)) {

        // Register a callback for one location update
        map.setOnMyLocationChangeListener(new com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener() {
          @Override
          public void onMyLocationChange(Location location) {
            // Remove the listener
            map.setOnMyLocationChangeListener((com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener) null);

            // Move to the location
            moveToLocation(location);
          }
        });

        // Enable the my-location layer unless this is an ocean map
        boolean forceOceanMap = MapRegion.isCurrentOceanMap();
        map.setMyLocationEnabled(!forceOceanMap);
      } else {

        // Tell the user that we need the location in order to perform the task
        locationPermission.requestLegacy(getActivity(), requestCode);
      }
    }
  }

  /**
   * Moves the camera to the given location, or tells the user that no location is available.
   */
  private void moveToLocation(Location location) {

    // Got a location
    if (location != null) {
      LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
      // Zoom 16 is the fixed street-level zoom used for the user's location.
      map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(center, 16f));
    }
    // Location not available.
    else {
      String message = LocalizedStrings.getLocationUnavailableMessage();
      MessageFactory
          .forView(bottomBar)
          .setMessage(message)
          .show();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Init views
    mapImageView = (TouchImageView) view.findViewById(R.id.imageView);
    mapFragmentLayout = view.findViewById(R.id.mapfragment_layout);
    deepMapHolderView = view.findViewById(R.id.deep_map_holder);

    // Load the current region, then restore the map
    disposables.add(regionRepository.getMapRegion(MapRegion.getCurrentSerial())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe((region, throwable) -> restoreMapView(view, savedInstanceState, region, throwable))
    );
  }

  @Override
  public void onCameraChange(CameraPosition position) {
    // Only look for camera layers when deep maps are enabled and attached
    if (Locator.getInstance().isDeepMapEnabled() && deepMapAttached) {

      // Skip the first camera change after the map was set up
      if (skipNextCameraUpdate) {
        skipNextCameraUpdate = false;
        return;
      }

      // Do the intensive work in a background thread
      new Thread(new Runnable() {
        @Override
        public void run() {

          // Try to find a camera layer for this position
          boolean hasOverlay = findCameraLayer(position);

          // Switch to the deep map on the ui thread
          androidx.fragment.app.FragmentActivity activity = getActivity();
          if (hasOverlay && activity != null) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                showDeepMap();
                notifyDeepMapCamera(position, sharedCameraLayer);
              }
            });
          }
        }
      }).start();
    }

    // Do the normal handling
    super.onCameraChange(position);
  }

  /**
   * Finds the MapCameraLayer for the given zoom and Lat/Lng in the deep maps tiered mapping system.
   */
  private boolean findCameraLayer(CameraPosition position) {

    // Get the zoom
    float zoom = position.zoom;

    // Are there camera layers?
    if (Locator.getInstance().hasCameraLayers()) {

      // Try to find a camera layer for this zoom and position
      for (MapCameraLayer layer : Locator.getInstance().getCameraLayers()) {

        if (layer.isVisible(MapCameraLayer.PinContext.gmap, zoom, position.target)) {
          // Static and written from a background thread, so it is shared by every instance of this
          // fragment.
          sharedCameraLayer = layer;
          return true;
        }
      }
    }

    // No matching camera layer
    return false;
  }

  /**
   * Switches to the deep map
   */
  private void showDeepMap() {

    // Update the toolbar panel
    postToolbarState(false);

    // Update the deep map fragment
    setDeepMapEnabled(false);

    // Switch to deep map mode
    mapMode = MapMode.deepMap;
    notifyDeepMapMode(MapMode.deepMap);

    // Show the deep map
    setMapVisible(true);
  }

  /**
   * Instructs the enclosed fragment whether or not the deep map mode is enabled based on the
   * mapping mode
   */
  private void notifyDeepMapMode(MapMode mode) {

    // Check for deep map host
    if (deepMapFragment instanceof DeepMapHost) {
      ((DeepMapHost) deepMapFragment).onMapModeChanged(mode);
    }
  }

  /**
   * Passes the enabled state to the Deep Map Fragment.
   */
  private void setDeepMapEnabled(boolean enabled) {
    // Check for deep map host
    if (deepMapFragment instanceof DeepMapHost) {
      ((DeepMapHost) deepMapFragment).setDeepMapEnabled(enabled);
    }
  }

  /**
   * Informs the DeepMap fragment what position is selected
   */
  private void notifyDeepMapCamera(CameraPosition position, MapCameraLayer sharedCameraLayer) {

    // Inform the deep map
    if (deepMapFragment instanceof DeepMapHost) {
      ((DeepMapHost) deepMapFragment).onCameraChanged(position, sharedCameraLayer);
    }
  }

  /**
   * Displays a new pin on the map.
   */
  protected void addPin(LatLng pos, String title, String icon, boolean addPosition) {

    // Store the pin to the data source
    long id = MapLocationStore.saveLocation(getActivity(), title, pos, icon);

    // Add pin to the map
    com.google.android.gms.maps.model.MarkerOptions markerOptions = PinActions.buildMarkerOptions(getActivity(), pos, icon, title, id);
    com.google.android.gms.maps.model.Marker marker = map.addMarker(markerOptions);

    if (addPosition) {
      // Show info window for the new marker
      marker.showInfoWindow();
      // Move the camera to the new pin
      map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(pos));
    }
  }

  /**
   * Shows the given overlay key for the given region.
   */
  protected void openRegion(String pinCenterKey, long markerId) {
    showRegion(pinCenterKey, MapRegion.isOceanMap(markerId), markerId);
  }

  // Register for map region changes
  private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {

      // Query the database region id
      final long dbMapRegionId = intent.getLongExtra("EXTRA_MAP_REGION_SERIAL", -1);

      // Get the region from the db
      disposables.add(regionRepository.getMapRegion(dbMapRegionId)
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe((region, error) -> onRegionLoaded(context, intent, region, error))
      );
    }

    private void onRegionLoaded(Context context,
                                final Intent intent,
                                com.pritelor.map.MapRegion region,
                                Throwable throwable) throws Exception {

      // Use a deep map if one handles this region
      if (region != null && tryAttachDeepMap(region)) {
        // The region serial is saved only when a deep map takes over; otherwise the broadcast is
        // handled the regular way.
        long dbMapRegionId = region.getSerial();

        // If we're changing the region, make sure that to update this
        MapRegion.setMapRegionSerial(dbMapRegionId);

        // Apply a filter for this region
        applyFilter(region);
      }
      // Otherwise, handle it normally
      else {
        handleRefreshIntent(context, intent);
      }
    }
  };

  /**
   * Attempt to attach a deep map to the map fragment
   */
  private boolean tryAttachDeepMap(com.pritelor.map.MapRegion mapRegion) {

    // Loop through creators
    MapScreen screen = ProductBase.getInstance().getScreen(MapScreen.class);
    for (MapCreator creator : screen.getCreatorRegistry().getCreators()) {

      // Does this creator handle the region?
      if (creator.accepts(mapRegion)) {
        // The first creator that accepts the region wins; later creators are not asked.
        deepMapFragment = creator.createFragment(mapRegion);
        androidx.fragment.app.FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();
        fragTransaction.replace(R.id.deep_map_holder, deepMapFragment, "tag_deep_map");
        // Committed asynchronously, so the fragment may not be attached yet when showDeepMap runs.
        fragTransaction.commit();

        // Turn on the deep map
        showDeepMap();
        // Set after showDeepMap, so the mode change above cannot see the new attachment.
        deepMapAttached = true;
        return true;
      }
    }
    return false;
  }

  /**
   * Opens the deep map at the given centre.
   */
  private void selectMmfCenter(String centerId) {

    // Convert centre ID to floor id
    PinFilter pin = new PinFilter(centerId);

    // Open the overlay
    showDeepMap();
    // Set in onStop() so that the first selection after that point only shows the deep map and selects
    // no pin.
    if (ignoreNextDeepMap) {
      ignoreNextDeepMap = false;
    } else {
      selectPin(null, pin);
    }
  }

  /**
   * Handles a map data refresh broadcast.
   */
  private void handleRefreshIntent(Context ctx, Intent intent) {
    if (intent.getAction().equals("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT")) {

      // Set up the normal map visibility
      setMapVisible(false);

      // Update the toolbar panel
      postToolbarState(true);

      // Update the deep map fragment, if there is one
      if (deepMapFragment != null) {
        setDeepMapEnabled(true);
      }

      // Back to the regular map
      mapMode = MapMode.gmap;

      // Ensure the proper listeners are hooked up to the map
      configureMapListeners();

      // Check for a new deep map
      boolean newDeepMap = intent.getBooleanExtra("extra_is_deep_map", false);

      // Notify the deep map of a new map mode
      if (!newDeepMap) {
        notifyDeepMapMode(MapMode.gmap);
      }

      // A map serial was given, use it
      if (intent.hasExtra("EXTRA_MAP_REGION_SERIAL")) {

        // The current region serial and the requested one
        long existingMarker = MapRegion.getCurrentSerial();
        long passedMarker = intent.getLongExtra("EXTRA_MAP_REGION_SERIAL", 0L);

        // A Meridian region gets its own fragment, which is created only when the region actually
        // changes.
        if (Locator.getInstance().isMeridianEnabled() && MapRegion.hasMeridianMapId(passedMarker)) {
          if (existingMarker != passedMarker) {
            removeMarkerById(passedMarker);
            showDeepMap();

            // Save the region
            MapRegion.setMapRegionSerial(passedMarker);

            // Event
            AnalyticsEvent evt = new AnalyticsEvent("Map", "Selected Region", this.currentRegionTitle());
            postEvent(evt);
          }
        }
        // A deep map centre was given, open it
        else if (newDeepMap && deepMapAttached) {
          String deepMapCenterId = intent.getStringExtra("extra_deep_map_center");
          selectMmfCenter(deepMapCenterId);

          // Save the region
          MapRegion.setMapRegionSerial(passedMarker);

          // Event
          AnalyticsEvent evt = new AnalyticsEvent("Map", "Selected Region", this.currentRegionTitle());
          postEvent(evt);
        }
        else {

          // Same region: clear its saved position
          if (existingMarker == passedMarker) {
            // Returning to the same region clears its saved position, so the reset below starts
            // again from the region default.
            markerIdFor(existingMarker);
          } else {

            // Save the current camera position for the region being left
            CameraPosition position = map.getCameraPosition();
            float zoom = position.zoom;
            UserPrefs.getDefault().putFloat("PREF_SAVED_ZOOM_LEVEL" + existingMarker, zoom);
            UserPrefs.getDefault().putDouble("PREF_SAVED_LAT" + existingMarker, position.target.latitude);
            UserPrefs.getDefault().putDouble("PREF_SAVED_LON" + existingMarker, position.target.longitude);
            UserPrefs.getDefault().putBoolean("PREF_SAVE_POS_IS_DEFAULT" + existingMarker, false);

            // Save the new region
            MapRegion.setMapRegionSerial(passedMarker);

            // Event
            postEvent(new AnalyticsEvent("Map", "Selected Region", this.currentRegionTitle()));
          }
        }
      }

      // Force the map to be re-displayed
      ensureMapFragment();

      refreshMapContent();
    }
  }

  /**
   * Attaches a deep map for the loaded region if one handles it, otherwise restores the map
   * the normal way.
   */
  private void restoreMapView(View view, Bundle savedInstanceState, com.pritelor.map.MapRegion region, Throwable throwable) throws Exception {
    // If the region has changed and a deep map should be used, use it.
    if (!deepMapAttached && region != null && tryAttachDeepMap(region)) {

      // If we're changing the region, make sure that to update this
      long mapRegionSerial = region.getSerial();
      MapRegion.setMapRegionSerial(mapRegionSerial);

      // Apply a filter for this region
      applyFilter(region);
    }
    // Otherwise, handle via the normal mechanism
    else {
      restoreDeepMapState(view, savedInstanceState);
    }
  }

  /**
   * Implements the normal behavior from onViewCreated, Basic Map. Restores the map state.
   */
  private void restoreDeepMapState(View view, Bundle savedInstanceState) {

    // Start with the regular map visible
    setMapVisible(false);

    // Find out whether we're showing a deep map or not. If it's not specified, use the default mode
    if (mapMode == null) {
      // A mode restored or set earlier is kept; only a missing mode takes the region default.
      mapMode = MapRegion.getMapType();
    }

    // Try to load the deep map from scratch if we don't have it
    if (isDeepMapSupported() && !deepMapAttached) {

      // For Meridian maps, create the Meridian fragment for the current region
      if (Locator.getInstance().isMeridianEnabled()) {
        long markerId = MapRegion.getCurrentSerial();
        if (MapRegion.hasMeridianMapId(markerId)) {
          removeMarkerById(markerId);
        }
        // Marked attached even when the region has no Meridian id and no fragment was created, so
        // it is not retried.
        deepMapAttached = true;
      }

      // Attempt to launch the deep map element
      else {
        createDeepMapFragment();
      }

      // If we're not in a deep map, abort
      if (!mapMode.equals(MapMode.deepMap)) {
        return;
      }
    }
    // A deep map is already attached: re-attach the listener
    else if (deepMapAttached) {

      attachDeepMapListener(deepMapFragment);

      // Abort if we're not in a deep map
      if (!mapMode.equals(MapMode.deepMap)) {
        return;
      }
    } else {
      // Abort
      return;
    }

    // Show the deep map
    showDeepMap();
  }


  /**
   * Shows the overlay for the given key, as an image, a deep map pin or a tile overlay.
   */
  protected void showRegion(String overlayKey, boolean isOceanMap, long dbMapRegionId) {
    // Prepare the map for a new region
    prepareRegion();

    // If an ocean map, change the map type
    if (map != null) {
      if (isOceanMap) {
        // Map type 0 shows no base map for ocean maps; type 1 is the normal map.
        map.setMapType(0);
      } else {
        map.setMapType(1);
      }
    }

    // Has an overlay key
    if (!TextUtils.isEmpty(overlayKey)) {
      // Clear existing marker
      clearPinMarkers();

      // Save the key
      deepLinkedPinKey = overlayKey;

      // If it's an image, load the image
      if (MapLocationStore.isImageFile(overlayKey)) {
        loadMapImage(overlayKey);
        return;
      }
      // Should the overlay Fragment load it, or do we?
      else if (!deepMapHandlesKey(overlayKey)) {
        loadSharedPin(overlayKey, isOceanMap);
        return;
      }
    }
    // Does not have an overlay
    else {

      // Show the map fragment
      if (mapFragmentLayout != null) {
        mapFragmentLayout.setVisibility(View.VISIBLE);
      }

      // Clear existing marker
      clearPinMarkers();
    }

    onRegionDisplayed();
  }

  /**
   * Loads an overlay onto the map.
   */
  private void loadSharedPin(final String overlayKey, boolean moveCamera) {

    // Hide the image map
    if (mapImageView != null) {
      mapImageView.setVisibility(View.GONE);
    }

    // Show the map fragment
    if (mapFragmentLayout != null) {
      mapFragmentLayout.setVisibility(View.VISIBLE);
    }

    // Add a blank TileOverlay to the map if needed
    if (moveCamera) {
      // Ocean maps get a blank tile layer under the overlay, since the map type shows no base
      // tiles.
      pinMarker = MapOverlaysUtils.addBlankTileOverlay(map);
    }

    // Is this a packaged map overlay?
    if (!MapRegion.isMapRegionPackaged(getActivity(), overlayKey) || !com.pritelor.config.AppConfig.isMapsUsePackaged()) {

      // Download the overlay
      MapTileDownloader.startDownload(getActivity(), overlayKey, new EventCallback() {
        @Override
        public void onStringReady(boolean inAssets, String filePath, boolean startZoomOnLoad) {
          // Add the tile overlay to the map.
          if (filePath != null) {
            Util.runOnMainThread(new Runnable() {
              @Override
              public void run() {

                // Only add it if the key is still the shown one
                if (overlayKey.equals(deepLinkedPinKey)) {
                  sharedPinMarker = MapOverlaysUtils.addFileTileOverlay(map, filePath);
                }

                onRegionDisplayed();
              }
            });
          }
        }
      });
    }
    // A packaged overlay was unzipped to the device at start (MapRegion.copyOverlaysToDevice),
    // which stored its path as a download's; until then its MapRefreshEvent is still to come.
    else {
      String filePath = UserPrefs.getDefault().getString(MapTileDownloader.getDownloadedKey(overlayKey), null);
      if (filePath != null) {
        sharedPinMarker = MapOverlaysUtils.addFileTileOverlay(map, filePath);
        onRegionDisplayed();
      }
    }
  }

  /**
   * Is the given Deep Map fragment attached?
   */
  @Override
  public boolean isDeepMapShowing() {
    if (mapMode == MapMode.deepMap && deepMapFragment instanceof DeepMapHost) {
      return ((DeepMapHost) deepMapFragment).isDeepMapActive();
    }
    return false;
  }

  /**
   * Moves the camera to the user's location, asking for the permission first if needed.
   */
  protected void findMe() {
    if (locationPermission.isGranted()) {
      // Enable my location layer
      boolean forceOceanMap = MapRegion.isCurrentOceanMap();
      map.setMyLocationEnabled(!forceOceanMap);

      // Move to the current location
      moveToLocation(map.getMyLocation());
    }
    // Permissions not met, request permissions
    else {
      locationPermission.request(R.string.error_message_location_require_find_me, this, 5);
    }
  }

  /**
   * Adds the stored custom pins to the map, then any shared pin from the launch parameters.
   */
  private void loadSavedPins() {
    PersistentStorage storage = new PersistentStorage();
    storage.init(getActivity());
    Cursor result = storage.getCustomPins();

    // An empty cursor still reaches the close calls below.
    if (result.getCount() > 0) {
      result.moveToFirst();

      do {
        // Columns used here: 0 id, 1 title, 2 latitude, 3 longitude, 4 icon.
        String title = result.getString(1);
        String icon = result.getString(4);
        Double lat = result.getDouble(2);
        Double lng = result.getDouble(3);
        long pinId = result.getLong(0);

        LatLng position = new LatLng(lat, lng);

        // Add pin to the map
        com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions()
            .position(position)
            .title(title)
            .snippet(PinActions.buildPinKey(pinId, icon))
            .draggable(true); // Allow user to move location

        // Add custom icon if provided
        if (!TextUtils.isEmpty(icon)) {
          int iconResId = ResourceHelper.getResourceId("drawable", icon);
          com.google.android.gms.maps.model.BitmapDescriptor iconBitmap = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(iconResId);
          if (iconBitmap != null) {
            markerOptions.icon(iconBitmap);
          }
        }

        // Add pin to map
        map.addMarker(markerOptions);
      } while (result.moveToNext());
    }

    result.close();
    storage.close();

    // Check if shared pins have to be added
    // A shared pin link's navigation (Nav.handlePinShare) carries its location and message.
    Nav nav = getNavigation();
    if (nav != null && "/share_pin".equals(nav.getPath()) && nav.getLocation() != null) {
      showSharedPin(nav.getLocation().getLatitude() + "_" + nav.getLocation().getLongitude() + "_" + nav.getMessage());
    }
  }

  /**
   * Adds a new pin at the current center position
   */
  private void addPinAtCenter() {
    // Lookup pin to use as location (will default to map)
    LatLng position = null;
    // With the event-location option the pin starts at the saved position rather than at the
    // camera centre.
    if (AppConfig.isShareMyPinUseEventLocation()) {
      position = GlobalStats.getSavedLatLng();
    } else {
      CameraPosition currentCamera = map.getCameraPosition();
      position = currentCamera.target;
    }

    // Alert the user that they can move the pin after-the-fact
    MessageFactory
        .forView(bottomBar)
        .setMessage(R.string.tap_and_hold_to_move)
        .show();

    // Look up the user's pin
    String[] custom = PinActions.getMarkerResources(getActivity());

    // Lookup custom icons
    String icon = null;
    // The first custom icon is used; with none, the pin has no icon and the default marker is
    // shown.
    if (custom.length > 0) {
      icon = custom[0];
    }

    // Add to the map
    addPin(position, getString(R.string.default_map_pin_label), icon, true);
  }

  /**
   * Creates the deep map fragment
   */
  private void createDeepMapFragment() {

    // Create the fragment
    if (deepMapHolderView != null) {

      // Load the ArcGIS deep map class
      if (deepMapFragment == null) {
        try {
          deepMapFragment = (androidx.fragment.app.Fragment)
              Class
                  .forName("com.pritelor.arcgismaps.ArcGisMap_F")
                  .newInstance();
        } catch (Exception e) {
          // do nothing, fragment does not exist
        }
      }

      // Error finding fragment
      if (deepMapFragment == null) {
        Logger.logError(this, "Could not find deep map fragment");
      }
      // Set up the fragment
      else {
        try {

          // Pass the arguments down
          deepMapFragment.setArguments(getArguments());

          // Listener for fragment
          attachDeepMapListener(deepMapFragment);

          // Add it to this view
          androidx.fragment.app.FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();
          fragTransaction.replace(R.id.deep_map_holder, deepMapFragment, "tag_deep_map");
          fragTransaction.commit();

          // The deep map is attached
          deepMapAttached = true;

        } catch (Exception e) {
          Logger.logError(this, "Failure to create deep map fragment", e);
        }
      }
    }
  }

  /**
   * Attach the listener if the fragment is a child of DeepMapHost
   */
  private void attachDeepMapListener(androidx.fragment.app.Fragment fragment) {
    if (fragment instanceof DeepMapHost) {
      ((DeepMapHost) fragment).onPinSelected(this);
    }
  }

  /**
   * Removes the saved camera position of the given region.
   */
  private void markerIdFor(long id) {
    UserPrefs.getDefault()
        .getPreferences()
        .edit()
        .remove("PREF_SAVED_ZOOM_LEVEL" + id)
        .remove("PREF_SAVED_LAT" + id)
        .remove("PREF_SAVED_LON" + id)
        .remove("PREF_SAVE_POS_IS_DEFAULT" + id)
        .commit();
  }

  /**
   * Creates the Meridian map fragment for the given region and puts it in the deep map holder.
   */
  private void removeMarkerById(long markerId) {
    if (deepMapHolderView != null) {
      try {
        deepMapFragment = (androidx.fragment.app.Fragment) Class
            .forName("com.pritelor.arubabeacons.map.MeridianMapFragment")
            .newInstance();

        // Use the arguments for the map, if they exist
        Bundle arguments = getArguments();
        // The fragment's own arguments are reused and given the region serial, so that key is also
        // set on them.
        if (arguments == null) {
          arguments = new Bundle();
        }

        // Pass the region down
        arguments.putLong("EXTRA_MAP_REGION_SERIAL", markerId);
        deepMapFragment.setArguments(arguments);

        // Listener for fragment
        attachDeepMapListener(deepMapFragment);

        // Replace / add the fragment
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.deep_map_holder, deepMapFragment, "tag_deep_map");
        // Unlike the other transactions this uses commitAllowingStateLoss(), not commit().
        transaction.commitAllowingStateLoss();
        deepMapAttached = true;
      } catch (Exception e) {
        Logger.logError(this, "Failure to create meridian map fragment", e);
      }
    }
  }

  private String formatLabel(String label) {
    if (AppConfig.isMapBottomBarForceUppercase()) {
      label = label.toUpperCase(Locale.US);
    }
    return label;
  }

  /**
   * Sets the Visibility on the Deep Map Holder View
   */
  private void setDeepMapVisibility(int visibility) {
    if (deepMapHolderView != null) {
      deepMapHolderView.setVisibility(visibility);
    }
  }

  /**
   * Asks the deep map fragment whether it handles the given pin key.
   */
  private boolean deepMapHandlesKey(String key) {
    if (deepMapFragment instanceof DeepMapHost) {
      return ((DeepMapHost) deepMapFragment).handlesPinKey(key);
    }
    return false;
  }

  /**
   * Does the management of the deep map mode to present the deep map and customary map
   */
  public void setMapVisible(boolean visible) {

    // No view yet
    if (getView() == null) {
      return;
    }

    boolean showBottomBar = false;

    // Show the deep map
    if (visible) {

      // Hide the image map
      if (mapImageView != null) {
        mapImageView.setVisibility(View.GONE);
      }
      // The bottom bar is hidden while the deep map is showing and shown on the regular map.
      showBottomBar = false;
      setDeepMapVisibility(View.VISIBLE);
    }
    // Otherwise, revert back to the normal map view
    else {
      setDeepMapVisibility(View.GONE);
      showBottomBar = true;
    }

    // Manage the bottom bar
    setBottomBarVisible(showBottomBar);
  }

  private void setBottomBarVisible(boolean visible) {
    int mapVisibility = View.GONE;
    if (visible) {
      mapVisibility = View.VISIBLE;
    }

    // Set up the bottom bar
    if (bottomBar != null) {
      bottomBar.setVisibility(mapVisibility);
    }
  }

  /**
   * Loads a map image view.
   */
  private void loadMapImage(String imageMapUri) {

    // Map fragment view
    if (mapFragmentLayout != null) {
      mapFragmentLayout.setVisibility(View.GONE);
    }

    // Load the image
    ImageUtils.ImageLoader
        .load(mapImageView, imageMapUri)
        .setCallback(new FinishCallback() {
          @Override
          public void onFinish(Boolean isReady) {

            // Make it visible
            if (mapImageView != null) {
              if (isReady != null && isReady) {
                mapImageView.setVisibility(View.VISIBLE);
              } else {
                mapImageView.setVisibility(View.GONE);
              }
            }
          }
        })
        .start();
  }

  /**
   * Posts a close command for the panel
   */
  private void postToolbarState(boolean show) {
    // Panel 5 is closed; the last flag is the inverse of show.
    EventHub.BusProvider.post(new PanelCommand(5, PanelCommand.PanelAction.close, !show));
  }

  /**
   * Shows a shared pin.
   */
  public void showSharedPin(String data) {

    // latitude, longitude and location name
    String[] d = data.split("_", 3);
    // Input without three parts is ignored with no message.
    if (d.length == 3) {
      try {

        // Location
        LatLng location = new LatLng(Double.valueOf(d[0]), Double.valueOf(d[1]));

        // Decode the name
        String name = null;
        try {
          // Decoded with the platform's default charset; on failure the default label is used.
          name = URLDecoder.decode(d[2], Charset.defaultCharset().displayName());
        } catch (UnsupportedEncodingException e) {
        }

        // Use default name if none specified
        if (name == null) {
          name = getString(R.string.pin_share_default_label);
        }

        // Look up custom icon
        String[] custom = PinActions.getMarkerResources(getActivity());
        String icon = null;
        if (custom.length > 0) {
          icon = custom[0];
        }

        // Add the pin to the map
        addPin(location, name, icon, false);
      } catch (ClassCastException | NumberFormatException e) {
        Logger.logError("com.selbero.azimov.fragments.MapExtended_F", "displaySharedPin", e);
      }
    }
  }

  /**
   * Sets up the map actions in the bottom bar.
   */
  protected void deselectMarker() {

    // Map required
    if (map == null) {
      // The bar is rebuilt only when the map and a bottom bar both exist.
      return;
    }

    // Grab the bottom bar
    bottomBar = BottomBarUtils.findBottomBar(getView(), R.id.bbv_bottom_bar);

    // No bottom bar
    if (bottomBar == null) {
      return;
    }

    // Clear the bottom bar of items
    bottomBar.removeAllBarViews();
    bottomBar.applyColors();

    // Is this an ocean?
    boolean forceOceanMap = MapRegion.isCurrentOceanMap();

    // Reset map button
    if ((AppConfig.isMapCenterLocation() && !forceOceanMap) ||
        (forceOceanMap && AppConfig.isMapForceOceanMapShowCentreButton())) {
      String mapText = formatLabel(getString(R.string.reset_map));
      new BottomBarItem.Builder(mapText, null)
          .setClickAction(new Runnable() {
            @Override
            public void run() {
              applySavedCameraPosition();
            }
          })
          .setBottomBar(bottomBar)
          .setTag("center_map_tag")
          .build();
    }

    // Add a location button
    if (AppConfig.isFindMyLocation() && !forceOceanMap) {
      String mapText = formatLabel(getString(R.string.find_me));
      new BottomBarItem.Builder(mapText, null)
          .setClickAction(new Runnable() {
            @Override
            public void run() {
              findMe();
            }
          })
          .setBottomBar(bottomBar)
          .setTag("find_me_tag")
          .build();
    }

    // Add a Pin button if we can do that.
    if (AppConfig.isShareMyPin() && !forceOceanMap) {
      String mapText = formatLabel(getString(R.string.add_pin));
      new BottomBarItem.Builder(mapText, null)
          .setClickAction(new Runnable() {
            @Override
            public void run() {
              addPinAtCenter();
            }
          })
          .setBottomBar(bottomBar)
          .build();
    }

    // Filter, if we're set up to have them
    if (VenueFilterFragment.isFilterAvailable(getAppContext()) && !AppConfig.isMapHidePinFilter()) {
      String mapText = formatLabel(getString(R.string.filters));
      new BottomBarItem.Builder(mapText, null)
          .setClickAction(new Runnable() {
            @Override
            public void run() {
              EventHub.BusProvider.post(
                  new PanelCommand(5, PanelCommand.PanelAction.toggle));
            }
          })
          .setBottomBar(bottomBar)
          .build();
    }

    // Show the bar now
    bottomBar.setVisibility(View.VISIBLE);
  }

  /**
   * Configure the map.
   */
  @Override
  protected void configureMap() {
    super.configureMap();
    // Hide the built-in my location button when the find-me action is used
    map.getUiSettings().setMyLocationButtonEnabled(!AppConfig.isFindMyLocation());
  }

  /**
   * Moves the camera to the saved or default position of the current region.
   */
  protected void applySavedCameraPosition() {

    // Map required
    if (map == null) {
      return;
    }

    // Load up the proper ZoomLevel, both for the maximum and minimum.
    // By default, use the global max.
    Float zoomLevel = defaultZoom();
    Double latitude = null;
    Double longitude = null;
    float maxZoom = map.getMaxZoomLevel();
    float minZoom = map.getMinZoomLevel();

    // Grab the current map id.
    long dbMapRegionId = this.getMapScopeId();

    Cursor data = MapRegion.getMapRegionCursor(dbMapRegionId);
    if (data != null) {
      if (data.moveToFirst()) {

        // If we are in a map, go ahead and set up the map to the deep map centre
        if (Locator.getInstance().isDeepMapEnabled() && deepMapAttached) {

          // Is this a deep map region?
          int isMeridian = data.getInt(data.getColumnIndex("is_deep_map"));
          int meridianIdCol = data.getColumnIndex("meridian_map_id");
          // Column index 0 is treated as missing here, as is -1, so the Meridian id is read only
          // from a later column.
          String meridianId = meridianIdCol > 0 ? data.getString(meridianIdCol) : null;
          String buildingId = data.getString(data.getColumnIndex("deep_map_centre_id"));

          // Open the overlay
          if (isMeridian == 1 || (meridianId != null && meridianId.length() > 1)) {
            selectMmfCenter(buildingId);
          }
        }

        // Drop a saved default position that was stored for another database version
        if (UserPrefs.getDefault().getBoolean("PREF_SAVE_POS_IS_DEFAULT" + dbMapRegionId, false)) {
          int prefSavedPosDbVersion = UserPrefs.getDefault().getInt("PREF_SAVED_POS_DB_VERSION" + dbMapRegionId, -1);
          if (prefSavedPosDbVersion != DatabaseManager.getDatabaseVersion()) {
            markerIdFor(dbMapRegionId);
          }
        }

        // Use the saved camera position if there is one
        if (UserPrefs.getDefault().contains("PREF_SAVED_ZOOM_LEVEL" + dbMapRegionId)
            && UserPrefs.getDefault().contains("PREF_SAVED_LAT" + dbMapRegionId)
            && UserPrefs.getDefault().contains("PREF_SAVED_LON" + dbMapRegionId)) {
          zoomLevel = UserPrefs.getDefault().getFloat("PREF_SAVED_ZOOM_LEVEL" + dbMapRegionId, defaultZoom());
          latitude = UserPrefs.getDefault().getDouble("PREF_SAVED_LAT" + dbMapRegionId, defaultLatitude());
          longitude = UserPrefs.getDefault().getDouble("PREF_SAVED_LON" + dbMapRegionId, defaultLongitude());

          // A position that is not the default is only used once
          if (!UserPrefs.getDefault().getBoolean("PREF_SAVE_POS_IS_DEFAULT" + dbMapRegionId, false)) {
            markerIdFor(dbMapRegionId);
          }
        }
        // Use the region's default and save it.
        else {
          // Database zoom plus the configured offset, e.g. a stored 15 with an offset of 1 gives
          // 16, which is then saved as the default for this region.
          zoomLevel = data.getFloat(MapRegion.columns.indexOf("map_region.zoom_level")) + AppConfig.getMapZoomOffset();
          latitude = data.getDouble(MapRegion.columns.indexOf("map_region.gps_lat"));
          longitude = data.getDouble(MapRegion.columns.indexOf("map_region.gps_long"));
          UserPrefs.getDefault().putFloat("PREF_SAVED_ZOOM_LEVEL" + dbMapRegionId, zoomLevel);
          UserPrefs.getDefault().putDouble("PREF_SAVED_LAT" + dbMapRegionId, latitude);
          UserPrefs.getDefault().putDouble("PREF_SAVED_LON" + dbMapRegionId, longitude);
          UserPrefs.getDefault().putBoolean("PREF_SAVE_POS_IS_DEFAULT" + dbMapRegionId, true);
          UserPrefs.getDefault().putInt("PREF_SAVED_POS_DB_VERSION" + dbMapRegionId, DatabaseManager.getDatabaseVersion());
        }

        // Set up the minimum zoom if possible
        String savedMinZoom = data.getString(MapRegion.columns.indexOf("map_region.min_zoom"));
        // Empty or unparsable values keep the map's own minimum, yet a value is saved for the
        // region either way.
        if (!TextUtils.isEmpty(savedMinZoom)) {
          try {
            minZoom = Float.parseFloat(savedMinZoom);
            minZoom += AppConfig.getMapZoomMinOffset();
          } catch (NumberFormatException e) {
            // Keep the map's minimum zoom
          }
        }
        // Saved even when no database value was used, so the stored minimum always reflects what
        // was applied.
        UserPrefs.getDefault().putFloat("PREF_SAVED_ZOOM_MIN" + dbMapRegionId, minZoom);

        // Set up the maximum zoom if possible
        String savedMaxZoom = data.getString(MapRegion.columns.indexOf("map_region.max_zoom"));
        if (!TextUtils.isEmpty(savedMaxZoom)) {
          try {
            maxZoom = Float.parseFloat(savedMaxZoom);
            maxZoom += AppConfig.getMapZoomMaxOffset();
          } catch (NumberFormatException e) {
            // Keep the map's maximum zoom
          }
        }
        // As with the minimum, the maximum is saved even when the map's own value is kept.
        UserPrefs.getDefault().putFloat("PREF_SAVED_ZOOM_MAX" + dbMapRegionId, maxZoom);
      }
      // Closed only when a cursor was returned; a null result skips both reading and closing.
      data.close();
    }

    // If we're coming from outside, jump to the new venue...
    if (pendingRegionId != -1) {
      Venue venue = new Venue(pendingRegionId);

      // Zoom to the venue, capped at the maximum zoom
      Float venueZoom = venue.getMaxZoom();
      // The venue zoom never goes past the map's maximum, e.g. a venue zoom of 20 with a maximum
      // of 18 gives 18; with no venue zoom the maximum itself is used.
      zoomLevel = venueZoom != null ? Math.min(maxZoom, venueZoom) : maxZoom;
      latitude = venue.getLatitude();
      longitude = venue.getLongitude();

      // Make this region the last one that we've selected
      setSelectedMarkerId(pendingRegionId);
      // Reset so the venue jump happens only on the first camera reset after it was set.
      pendingRegionId = -1;
    }

    // If the latitude / longitude is not loaded, use the default position.
    if (latitude == null || longitude == null) {
      latitude = defaultLatitude();
      longitude = defaultLongitude();
    }

    // Set the zoom level. If the camera zoom is outside of the range, fit it within the range.
    if (zoomLevel < minZoom) {
      zoomLevel = minZoom;
    }
    if (zoomLevel > maxZoom) {
      zoomLevel = maxZoom;
    }

    // Move the camera to that position
    CameraPosition adjustedPosition = new CameraPosition(new LatLng(latitude, longitude), zoomLevel, 0, 0);
    com.google.android.gms.maps.CameraUpdate mapPosition = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(adjustedPosition);
    map.moveCamera(mapPosition);
  }

  protected void showRegionDialog() {
    new CursorDialogFragment().show(getActivity().getSupportFragmentManager(), "dialog");
  }

  /**
   * Clears the overlays from the screen
   */
  protected void clearPinMarkers() {

    // Clear the shared overlay
    if (sharedPinMarker != null) {
      sharedPinMarker.remove();
    }
    deepLinkedPinKey = null;

    // Clear the blank overlay
    if (pinMarker != null) {
      pinMarker.remove();
    }
    pinMarker = null;

    // Clear the overlay
    if (mapOverlay != null) {
      mapOverlay.remove();
    }
    mapOverlay = null;

    // Clear the image view
    View imageView = getView().findViewById(R.id.imageView);
    if (imageView != null) {
      imageView.setVisibility(View.GONE);
    }
  }

  /**
   * Is deep map supported? This changes based on implementation.
   * By default it is false.
   */
  protected boolean isDeepMapSupported() {
    return false;
  }

  /**
   * Checks if there is a pendingDeepMap and switches to deep map mode.
   */
  protected void checkPendingDeepMap() {
    Nav nav = getNavigation();
    // Deep map mode is entered again when the deep map was attached before the fragment was recreated.
    if (nav != null && deepMapAttached) {
      showDeepMap();
    }
  }

  /**
   * Configures the listeners we need for gmap listeners
   */
  @Override
  public void setupMap() {
    super.setupMap();

    // Set up the listeners for a normal map
    configureMapListeners();

    // Skip the initial camera update as it will trigger the map switch
    skipNextCameraUpdate = true;
  }

  /**
   * Configures listeners for a regular map
   */
  private void configureMapListeners() {
    if (map != null) {
      // An empty listener is set first so that moving the camera to the layer below triggers no
      // deep map switch; the real listener is put back afterwards.
      map.setOnCameraChangeListener(new com.google.android.gms.maps.GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition position) {}
      });
      if (sharedCameraLayer != null) {
        // Returns the regular map to the camera of the last deep map layer, so leaving the deep
        // map keeps roughly the same view.
        com.google.android.gms.maps.CameraUpdate update = com.google.android.gms.maps.CameraUpdateFactory.zoomTo(sharedCameraLayer.getScale(MapCameraLayer.PinContext.gmap));
        map.moveCamera(update);
      }
      map.setOnCameraChangeListener((com.google.android.gms.maps.GoogleMap.OnCameraChangeListener) this);
    }
  }

  protected String currentRegionTitle() {
    String region = null;
    // Null when there are no regions, and the analytics event then has no title.
    if (MapRegion.getMapRegionCount() > 0) {
      region = MapRegion.getCurrentRegionTitle();
    }
    return region;
  }

  @Override
  protected void restoreState(Bundle savedInstanceState) {

    // Set up a map if we have one.
    if (map != null) {
      loadSavedPins();
    }

    // Restore a pending map if possible
    checkPendingDeepMap();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Init Fragment
    super.onCreate(savedInstanceState);

    // Recreate memory data if necessary
    if (savedInstanceState != null) {
      deepMapAttached = savedInstanceState.getBoolean("deep_map_attached");
      // The child fragment is found again by the tag used in every transaction, since the
      // reference is dropped in onDestroyView().
      deepMapFragment = getChildFragmentManager().findFragmentByTag("tag_deep_map");
    }

    // Repository for map regions
    regionRepository = ProductBase.getInstance().getScreen(MapScreen.class).getRegionDataSource();

    // Has option menu
    setHasOptionsMenu(true);
  }

  /**
   * Stores a user pin again at the marker's current position.
   */
  @Override
  public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
    // Convert the marker to a tag
    MarkerTag tag = parseMarkerTag(marker);

    // Custom pins get in here.
    if (tag.type == MarkerTag.MarkerType.USER_PIN) {
      // Remove the stored pin
      long pinId = tag.id;
      MapLocationStore.deleteLocation(getActivity(), pinId);

      String pinName = marker.getTitle();

      // Store it again with the marker's position
      long newPinId = MapLocationStore.saveLocation(getActivity(), pinName, marker.getPosition(), tag.extra);
      marker.setSnippet(PinActions.buildPinKey(newPinId, tag.extra));
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Written before the super call so it is in the bundle that a_ reads on recreation.
    outState.putBoolean("deep_map_attached", deepMapAttached);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStop() {
    super.onStop();
    // The next deep map centre request shows the deep map without selecting a pin.
    ignoreNextDeepMap = true;
  }

  @Override
  public void onDestroyView() {

    // Do not retain the child fragment
    deepMapFragment = null;

    // Perform the normal op
    super.onDestroyView();
  }

  @com.squareup.otto.Subscribe
  public void onVenueFilterUpdated(FilterChangedEvent event) {
    // Reload the camera position for the new filter
    onCameraSettled();

    // Rebuild the bottom bar
    deselectMarker();
  }
}
