/*
 * Runs an SqlQuery's SQL and bound arguments as a raw query on an SQLCipher database.
 */
package com.pritelor.core.util;

import com.selbero.azimov.util.SqlQuery;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class DatabaseQueriesKt {

    /**
     * The returned cursor is open, and the caller must close it.
     */
    public static final Cursor query(SQLiteDatabase database, SqlQuery query) {
        return database.rawQuery(query.getSql(), query.getArgs());
    }

}
