package com.selbero.azimov.data;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.access.Visibility;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

/**
 * Search queries
 * 
 */
public class SearchQueries {

    /**
     * Query to find events that match the search term.
     * 
     * @param context
     *             the context to use
     * @param text
     *             <p>
     *             text to search for
     * @param limit
     *             not used
     * @param category
     *             the category group name to filter on, may be empty
     * @return a cursor for the autocomplete query
     */
    public static QueryCursorLoader eventQuery(Context context, String text, long limit, String category) {
        String columns;
        columns = Event.columns().join();
        // The Allowed table is optional, so its column, join and visibility filter are only added
        // when it exists.
        boolean joinAllowed = SqliteDB.tableExists(DatabaseManager.getOpenDatabase(), "Allowed");
        if (joinAllowed) {
            columns += ", allowed";
        }

        String join = "";
        join += " LEFT JOIN venue ON event.venue = venue.serial";

        // Left join the venues main parent
        join += " LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial";

        // If we have colors enabled for schedule also query category join
        if (AppConfig.isEnableCategoryColorInSchedule()) {
            // This is an inner JOIN, so with category colours enabled, events without a category
            // link drop out of results.
            join += " JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial LEFT JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category";
        }

        if (joinAllowed) {
            join += " LEFT JOIN Allowed ON id = event.serial AND type = 'event'";
        }

        String filter = "";
        // If we should filter on category
        if (!TextUtils.isEmpty(category)) {
            join += " LEFT JOIN event_event_category_links ON event.serial=event_event_category_links.event";
            join += " LEFT JOIN event_category ON event_category.serial=event_event_category_links.event_category";

            // Single quotes are doubled because the category is written straight into the SQL
            // text. For example, O'Neil becomes O''Neil.
            String escapedCategory = category.replace("'", "''");
            // The localized header category also matches events with no category link at all.
            if (category.equals(LocalizedStrings.getSearchEventHeader())) {
                // Support 'no category' results as well
                filter += " AND (event_event_category_links.group_name IS NULL";
                filter += " OR event_event_category_links.group_name = '" + escapedCategory + "')"; 
            } else {
                filter += " AND event_event_category_links.group_name = '" + escapedCategory + "'";
            }
        }

        if (joinAllowed) {
            // Rows with no Allowed entry, where allowed is NULL, stay visible.
            filter += " AND (allowed != " + Visibility.invisible.getColumnValue()  + " OR allowed IS NULL)";
        }

        // Only show "whats on" events if configured
        if (AppConfig.isSearchFilterShowWhatson()) {
            filter += " AND event.show_whatson = 1";
        }

        return SearchQueries.buildSearchQuery(context, "event", text, columns, join, filter, "event.serial", ",event.time_start");
    }

    /**
     * Query to find event types that match the search term.
     *
     * @param context
     *             the context to use
     * @param text
     *             <p>
     *             text to search for
     * @param limit
     *             not used
     * @param category
     *             the category group name to filter on, may be empty
     * @param excludeType
     *             detail display types to leave out, may be null
     * @return a cursor for the autocomplete query
     */
    public static QueryCursorLoader eventTypeQuery(Context context, String text, long limit, String category, String [] excludeType) {
        String columns;
        columns = EventType.columns.join();

        // The configured extra where clause must begin with " AND", since filter is appended after
        // "WHERE 1".
        String join = AppConfig.getSearchIndexExtraJoin();
        String filter = AppConfig.getSearchIndexExtraWhere();

        join += " LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type";
        join += " LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category";

        // If we should filter on category
        if (!TextUtils.isEmpty(category)) {
            String escapedCategory = category.replace("'", "''");
            if (category.equals(LocalizedStrings.getSearchIndexHeader())) {
                // Support 'no category' results as well
                filter += " AND (event_type_event_type_category_links.group_name IS NULL";
                filter += " OR event_type_event_type_category_links.group_name = '" + escapedCategory + "')";
            } else {
                filter += " AND event_type_event_type_category_links.group_name = '" + escapedCategory + "'";
            }
        }

        // Leave out the excluded detail display types
        if( excludeType != null && excludeType.length > 0 ){
            // The excluded types are joined into an IN list without escaping quotes.
            filter += " AND event_type.details_display_type NOT IN ('" + TextUtils.join("','", excludeType) + "')";
        }

        return SearchQueries.buildSearchQuery(context, "event_type", text, columns, join, filter, "event_type.serial", "");
    }

    /**
     * Build generic search query for speakers, venue and event queries
     * 
     * @param context
     *             the context to create the query with
     * @param table
     *             the table to query
     * @param text
     *             the text to be used in the query
     * @param columns
     *             the columns to be returned in the query
     * @param join
     *             the join part of the query
     * @param filter
     *             the filter applied to the joined result
     * @param group
     *             the group name for the query. Leave blank for no group part.
     * @param sort
     *             appended to the sort after the result relevance.
     * @return a query cursor for the search query model
     */
    private static QueryCursorLoader buildSearchQuery(Context context, String table, String text, String columns,
                                                     String  join, String filter, String group, String sort) {

        // An empty search still returns a valid, empty cursor through the always-false "0=1"
        // clause.
        if (TextUtils.isEmpty(text)) {
            // just return empty result when search is empty
            return new QueryCursorLoader(context, DatabaseManager.getOpenDatabase().getDatabase(), table, new String[] { "serial AS _id" }, "0=1", null, "name");
        } else {

            // Escape single quotes for the words that are written into the query
            String[] singleWords = text.replaceAll("'", "''").split(" ");

            String distanceQuery = "";
            String wordFilter;

            // If the search text has several words also give hits for each single word
            if (singleWords.length > 1) {

                wordFilter = "";

                // Lower score on singular
                distanceQuery = "";

                for (String iter : singleWords) {

                    // do not use single letter words
                    if (iter.length() > 1) {
                        // Each extra word that matches adds 25 to bonus. %S upper-cases the word,
                        // but LIKE ignores ASCII case, so matching is unaffected.
                        distanceQuery += String.format("LIKE('%%%S%%',name) *25 + ", iter);
                        wordFilter += String.format(" OR (name LIKE '%%%s%%')", iter);
                    }
                }

            } else {
                wordFilter = "";
            }

            String groupby = (!TextUtils.isEmpty(group)) ? (" GROUP BY " + group) : "";
            String selectString = !TextUtils.isEmpty(columns) ? columns + "," : "";

            // The score weights are ranked by match type: exact 300, first word 140, middle word
            // 120, last word 80, prefix 75, suffix 50, substring 25, and a search-column match 50.
            // The ?1 to ?8 placeholders line up with the bind array below, so the order of both
            // must be kept together.
            String query = "SELECT  "
                    + selectString
                    + "bonus "
                    + "FROM ( "
                    + "SELECT *, "
                    + "   LIKE(?1, name) * 300 + "
                    + "   LIKE(?2, name) * 140 + "
                    + "   LIKE(?3, name) * 120 + "
                    + "   LIKE(?4, name) * 80 + "
                    + "   LIKE(?5, name) * 75 + "
                    + "   LIKE(?6, name) * 50 + "
                    + "   LIKE(?7, name) * 25 + "
                    + "   LIKE(?8, IFNULL(search,'')) * 50 +"
                    + distanceQuery
                    + " 0 AS bonus "
                    + " FROM " + table
                    + " WHERE ((name LIKE ?7) "
                    + "   OR (search LIKE ?7) "
                    + wordFilter + " ) "
                    + ") AS " + table
                    + " " + (join == null ? "" : join)
                    + " WHERE 1 " + (filter == null ? "" : filter)
                    + groupby
                    + " ORDER BY bonus DESC, " + table + ".name COLLATE NOCASE ASC" + sort;


            // Check if the limit is set in configuration
            final String limit = AppConfig.getSearchResultsLimit();
            if (Util.isNotBlank(limit)) {
                // An unparsable or negative configured limit means no LIMIT clause is added.
                final int limitSize = HashUtils.parseIntOr(limit, -1);
                if (limitSize > -1) {
                    query += " LIMIT " + limitSize;
                }
            }

            // Pass the query to get cursor
            return new QueryCursorLoader( context, DatabaseManager.getOpenDatabase().getDatabase(), query, new String[] { text, text + " %", "% " + text + " %",  "% " + text, text + "%",  "%" + text, "%" + text + "%", "%" + text + "%"});
        }
    }

    /**
     * Query to find venues that match the search term.
     * 
     * @param context
     *             the context to use
     * @param filter
     *             extra joins to use
     * @param extraColumns
     *             extra columns to get if needed to e.g push in lat long to get distance from current
     * @param text
     *             the text to search for
     * @param showWhatsOn
     *            if true, filter to only show "whats on" venues
     * @return a cursor for the autocomplete query
     */
    public static QueryCursorLoader venueQuery(Context context, String filter, String extraColumns, String text, boolean showWhatsOn) {
        String columns;

        // decorate the "venue.serial" to "venue.serial as _id" and append the other passed columns.
        if (!TextUtils.isEmpty(extraColumns)) {
            columns = "venue.serial as _id," + extraColumns;
        } else {
            columns = "venue.serial as _id";
        }

        String whatsOnFilter = "";
        if (AppConfig.isSearchFilterShowWhatson() && showWhatsOn && SqliteDB.fieldExists(DatabaseManager.getOpenDatabase(), "venue", "show_whatson") ) {
            whatsOnFilter = " AND show_whatson = 1";
        }

        // The venue filter argument is passed as the join part, and no GROUP BY is used.
        return SearchQueries.buildSearchQuery(context, "venue", text, columns, filter, whatsOnFilter, null, "");
    }

    /**
     * Query to find venues that match the search term.
     * 
     * @param context
     *             the context to use
     * @param filter
     *            any extra joins to use
     * @param extraSelect
     *             extra select fields if needed
     * @param text
     *             the text to search for
     * @return a cursor for the autocomplete query
     */
    public static QueryCursorLoader searchQuery( Context context, String filter, String extraSelect, String text ) {
        return venueQuery(context, filter, extraSelect, text, true);
    }

}
