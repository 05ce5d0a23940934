package com.selbero.azimov.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pritelor.core.util.Logger;
import com.selbero.azimov.data.PersistentStorage;
import com.selbero.azimov.util.HashUtils;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * CacheRecordTable class is used to save/update/delete the last
 * update time and interval of cached entries, keyed by a hashed key.
 */
public class CacheRecordTable {

    private static final String LOG_TAG = "CacheRecordTable";
    /**
     * Created lazily by getInstance and kept for the life of the process; later contexts are
     * ignored.
     */
    private static CacheRecordTable instance;
    private SQLiteDatabase database;

    /**
     * Private constructor, gets the database from persistent storage
     * initialised with the given context
     */
    private CacheRecordTable(Context applicationContext) {
        PersistentStorage persistentStorage = new PersistentStorage();
        persistentStorage.init(applicationContext);
        database = persistentStorage.getDatabase();
    }

    /**
     * Synchronized so two threads cannot both see null and build two tables over separate storage
     * objects.
     */
    public synchronized static CacheRecordTable getInstance(Context context) {
        if (instance == null) {
            instance = new CacheRecordTable(context);
        }
        return instance;
    }

    private String hashKey(String key) {
        return HashUtils.sha256(key);
    }

    /**
     * @param hash     Cache key, hashed before storing
     * @param interval Interval time in seconds
     */
    public synchronized void putInterval(String hash, int interval) {
        // Widens to long so both overloads write the same row shape.
        putInterval(hash, (long) interval);
    }

    /**
     * @param hash     Cache key, hashed before storing
     * @param interval Interval time in seconds
     */
    public synchronized void putInterval(String hash, long interval) {
        // The caller's raw key is hashed here, while exists() below is given the raw key because
        // it hashes on its own.
        String hashedKey = hashKey(hash);

        try {
            // Check and write share one transaction so the row is either updated or inserted,
            // never both, and a failure rolls back.
            database.beginTransaction();
            if (exists(hash)) {
                // Updating resets last_update_timestamp to now, so every put restarts the expiry
                // window.
                String query = "UPDATE cache_record" +
                        " SET last_update_timestamp = CURRENT_TIMESTAMP" +
                        ",interval = " + interval +
                        " WHERE hash = '" + hashedKey + "'";
                database.execSQL(query);
            } else {
                // A new row sets no timestamp here, so its last update time comes from the table's
                // column default.
                ContentValues values = new ContentValues();
                values.put("hash", hashedKey);
                values.put("interval", interval);
                database.insert("cache_record", null, values);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            // SQL errors are only logged; the transaction then ends without success and nothing is
            // kept.
            Logger.logDebug(LOG_TAG, e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Checks if the time since the last update of the key's record
     * is greater than its interval. A key without a record counts as expired.
     *
     * @param hash Cache key
     * @return boolean result
     */
    public synchronized boolean isExpired(String hash) {
        // A missing record counts as expired, so callers refetch on first use.
        if (!exists(hash)) {
            return true;
        }
        // diff is whole seconds between now and the last update, both read as Unix time. With
        // interval 60, a row updated 61 seconds ago counts and is expired; one updated exactly 60
        // seconds ago is not.
        String query = "SELECT count(_id)," + " strftime('%s','now') - strftime('%s',last_update_timestamp) AS diff"
                + " FROM cache_record WHERE diff > interval AND hash = '" + hashKey(hash) + "'";
        int count = 0;

        try (Cursor cursor = database.rawQuery(query, null)) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (SQLException e) {
            Logger.logDebug(LOG_TAG, e.getMessage());
        }

        // On an SQL error count stays 0, so the key reads as not expired.
        return count > 0;
    }

    /**
     * Checks if a record for the key exists in the table
     *
     * @param hash Cache key
     * @return boolean result
     */
    public synchronized boolean exists(String hash) {
        hash = hashKey(hash);
        boolean result = false;
        String selection = "hash = ? ";
        String[] selectionArgs = {hash};
        try (Cursor cursor = database.query("cache_record", new String[]{"hash"},
                selection, selectionArgs, null, null, null)) {
            // Only whether any row matches matters; the column read is never used.
            result = cursor.moveToFirst();
        } catch (SQLException e) {
            Logger.logDebug(LOG_TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Removes the record of the key
     *
     * @param hash Cache key
     */
    public synchronized void remove(String hash) {
        hash = hashKey(hash);
        // Unlike the other methods, SQL errors here are not caught and reach the caller.
        database.delete("cache_record", "hash = ? ", new String[]{hash});
    }

}
