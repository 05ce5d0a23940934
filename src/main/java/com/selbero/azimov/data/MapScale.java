/*
 * Describes one named map layer loaded from JSON, with geographic bounds, a zoom range for the
 * gmap pin context and a scale range for other contexts. The constructor parses everything at
 * once. isVisible and getScale then pick their rule by PinContext: in gmap, a pin is visible when
 * zoom is above the "in" value and the point lies inside the bounds. Otherwise it is visible when
 * zoom is positive and below the deep "out" value. getScale returns the matching "out" value.
 */
package com.selbero.azimov.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONException;
import org.json.JSONObject;

import com.selbero.azimov.database.MapCameraLayer;
import com.selbero.azimov.util.Logger;

public class MapScale implements MapCameraLayer {
    private static final String LOG_TAG = MapScale.class.toString();

    private float mapInZoom;
    private float mapOutZoom;
    private float deepInScale;
    private float deepOutScale;
    private LatLng northEast = null;
    private LatLng southWest = null;

    private JSONObject json;
    private String name;

    public MapScale(JSONObject json) {
        this.json = json;
        load();
    }

    /**
     * A missing object gives (0, 0). A missing key gives NaN, because optDouble returns NaN when
     * no default is given.
     */
    private LatLng parseLatLng(JSONObject obj) {
        double la = 0.0;
        double ln = 0.0;

        if (obj != null) {
            la = obj.optDouble("latitude");
            ln = obj.optDouble("longitude");
        }

        return new LatLng(la, ln);
    }

    private void load() {
        name = json.optString("name");

        readBounds();
        initScales();
    }

    private boolean isWithinDeepScale(double zoom) {
        // A zoom of zero or below is never within the deep scale
        if (zoom <= 0.0) {
            return false;
        }

        // With deepOutScale 4, a zoom of 2 is visible while 4 and 5 are not.
        return zoom < deepOutScale;
    }

    private boolean isWithinMapZoom(double zoom, LatLng latLng) {
        // The test is strict, so a zoom exactly equal to mapInZoom is not visible.
        if (zoom > mapInZoom) {
            return isInBounds(latLng);
        } else {
            return false;
        }
    }

    private void initScales() {
        readDeepScale();
        readMapZoom();
    }

    private void readMapZoom() {
        // When either key is missing, the error is logged and the remaining fields keep their
        // default of 0; "in" may already be set when only "out" is missing.
        try {
            // Build a map zoom layer
            JSONObject mapScaleObj = json.getJSONObject("zoom");
            mapInZoom = (float) mapScaleObj.getDouble("in");
            mapOutZoom = (float) mapScaleObj.getDouble("out");
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "initGMAPScale", e);
        }
    }

    private void readDeepScale() {
        // Same fallback as readMapZoom: a missing key is logged, and any field not yet read stays
        // 0.
        try {
            // Build a deep scale layer
            JSONObject deepScale = json.getJSONObject("scale");
            deepInScale = (float) deepScale.getDouble("in");
            deepOutScale = (float) deepScale.getDouble("out");
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "initDeepMapScale", e);
        }
    }

    private void readBounds() {
        northEast = parseLatLng(json.optJSONObject("ne"));
        southWest = parseLatLng(json.optJSONObject("sw"));
    }

    @Override
    public float getScale(MapCameraLayer.PinContext pc) {
        if (MapCameraLayer.PinContext.gmap == pc) {
            return mapOutZoom;
        } else {
            return deepOutScale;
        }
    }

    /**
     * Returns <code>true</code> if the coordinate is within the layer
     * bounds
     *
     * @param latLng the coordinate
     * @return <code>true</code> if the coordinate is within the layer
     * bounds, <code>false</code> otherwise
     */
    public boolean isInBounds(LatLng latLng) {
        // LatLngBounds takes southwest first and throws IllegalArgumentException when the
        // southwest latitude is above the northeast latitude, which can happen with malformed
        // JSON.
        return new LatLngBounds(southWest, northEast).contains(latLng);
    }

    @Override
    public boolean isVisible(MapCameraLayer.PinContext pc,
                             double zoom, LatLng latLng) {
        if (pc == MapCameraLayer.PinContext.gmap)
            return isWithinMapZoom(zoom, latLng);
        else
            return isWithinDeepScale(zoom);
    }
}
