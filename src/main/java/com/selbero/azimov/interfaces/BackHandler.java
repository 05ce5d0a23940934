/*
 * Lets panel controllers and the drawer query a screen and set its panel role. hasActiveListeners
 * and getDrawerFragment have defaults, so a plain screen implements only the rest.
 */
package com.selbero.azimov.interfaces;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.screen.ScreenMode;

/**
 * A screen fragment as the panel controllers and the drawer see it: its navigation, title and
 * panel role, and whether anything inside it still wants the back key.
 */
public interface BackHandler {
    /** The hosting activity, or null when detached. */
    FragmentActivity getActivity();

    /** The application context. */
    Context getAppContext();

    /** The navigation this screen was opened with. */
    Nav getNavigation();

    /** The title to show for this screen. */
    CharSequence getTitle();

    /** The role of this screen in a dual panel layout. */
    ScreenMode getScreenMode();

    /**
     * The counterpart of getScreenMode, so a screen's role can change after it exists.
     */
    void setScreenMode(ScreenMode screenMode);

    /**
     * True while a listener inside the screen is active and should see the back key first; a screen
     * without lifecycle listeners has none.
     */
    default boolean hasActiveListeners() {
        // With this default, a screen never claims the back key.
        return false;
    }

    /** The fragment the screen puts in the right drawer, or null for none. */
    default Fragment getDrawerFragment() {
        return null;
    }
}
