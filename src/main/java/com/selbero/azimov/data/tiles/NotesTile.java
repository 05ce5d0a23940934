/*
 * Fixes the path to /notes, so a tap posts a navigation there.
 */
package com.selbero.azimov.data.tiles;

/**
 * Profile tile that lists the user's notes (/notes).
 */
public class NotesTile extends PathTile {

    public NotesTile(String title) {
        super(title, "/notes");
    }
}
