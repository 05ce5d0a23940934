package com.selbero.azimov.multievent;

import android.content.Context;

import com.selbero.azimov.Loader;
import com.selbero.azimov.data.GlobalSettings;

/**
 * Helper class used to manage the multi event mode flag
 */
public class MultiEventMode {
    // global settings key of the multi event mode flag
    protected static final String PREF_IS_MULTI_EVENT_MODE = "PREF_IS_MULTI_EVENT_MODE";

    /**
     * Enable entering into MEG mode
     *
     * @param context The {@link Context}
     */
    public static void enable(final Context context) {
        // Clearing this flag lets the first activity be routed again after the mode is turned on.
        Loader.firstActivityRouted = false;
        GlobalSettings.getInstance().putBoolean(PREF_IS_MULTI_EVENT_MODE, true);
    }

    /**
     * @return If the app can enter multi event mode
     */
    public static boolean isEnabled() {
        // Returns false when the key was never set or has been removed.
        return GlobalSettings.getInstance().getBoolean(
                PREF_IS_MULTI_EVENT_MODE, false);
    }

    /**
     * Remove the setting that allows entering into multi event mode
     *
     * @param context The {@link Context}
     */
    public static void disable(final Context context) {
        // The key is removed rather than set to false; isEnabled reads both cases as false.
        GlobalSettings.getInstance().remove(PREF_IS_MULTI_EVENT_MODE);
    }
}
