package com.selbero.azimov.interfaces;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Loads a venue's markers onto a map and tells where (and how close) to show it.
 */
public interface VenueProvider {
    /** The position of the venue. */
    LatLng getLocation();

    /** The zoom to show the venue at. */
    float getZoomLevel();

    /** Starts loading the venue's markers. */
    void startLoading(Activity activity);

    /** The map the markers go onto. */
    void setMap(GoogleMap map);
}
