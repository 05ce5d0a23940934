/*
 * Selects whether a venue is shown on a Google map or on a deep map.
 */
package com.selbero.azimov.maps;

/**
 * Which map a venue is shown on: the Google map or the event's own deep (tiled) map.
 */
public enum MapMode {
    gmap,
    deepMap
}
