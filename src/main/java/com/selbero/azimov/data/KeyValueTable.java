package com.selbero.azimov.data;

import android.database.Cursor;

import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.HashMap;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Reads a table of key/value rows.
 * <p/>
 * Optimized by caching the database lookup values in memory.
 * <p/>
 */
public class KeyValueTable {

    /**
     * We cache the resources in Memory to avoid lookup times...
     */
    private static volatile HashMap<String, String> memoryCache = new HashMap<>();

    /**
     * Read in the constructor. All instances share one static cache, so building a second table
     * replaces the cached entries.
     */
    private SQLiteDatabase database;
    private String tableName;
    private String keyColumn;
    private String valueColumn;
    private String fallbackColumn;

    /**
     * @param database database connection
     */
    public KeyValueTable(SQLiteDatabase database, String tableName, String keyColumn,
                         String valueColumn, String fallbackColumn) {
        this.database = database;
        this.tableName = tableName;
        this.keyColumn = keyColumn;
        this.valueColumn = valueColumn;
        this.fallbackColumn = fallbackColumn;
        // Fills the shared cache at construction. If the database is closed or the table is
        // missing, the cache stays as it was.
        rebuildMemoryCache();
    }

    /**
     * @param key the unique text value of the resource
     * @return the resource value
     * @throws com.selbero.azimov.data.KeyValueTable.MissingValueException does not return a null value but
     *                                                                         throws a missing
     *                                                                         value exception instead
     */
    public String getValue(String key) throws MissingValueException {
        if (key == null) {
            throw new MissingValueException();
        }

        // Retries the load when the cache is empty. A table with no usable rows is read again on
        // every call.
        if (memoryCache == null || memoryCache.isEmpty()) {
            rebuildMemoryCache();
        }

        // Keys are stored trimmed and lower case, so lookup matches the stored form.
        key = key.trim().toLowerCase(Locale.US);
        // Lookup order is key.staging.android, then key.staging, then key.android, then the plain
        // key. The staging entries apply only when is_live_api is false.
        if (!ResourceHelper.getBooleanResource("is_live_api", false)) {
            if (memoryCache.containsKey(key + ".staging.android")) {
                return memoryCache.get(key + ".staging.android");
            }
            if (memoryCache.containsKey(key + ".staging")) {
                return memoryCache.get(key + ".staging");
            }
        }
        if (memoryCache.containsKey(key + ".android")) {
            return memoryCache.get(key + ".android");
        }
        if (memoryCache.containsKey(key)) {
            return memoryCache.get(key);
        }

        throw new MissingValueException("No cached value for: " + key);
    }

    /**
     * Rebuilds the memory cache
     */
    public void rebuildMemoryCache() {

        if (database == null || !database.isOpen()) {
            return;
        }

        // Checks the table on DatabaseManager's database, not on the database this instance was
        // given.
        if (!SqliteDB.tableExists(DatabaseManager.getOpenDatabase(), tableName)) {
            return;
        }

        // Read into a new map that replaces the cache once full, so a reader on another thread
        // never sees it half filled
        HashMap<String, String> values = new HashMap<>();

        // Read database and store in memory map
        Cursor c = null;
        try {

            c = database
                    .query(tableName, new String[]{keyColumn, valueColumn, fallbackColumn}, null, null, null, null, null);

            while (c.moveToNext()) {
                try {
                    final String key = c.getString(0);
                    if (Util.isNotBlank(key)) {
                        final String keyLc = key.trim().toLowerCase(Locale.US);
                        // blob field: only whether it is set is cached
                        if (c.getType(1) == Cursor.FIELD_TYPE_BLOB) {
                            // A blob value is cached as "true" or "false", meaning set or not set.
                            // Use getBlob for the bytes.
                            values.put(keyLc, String.valueOf(!c.isNull(1)));
                        } else {
                            // text field
                            String value = c.getString(1);
                            // An empty or null value falls back to the fallback column, which may
                            // still be null.
                            if (value == null || value.length() == 0) {
                                value = c.getString(2);
                            }
                            values.put(keyLc, value);
                        }
                    }
                } catch (Exception ex) {
                    // A bad row is logged and skipped, and the rest of the table still loads.
                    Logger.warn("KeyValueDbTable", "rebuildMemoryCache()", ex);
                    continue;
                }
            }
            memoryCache = values;
        } finally {
            CursorUtils.close(c);
        }
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Get the blob-value
     *
     * @param key the unique text value of the resource
     * @return the blob value, or an empty array when the database is not open
     * @throws MissingValueException if not found
     */
    public byte[] getBlob(String key) throws MissingValueException {
        Cursor c = null;

        // Stays empty when the database is closed, so the caller gets no exception in that case.
        byte[] value = new byte[]{};

        try {
            if (database != null && database.isOpen()) {

                // Build initial SQL query
                try {
                    // LIKE makes the match case-insensitive for ASCII, and % or _ in the key act
                    // as wildcards. The limit of "1" takes the first match only.
                    c = database
                            .query(tableName, new String[]{valueColumn, fallbackColumn}, keyColumn
                                            + " LIKE ?", new String[]{key}, null, null, null,
                                    "1"
                            );

                    if (c == null || c.getCount() <= 0 ||
                            !c.moveToFirst()) {
                        throw new MissingValueException("No blob value for: " + key);
                    }

                    value = c.getBlob(0);
                    // An empty or null blob falls back to the fallback column.
                    if (value == null || value.length == 0) {
                        value = c.getBlob(1);
                    }
                } catch (SQLiteException e) {
                    // Query errors are wrapped, so callers handle one exception type.
                    throw new MissingValueException(e);
                }
            }
        } finally {
            CursorUtils.close(c);
        }

        return value;
    }

    public static class MissingValueException extends Exception {
        MissingValueException() {
            super();
        }

        MissingValueException(String msg) {
            super(msg);
        }

        MissingValueException(Throwable cause) {
            super(cause);
        }
    }

}
