/*
 * Static helpers for cursors: closing that tolerates null, and turning enum constants into a
 * comma-separated column list.
 */
package com.selbero.azimov.util;

import android.database.Cursor;

import java.util.Collection;

/**
 * Cursor helpers: closing without checks at the call site, and column lists from enums.
 */
public class CursorUtils {

    private CursorUtils() {
    }

    /** Closes the cursor unless it is null or already closed. */
    public static void close(Cursor cursor) {
        // Skipping already closed cursors lets finally blocks call this even after an earlier
        // close.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeCursor(Cursor cursor) {
        close(cursor);
    }

    /** Closes the cursor, ignoring any error while doing so. */
    public static void closeQuietly(Cursor cursor) {
        // Any RuntimeException from closing is swallowed, so a cleanup failure cannot replace the
        // caller's result.
        try {
            close(cursor);
        } catch (RuntimeException ignored) {
        }
    }

    /** The enum constants' names joined with ", ", e.g. "first_name, last_name, serial". */
    public static String buildColumns(Collection<? extends Enum<?>> columns) {
        StringBuilder sb = new StringBuilder();
        for (Enum<?> column : columns) {
            // The separator goes before every name except the first; an empty collection gives "".
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(column.name());
        }
        return sb.toString();
    }
}
