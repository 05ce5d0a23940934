/*
 * Receives the dual panel role of its parent screen and reports whether listeners inside it should
 * get the back key first.
 */
package com.selbero.azimov.interfaces;

import com.selbero.azimov.screen.ScreenMode;

/**
 * A child screen told the dual panel role of the screen holding it.
 */
public interface ScreenModeListener {
    void setScreenMode(ScreenMode screenMode);

    /** True while a listener inside the screen is active and should see the back key first. */
    boolean hasActiveListeners();
}
