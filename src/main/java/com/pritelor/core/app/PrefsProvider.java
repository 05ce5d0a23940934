package com.pritelor.core.app;

import com.selbero.azimov.interfaces.Preferences;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.services.SyncPrefs;

/**
 * Hands out the two preference stores behind the Preferences contract.
 */
public class PrefsProvider {

    /**
     * Return the global application preferences.
     *
     * @return Global application preferences.
     */
    public Preferences getGlobalPrefs() {
        // The cast fails at runtime if the GlobalSettings instance does not implement Preferences.
        return (Preferences) GlobalSettings.getInstance();
    }

    /**
     * Return the sync user preferences.
     *
     * @return User preferences.
     */
    public Preferences getSyncPrefs() {
        return SyncPrefs.getSharedPrefs();
    }
}
