/*
 * Fixes the tile's path to /lead_scanner, so a tap posts a navigation there.
 */
package com.selbero.azimov.data.tiles;

/**
 * Profile tile that adds a lead by scanning a badge (/lead_scanner).
 */
public class AddLeadTile extends PathTile {

    public AddLeadTile(String title) {
        super(title, "/lead_scanner");
    }
}
