/*
 * Wraps an SQLCipher-backed database that holds user-placed custom map pins and the catalog cache
 * tables. init must run before any other call, because every accessor goes through the helper it
 * creates. The helper builds the schema on first open and migrates older versions in onUpgrade.
 * The pin methods open a database on each call. The write methods close it when done, while
 * getCustomPins returns a live cursor that the caller must close.
 */
package com.selbero.azimov.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.Logger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class PersistentStorage {
    private PersistentStorageHelper pStorage;

    /**
     * Initialize the storage helper
     * 
     * @param context
     */
    public void init(Context context) {
        // Closing any previous helper first lets init be called again without leaving the old
        // connection open.
        close();
        // SQLCipher's native libraries must be loaded before any database is opened through the
        // helper.
        SQLiteDatabase.loadLibs(context);
        pStorage = new PersistentStorageHelper(context);
    }

    /**
     * Close open db helpers
     */
    public void close() {
        if (pStorage != null) {
            pStorage.close();
        }
    }

    /**
     * Get the current local db
     * 
     * @return
     */
    public SQLiteDatabase getDatabase() {
        // Returns the writable handle, so this method follows the same rules as
        // getWritableDatabase.
        return getWritableDatabase();
    }

    /**
     * Get a readonly database. Close after usage!
     * 
     * @return
     */
    public SQLiteDatabase getReadableDatabase() {
        // Throws a NullPointerException if init has not run, since pStorage is still null.
        return pStorage.getReadableDatabase("");
    }

    /**
     * get writable database. Close after using!
     * 
     * @return
     */
    public SQLiteDatabase getWritableDatabase() {
        return pStorage.getWritableDatabase("");
    }

    /**
     * Get a cursor for all custom pins
     * 
     * @return
     */
    public Cursor getCustomPins() {
        Logger.error("PersistentStorage", "quering for custom pins");
        SQLiteDatabase db = getReadableDatabase();
        // The row id column is included so the cursor can back Android list adapters, which need
        // an _id column. The cursor must stay open for as long as it is in use.
        return db.query(PersistentStorageHelper.TABLE_CUSTOM_PINS, new String[] {PersistentStorageHelper.COL_ROWID, PersistentStorageHelper.COL_LABEL, PersistentStorageHelper.COL_LATITUDE, PersistentStorageHelper.COL_LONGITUDE, PersistentStorageHelper.COL_ICON}, null, null, null, null, null);
    }

    /**
     * Remove a custom pin
     * 
     * @param id
     */
    public void removeCustomPin(long id) {
        Logger.error("PersistentStorage", "removing a custom pin");
        SQLiteDatabase db = getWritableDatabase();
        // An id with no matching row deletes nothing and raises no error.
        db.delete(PersistentStorageHelper.TABLE_CUSTOM_PINS, PersistentStorageHelper.COL_ROWID + "=" + id, null);
        db.close();
    }

    /**
     * Update a custom pin's label
     * 
     * @param id
     * @param label
     */
    public void updateCustomPinLabel(long id, String label) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(PersistentStorageHelper.COL_LABEL, label);
        // Only the label column changes, and an unknown id updates no rows.
        db.update(PersistentStorageHelper.TABLE_CUSTOM_PINS, cv, PersistentStorageHelper.COL_ROWID + "=?", new String[] {String.valueOf(id)});
        db.close();
    }

    /**
     * Update a custom pin's icon
     * 
     * @param id
     * @param icon
     */
    public void updateCustomPinIcon(long id, String icon) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(PersistentStorageHelper.COL_ICON, icon);
        // Follows the same pattern as the label update but changes only the icon column.
        db.update(PersistentStorageHelper.TABLE_CUSTOM_PINS, cv, PersistentStorageHelper.COL_ROWID + "=?", new String[] {String.valueOf(id)});
        db.close();
    }

    /**
     * Get the label of a pin
     * 
     * @param id
     * @return
     */
    public String getCustomPinLabel(long id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(PersistentStorageHelper.TABLE_CUSTOM_PINS, new String[] {PersistentStorageHelper.COL_LABEL}, PersistentStorageHelper.COL_ROWID + "=" + id, null, null, null, null);

        String rtn = null;
        // Returns null both when no row has this id and when the stored label itself is null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rtn = cursor.getString(0);
            }
            cursor.close();
        }

        return rtn;
    }

    /**
     * Insert a custom pin
     * 
     * @param label
     * @param latitude
     * @param longitude
     * @param icon
     * @return
     */
    public long insertCustomPin(String label, String latitude, String longitude, String icon) {
        Logger.error("PersistentStorage", "inserting custom pin into db");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(PersistentStorageHelper.COL_LABEL, label);
        cv.put(PersistentStorageHelper.COL_LATITUDE, latitude);
        cv.put(PersistentStorageHelper.COL_LONGITUDE, longitude);
        cv.put(PersistentStorageHelper.COL_ICON, icon);

        // Returns the new row id, or -1 when the insert fails.
        long id = db.insert(PersistentStorageHelper.TABLE_CUSTOM_PINS, null, cv);

        db.close();

        return id;
    }

    /**
     * Owns the schema of persistentstorage.db. onCreate builds every table for a fresh install,
     * and onUpgrade brings older files up to DATABASE_VERSION.
     */
    private static class PersistentStorageHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "persistentstorage.db";

        /**
         * Raising this number makes the helper call onUpgrade on existing installs, so each
         * increase needs a matching branch there.
         */
        static final int DATABASE_VERSION = 17;

        public static final String COL_ROWID = "_id";

        public static final String TABLE_CUSTOM_PINS = "UserLocations";

        public static final String COL_LABEL = "label";

        public static final String COL_LATITUDE = "latitude";

        public static final String COL_LONGITUDE = "longitude";

        public static final String COL_ICON = "icon";

        PersistentStorageHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Creates the custom pin table, the image ratings table and the three catalog cache
            // tables in their current form, including magic_link_enabled, so a fresh install never
            // goes through onUpgrade.
            database.execSQL("CREATE TABLE " + TABLE_CUSTOM_PINS + " (" + COL_ROWID + " INTEGER PRIMARY KEY," + COL_LABEL + " TEXT," + COL_LATITUDE + " INTEGER," + COL_LONGITUDE + " INTEGER," + COL_ICON + " TEXT);");
            database.execSQL("CREATE TABLE ImageRatings (_id INTEGER PRIMARY KEY,imageId TEXT,rating INTEGER);");
            // These columns match the names CatalogEvent's cursor constructor reads, apart from
            // _id, search, featured and access_timestamp.
            database.execSQL("CREATE TABLE pid ( _id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, title TEXT, time_start TEXT, time_stop TEXT, start_date_tz TEXT, end_date_tz TEXT, tz TEXT, city TEXT, country TEXT, gps_lat TEXT, gps_lng TEXT, picture_url TEXT, picture_thumb TEXT, background_image_url TEXT, description TEXT, website TEXT, venue TEXT, active INTEGER DEFAULT(1), search TEXT, featured INTEGER DEFAULT(0), category TEXT DEFAULT(-1), original_id TEXT, registration_link TEXT, original_code TEXT, access_timestamp TIMESTAMP, store_link TEXT, password_reset_page_url TEXT, auth_url TEXT, auth_token TEXT, login_required INTEGER DEFAULT(0), extra TEXT, magic_link_enabled INTEGER DEFAULT(0) );");
            // pid_category carries the cat_id, title, count and thumb_image columns that
            // CategoryItem reads.
            database.execSQL("CREATE TABLE pid_category ( _id INTEGER PRIMARY KEY AUTOINCREMENT, cat_id INTEGER DEFAULT(0), title TEXT, count INTEGER DEFAULT(0), thumb_image TEXT);");
            database.execSQL("CREATE TABLE cache_record ( _id INTEGER PRIMARY KEY AUTOINCREMENT, hash TEXT, interval INTEGER, last_update_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, pid TEXT );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Branches are checked in order and several can run. A version 1 file gains
            // ImageRatings here and then has its catalog tables rebuilt below.
            if (oldVersion < 2) {
                db.execSQL("CREATE TABLE ImageRatings (_id INTEGER PRIMARY KEY,imageId TEXT,rating INTEGER);");
            }
            // Up to version 15, the catalog tables are dropped and recreated instead of altered,
            // so their cached rows are lost. The new pid table already has magic_link_enabled, so
            // no later branch is needed for these files.
            if (oldVersion <= 15) {
                // rebuild the catalog cache tables
                db.execSQL("DROP TABLE IF EXISTS pid");
                db.execSQL("DROP TABLE IF EXISTS pid_category");
                db.execSQL("DROP TABLE IF EXISTS cache_record");
                db.execSQL("CREATE TABLE pid ( _id INTEGER PRIMARY KEY AUTOINCREMENT, pid TEXT, title TEXT, time_start TEXT, time_stop TEXT, start_date_tz TEXT, end_date_tz TEXT, tz TEXT, city TEXT, country TEXT, gps_lat TEXT, gps_lng TEXT, picture_url TEXT, picture_thumb TEXT, background_image_url TEXT, description TEXT, website TEXT, venue TEXT, active INTEGER DEFAULT(1), search TEXT, featured INTEGER DEFAULT(0), category TEXT DEFAULT(-1), original_id TEXT, registration_link TEXT, original_code TEXT, access_timestamp TIMESTAMP, store_link TEXT, password_reset_page_url TEXT, auth_url TEXT, auth_token TEXT, login_required INTEGER DEFAULT(0), extra TEXT, magic_link_enabled INTEGER DEFAULT(0) );");
                db.execSQL("CREATE TABLE pid_category ( _id INTEGER PRIMARY KEY AUTOINCREMENT, cat_id INTEGER DEFAULT(0), title TEXT, count INTEGER DEFAULT(0), thumb_image TEXT);");
                db.execSQL("CREATE TABLE cache_record ( _id INTEGER PRIMARY KEY AUTOINCREMENT, hash TEXT, interval INTEGER, last_update_timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, pid TEXT );");
            }
            // Only a version 16 file still lacks magic_link_enabled. Adding the column with
            // default 0 keeps its cached rows, and files at 15 or below skip this step because
            // their rebuilt table already has it.
            if (oldVersion == 16) {
                // magic link enabled
                db.execSQL(String.format(
                        "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT(0)",
                        "pid", "magic_link_enabled"));
            }
        }
    }
}
