/*
 * Stand-in for Google Maps (com.google.android.gms:play-services-maps), which is not served here.
 * Only the members the app calls; the map renderer does no real work, it just lets the code run.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private String title;
    private String snippet;
    private Object tag;
    private boolean visible = true;
    private final java.util.List<Marker> onMap;

    public Marker(MarkerOptions options, java.util.List<Marker> onMap) {
        this.onMap = onMap;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * The icon is ignored in this stub, while the real Marker redraws itself with it.
     */
    public void setIcon(BitmapDescriptor icon) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * This does nothing in this stub, and isInfoWindowShown always returns false, whereas the real
     * marker opens its info window and then reports true.
     */
    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }

    public boolean isInfoWindowShown() {
        return false;
    }

    public void remove() {
        onMap.remove(this);
    }

    public String getId() {
        return "m" + System.identityHashCode(this);
    }
}
