/*
 * Fixes the path to /roles, so a tap posts a navigation there.
 */
package com.selbero.azimov.data.tiles;

/**
 * Profile tile that lists the user's roles (/roles).
 */
public class RolesTile extends PathTile {

    public RolesTile(String title) {
        super(title, "/roles");
    }
}
