/*
 * Fixes the path to /leads, so a tap posts a navigation there.
 */
package com.selbero.azimov.data.tiles;

/**
 * Profile tile that lists the user's leads (/leads).
 */
public class LeadListTile extends PathTile {

    public LeadListTile(String title) {
        super(title, "/leads");
    }
}
