package com.pritelor.core.util;

import net.sqlcipher.Cursor;

public final class CursorUtil {

    /**
     * Closes a cursor if it is not null and still open
     */
    public static final void closeQuietly(Cursor cursor) {
        // Null or already closed cursors are ignored, so this can be called more than once.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

}
