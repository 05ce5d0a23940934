/*
 * Lets a screen intercept the back key; the default declines, so the activity handles it.
 */
package com.selbero.azimov.interfaces;

/**
 * A screen that may handle the back key itself before the activity does.
 */
public interface OnBackPressedListener {
    /** @return true when the back key was consumed; by default it is not */
    default boolean onBackPressed() {
        return false;
    }
}
