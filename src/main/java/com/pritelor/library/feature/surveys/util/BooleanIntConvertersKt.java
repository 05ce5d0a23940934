/*
 * Converts booleans to the 1 and 0 stored in SQLite and back.
 */
package com.pritelor.library.feature.surveys.util;

/**
 * SQLite has no boolean type: booleans are stored as 1 and 0.
 */
public final class BooleanIntConvertersKt {
    private BooleanIntConvertersKt() {
    }

    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Any value other than 0 reads as true.
     */
    public static boolean intToBoolean(int value) {
        // For example, 2 and -1 both read as true.
        return value != 0;
    }
}
