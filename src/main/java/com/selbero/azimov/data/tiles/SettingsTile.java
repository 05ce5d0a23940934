/*
 * Fixes the path to /settings, so a tap posts a navigation there.
 */
package com.selbero.azimov.data.tiles;

/**
 * Profile tile that opens the settings (/settings).
 */
public class SettingsTile extends PathTile {

    public SettingsTile(String title) {
        super(title, "/settings");
    }
}
