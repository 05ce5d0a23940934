/*
 * Stores the catalog categories in one table of the persistent storage database, reached through a
 * lazily created instance kept for the whole process. Feed writes go in one transaction. Reads
 * return either a cursor of all rows ordered by title, ignoring case, or a single title looked up
 * by category id. Every method synchronizes on the instance, so calls run one at a time.
 */
package com.selbero.azimov.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pritelor.core.util.Logger;
import com.selbero.azimov.data.PersistentStorage;

import org.json.JSONArray;
import org.json.JSONObject;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * CachePidCategoryTable keeps the categories of the multi-event catalog in the "pid_category"
 * table of the persistent storage (cat_id, title, count, thumb_image).
 */
public class CachePidCategoryTable {

    private static final String LOG_TAG = "CachePidCategoryTable";
    private static final String TABLE = "pid_category";

    private static CachePidCategoryTable instance;
    private final SQLiteDatabase database;

    private CachePidCategoryTable(Context applicationContext) {
        PersistentStorage persistentStorage = new PersistentStorage();
        persistentStorage.init(applicationContext);
        database = persistentStorage.getDatabase();
    }

    /**
     * Synchronized on the class, so two threads calling at the same moment still build only one
     * instance, which is kept on the application context.
     */
    public synchronized static CachePidCategoryTable getInstance(Context context) {
        if (instance == null) {
            instance = new CachePidCategoryTable(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void deleteAll() {
        database.delete(TABLE, null, null);
    }

    /**
     * Saves the categories of the catalog feed: objects with id, title, count and thumb_image.
     */
    public synchronized void addCategories(JSONArray categories) {
        // Rows are only appended, never replaced, so calling this twice duplicates categories
        // unless deleteAll runs between the calls.
        try {
            database.beginTransaction();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.optJSONObject(i);
                // Non-object entries are skipped; missing fields become 0 or an empty string
                // through the opt getters.
                if (category == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("cat_id", category.optInt("id"));
                values.put("title", category.optString("title"));
                values.put("count", category.optInt("count"));
                values.put("thumb_image", category.optString("thumb_image"));
                database.insert(TABLE, null, values);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.logDebug(LOG_TAG, e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    public synchronized Cursor getAllCategories() {
        return database.query(TABLE, null, null, null, null, null, "title COLLATE NOCASE");
    }

    /**
     * @return the title of a category, null when unknown
     */
    public synchronized String getCategoryTitle(int categoryId) {
        Cursor cursor = null;
        try {
            // If a category id appears more than once, only the first matching row's title is
            // returned.
            cursor = database.query(TABLE, new String[]{"title"}, "cat_id = ?",
                    new String[]{String.valueOf(categoryId)}, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SQLException e) {
            Logger.logDebug(LOG_TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
