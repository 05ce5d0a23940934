package com.selbero.azimov.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.navigation.RankedFavoriteAction;
import com.selbero.azimov.services.TagSyncService;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class FavoriteIndex extends DatabaseModel {

    @SuppressWarnings("unused")
    private static final String TAG = "h";

    /**
     * Get the active state of the event type represented by the serial
     * parameter
     *
     * @param serial - the serial of the record to look up
     * @return - the active state, or 0 if not found
     */
    public static int getActiveState(long serial) {
        SQLiteDatabase db = getDatabase();
        String[] projection = new String[] { "active" };
        // The "active <> 0" condition makes cleared rows look the same as missing rows. Both give
        // 0.
        String where = "serial = ? AND pid = ? AND active <> 0";
        String[] args = new String[] {
                Long.toString(serial), StorageManager.getDbName()
        };
        Cursor cur = db.query("IndexFavorites", projection, where, args, null, null, null);
        int active = 0;
        if (cur.moveToFirst()) {
            active = cur.getInt(0);
        }
        cur.close();
        return active;
    }

    /**
     * Advances the favorite's active state by 1, wrapping back to 0 at the maximum rank.
     *
     * @param c - the calling context
     * @param eventType - the event type whose favorite state changes
     * @param activeState - the current active state
     * @return - the new active state
     */
    public static int cycleFavoriteState(Context c, EventType eventType, int activeState) {
        // The rank wraps modulo getMaxRank(). With a max rank of 3, the states go 0 → 1 → 2 → 0.
        // At 0 the favorite is cleared, at 1 a row is created or reset as unsynchronised, and
        // higher ranks are updated in place. A max rank of 1 always yields 0, so the favorite is
        // always cleared.
        activeState = (activeState + 1) % RankedFavoriteAction.getMaxRank();
        if (activeState == 0) {
            FavoriteIndex.clearFavorite(eventType);
        } else if (activeState == 1) {
            FavoriteIndex.addFavorite(eventType);
        } else {
            FavoriteIndex.updateActiveState(c, eventType, activeState);
        }
        return activeState;
    }

    /**
     * For the given serials, construct and return a QueryCursorLoader.
     *
     * @param c        - reference to the calling context
     * @param serials  - all serials that must match the query
     * @param d_filter - a selection arg that should match the details_display_type
     *                 attribute
     * @return - a QueryCursorLoader
     */
    public static QueryCursorLoader buildEventTypeQuery(Context c, String serials, String[] d_filter) {
        SqlQuery qu = new SqlQuery();
        qu.append("SELECT DISTINCT " + EventType.getColumns().join() + " FROM event_type");
        qu.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        qu.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        // The serials string is concatenated straight into SQL and must be a non-empty
        // comma-separated list of numbers, such as "12,34". An empty string makes "IN ()".
        qu.append(" WHERE event_type.serial IN (" + serials + ") ");
        // When the filter is empty, no display-type constraint is added, so every type matches.
        if (d_filter.length > 0) {
            qu.append(" AND event_type.details_display_type IN ('" + TextUtils.join("','", d_filter) + "')");
        }
        qu.append(" GROUP BY event_type.serial");
        // GROUP BY keeps one row per event type even when it has several category links. The ORDER
        // BY columns then come from whichever linked row SQLite picks for that group.
        qu.append(" ORDER BY event_type_event_type_category_links.group_name, event_type_category.sort_order, event_type_category.name, event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");
        return new QueryCursorLoader(c, qu);
    }

    /**
     * @param c         - a reference to the calling context
     * @param serials   - a comma separated string of event type serials that we
     *                  have favorited
     * @param dfilter   - a constraint that must be satisfied by the cursor
     * @param picker_ms - the comma separated serials of each tier
     * @return - a QueryCursorLoader
     */
    public static QueryCursorLoader buildTieredEventTypeQuery(Context c, String serials, String[] dfilter, String[] picker_ms) {
        SqlQuery qu = new SqlQuery();
        qu.append("SELECT DISTINCT " + EventType.getColumns().join());
        for (int i = 0; i < picker_ms.length; i++) {
            // Each tier becomes a 0/1 column named tier1, tier2 and so on. For example, with
            // picker_ms = {"5,7", "9"}, serial 7 gets tier1=1 and tier2=0.
            qu.append(", event_type.serial IN (" + picker_ms[i] + ") tier" + (i + 1));
        }
        qu.append(" FROM event_type");
        qu.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        qu.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        qu.append(" WHERE event_type.serial IN (" + serials + ") ");
        // Unlike buildEventTypeQuery, the filter is not checked for emptiness here. An empty
        // dfilter produces "IN ('')" and matches only blank display types.
        qu.append(" AND event_type.details_display_type IN ('" + TextUtils.join("','", dfilter) + "')");
        qu.append(" GROUP BY event_type.serial");
        qu.append(" ORDER BY ");
        // Sorting by each tier DESC puts rank-1 favorites first, then rank-2, and so on. The later
        // tiers only break ties within the earlier ones.
        for (int i = 0; i < picker_ms.length; i++) {
            qu.append("tier" + (i + 1) + " DESC, ");
        }
        // The group_name sort applies only when auto headers are shown. The ordering must match
        // the headers that the list draws.
        if (AppConfig.isFavoritesIndexShowAutoHeader()) {
            qu.append("event_type_event_type_category_links.group_name, ");
        }
        qu.append("event_type.sort_order, event_type.name_first COLLATE NOCASE, event_type.name_last COLLATE NOCASE");
        return new QueryCursorLoader(c, qu);
    }

    /**
     * Build a query that orders the result by multiple weighted tiers
     *
     * @param c         - the calling context
     * @param d_filter  - the display type filter e.g. details_display_type
     * @param tier_size - the tiered size to expect
     * @return - a QueryCursorLoader
     */
    public static QueryCursorLoader buildFavoriteTierQuery(Context c, String[] d_filter, int tier_size) {
        // Tier i+1 holds the serials whose active equals i+1. Without a pid filter, this covers
        // every pid in the table.
        List<String> picker_ms = new ArrayList<String>(tier_size);
        for (int i = 0; i < tier_size; i++) {
            picker_ms.add(getSerialByActive(i + 1));
        }
        String[] serials = ArrayUtils.toStringArray(picker_ms);
        // The joined serials from getProjection become the WHERE set. The per-rank lists become
        // the tier columns.
        return buildTieredEventTypeQuery(c, getProjection(), d_filter, serials);
    }

    /**
     * Gets the serials of all favorites with the given rank
     *
     * @param active - the ranking value
     * @return - a comma seperated list of serials
     */
    public static String getSerialByActive(int active) {
        SQLiteDatabase db = getDatabase();
        String[] projection = new String[] { "serial" };
        Cursor cur = db.query("IndexFavorites", projection, "active=?", new String[] { String.valueOf(active) },
                null, null, null);
        String rval = UserDataDatabase.joinColumnValues(cur);
        cur.close();
        return rval;
    }

    /**
     * Add a favorite, marked as not yet synchronised
     *
     * @param eventType - the event type to be added to the favorite table
     */
    public static void addFavorite(EventType eventType) {
        setFavorite(eventType, 0, 1, null);
    }

    /**
     * Update the synchronised_ext flag of an existing favorite
     *
     * @param eventType - the favorited event type
     * @param synchronizedExt - the new synchronised_ext value
     */
    private static void setSynchronisedExt(EventType eventType, int synchronizedExt) {
        long serial = eventType.getSerial();
        ContentValues contentValues = new ContentValues();
        contentValues.put("synchronised_ext", synchronizedExt);
        getDatabase().update("IndexFavorites", contentValues, "serial = ? AND pid = ?",
                new String[] {
                        String.valueOf(serial), StorageManager.getDbName()
                });
    }

    /**
     * Update the favorite state in the favorites index table ("synchronised" field).
     *
     * @param eventType    - the event type that should be reflected in the index
     * @param syncStatus   - 0 - not synchronised, 1 - synchronised
     * @param active       - the rank
     * @param updated_date - the timestamp to store, or null for the current time
     */
    public static void setFavorite(EventType eventType, int syncStatus, int active, String updated_date) {
        saveFavorite(eventType, syncStatus, active, updated_date, "synchronised");
    }

    /**
     * Saves/updates a favorite with its appropriate sync'ing field
     * @param eventType - the favorited event type
     * @param syncStatus - the sync status to store
     * @param active - the rank
     * @param updated_date - the timestamp to store, or null for the current time
     * @param field - 0 or 1 for "synchronised" (0 stores status 0), 2 for "synchronised_ext"
     */
    public static void updateFavoriteSync(EventType eventType, int syncStatus, int active, String updated_date, int field) {
        // Field 0 stores status 0 in "synchronised" whatever syncStatus is. Any value other than
        // 0, 1 or 2 does nothing.
        switch (field) {
            case 1 : saveFavorite(eventType, syncStatus, active, updated_date, "synchronised");
                break;
            case 2 : saveFavorite(eventType, syncStatus, active, updated_date, "synchronised_ext");
                     // This runs after saveFavorite because saveFavorite forces synchronised_ext
                     // to 0. Running it first would be overwritten.
                     setSynchronisedExt(eventType, syncStatus);
                     break;
            case 0 : setFavorite(eventType, 0, active, updated_date);
            default: break;
        }
    }


    /**
     * Common routine to create/update favorites within a specified synchronization/push field
     *
     * @param eventType - the favorited event type
     * @param syncStatus - the value stored in the given field
     * @param active - the rank
     * @param updated_date - the timestamp to store on update, or null for the current time
     * @param fieldName - the sync field to set
     */
    public static void saveFavorite(EventType eventType, int syncStatus, int active, String updated_date, String fieldName) {
        // Reads the row's current active state before writing. A null result means no row exists
        // yet for this serial and pid, so the method inserts. Any value, including 0 for a cleared
        // favorite, means it updates the existing row in place.
        Context c = Controller.getContext();
        String serial = String.valueOf(eventType.getSerial());

        ContentValues contentValues = new ContentValues();
        contentValues.put(fieldName, syncStatus);

        // Every save resets synchronised_ext to 0, even when fieldName is "synchronised_ext". That
        // is why updateFavoriteSync case 2 calls setSynchronisedExt afterwards: it writes the real
        // value back.
        contentValues.put("synchronised_ext", 0); //this will be modified somewhere else

        contentValues.put("active", active);
        Integer findActive = findActiveState(c, eventType.getSerial());
        if (findActive == null) {
            // Index tags are added only when a brand new row is created with status 0. A favorite
            // that arrives already synchronised (status 1) skips tagging.
            if (syncStatus == 0) {
                ProductBase.getInstance().getComponent(TagSyncService.class).addIndexTags(eventType);
            }

            contentValues.put("serial", serial);
            contentValues.put("pid", StorageManager.getDbName());
            contentValues.put("name", eventType.getName());
            getLegacyDatabase(c).insert("IndexFavorites", null, contentValues);

        } else {
            // Only updates refresh the timestamp. A null updated_date stamps the current time.
            // Inserted rows get no timestamp from this method.
            contentValues.put("timestamp", updated_date == null ? DateUtil.formatDatabaseDate(new Date()) : updated_date);
            getLegacyDatabase(c)
                    .update("IndexFavorites", contentValues, "serial = ? AND pid = ?", new String[] {
                            serial, StorageManager.getDbName()
                    });
        }
    }

    /**
     * Sets the sync status of the items based upon the provided ids
     *
     * @param ids - the row ids to mark as synchronised
     */
    public static void markSynchronised(Collection<Integer> ids) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("synchronised", 1);
        // The ids are joined directly into the SQL. An empty collection produces "_id IN ()".
        getDatabase().update("IndexFavorites", contentValues, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?",
                new String[] { StorageManager.getDbName() });
    }

    /**
     * Check to see if the passed in eventType is currently a favorite
     *
     * @param c        - use to get the local db
     * @param serial - the serial of the eventType
     * @return - true it eventType is in the favorite index
     */
    public static boolean isFavorite(Context c, long serial) {

        SQLiteDatabase db = getLegacyDatabase(c);
        String[] projection = new String[] { "serial" };
        // Only rows with rank 1 or higher count as favorites. Cleared rows remain in the table
        // with active 0.
        String where = "serial = ? AND pid = ? AND active >= 1";
        String[] args = new String[] {
                Long.toString(serial), StorageManager.getDbName()
        };
        Cursor cur = db.query("IndexFavorites", projection, where, args, null, null, null);
        boolean found_fav = cur.moveToFirst();
        cur.close();
        return found_fav;
    }

    /**
     * Find and return the active state of the object represented by the passed
     * in serial or null if not found
     *
     * @param c        - the calling context
     * @param serial - the serial to lookup
     * @return Integer / null
     */
    public static Integer findActiveState(Context c, long serial) {
        SQLiteDatabase db = getLegacyDatabase(c);
        String[] projection = new String[] { "active" };
        String where = "serial = ? AND pid = ?";
        String[] args = new String[] {
                Long.toString(serial), StorageManager.getDbName()
        };
        Cursor cur = db.query("IndexFavorites", projection, where, args, null, null, null);
        Integer val = null;
        if (cur != null) {
            // The loop reads every match and keeps the last row's active value. This assumes at
            // most one row per serial and pid.
            while (cur.moveToNext()) {
                val = cur.getInt(0);
            }
            cur.close();
        }
        return val;
    }

    /**
     * Sets a new rank on a favorite and marks it as not synchronised
     *
     * @param c - the calling context
     * @param eventType - the favorited event type
     * @param activeState - the new rank
     */
    public static void updateActiveState(Context c, EventType eventType, int activeState) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("active", activeState);
        // Resetting synchronised to 0 queues the rank change for getUnsynchronised. The fresh
        // timestamp lets the sync order the change.
        contentValues.put("synchronised", "0");

        contentValues.put("timestamp", DateUtil.formatDatabaseDate(new Date()));
        getLegacyDatabase(c)
                .update("IndexFavorites", contentValues, "serial = ? AND pid = ?", new String[] {
                        String.valueOf(eventType.getSerial()), StorageManager.getDbName()
                });
    }


    /**
     * Removes a favorite and prepares to sync it
     * @param eventType - the event type to remove from the favorites
     */
    public static void clearFavorite(EventType eventType) {
        ContentValues contentValues = new ContentValues();

        // The row is kept with active 0 rather than deleted, so the removal can still be synced.
        // Both sync flags are reset.
        contentValues.put("active", "0");
        contentValues.put("synchronised", "0");

        //data insync would be marked someplace else
        contentValues.put("synchronised_ext", "0");
        contentValues.put("timestamp", DateUtil.formatDatabaseDate(new Date()));
        getDatabase().update("IndexFavorites", contentValues, "serial = ? AND pid = ?",
                new String[] {
                        String.valueOf(eventType.getSerial()), StorageManager.getDbName()
                });
    }

    /**
     * @return - a projection of favorite serials
     */
    public static String getProjection() {
        return UserDataDatabase.queryJoinedColumn("IndexFavorites", "serial", "pid", "active");
    }

    /**
     * Get a list of all unsynchronized favorites out of the local database
     */
    public static Cursor getUnsynchronised() {
        // This returns an open cursor that the caller must close. Rows include cleared ones
        // (active 0) so removals get sent.
        return getDatabase().query("IndexFavorites", new String[] {
                "_id", "serial", "timestamp", "active"
        }, "pid = ? AND synchronised=0", new String[] {
                StorageManager.getDbName()
        }, null, null, null);
    }

    /**
     * Acquires the cursor with iterable values to be batch processed
     */
    public static Cursor getUnsynchronisedExt() {
        // Same as getUnsynchronised but keyed on synchronised_ext. The caller must close the
        // cursor.
        return getDatabase().query("IndexFavorites", new String[] {
                "_id", "serial", "timestamp", "active"
        }, "pid = ? AND synchronised_ext=0", new String[] {
                StorageManager.getDbName()
        }, null, null, null);
    }
}
