package com.selbero.azimov.util;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.data.DatabaseManager;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Loads the database cursor
 */
public class QueryCursorLoader extends androidx.loader.content.CursorLoader {

    private String table;
    private String limit;
    private String sql;
    private boolean distinct;
    private androidx.loader.content.Loader<Cursor>.ForceLoadContentObserver contentObserver;
    private SQLiteDatabase database;

    //Query
    public QueryCursorLoader(final Context context, final SQLiteDatabase database, final String sql, final String[] parameters) {
        super(context);
        this.contentObserver = new androidx.loader.content.Loader.ForceLoadContentObserver();
        this.sql = sql;
        this.database = database;
        // Stores the query parameters as selection arguments, read back through getSelectionArgs() when the raw
        // query runs.
        setSelectionArgs(parameters);
    }

    private QueryCursorLoader(final Context context, final SqliteDB database, final String sql, final String[] parameters) {
        super(context);
        // A null wrapper leaves database null, so loadInBackground() returns no cursor.
        if (database != null) {
            this.database = database.getDatabase();
        }
        this.contentObserver = new androidx.loader.content.Loader.ForceLoadContentObserver();
        this.sql = sql;
        setSelectionArgs(parameters);
    }

    //Table
    public QueryCursorLoader(final Context context, final SQLiteDatabase database, final String table, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // The table variant passes the projection, selection, args and sort to the base loader;
        // sql stays null, so loadInBackground() uses query() on the table.
        super(context, null, projection, selection, selectionArgs, sortOrder);
        this.database = database;
        this.contentObserver = new androidx.loader.content.Loader.ForceLoadContentObserver();
        this.table = table;
    }
    
    public QueryCursorLoader(final Context context, final SQLiteDatabase database, final boolean distinct, final String table, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder, final String limit) {
        this(context, database, table, projection, selection, selectionArgs, sortOrder);
        this.distinct = distinct;
        this.limit = limit;
    }

    public QueryCursorLoader(final Context context, final SqlQuery query) {
        this(context, DatabaseManager.getOpenDatabase(), query.getSql(), query.getArgs());
    }

    public QueryCursorLoader(final Context context, final SqlQuery query, final SQLiteDatabase database) {
        this(context, database, query.getSql(), query.getArgs());
    }

    /**
     * Creates a loader whose query returns no rows.
     */
    public static QueryCursorLoader createEmpty(Context context) {
        SqlQuery query = new SqlQuery();
        // A query that always yields zero rows but keeps an _id column, for adapters that need
        // one.
        query.appendLine("SELECT 1 AS _id WHERE 0");

        return new QueryCursorLoader(context, query);
    }

    /**
     * Runs the query now, on the calling thread, and returns its cursor (null when the database
     * is not open).
     */
    public Cursor getCursor() {
        return loadInBackground();
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;

        // A closed or missing database gives a null cursor instead of an error.
        if (this.database != null && this.database.isOpen()) {

            if (this.sql != null) { // SQL QUERY

                // Raw SQL errors are logged and give a null cursor; the table query path has no
                // such catch.
                try {
                    cursor = this.database.rawQuery(this.sql, getSelectionArgs());
                } catch (Exception ex) {
                    Logger.error(this, "SQL ERROR", ex);
                }

            } else {
                cursor = this.database.query(this.distinct, this.table, getProjection(), getSelection(), getSelectionArgs(), null, null, getSortOrder(), this.limit);
            }

            if (cursor != null) {
                // Calling getCount forces the query to run now, on the loader thread, not later
                // when the UI first reads it.
                cursor.getCount();
                // Registers the observer so changes to the cursor's content can notify the loader.
                cursor.registerContentObserver(this.contentObserver);
            }
        }
        return cursor;
    }

}
