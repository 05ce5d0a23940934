package com.selbero.azimov.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.selbero.azimov.Controller;
import com.selbero.azimov.data.CacheSettings;
import com.selbero.azimov.data.DatabaseManager;

import java.io.File;
import java.util.Date;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Wrapper around SqliteDatabase that throws exceptions
 * 
 *         Exceptions:
 * 
 *         - SQLiteException (extends RuntimeException) general exception thrown
 *         by SqliteDatabase
 */

public class SqliteDB {

    /**
     * Specialized queryLong, that returns the first long returned by a query
     * 
     * @param table
     * @param field
     * @param where
     * @param onError
     * @return
     */
    public long queryLong(final String table, final String field, final String where, final String[] params, final String groupby, final String having, final String sort, final long onError) {
        // Any failure, including a closed or unopenable database, yields onError; a row whose
        // value is NULL reads back as 0, not onError.
        Cursor c = null;
        try {
            // Only the first row and first column are read, so a query that matches many rows
            // still returns one value.
            c = this.query(table, new String[] { field }, where, params, groupby, having, sort);
            return (c.moveToFirst()) ? c.getLong(0) : onError;
        } catch(Throwable e) {
            return onError;
        } finally {
            if(c != null) {
                c.close();
            }
        }
    }

    /**
     * Specialized queryInteger, that returns the first int returned by a query
     * 
     * @param table
     * @param field
     * @param where
     * @param groupBy
     * @param params
     * @param orderBy
     * @param onError
     * @return
     */
    /**
     * The int value of the first row (the same as queryInteger)
     */
    public Integer queryValue(final String table, final String field, final String where, final String[] params,
                              final String groupBy, final String having, final String orderBy, final Integer onError) {
        return queryInteger(table, field, where, params, groupBy, having, orderBy, onError);
    }

    public Integer queryInteger(
            final String table,
            final String field,
            final String where,
            final String[] params,
            final String groupBy,
            final String having,
            final String orderBy,
            final Integer onError) {
        // Same contract as queryLong, boxed so callers may pass null as onError and test for it.
        Cursor c = null;
        Integer result = null;
        try {
            c = this.query(table, new String[] { field }, where, params, groupBy, having, orderBy);
            result = c.moveToFirst() ? Integer.valueOf(c.getInt(0)) : onError;
            return result;
        } catch(Throwable e) {
            return onError;
        } finally {
            if(c != null) {
                c.close();
            }
        }

    }

    /**
     * Specialized queryString, that returns the first String returned by a
     * query
     * 
     * Does not log anything, ensure logging if we need it
     * 
     * @param table
     * @param field
     * @param where
     * @param onError
     * @return
     */
    public String queryString(final String table, final String field, final String where, final String[] params, final String groupby, final String having, final String sort,
            final String onError) {
        // Errors are swallowed without logging; a missing row and a failed query both return
        // onError and can't be told apart.
        Cursor c = null;
        String result = null;

        try {
            c = this.query(table, new String[] { field }, where, params, groupby, having, sort);
            result = (c.moveToFirst()) ? c.getString(0) : onError;
        } catch(Throwable e) {
            result = onError;
        } finally {
            if(c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Specialized queryString, that returns the first String returned by a
     * SqlQuery
     * 
     * 
     * @param q
     * @return
     */
    public String queryStringValue(SqlQuery q) {
        // Unlike queryString this logs the failure and returns null, so null means no row, a NULL
        // value or an error.
        Cursor c = null;
        String result = null;

        try {
            c = this.runQuery(q);
            result = (c.moveToFirst()) ? c.getString(0) : null;
            return result;
        } catch(Throwable e) {
            Logger.error("com.selbero.azimov.util.SqliteDB", "getString", e);
            return result;
        } finally {
            if(c != null) {
                c.close();
            }
        }
    }

    /**
     * Specialized queryBlob, that returns the first Blob returned by a query
     * 
     * @param table
     * @param field
     * @param where
     * @return
     */
    public byte[] queryBlob(final String table, final String field, final String where, final String[] params, final String groupby, final String having, final String sort) {
        // Returns null for no row, a NULL blob or any failure.
        Cursor c = null;
        byte[] result = null;

        try {
            c = this.query(table, new String[] { field }, where, params, groupby, having, sort);
            result = (c.moveToFirst()) ? c.getBlob(0) : null;
        } catch(Throwable e) {
            result = null;
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return result;
    }

    private String password;
    private SQLiteDatabase database;
    private SQLiteDatabase handedIn;

    /**
     * Construct a new Sqlite Database with given password.
     * 
     * @param password
     */
    public SqliteDB(final String password) {
        // The password is only kept here; it is used when open runs, either directly or lazily
        // through ensureOpen.
        this.password = password;
    }

    /**
     * Construct a new Sqlite Database using context.
     */
    public SqliteDB() {
        // Loads the SQLCipher native libraries; no password is set, so a later open passes an
        // empty passphrase.
        SQLiteDatabase.loadLibs(Controller.getContext());
    }

    /**
     * Constructs a new database
     */
    public SqliteDB(SQLiteDatabase db) {
        // Wraps an already opened handle, so ensureOpen never reopens from the saved file while
        // this stays non-null. The handle stays its owner's to close (e.g. the user data
        // database's helper, shared by all), so finalize leaves it open.
        this.database = this.handedIn = db;
    }

    /**
     * Open the database. The password provided in the constructor is passed to
     * the system.
     * 
     * @throws SQLiteException
     */
    public void open(File f) throws SQLiteException {
        // A null password is sent as an empty passphrase, and flags 0 opens read-write.
        database = SQLiteDatabase.openDatabase(f.getAbsolutePath(), password != null ? password : "", null, 0);

        Logger.info("com.selbero.azimov.util.SqliteDB", "open() mDb=" + ((database == null) ? "null" : "not null"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Closes the handle this wrapper opened if the owner never called close, at garbage
        // collection time; a handle handed to the constructor is not this wrapper's to close.
        if(database != null && database != handedIn && database.isOpen()) {
            database.close();
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        try {
            if(database != null && database != handedIn) {
                database.close();
                Log.v("com.selbero.azimov.util.SqliteDB", "mDb closed");
                // Clearing the field lets the next query reopen through ensureOpen instead of
                // using a closed handle.
                database = null;
            }
        } catch(SQLiteException e) {
            // A failed close leaves the field set, so later calls keep the same handle rather than
            // reopening.
            Logger.error("com.selbero.azimov.util.SqliteDB", "close", e);
        }
    }

    public Cursor rawQuery(final String sql) throws SQLException {
        ensureOpen();

        return database.rawQuery(sql, null);
    }

    /**
     * Run a query from a SqlQuery
     * 
     * @param q
     * @return
     */
    /**
     * The int of the column, 0 when it is null (the same as getIntOrZero)
     */
    public static int getInteger(Cursor cursor, int columnIndex) {
        return getIntOrZero(cursor, columnIndex);
    }

    public Cursor runQuery(SqlQuery q) {
        ensureOpen();

        return database.rawQuery(q.getSql(), q.getArgs());
    }

    /**
     * Runs the built query (the same as runQuery)
     */
    public Cursor queryWith(SqlQuery q) {
        return runQuery(q);
    }

    /**
     * Runs the built query (the same as runQuery)
     */
    public Cursor query(SqlQuery q) {
        return runQuery(q);
    }

    public Cursor rawQueryWithArgs(final String sql, final String[] selectionArgs) throws SQLException {
        ensureOpen();

        return database.rawQuery(sql, selectionArgs);
    }

    public Cursor query(final String table, final String[] selectionArgs, final String where, final String[] args, final String order, final String flag, final String orderby) {
        ensureOpen();

        return database.query(table, selectionArgs, where, args, order, flag, orderby);
    }

    public void beginTransaction() {
        ensureOpen();

        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        ensureOpen();

        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        ensureOpen();

        database.endTransaction();
    }

    public void execSql(final String sql) {
        ensureOpen();

        database.execSQL(sql);
    }

    /**
     * No ensureOpen here, so calling this before any open or after close fails on a null
     * database.
     */
    public SQLiteStatement compileStatement(final String sql) throws SQLException {
        return database.compileStatement(sql);
    }

    public String getString(final String sql) {
        Cursor c = null;
        String result = null;

        try {
            c = rawQuery(sql);
            result = (c.moveToFirst()) ? c.getString(0) : null;
        } catch(Throwable e) {
            Logger.error("com.selbero.azimov.util.SqliteDB", "getString", e);
        } finally {
            CursorUtils.closeCursor(c);
        }
        return result;
    }

    public Double getDouble(final String sql) {
        Cursor c = null;
        Double result = null;

        try {
            c = rawQuery(sql);
            result = (c.moveToFirst()) ? getDoubleOrNull(c, 0) : null;
        } catch(Throwable e) {
            Logger.error("com.selbero.azimov.util.SqliteDB", "get_double", e);
        } finally {
            CursorUtils.closeCursor(c);
        }
        return result;
    }

    public int countRows(final String table) {
        int result = 0;
        Cursor c = null;

        try {
            // The table name is concatenated into the SQL, so it must be a known identifier, not
            // user input.
            c = rawQuery("SELECT COUNT(*) FROM " + table);
            // Any error, including a missing table, is logged and counted as 0 rows.
            result = (c.moveToFirst()) ? c.getInt(0) : 0;
        } catch(Throwable e) {
            Logger.error("com.selbero.azimov.util.SqliteDB", "count: " + table, e);
        } finally {
            CursorUtils.closeCursor(c);
        }
        return result;
    }

    /**
     * Opens lazily on first use, always from the saved database file with the stored password.
     */
    private void ensureOpen() {
        if(database == null) {
            open(DatabaseManager.getSavedDatabaseFile());
        }
    }

    /**
     * Use me when I do not accept a value to use when signature resolves to int
     * vs Integer
     * 
     * @param cursor
     * @param columnIndex
     * @return
     */
    public static int getIntOrZero(Cursor cursor, int columnIndex) {
        int result = 0;
        // A NULL column gives 0 without reading the value.
        if(!cursor.isNull(columnIndex)) {
            try {
                result = cursor.getInt(columnIndex);
            } catch(SQLiteException e) {
                try {
                    // Falls back to parsing the text form when getInt fails; text that isn't an
                    // integer leaves 0.
                    String stringValue = cursor.getString(columnIndex);
                    if(stringValue != null) {
                        result = Integer.parseInt(stringValue);
                    }
                } catch(NumberFormatException numberFormatException) {
                    // noop: will still return 0
                }
            }
        }
        return result;
    }

    /**
     * Builds count comma delimited place holders for repeating SQL queries. The
     * string does not contain enclosing parentheses, so it can also be used to
     * add a clause to an existing SQL query
     * 
     * @param count
     * @return a string with the specified number of place holders separated by
     *         commas
     */
    public static String buildPlaceholders(int count) {
        StringBuilder csv = new StringBuilder();
        for(int i = 0; i < count; i++) {
            // For example count 3 gives "?,?,?"; count 0 or less gives an empty string.
            csv.append(csv.length() == 0 ? "?" : ",?");
        }
        return csv.toString();
    }

    /**
     * Returns the String stored in the cursor at specified index if not null or
     * empty string. If it is null or empty string, defaultValue is returned.
     * 
     * @param cursor
     * @param index
     * @param defaultValue
     * @return
     */
    public static String getStringOrDefault(Cursor cursor, int index, String defaultValue) {
        String result = cursor.getString(index);
        // Empty text is treated like NULL, so callers can't tell a stored "" from a missing value.
        if(result == null || result.equals("")) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Utility method for retrieving a synthetic column name if it's not present
     * in a db table as it may not be rolled out yet
     * 
     * @param tableName
     * @param fieldName
     * @param placeholderDescription
     * @param joinedFieldName
     * @return
     */
    public static String columnAlias(String tableName, String fieldName, String placeholderDescription, String joinedFieldName) {
        if(fieldExistsInCurrentDb(tableName, fieldName)) {
            // Leading spaces let the result be appended straight after a comma or SELECT; when the
            // column is absent the placeholder expression is selected under the column's name so
            // cursor lookups still work.
            return " " + joinedFieldName;
        } else {
            return " " + placeholderDescription + " AS " + fieldName;
        }
    }

    public static String formatDate(Date value) {
        return DateUtil.formatSqlDateTime(value);
    }

    /**
     * Checks if table exists in DB
     * 
     * @param db
     * @param tableName
     * @return
     */

    @Deprecated
    public static boolean tableExists(SqliteDB db, String tableName) {
        String cacheKey = "tableExists_" + tableName;
        CacheSettings cacheSettings = CacheSettings.getInstance();
        boolean exists = false;
        if(db != null) {
            // The answer is cached per table name for the life of the cache, so a table created
            // later still reads as missing.
            if(!cacheSettings.contains(cacheKey)) {
                // DISTINCT over tbl_name also matches indexes and triggers that belong to the
                // table, but any match means it exists.
                Cursor c = db.rawQueryWithArgs("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[] { tableName });
                if(c != null) {
                    exists = (c.getCount() > 0);
                    c.close();
                }
                cacheSettings.putBoolean(cacheKey, exists);
            } else {
                exists = cacheSettings.getBoolean(cacheKey, false);
            }
        }
        return exists;
    }

    /**
     * Checks whether a field is present in a table
     * 
     * @param db
     *            - sqlite database
     * @param tableName
     * @param fieldName
     * @return true if field exists in db, false otherwise
     */

    public static boolean fieldExists(SqliteDB db, String tableName, String fieldName) {
        String cacheKey = "fieldExists_" + tableName + "." + fieldName;
        CacheSettings cacheSettings = CacheSettings.getInstance();
        boolean exists = false;
        if(!cacheSettings.contains(cacheKey)) {
            Cursor c = null;
            // Probes by selecting the column; a failing SELECT, for a missing column or table, is
            // taken as absence.
            String sql = "SELECT " + fieldName + " FROM " + tableName + " LIMIT 0,1";
            try {
                c = db.rawQuery(sql);
                if(c != null) {
                    exists = true;
                    c.close();
                }
            } catch(Exception exception) {
            }
            // Both outcomes are cached, so a column added after the first check stays reported as
            // missing.
            cacheSettings.putBoolean(cacheKey, exists);
        } else {
            exists = cacheSettings.getBoolean(cacheKey, exists);
        }
        return exists;
    }

    /**
     * Checks whether a field is present in a table
     * 
     * @param tableName
     * @param fieldName
     * @return true if field exists in db, false otherwise
     */

    public static boolean fieldExistsInCurrentDb(String tableName, String fieldName) {
        SqliteDB db = DatabaseManager.getOpenDatabase();
        return fieldExists(db, tableName, fieldName);
    }

    /**
     * Common helper method that checks if the cursor value is null. If it's
     * null - it returns null, otherwise it returns the double value of the
     * field, correspondingly usable for nullable database fields
     * 
     * @param c
     * @param fieldIndex
     * @return
     */

    /**
     * The text of the column, or the default when the column is missing (-1) or NULL
     */
    public static String getString(Cursor cursor, int columnIndex, String defaultValue) {
        if (columnIndex < 0 || cursor.isNull(columnIndex)) {
            return defaultValue;
        }
        return cursor.getString(columnIndex);
    }

    /**
     * The number of the column, or null when the column is missing (-1) or NULL
     */
    public static Double getDouble(Cursor cursor, int columnIndex) {
        if (columnIndex < 0) {
            return null;
        }
        return getDoubleOrNull(cursor, columnIndex);
    }

    public static Double getDoubleOrNull(Cursor c, int fieldIndex) {
        return c.isNull(fieldIndex) ? null : Double.valueOf(c.getDouble(fieldIndex));
    }

    public static boolean tableExistsUncached(SqliteDB db, String tableName) {
        boolean exists = false;
        Cursor c = db.rawQueryWithArgs("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[] { tableName });
        if(c != null) {
            exists = (c.getCount() > 0);
            c.close();
        }
        return exists;
    }

    /**
     * Check if database is attached
     * 
     * @param db
     * @param dbName
     * @param dbFileName
     * @return
     */

    public static boolean isDatabaseAttached(SqliteDB db, String dbName, String dbFileName) {
        boolean isAttached = false;
        Cursor c = null;
        String fileName = null;

        try {
            if(db != null && dbName != null) {
                c = db.rawQueryWithArgs("PRAGMA database_list", null);
                if(c != null) {
                    // database_list rows hold seq, name and file in columns 0, 1 and 2.
                    while(c.moveToNext()) {
                        if(dbName.equals(c.getString(1))) {
                            fileName = c.getString(2);
                            // Only the first matching name is checked; an empty file path, such as
                            // an in-memory database, counts as not attached.
                            if(!TextUtils.isEmpty(fileName)) {
                                // A null dbFileName accepts any file under that name.
                                isAttached = dbFileName == null || fileName.equals(dbFileName);
                            }
                            break;
                        }
                    }
                    c.close();
                }
            }
        } catch(Throwable t) {
            Logger.error("com.selbero.azimov.util.SqliteDB", "isDatabaseAttached: " + dbName, t);
        }
        return isAttached;
    }

    /**
     * Helper util to resolve a java date from a cursor
     * 
     * @param cursor
     *            - cursor in question
     * @param fieldNum
     *            - column number
     * @return Date resolved from a UTC formatted string
     */

    public static Date getDate(Cursor cursor, int fieldNum) {
        Date result = null;

        if(!cursor.isNull(fieldNum)) {
            String dtStr = cursor.getString(fieldNum);
            /*
             * check if we're dealing with ISO format, since we can parse either
             * format properly
             */
            if(dtStr.length() > 11 && dtStr.charAt(10) == 'T') {
                result = DateUtil.parseIso8601(dtStr);
            } else {
                result = DateUtil.parseDatabaseDate(dtStr);
            }
        }

        return result;
    }

    /**
     * Checks if the pragma table_info is providing results - indicating that a
     * table exists or not.
     * 
     * @param dbSql
     * @param database
     * @param tableName
     * @return
     */
    public static boolean pragmaTableExists(SqliteDB dbSql, String database, String tableName) {
        class AutoClose {
            public void finally_(Cursor cursor) {
                CursorUtils.closeCursor(cursor);
            }
        };
        AutoClose autoClose = new AutoClose();
        Cursor c = null;
        boolean success = false;
        try {
            c = dbSql.rawQueryWithArgs("PRAGMA " + database + ".table_info(" + tableName + ");", null);
            if(c != null) {
                // table_info returns one row per column, so any row means the table exists.
                success = c.moveToNext();
            }
        } finally {
            autoClose.finally_(c);
        }
        return success;
    }

} // SqliteDB
