package com.selbero.azimov.database;

import com.google.android.gms.maps.model.LatLng;

/**
 * One layer of the tiered map: which zoom (or scale) it is shown at and where.
 */
public interface MapCameraLayer {

    /** The kind of map a pin is shown on. */
    enum PinContext {
        /** The Google map. */
        gmap,
        /** The venue's own (deep) map. */
        deepmap
    }

    /** The zoom (Google map) or scale (deep map) the layer is shown out to. */
    float getScale(PinContext context);

    /** Whether the layer is shown at the given zoom and position. */
    boolean isVisible(PinContext context, double zoom, LatLng latLng);
}
