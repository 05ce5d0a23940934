/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps), which is not served here.
 * Only the members the app calls; nothing is drawn, but remove() takes the overlay off the map that keeps it.
 */
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileOverlayOptions options;
    private final java.util.List<TileOverlayOptions> onMap;

    public TileOverlay(TileOverlayOptions options, java.util.List<TileOverlayOptions> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public void remove() {
        onMap.remove(options);
    }

    /**
     * This is empty in this stub; the real overlay drops its cached tiles so they load again.
     */
    public void clearTileCache() {
    }

    public void setVisible(boolean visible) {
    }
}
