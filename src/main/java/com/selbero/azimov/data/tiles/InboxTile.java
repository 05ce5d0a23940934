/*
 * Fixes the path to /inbox, so a tap posts a navigation there.
 */
package com.selbero.azimov.data.tiles;

/**
 * Profile tile that opens the message inbox (/inbox).
 */
public class InboxTile extends PathTile {

    public InboxTile(String title) {
        super(title, "/inbox");
    }
}
