package com.selbero.azimov.interfaces;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map that venue markers are loaded onto.
 */
public interface MarkerOverlay {
    /** Adds (or replaces) the marker of the object with the given id. */
    void addMarker(MarkerOptions marker, long objectId);

    /** All markers have been added. */
    void onMarkersLoaded();
}
