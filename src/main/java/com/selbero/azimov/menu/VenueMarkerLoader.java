/*
 * Loads a venue and its subvenues from the database and places them as map markers, supplying the
 * map's starting location and zoom. startLoading runs two loaders. One reads the venue's map
 * region to get location and zoom, then tells the overlay that markers are loaded. The other reads
 * subvenue ids, extends the venue list and adds a marker for each titled venue with coordinates,
 * fetching pin images asynchronously. setMap separately downloads the venue's tile file and adds
 * it as a tile overlay. With no displayable venue, both entry points return at once, and location
 * stays (0,0) with zoom -1.
 */
package com.selbero.azimov.menu;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.AppConfig;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.MapRegion;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.data.VenueCategory;
import com.selbero.azimov.adapter.MapInfoWindowAdapter;
import com.selbero.azimov.interfaces.EventCallback;
import com.selbero.azimov.interfaces.MarkerOverlay;
import com.selbero.azimov.interfaces.VenueProvider;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.ActivityHelper;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.MapOverlaysUtils;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;
import com.google.android.gms.maps.GoogleMap;

/**
 * Class used to start an async load of marker position
 */
public class VenueMarkerLoader implements LoaderManager.LoaderCallbacks<Cursor>, VenueProvider {

    /**
     * Starts with the given venue when it is displayable; loadVenues appends the subvenues.
     */
    private List<Venue> venues = new ArrayList<Venue>();
    private Venue venue;
    /**
     * These defaults are returned until the region loader finishes.
     */
    private LatLng location = new LatLng(0, 0);
    private float zoomLevel = -1;
    private MarkerOverlay markerOverlay;
    private final Context context = Controller.getContext();

    public VenueMarkerLoader(Venue venue, MarkerOverlay markerOverlay) {
        if (venue != null && venue.isDisplayable()) {
            this.venue = venue;
            this.venues.add(venue);
        }

        this.markerOverlay = markerOverlay;
    }

    /**
     * Snippet text built from the VENUE marker type name and the id; for id 42 it reads "VENUE –
     * 42 – " followed by spaces.
     */
    private String venueTitle(long venueId) {
        return MapInfoWindowAdapter.MarkerTag.MarkerType.VENUE.name() + " \u2013 " + venueId + " \u2013  ";
    }

    /**
     * Returns the venue's pin image URL, falling back to its category's. The result may still be
     * empty, and addAllMarkers then uses the default marker.
     */
    private String venueName(Venue venue) {
        String iconUrl = venue.getPinPictureUrl();

        if (TextUtils.isEmpty(iconUrl)) {
            //Use the venue category picture
            iconUrl = new VenueCategory(venue.getVenueCategoryRef()).getPinPictureUrl();
        }

        return iconUrl;
    }

    private void loadVenues(Cursor data) {
        // Column 0 holds each subvenue id.
        while (data.moveToNext()) {
            final Venue v = new Venue(data.getLong(0));
            venues.add(v);
        }

        // If there are no rows and the list is still empty, the main venue is added.
        if (venues.isEmpty()) {
            venues.add(venue);
        }

        addAllMarkers();
    }

    private void addMarker(Venue v, Bitmap bitmap) {
        MarkerOptions mo = new MarkerOptions()
                .position(v.getLatLng())
                .title(v.getTitle())
                .snippet(venueTitle(v.getId()));

        // A null bitmap gives the default map pin.
        if (bitmap == null) {
            mo.icon(BitmapDescriptorFactory.defaultMarker());
        } else {
            mo.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }

        markerOverlay.addMarker(mo, v.getId());
    }

    /**
     * A failed image load (null bitmap) adds no marker for that venue. A successful one adds the
     * marker on the main thread.
     */
    private void loadMarkerIcon(String iconUrl, final Venue v) {
        ImageUtils.loadImage(iconUrl, new ImageUtils.LoadCallback() {
            @Override
            public void onFinish(final Bitmap resultBitmap) {
                if (resultBitmap != null) {
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            addMarker(v, resultBitmap);
                        }
                    });
                }
            }
        });
    }

    private void readVenueLocation(Cursor data) {
        // The venue's own coordinates take priority; columns 3 and 4 are used only when they are
        // null. With no row, location may remain null and zoom stays -1.
        location = venue.getLatLng();

        if (data.moveToFirst()) {
            if (location == null) {
                double lat = data.getDouble(3);
                double lng = data.getDouble(4);

                location = new LatLng(lat, lng);
            }

            // Zoom is column 5 plus the configured offset; for example, 15 with an offset of 1
            // gives 16.
            zoomLevel = data.getFloat(5) + AppConfig.getMapZoomOffset();
        }
    }

    private void addAllMarkers() {

        // Venues without a title or coordinates are skipped.
        for (Venue v : venues) {
            // Do not show venue/subvenue in map view if title is empty
            if (TextUtils.isEmpty(v.getTitle())) continue;

            String iconUrl = venueName(v);

            if (v.getLatLng() == null) {
                continue;
            }

            if (!TextUtils.isEmpty(iconUrl)) {
                loadMarkerIcon(iconUrl, v);
            } else {
                addMarker(v, null);
            }
        }
    }

    private String getVenueKey() {
        return MapRegion.getTilesUrlForVenue(venue.getId());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id,
                                                  Bundle args) {
        Loader<Cursor> loader = null;

        // These ids match those in startLoading and onLoadFinished; any other id returns null.
        switch (id) {
            case 1235233:
                SqlQuery query = new SqlQuery();
                query.append(MapRegion.getVenueMapRegionQuery(venue.getId()));

                loader = new QueryCursorLoader(Controller.getApplication(), query);
                break;
            case 1235234:
                // The first list entry is the main venue when the constructor added it.
                loader = venues.get(0).getSubvenuesCursorLoader(Controller.getContext());
                break;
        }

        return loader;
    }

    @Override
    public LatLng getLocation() {
        return location;
    }

    @Override
    public void startLoading(Activity activity) {
        /**
         * If venue is not specified then return as we don't have to display venue on map
         */
        if (venue == null) {
            return;
        }

        // restartLoader discards earlier results, so repeated calls reload both queries.
        ActivityHelper.getNavigator(activity).restartLoader(1235233, null, this);
        ActivityHelper.getNavigator(activity).restartLoader(1235234, null, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader,
                               final Cursor data) {
        switch (loader.getId()) {
            case 1235233:
                readVenueLocation(data);
                // The overlay is notified once location and zoom are set, independently of the
                // subvenue markers.
                markerOverlay.onMarkersLoaded();
                break;
            case 1235234:
                loadVenues(data);
                break;
        }
    }

    @Override
    public void setMap(final GoogleMap helper) {
        /**
         * If venue is not specified then return as we don't have to display venue on map
         */
        if (venue == null) {
            return;
        }

        String key = getVenueKey();

        // The overlay is added on the main thread, and only for callbacks that deliver a file
        // name.
        MapTileDownloader.startDownload(context, key, new EventCallback() {
            @Override
            public void onStringReady(boolean loading, final String fileName, boolean finished) {
                if (fileName != null) {
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            MapOverlaysUtils.addFileTileOverlay(helper, fileName);
                        }
                    });
                }
            }
        });
    }

    @Override
    public float getZoomLevel() {
        return zoomLevel;
    }
}
