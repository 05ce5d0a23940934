/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps), which is not served here.
 * Only the members the app calls; the map renderer does no real work, it just lets the code run.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    /**
     * Removes nothing from the map.
     */
    public void remove() {
    }

    public void setVisible(boolean visible) {
    }
}
