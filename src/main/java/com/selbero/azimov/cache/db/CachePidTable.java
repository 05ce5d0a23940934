/*
 * Caches the multi-event catalog, one row per event keyed by pid, in a table of the persistent
 * storage database behind a lazily created instance kept for the process. saveEvents upserts feed
 * events and builds a lowercase search column; the access timestamp is set and cleared on its own
 * to track recently opened events. Read methods return cursors filtered by featured flag,
 * category, whether the event has ended, search text, original ids or distance from a location,
 * and ordered by a SortOrder column. All public methods synchronize on the instance.
 */
package com.selbero.azimov.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.CatalogEvent;
import com.selbero.azimov.data.PersistentStorage;
import com.pritelor.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * CachePidTable keeps the multi-event catalog: one row per event (pid) of the "pid" table of the
 * persistent storage, with its featured flag and the time the user last opened it.
 */
public class CachePidTable {

    private static final String LOG_TAG = "CachePidTable";
    private static final String TABLE = "pid";

    /** Rows whose event has not ended yet. */
    private static final String NOT_PAST = "(time_stop IS NULL OR datetime(time_stop) >= datetime('now'))";
    /** Rows whose event has ended. */
    private static final String PAST = "datetime(time_stop) < datetime('now')";

    /**
     * The orders the catalog can be listed in, with the column each sorts by.
     */
    public enum SortOrder {
        DATE("time_start", "SEMANTICS_multi_event_list_sort_date_title", R.string.SEMANTICS_multi_event_list_sort_date_title),
        /**
         * DISTANCE has an empty column because its order is computed in getNearbyEventsByCategory;
         * when passed to select, the empty column means no ORDER BY.
         */
        DISTANCE("", "SEMANTICS_multi_event_list_sort_distance_title", R.string.SEMANTICS_multi_event_list_sort_distance_title),
        NAME("title COLLATE NOCASE", "SEMANTICS_multi_event_list_sort_alphabetical_title", R.string.SEMANTICS_multi_event_list_sort_alphabetical_title);

        private final String column;
        private final String settingKey;
        private final int defaultName;

        SortOrder(String column, String settingKey, int defaultName) {
            this.column = column;
            this.settingKey = settingKey;
            this.defaultName = defaultName;
        }

        /**
         * @return the ORDER BY column of this order ("" for distance, which is computed)
         */
        public String getColomnName() {
            return column;
        }

        /**
         * @return the localized tab title of this order
         */
        public String getDisplayName() {
            return Settings.getLocalizedString(settingKey, defaultName);
        }
    }

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static CachePidTable instance;
    private final SQLiteDatabase database;

    private CachePidTable(Context applicationContext) {
        PersistentStorage persistentStorage = new PersistentStorage();
        persistentStorage.init(applicationContext);
        database = persistentStorage.getDatabase();
    }

    public synchronized static CachePidTable getInstance(Context context) {
        if (instance == null) {
            // Built on the application context, so the kept instance holds no activity.
            instance = new CachePidTable(context.getApplicationContext());
        }
        return instance;
    }

    // ------------------------------------------------------------------ writing

    /**
     * Saves catalog events: a known pid is updated (its access time kept), a new one inserted.
     *
     * @param featured 1 for the featured events, 0 for the others
     */
    public synchronized void saveEvents(List<CatalogEvent> events, int featured) {
        try {
            database.beginTransaction();
            for (CatalogEvent event : events) {
                ContentValues values = toValues(event, featured);
                // Updates first and inserts only when no row has that pid. Columns missing from
                // the values, such as access_timestamp, keep their stored value, so a re-sync
                // keeps the recently opened list.
                int updated = database.update(TABLE, values, "pid = ?", new String[]{event.getPid()});
                if (updated == 0) {
                    database.insert(TABLE, null, values);
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.logDebug(LOG_TAG, e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    private static ContentValues toValues(CatalogEvent event, int featured) {
        ContentValues values = new ContentValues();
        values.put("pid", event.getPid());
        values.put("title", event.getTitle());
        values.put("time_start", event.getTimeStart());
        values.put("time_stop", event.getTimeStop());
        values.put("start_date_tz", event.getStartDateTz());
        values.put("end_date_tz", event.getEndDateTz());
        values.put("tz", event.getTz());
        values.put("city", event.getCity());
        values.put("country", event.getCountry());
        values.put("gps_lat", event.getGpsLat());
        values.put("gps_lng", event.getGpsLng());
        values.put("picture_url", event.getPictureUrl());
        values.put("picture_thumb", event.getPictureThumb());
        values.put("background_image_url", event.getBackgroundImageUrl());
        values.put("description", event.getDescription());
        values.put("website", event.getWebsite());
        values.put("venue", event.getVenue());
        values.put("active", event.getActive());
        values.put("featured", featured);
        // Stored as text, so the category = ? clause in categoryWhere compares against the id's
        // decimal string.
        values.put("category", String.valueOf(event.getCategory()));
        values.put("original_id", event.getOriginalId());
        values.put("original_code", event.getOriginalCode());
        values.put("registration_link", event.getRegistrationLink());
        values.put("store_link", event.getStoreLink());
        values.put("password_reset_page_url", event.getPasswordResetPageUrl());
        values.put("auth_url", event.getAuthUrl());
        values.put("auth_token", event.getAuthToken());
        // Flags are stored as 1 or 0, and isFeatured and isLoginRequired compare them with "1"; a
        // null magic-link flag is stored as 0.
        values.put("login_required", event.isLoginRequired() ? 1 : 0);
        values.put("extra", event.getExtra());
        values.put("magic_link_enabled", Boolean.TRUE.equals(event.getMagicLinkEnabled()) ? 1 : 0);
        // Example: title "Expo", city "Paris", an empty country and venue "Hall A" give "expo
        // paris hall a".
        values.put("search", searchText(event));
        return values;
    }

    /**
     * @return the lower case text the catalog search matches against
     */
    private static String searchText(CatalogEvent event) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{event.getTitle(), event.getCity(), event.getCountry(), event.getVenue()}) {
            if (!TextUtils.isEmpty(part)) {
                // Uses the same no-argument toLowerCase as searchEvents, so the stored text and
                // the query are lowercased alike.
                sb.append(part.toLowerCase()).append(' ');
            }
        }
        return sb.toString().trim();
    }

    public synchronized void deleteAll() {
        database.delete(TABLE, null, null);
    }

    /**
     * Records that the user opened the event now.
     */
    public synchronized void updateAccessTimestamp(String pid) {
        // CURRENT_TIMESTAMP stores UTC text that sorts by time, so getRecentlyAccessed lists the
        // latest opened event first.
        database.execSQL("UPDATE pid SET access_timestamp = CURRENT_TIMESTAMP WHERE pid = ?", new Object[]{pid});
    }

    /**
     * Removes the event from the recently opened ones.
     */
    public synchronized void clearAccessTimestamp(String pid) {
        database.execSQL("UPDATE pid SET access_timestamp = NULL WHERE pid = ?", new Object[]{pid});
    }

    // ------------------------------------------------------------------ single values

    private String getString(String column, String pid) {
        Cursor cursor = null;
        try {
            cursor = database.query(TABLE, new String[]{column}, "pid = ?", new String[]{pid}, null, null, null);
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

    /**
     * @return a column of an event's row (e.g. "picture_thumb"), null when unknown
     */
    public synchronized String getStringFromPid(String pid, String column) {
        return getString(column, pid);
    }

    public synchronized boolean isFeatured(String pid) {
        // An integer 1 reads back through getString as "1", so only a stored 1 counts as featured.
        return "1".equals(getString("featured", pid));
    }

    public synchronized boolean isLoginRequired(String pid) {
        return "1".equals(getString("login_required", pid));
    }

    public synchronized String getOriginalCode(String pid) {
        return getString("original_code", pid);
    }

    public synchronized String getRegistrationLink(String pid) {
        return getString("registration_link", pid);
    }

    // ------------------------------------------------------------------ lists

    private Cursor select(String where, String[] args, String orderBy) {
        // A null or empty orderBy becomes null, so the query has no ORDER BY.
        return database.query(TABLE, null, where, args, null, null, TextUtils.isEmpty(orderBy) ? null : orderBy);
    }

    public synchronized Cursor getAllEvents() {
        return select(null, null, "time_start");
    }

    /**
     * @param featured 1 for the featured events, 0 for the others
     */
    public synchronized Cursor getFeaturedEvents(Context context, int featured) {
        // Example: featured 1 binds "1" and lists the featured events by start time.
        return select("featured = ?", new String[]{String.valueOf(featured)}, "time_start");
    }

    /**
     * @return the events that have not ended, soonest first
     */
    public synchronized Cursor getCurrentEvents(Context context) {
        return select(NOT_PAST, null, "time_start");
    }

    public synchronized Cursor getEventsByTitle(Context context) {
        return select(null, null, SortOrder.NAME.getColomnName());
    }

    public synchronized Cursor getRecentlyAccessed() {
        // Events never opened have a null timestamp and are left out; clearAccessTimestamp takes
        // an event off this list.
        return select("access_timestamp IS NOT NULL", null, "access_timestamp DESC");
    }

    public synchronized Cursor searchEvents(Context context, String text) {
        // Example: "  Paris " becomes "%paris%" and matches any event whose search text contains
        // paris; a null or blank query becomes "%%" and matches every row.
        String term = text == null ? "" : text.trim().toLowerCase();
        return select("search LIKE ?", new String[]{"%" + term + "%"}, "time_start");
    }

    /**
     * Adds the category argument to args and returns the matching clause. A negative id, such as
     * -1 for all categories, adds no argument and returns an always-true clause, so callers can
     * append AND conditions either way.
     */
    private static String categoryWhere(int categoryId, List<String> args) {
        // inactive events are listed too: opening one shows "coming soon" (EventPidOpener)
        if (categoryId < 0) {
            return "1 = 1";
        }
        args.add(String.valueOf(categoryId));
        return "category = ?";
    }

    /**
     * @param categoryId the category, -1 for all
     * @param sortColumn the column to sort by ("" keeps the table order)
     */
    public synchronized Cursor getEventsByCategory(int categoryId, String sortColumn) {
        List<String> args = new ArrayList<>();
        String where = categoryWhere(categoryId, args);
        return select(where, args.toArray(new String[0]), sortColumn);
    }

    public synchronized Cursor getActiveEventsByCategory(int categoryId, String sortColumn) {
        List<String> args = new ArrayList<>();
        String where = categoryWhere(categoryId, args) + " AND " + NOT_PAST;
        return select(where, args.toArray(new String[0]), sortColumn);
    }

    public synchronized Cursor getPastEventsByCategory(int categoryId, String sortColumn) {
        List<String> args = new ArrayList<>();
        String where = categoryWhere(categoryId, args) + " AND " + PAST;
        return select(where, args.toArray(new String[0]), sortColumn);
    }

    /**
     * @return the events nearest to a location first, null without a location
     */
    public synchronized Cursor getNearbyEvents(Location location) {
        return getNearbyEventsByCategory(-1, location);
    }

    public synchronized Cursor getNearbyEventsByCategory(int categoryId, Location location) {
        // Without a location no query runs, and the caller gets null instead of a cursor.
        if (location == null) {
            return null;
        }
        List<String> args = new ArrayList<>();
        // Events without coordinates are left out, since no distance can be computed for them.
        String where = categoryWhere(categoryId, args) + " AND gps_lat IS NOT NULL AND gps_lng IS NOT NULL";
        String lat = String.valueOf(location.getLatitude());
        String lng = String.valueOf(location.getLongitude());
        // Arguments bind in placeholder order: latitude twice and longitude twice for the distance
        // expression, then the category argument, if any, for the WHERE clause.
        List<String> all = new ArrayList<>();
        all.add(lat);
        all.add(lat);
        all.add(lng);
        all.add(lng);
        all.addAll(args);
        // Distance is the sum of the squared differences in degrees, which orders rows without a
        // square root. Example: from 48.0, 2.0, an event at 48.3, 2.4 gets 0.09 + 0.16 = 0.25.
        return database.rawQuery("SELECT *, ((CAST(gps_lat AS REAL) - ?) * (CAST(gps_lat AS REAL) - ?)"
                + " + (CAST(gps_lng AS REAL) - ?) * (CAST(gps_lng AS REAL) - ?)) AS distance"
                + " FROM pid WHERE " + where + " ORDER BY distance", all.toArray(new String[0]));
    }

    /**
     * @param ids the original ids as a list, e.g. "(12,34)"
     */
    public synchronized Cursor getEventsByOriginalIds(String ids, String orderBy) {
        return byOriginalIds(ids, NOT_PAST, orderBy);
    }

    public synchronized Cursor getPastEventsByOriginalIds(String ids, String orderBy) {
        return byOriginalIds(ids, PAST, orderBy);
    }

    private Cursor byOriginalIds(String ids, String when, String orderBy) {
        List<String> args = new ArrayList<>();
        // Example: "(12,'34', )" gives the arguments 12 and 34. Parentheses and single quotes are
        // stripped and blank entries dropped, so each id binds to its own placeholder.
        String list = ids == null ? "" : ids.replace("(", "").replace(")", "").replace("'", "");
        for (String id : list.split(",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                args.add(id.trim());
            }
        }
        if (args.isEmpty()) {
            // No ids gives a WHERE of 0, which matches nothing, so the caller still gets an empty
            // cursor rather than null.
            return select("0", null, null);
        }
        // One placeholder per id, so three ids give ?,?,?.
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < args.size(); i++) {
            marks.append(",?");
        }
        // The when clause limits the result to events not yet ended or to events already ended.
        return select("original_id IN (" + marks + ") AND " + when, args.toArray(new String[0]), orderBy);
    }
}
