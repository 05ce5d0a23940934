/*
 * Maps each visibility state to the integer stored in the database column: invisible 0, enabled 1,
 * disabled 2. getColumnValue returns the same number as the public field.
 */
package com.selbero.azimov.access;

/**
 * The access an access restriction leaves to a row, as stored in the "allowed" column of the
 * Allowed table: shown, shown but disabled, or hidden.
 */
public enum Visibility {
    invisible(0),
    enabled(1),
    disabled(2);

    public final int dbColumnValue;

    Visibility(int dbColumnValue) {
        this.dbColumnValue = dbColumnValue;
    }

    public int getColumnValue() {
        return dbColumnValue;
    }
}
