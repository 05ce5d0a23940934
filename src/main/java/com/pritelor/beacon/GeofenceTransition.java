/*
 * The three trigger transitions: arriving in, dwelling within, and departing a region.
 */
package com.pritelor.beacon;

public enum GeofenceTransition {
    ARRIVAL,
    DWELL,
    DEPARTURE,
}
