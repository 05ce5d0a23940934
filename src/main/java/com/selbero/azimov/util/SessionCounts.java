/*
 * Turns the favorites' unsynchronised-session queries into plain counts. Each cursor is opened by
 * EventFavorites and always closed here after it has been counted.
 */
package com.selbero.azimov.util;

import android.database.Cursor;

import com.selbero.azimov.favorites.EventFavorites;

/**
 * Counts of favorite sessions still waiting to be synchronised, for the debug info.
 */
public class SessionCounts {

    private SessionCounts() {
    }

    /** Favorite sessions of the current event not yet sent to the favorites server. */
    public static int getUnsyncedSessions() {
        return count(EventFavorites.getUnsynchronised());
    }

    /** Favorite sessions of the current event not yet sent to the external (registration) system. */
    public static int getUnsyncedExternalSessions() {
        return count(EventFavorites.getUnsynchronisedExt());
    }

    private static int count(Cursor cursor) {
        // A null cursor counts as zero.
        if (cursor == null) {
            return 0;
        }
        // The finally block closes the cursor even when getCount throws, so no cursor stays open.
        try {
            return cursor.getCount();
        } finally {
            CursorUtils.close(cursor);
        }
    }
}
