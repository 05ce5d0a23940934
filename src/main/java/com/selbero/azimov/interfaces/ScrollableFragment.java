/*
 * Reports whether the fragment's content can still scroll upward.
 */
package com.selbero.azimov.interfaces;

/**
 * A fragment whose content scrolls, so its container knows whether it can still scroll up.
 */
public interface ScrollableFragment {
    boolean canScrollUp();
}
