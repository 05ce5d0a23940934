/*
 * Base class for data objects whose rows live in the encrypted user data database. Every database
 * accessor here hands back the connection opened by the UserDataDatabase singleton. The field
 * getters read one column from the row whose _id equals this object's serial, in the table named
 * by getTableName(). QueryBuilder collects a table, columns and a selection through chained
 * setters, then runs the query on that same database.
 */
package com.selbero.azimov.favorites;

import android.content.Context;
import android.database.Cursor;

import com.pritelor.core.util.Logger;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Base for data objects stored in the user data database
 */
public abstract class DatabaseModel extends DataObject {

    /**
     * Empty constructor.
     */
    protected DatabaseModel() {
        super();
    }

    /**
     * Constructor.
     */
    protected DatabaseModel(long serial) {
        super(serial);
    }

    /**
     * Get the database
     *
     * @return the db
     */
    public static SQLiteDatabase getDatabase() {
        // This opens or reuses the singleton's database, which may delete and recreate the
        // database if the stored key cannot open it.
        return UserDataDatabase.getInstance().openDatabase();
    }

    /**
     * Get the database (the same as getDatabase)
     */
    public static SQLiteDatabase getWritableDatabase() {
        return getDatabase();
    }

    /**
     * Get the legacy v1 database
     *
     * @param c
     * @return
     */
    @Deprecated
    public static SQLiteDatabase getLegacyDatabase(Context c) {
        return UserDataDatabase.getInstance().openDatabase();
    }

    @Override
    public String getTableName() {
        return null;
    }

    @Override
    protected void closeCursor() {

    }

    @Override
    public Integer getIntegerField(
        String column,
        Integer defaultValue
    ) {
        // Reads the column of the row whose _id matches getSerial(), falling back to defaultValue
        // as SqliteDB.queryInteger decides.
        return new SqliteDB(getDatabase())
            .queryInteger(
                getTableName(),
                column,
                "_id = ?",
                new String[]{String.valueOf(getSerial())},
                null,
                null,
                null,
                defaultValue
            )
            ;
    }

    @Override
    public String getLoadedColumn(String column, String defaultValue) {
        SqliteDB db = new SqliteDB(getDatabase());

        // This is the string version of getIntegerField. It uses the same _id = serial row lookup
        // and the same default.
        return db.queryString(
            getTableName(),
            column,
            " _id = ?",
            new String[]{String.valueOf(getSerial())},
            null,
            null,
            null,
            defaultValue
        );
    }

    public static class QueryBuilder {
        private String table;
        private String[] columns;
        private String selection;
        private String[] selectionArgs;
        private String groupBy;
        private String having;
        private String orderBy;
        private String limit;

        /**
         * Only table and columns are set here. Selection and its arguments are added through the
         * chained setters before calling query().
         */
        public static QueryBuilder forTable(String table, String[] columns) {
            QueryBuilder qb = new QueryBuilder();
            qb.table = table;
            qb.columns = columns;
            return qb;
        }

        /**
         * Returns null when there is no database or the query throws SQLiteException, so callers
         * must check for null. Otherwise the caller owns the returned cursor.
         */
        public Cursor query() {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                try {
                    return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                } catch (SQLiteException e) {
                    Logger.logWarning("UserDataBase", e.getMessage());
                }
            }
            return null;
        }

        public QueryBuilder setSelection(String selection) {
            this.selection = selection;
            return this;
        }

        public QueryBuilder setSelectionArgs(String[] selectionArgs) {
            this.selectionArgs = selectionArgs;
            return this;
        }
    }
}
