package com.pritelor.core.util;

import com.selbero.azimov.util.SqlQuery;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public final class DatabaseQueriesKt {

    /**
     * Runs a SqlQuery's SQL with its arguments; the caller must close the cursor.
     */
    public static final Cursor query(SQLiteDatabase receiver$0, SqlQuery query) {
        Cursor query2 = receiver$0.rawQuery(query.getSql(), query.getArgs());
        return query2;
    }

}
