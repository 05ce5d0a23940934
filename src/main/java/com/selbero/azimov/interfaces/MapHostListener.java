package com.selbero.azimov.interfaces;

/**
 * A map screen that can host a deep (venue) map.
 */
public interface MapHostListener {
    /** @return whether the deep map is showing */
    boolean isDeepMapShowing();
}
