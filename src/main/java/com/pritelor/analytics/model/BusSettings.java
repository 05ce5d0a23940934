/*
 * Holds the analytics on/off flag in memory and mirrors each change to preferences once they are
 * attached; a missing stored value reads as on.
 */
package com.pritelor.analytics.model;

import android.content.SharedPreferences;

/**
 * Whether analytics tracking is on. The user's choice is kept in preferences once they are
 * attached with {@link #load}; tracking is on by default.
 */
public class BusSettings {

    private static final String KEY_ENABLED = "analytics_enabled";

    private SharedPreferences preferences;
    /**
     * Volatile, so a change made on one thread is seen by tracking on another; it stays true until
     * load says otherwise.
     */
    private volatile boolean enabled = true;

    /**
     * Attaches the preferences the setting is kept in and reads it from them.
     */
    public void load(SharedPreferences preferences) {
        this.preferences = preferences;
        enabled = preferences.getBoolean(KEY_ENABLED, true);
    }

    /**
     * Reads the setting again from the attached preferences.
     */
    public void reload() {
        // Does nothing until load has attached preferences.
        if (preferences != null) {
            enabled = preferences.getBoolean(KEY_ENABLED, true);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return true when tracking is off.
     */
    public boolean isSuppressed() {
        return !enabled;
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Before load, a change is kept only in memory, and the next load replaces it with the
        // stored value. apply writes the value in the background.
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
        }
    }
}
