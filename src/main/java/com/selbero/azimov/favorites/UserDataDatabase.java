package com.selbero.azimov.favorites;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.util.StringUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.CacheSettings;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.io.File;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Encrypted database holding the user's data
 */
public final class UserDataDatabase {
    /**
     * Singleton instance
     */
    private static UserDataDatabase instance;

    /**
     * The database encryption key
     */
    private static String encryptionKey;

    /**
     * Key used for encrypting the database encryption key
     */
    private static com.tozny.crypto.android.AesCbcWithIntegrity.SecretKeys cipherKey;

    /**
     * The database helper
     */
    private UserDatabaseHelper dbHelper;

    /**
     * Constructor
     */
    private UserDataDatabase() {
        // The SQLCipher native libraries must be loaded before any database is opened.
        SQLiteDatabase.loadLibs(Controller.getContext());
    }

    /**
     * Resolve the favorite state for a type and serial
     *
     * @param c      the context
     * @param type   the type
     * @param serial the serial
     * @return the value from the table, -1 for an unknown type
     */
    public static int resolveTypeId(
            Context c,
            String type,
            long serial
    ) {
        // A switch on a String throws NullPointerException when type is null. Only these four
        // literals are recognised.
        switch (type) {
            case "event":
                return EventFavorites.getActive(serial);
            case "venue":
                return VenueFavorites.getActive(serial);
            case "attendee":
                return AttendeeFavorites.getActive(serial);
            case "event_type":
                return FavoriteIndex.getActiveState(serial);
        }
        return -1;
    }

    /**
     * Get db instance
     *
     * @return the instance
     */
    public static synchronized UserDataDatabase getInstance() {
        // The instance is stored before init() runs. A reentrant getInstance() call on the same
        // thread during init would receive the partly set up object.
        if (instance == null) {
            instance = new UserDataDatabase();
            instance.init();
        }

        return instance;
    }

    /**
     * Get the database encryption key, stored encrypted in the GlobalSettings
     *
     * @param context
     * @return the db encryption key, empty if it cannot be resolved
     */
    public static synchronized String getEncryptionKey(Context context) {
        // return cached value if present
        if (Util.isNotBlank(encryptionKey)) {
            return encryptionKey;
        }

        try {
            // cipher key used for encrypting the database encryption key stored in GlobalSettings
            com.tozny.crypto.android.AesCbcWithIntegrity.SecretKeys cipher = getCipherKey();

            // retrieve stored database encryption key
            String dbKey = GlobalSettings.getInstance().getString(
                "com.selbero.azimov.model.userData.UserData.PREF_DB_ENC_NEW",
                null
            );

            // The first run, or a run after deleteDatabase, creates a fresh random key and saves
            // only its encrypted form in settings.
            if (TextUtils.isEmpty(dbKey)) {
                // no key stored in the GlobalSettings => generate a new one
                encryptionKey = StringUtil.newSecureId();

                // use the cipher to encrypt database encryption key
                Object cipherText = com.tozny.crypto.android.AesCbcWithIntegrity.encrypt(
                    encryptionKey,
                    cipher
                );

                String encryptedKey = cipherText.toString();

                // store the encrypted key string to the GlobalSettings
                GlobalSettings.getInstance().putString("com.selbero.azimov.model.userData.UserData.PREF_DB_ENC_NEW", encryptedKey);
            } else {
                // Decrypts the stored key with the cipher key derived from vinegar and dijon. If
                // those settings change, decryption fails and the key stays unresolved.
                encryptionKey = com.tozny.crypto.android.AesCbcWithIntegrity.decryptString(
                    new com.tozny.crypto.android.AesCbcWithIntegrity.CipherTextIvMac(dbKey),
                    cipher
                );
            }
        } catch (Exception e) {
            // Failures are only logged. The caller receives an empty key, and openDatabase then
            // handles it through its delete-and-recreate path.
            Logger.debug("com.selbero.azimov.model.userData.UserData", "generateDbEncKey: " + e.getMessage());
        }

        return TextUtils.isEmpty(encryptionKey) ? "" : encryptionKey;

    }

    /**
     * Join the first column values in a cursor with commas
     *
     * @param c
     * @return
     */
    public static String joinColumnValues(Cursor c) {
        StringBuilder sb = new StringBuilder();
        // The cursor is read from its current position and is not closed here. An empty cursor
        // returns "".
        while (c.moveToNext()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(c.getString(0));
        }
        return sb.toString();
    }

    /**
     * Query a table to a joined column
     *
     * @param table
     *         the table
     * @param column
     *         the column to query
     * @param projectColumn
     *         the project id column
     * @param activeColumn
     *         the active column
     * @return
     *         the results in "s1,s2,..." format
     */
    protected static String queryJoinedColumn(
            String table,
            String column,
            String projectColumn,
            String activeColumn
    ) {
        SQLiteDatabase db = getInstance().openDatabase();

        Cursor c = db.query(
                table,
                new String[]{column},
                projectColumn + " = ? AND " + activeColumn + " >= 1",
                new String[]{StorageManager.getDbName()},
                null,
                null,
                null
        );

        String result = joinColumnValues(c);

        c.close();

        return result;
    }

    /**
     * Query a table to a joined column
     *
     * @param table
     *         the table
     * @param column
     *         the column to query and select
     * @param projectColumn
     *         the project id column
     * @param activeColumn
     *         the active column
     * @param exclude
     *         this should not be in the results
     * @return
     *         the results in "s1,s2,..." format
     */
    protected static String queryJoinedColumnExcluding(
            String table,
            String column,
            String projectColumn,
            String activeColumn,
            String exclude
    ) {
        SQLiteDatabase db = getInstance().openDatabase();

        Cursor c = db.query(
                table,
                new String[]{column},
                projectColumn + " = ? AND " + activeColumn + " >= 1 and " + column + " NOT IN ( ? )",
                new String[]{StorageManager.getDbName(), exclude},
                null,
                null,
                null
        );

        String result = joinColumnValues(c);

        c.close();

        return result;
    }

    /**
     * Returns true if a table exists, the result is cached
     *
     * @param db
     *            the database
     * @param table
     *            the table
     * @return
     *            true if the table exists
     */
    public static boolean tableExists(
        SQLiteDatabase db,
        String table
    ) {
        // The result is cached for as long as CacheSettings keeps it. A table created after a
        // cached false is still reported as missing until that entry is cleared.
        String cacheKey = "tableExists_" + table;

        // check cache
        boolean exists = CacheSettings.getInstance().contains(cacheKey);
        if (!exists) {
            Cursor cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[]{table});
            if (cursor != null) {
                exists = cursor.getCount() > 0;
                cursor.close();
            }

            CacheSettings.getInstance().putBoolean(cacheKey, exists);
        } else {
            exists = CacheSettings.getInstance().getBoolean(cacheKey, false);
        }

        return exists;
    }

    /**
     * Returns true if a column exists in a table
     *
     * @param db
     * @param table
     * @param column
     * @return
     */
    public static boolean columnExists(
        SQLiteDatabase db,
        String table,
        String column
    ) {
        boolean exists = true;

        try {
            // The table and column names are concatenated into the SQL, so they must be
            // identifiers. Any error, including a missing column, counts as absent.
            String sql = "SELECT " + column + " FROM " + table + " LIMIT 0,1";
            Cursor cursor = db.rawQuery(sql, null);

            // Always close the cursor
            if (cursor != null) {
                cursor.close();
            } else {
                exists = false;
            }
        } catch (Throwable t) {
            exists = false;
        }

        return exists;
    }

    /**
     * Takes SQL statement and runs it inside db.execSQL() in try/catch block
     *
     * @param db
     * @param sql
     */
    public static void execSqlSafely(
        SQLiteDatabase db,
        String sql
    ) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            Logger.debug("com.selbero.azimov.model.userData.UserData", "updateDB: " + e.getMessage());
        }
    }

    /**
     * Handle migration of data from the old favourites database and set up
     * the new database.
     */
    private void init() {
        // close the current database if present
        closeDatabase();

        // migrate from the old database
        migrateFromFavorites();

        // instantiate the database helper
        dbHelper = new UserDatabaseHelper("user_data_crypt.db");
    }

    /**
     * Handle migrating an older unencrypted database to the new database
     */
    private void migrateFromFavorites() {
        Context context = Controller.getContext();

        File encDb = context.getDatabasePath("user_data_crypt.db");
        File unenDb = context.getDatabasePath("favorites.db");

        // Migration runs only once: when the old plain database exists and the encrypted one does
        // not yet exist.
        if (!encDb.exists() && unenDb.exists()) {
            // there is a database that needs converting to an encrypted database
            encryptionKey = getEncryptionKey(context);
            if (Util.isNotBlank(encryptionKey)) {

                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(unenDb, "", null);

                // alter db
                db.rawExecSQL("ATTACH DATABASE '" + encDb.getAbsolutePath() + "' AS encrypted KEY '" + encryptionKey + "';");
                // sqlcipher_export copies the schema and data into the attached encrypted
                // database. It does not copy user_version, so the version is saved below and set
                // again.
                db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                db.rawExecSQL("DETACH DATABASE encrypted;");

                int version = db.getVersion();

                // close
                db.close();

                // delete old db
                unenDb.delete();

                // re-open to set the version
                db = SQLiteDatabase.openOrCreateDatabase(encDb, encryptionKey, null);
                db.setVersion(version);

                // close
                db.close();
            }
        }

    }

    /**
     * Close the database
     */
    private void closeDatabase() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Generate the cipher key using 'vinegar' and 'dijon'
     *
     * @return the cipher key, null if it cannot be generated
     */
    private static com.tozny.crypto.android.AesCbcWithIntegrity.SecretKeys getCipherKey() {

        // The cipher key is derived once per process. vinegar and dijon are generated together and
        // stored together, so the derived key stays stable across runs.
        if (cipherKey == null) {
            String vinegar = GlobalSettings.getInstance().getString("vinegar", null);
            String dijon = GlobalSettings.getInstance().getString("dijon", null);

            try {
                // if they don't exist yet
                // - generate a random string that is 64 characters long
                // - generate a salt
                // and store both

                if (vinegar == null || dijon == null) {
                    vinegar = StringUtil.randomLetters(64);
                    dijon = com.tozny.crypto.android.AesCbcWithIntegrity.saltString(com.tozny.crypto.android.AesCbcWithIntegrity.generateSalt());

                    // store
                    SharedPreferences.Editor editor = GlobalSettings.getInstance().getPreferences().edit();
                    editor.putString("vinegar", vinegar);
                    editor.putString("dijon", dijon);
                    editor.apply();
                }

                // generate cipher key
                cipherKey = com.tozny.crypto.android.AesCbcWithIntegrity.generateKeyFromPassword(vinegar + ":sorry", dijon);
            } catch (Exception e) {
                Logger.error("com.selbero.azimov.model.userData.UserData", com.pritelor.core.util.Logger.getCallerMethodName(), e);
            }
        }

        return cipherKey;
    }

    /**
     * Create the table of a section in the database
     *
     * @param section the section
     */
    public void setObserver(Section section) {
        if (dbHelper == null) {
            dbHelper = new UserDatabaseHelper("user_data_crypt.db");
        }

        // create the table for this schema
        dbHelper.createTable(openDatabase(), section);
    }

    /**
     * Delete the existing user data database
     */
    public synchronized void deleteDatabase() {
        // the stored encryption keys belong to the deleted database, so remove them as well
        File file = Controller.getContext().getDatabasePath("user_data_crypt.db");
        // The stored keys are removed only if the file was actually deleted, so a key is never
        // dropped while its database is still on disk.
        if (file != null) {
            if (file.delete()) {
                // delete old key if present
                GlobalSettings.getInstance().remove("com.selbero.azimov.model.userData.UserData.PREF_DB_ENC");

                // delete new key if present
                GlobalSettings.getInstance().remove("com.selbero.azimov.model.userData.UserData.PREF_DB_ENC_NEW");
            }
        }
        closeDatabase();

        // Resetting these statics makes the next getInstance or getEncryptionKey call rebuild
        // everything from scratch.
        instance = null;
        encryptionKey = null;
        cipherKey = null;
    }

    /**
     * Open the user data database
     *
     * @return the database
     */
    public synchronized SQLiteDatabase openDatabase() {
        // The key is resolved on every open, so a key regenerated after deleteDatabase is picked
        // up here.
        encryptionKey = getEncryptionKey(Controller.getContext());

        try {
            return dbHelper.getWritableDatabase(encryptionKey);
        } catch (SQLiteException e) {
            // cannot open the database with the key supplied
            // deal with this by deleting the database and starting from fresh
            deleteDatabase();

            // recreate the environment
            encryptionKey = getEncryptionKey(Controller.getContext());
            init();

            return dbHelper.getWritableDatabase(encryptionKey);
        }
    }
}
