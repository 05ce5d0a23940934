/*
 * Kotlin extensions for the encrypted database. One runs an SqlQuery and returns an open cursor;
 * the other closes a cursor that is still open and logs any failure instead of rethrowing it.
 */
@file:JvmName("DatabaseExtensions")

package com.pritelor.core.util

import android.database.Cursor
import com.selbero.azimov.util.SqlQuery
import net.sqlcipher.database.SQLiteDatabase

/**
 * Runs the query's SQL with its arguments; the caller closes the cursor.
 */
fun SQLiteDatabase.rawQuery(query: SqlQuery): net.sqlcipher.Cursor =
        DatabaseQueriesKt.query(this, query)

/**
 * Closes the cursor unless it is already closed; a failure to close is only logged.
 */
fun Cursor.closeSafely() {
    try {
        if (!isClosed) {
            close()
        }
    } catch (e: Exception) {
        Logger.logError("DatabaseExtensions", "closeSafely", e)
    }
}
