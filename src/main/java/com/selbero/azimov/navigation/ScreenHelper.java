/*
 * Resolves a navigation target (Nav) to a row of the screen table, giving its analytics name,
 * title, params and tabs. Lookups go through two caches on a lazily created singleton: uriCache
 * maps a Nav's URI string to an already chosen ScreenMatch, and pathCache holds screen rows
 * grouped by path once cacheScreens has run. Until pathCache has content, lookups fall back to a
 * per-path database query whose result is stored in uriCache. Among rows sharing a path, the row
 * whose unique params match the most Nav params wins. A row without unique params is chosen only
 * when no row matched at least one param.
 */
package com.selbero.azimov.navigation;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.Settings;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ScreenMatch;
import com.pritelor.core.app.ScreenRow;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class to return results from the screen table.
 */
public class ScreenHelper {
    private static final String TAG = "ScreenHelper";

    private static ScreenHelper instance = null;

    /**
     * Keyed by Uri.toString() of a Nav; only queryScreen fills it, and only when a match was
     * found, so misses query again on every call.
     */
    private HashMap<String, ScreenMatch> uriCache;
    /**
     * Readable screen rows grouped by their path column, filled by cacheScreens in cursor order.
     */
    private HashMap<String, List<ScreenRow>> pathCache;

    /**
     * Param names from the AppConfig whitelist, handed to every ScreenMatch this class builds.
     */
    private Set<String> knownParams;
    /**
     * Set only after cacheScreens reads the whole table without an SQLiteException.
     */
    private boolean cacheLoaded;

    private static final String[] baseColumns = { "path", "title", "analytics",
            "analytics_enabled", "unique_params", "uri_params" };

    /**
     * Same as baseColumns plus tabs; readScreen reads by position, so the first six entries must
     * keep the same order in both arrays.
     */
    private static final String[] tabColumns = { "path", "title", "analytics",
            "analytics_enabled", "unique_params", "uri_params",
            "tabs" };

    private ScreenHelper() {

        uriCache = new HashMap<>();
        pathCache = new HashMap<>();
        knownParams = new HashSet<>();
        cacheLoaded = false;

        final String[] whiteListedParams = AppConfig.getWhiteListUrlParams();
        if (whiteListedParams != null) {
            for (int i = 0; i < whiteListedParams.length; i++) {
                knownParams.add(whiteListedParams[i]);
            }
        }
    }

    /**
     * Maps one cursor row to a ScreenRow by column position: 0 path, 1 title, 2 analytics, 3
     * analytics_enabled, 4 unique_params, 5 uri_params, 6 tabs when present. It returns null for a
     * row with no path, which every caller skips.
     */
    private ScreenRow readScreen(final Cursor cursor) {

        final String path = cursor.getString(0);
        if (path == null) {
            return null;
        }

        final String title = cursor.getString(1);
        if (Settings.isLiveApi() && title == null) {
            Logger.warn(TAG, "Path " + path + " has no title");
        }
        String analytics = cursor.getString(2);
        // A null or empty analytics value falls back to the title, so a row titled "Home" with no
        // analytics reports "Home" as its analytics name.
        if (TextUtils.isEmpty(analytics)) {
            analytics = title;
        }

        if (Settings.isLiveApi() && analytics == null) {
            Logger.warn(TAG, "Path " + path + " has no analytics");
        }

        final String uniqueParamsData = cursor.getString(4);

        // Unparseable unique_params JSON is only logged and stays null, so in matching the row
        // then behaves like one without unique params.
        JSONObject uniqueParams = null;
        if (Util.isNotBlank(uniqueParamsData)) {
            try {
                uniqueParams = new JSONObject(uniqueParamsData);
            } catch (final JSONException e) {
                Logger.debug(TAG, e.getMessage());
            }
        }
        
        // An SQLiteException while reading column 3 is logged and leaves the flag false.
        boolean analyticsEnabled = false;
        try {
            if (cursor.getInt(3) == 0) {
                analyticsEnabled = true;
            }
        } catch (SQLiteException e) {
            Logger.debug(TAG, e.toString());
        }

        final String requiredUriParams = cursor.getString(5);

        JSONArray tabs = null;

        // The tabs column is present only when buildQuery chose tabColumns, so the column count
        // decides whether it is read; invalid JSON leaves tabs null.
        final String tabsData = cursor.getColumnCount() > 6 ? cursor.getString(6) : null;
        if (Util.isNotBlank(tabsData)) {

            try {
                tabs = new JSONArray(tabsData);
            } catch (JSONException e) {
                Logger.debug(TAG, "Invalid query tabs" + path);
            }
        }

        return new ScreenRow(path, title, analytics, uniqueParams, analyticsEnabled, requiredUriParams, tabs);
    }

    /**
     * After reset, the next call builds a fresh instance with empty caches and cacheLoaded false.
     */
    public static ScreenHelper getInstance() {
        if (instance == null) {
            instance = new ScreenHelper();
        }
        return instance;
    }

    /**
     * Checks the live table for a tabs column, so databases without one can still be read with the
     * six base columns.
     */
    private SqlQuery.Builder buildQuery(final SqliteDB db) {

        // Return the right query from the appropriate database
        String[] columns = SqliteDB.fieldExists(db, "screen", "tabs") ? tabColumns
                : baseColumns;
        
        final SqlQuery.Builder queryBuilder = new SqlQuery.Builder().from("screen").columns(columns);
        return queryBuilder;
    }

    private String getPathForUri(final Uri uri) {
        ScreenMatch screenMatch = getScreenForUri(uri);
        // Returns the match's analytics name, not the row path, and null when queryScreen never
        // cached this URI.
        return screenMatch == null ? null : screenMatch.getAnalytics();
    }

    private ScreenMatch getScreenForUri(final Uri uri) {
        return uriCache.get(uri.toString());
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Get the best match for a section from the cache, querying the database if the cache is not loaded
     * 
     * @param in
     *            The section to match
     */
    private ScreenMatch findCachedScreen(final Nav in) {

        // With no bulk load and nothing in pathCache, every call goes to the database instead.
        if (!cacheLoaded && pathCache.isEmpty()) {
            return queryScreen(in);
        }

        String path = in.getPath();
        final List<ScreenRow> screens = pathCache.get(path);

        // No screen for this path
        if (screens == null) {
            return null;
        }

        ScreenMatch bestMatch = null;
        int maxMatchedParams = -1;

        // Example: row A has unique params matching 2 of the Nav's params and row B has none, so A
        // sets the max to 2 and B is skipped. If A matched 0 instead, a later B would replace it
        // because the max stays 0. Among rows with equal nonzero counts, the earlier row keeps its
        // place.
        for (final ScreenRow screen : screens) {

            if (screen.getUniqueParams() != null) {

                final int matchedParams = in.countMatchingParams(screen.getUniqueParams());
                if (matchedParams > maxMatchedParams) {
                    bestMatch = new ScreenMatch(in, knownParams, screen);
                    maxMatchedParams = matchedParams;
                }

            } else if (maxMatchedParams <= 0) {
                bestMatch = new ScreenMatch(in, knownParams, screen);
                maxMatchedParams = 0;
            }
        }

        return bestMatch;
    }

    /**
     * Query the screen potentially using optional and potentially disabled attributes. Add the appropriate results to
     * the uri cache such that this query only happens once per uri
     * 
     * @param in
     *            The section to match
     */
    private ScreenMatch queryScreen(final Nav in) {

        String path = in.getPath();
        Cursor cursor = null;
        SqliteDB db = DatabaseManager.getOpenDatabase();

        // Track the best match
        ScreenMatch bestMatch = null;
        int maxMatchedParams = -1;

        if (db != null && Util.isNotBlank(path)) {

            try {
                // Only rows for this exact path are fetched; with no open database or a blank
                // path, the query is skipped and null is returned.
                final SqlQuery query = buildQuery(db).whereArgs(" path = ? ", path).build();

                cursor = db.query(query);
                while (cursor.moveToNext()) {

                    final ScreenRow screenRow = readScreen(cursor);
                    if (screenRow == null) {
                        continue;
                    }
                    if (screenRow.getUniqueParams() != null) {

                        final int matchedParams = in.countMatchingParams(screenRow.getUniqueParams());
                        if (matchedParams > maxMatchedParams) {
                            bestMatch = new ScreenMatch(in, knownParams, screenRow);
                            maxMatchedParams = matchedParams;

                        }

                    } else if (maxMatchedParams <= 0) {
                        bestMatch = new ScreenMatch(in, knownParams, screenRow);
                        maxMatchedParams = 0;
                    }
                }

                if (bestMatch != null) {
                    // Caching under the Nav's URI lets later getPath, getTitle, getParams and
                    // getTabs calls for the same URI skip both the query and pathCache.
                    uriCache.put(in.toUri().toString(), bestMatch);
                }

            } catch (SQLiteException e) {
                // A query error is only logged; a match found before it is still returned but is
                // not cached.
                Logger.debug(TAG, e.getMessage());
            } finally {
                CursorUtils.closeQuietly(cursor);
            }
        }

        return bestMatch;
    }

    /**
     * Get the path for the given {@link Nav}
     */
    public String getPath(final Nav in) {

        // Tries uriCache first, then pathCache or the database; the result is the screen's
        // analytics name.
        String matchedPath = getPathForUri(in.toUri());

        if (matchedPath == null) {
            final ScreenMatch bestMatch = findCachedScreen(in);
            if (bestMatch != null) {
                matchedPath = bestMatch.getAnalytics();
            }
        }
        return matchedPath;
    }

    /**
     * Get the title for the given {@link Nav}
     */
    public String getTitle(final Nav in) {

        String title = null;

        final ScreenMatch screenMatch = getScreenForUri(in.toUri());
        if (screenMatch != null) {
            title = screenMatch.getName();
        }

        if (title == null) {
            // Unlike getPath, getParams and getTabs, a uriCache miss here queries the database
            // directly even when pathCache is loaded.
            final ScreenMatch bestMatch = queryScreen(in);
            if (bestMatch != null) {
                title = bestMatch.getName();
            }
        }

        // If still no title
        if (title == null) {
            // Falls back to the Nav's own title text when no screen, or no named screen, is found.
            title = in.getTitleText();
        }

        return title;
    }

    /**
     * Get the page label (the screen's analytics name) for the given {@link Nav}
     */
    public String getPageLabel(final Nav in) {
        return getPath(in);
    }

    /**
     * Get the params for the given {@link Nav}
     */
    public Map<String, String> getParams(final Nav in) {

        ScreenMatch screenMatch = getScreenForUri(in.toUri());
        if (screenMatch == null) {
            screenMatch = findCachedScreen(in);
        }

        // Returns a new empty map rather than null when nothing matches.
        return screenMatch == null ? new HashMap<String, String>() : screenMatch.getParams();
    }

    /**
     * Appends rows to existing pathCache lists without clearing them. If reading fails partway,
     * the rows already added stay while cacheLoaded stays false, yet findCachedScreen uses them
     * because pathCache is no longer empty.
     */
    public void cacheScreens() {

        SqlQuery query = null;
        Cursor cursor = null;
        SqliteDB db = DatabaseManager.getOpenDatabase();

        if (db != null) {

            // Get the query with analytic data
            query = buildQuery(db).build();

            try {

                cursor = db.query(query);
                while (cursor.moveToNext()) {
                    final ScreenRow screenRow = readScreen(cursor);
                    if (screenRow == null) {
                        continue;
                    }
                    final String screenRowRoot = screenRow.getPath();
                    List<ScreenRow> screenForRoot = pathCache.get(screenRowRoot);
                    if (screenForRoot == null) {
                        screenForRoot = new LinkedList<>();
                        pathCache.put(screenRowRoot, screenForRoot);
                    }

                    screenForRoot.add(screenRow);
                }

                cacheLoaded = true;

            } catch (SQLiteException e) {

                Logger.debug(TAG, "Error caching screen table items: " + e.getMessage());
            } finally {
                CursorUtils.closeQuietly(cursor);
            }
        }
    }

    /**
     * Get tabs for the given section
     * 
     * @param in
     *            The section to get the tabs for
     * @return the tabs for the given section
     */
    public JSONArray getTabs(final Nav in) {

        ScreenMatch screenMatch = getScreenForUri(in.toUri());
        if (screenMatch == null) {
            screenMatch = findCachedScreen(in);
        }
        
        // Returns null when no screen matches.
        return screenMatch != null ? screenMatch.getTabs() : null;
    }

}
