/*
 * Models one event type row and builds the SQLite queries that list event types, their child
 * types, events, sponsors and categories. Static builders and instance query methods put SQL text
 * and positional arguments into a SqlQuery and wrap it in a QueryCursorLoader; instance methods
 * key everything on this row's serial. The name, picture, top filter and enabled fields are filled
 * on demand by one static hydrator, built on first use in initHydrator and run from closeCursor.
 * The column list shared by the list queries is a static ClassNameList built once by initColumns,
 * whose extra columns depend on AppConfig flags read at that moment. Favorite state is kept in
 * FavoriteIndex, which onPrepare and onDetach update.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.access.Visibility;
import com.selbero.azimov.favorites.FavoriteIndex;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.ClassNameList;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import net.sqlcipher.SQLException;

/**
 * Event Type is an Index Item. An event type has sessions, sponsors and a role.
 */
public class EventType extends QuickPlayHelper {

    /**
     * Builds the shared column list on the first call, then adds top_right_image_url only when the
     * current database has that field, so older schemas still get a valid SELECT.
     */
    public static ClassNameList getColumns() {
        if (columns == null) {
            initColumns();
        }
        ClassNameList subCols = columns;
        if (SqliteDB.fieldExistsInCurrentDb("event_type", "event_type" + ".top_right_image_url")) {
            subCols.add("event_type" + ".top_right_image_url");
        }
        return subCols;
    }

    /**
     * Null until initColumns runs; after that it holds the column expressions that getColumns
     * hands out.
     */
    public static ClassNameList columns = null;

    /**
     * Maps an original serial to the local serial of the matching event_type row.
     */
    public static long findSerial(String original_serial) {
        return DataObject.findSerialByOriginal("event_type", original_serial);
    }

    /**
     * With subcategory headers on, categorySerial -1 lists every event type left-joined to all its
     * categories; any other value keeps event types linked to that category or, with
     * bIncludeDepth, to its descendants down to getIndexCategoriesLevels levels. With headers off,
     * it keeps event types linked to any category listed under categorySerial in the closure
     * table, and topFilterRef is not applied.
     */
    public static QueryCursorLoader buildEventTypeQuery(Context context, long categorySerial, long topFilterRef, boolean bIncludeDepth,
                                                        String... sortPrefixes) {

        SqlQuery query = new SqlQuery();
        // Stays 0 unless bIncludeDepth is set, so only the chosen category itself is matched.
        int iDepth = 0;

        query.append("SELECT DISTINCT " + EventType.getColumns().join() + " FROM event_type");

        if (AppConfig.isEnableSubcategoryListHeaders()) {
            if (categorySerial == -1) {
                query.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
                query.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");

            } else {
                // This is the first placeholder, and the categorySerial argument added below binds
                // to it because it is added before the top filter argument.
                query.append(" LEFT JOIN event_type_category ON event_type_category.serial=?");
                if (bIncludeDepth) {
                    iDepth = AppConfig.getIndexCategoriesLevels();
                }
                // Each pass joins one more generation through parent_ref. For iDepth 2,
                // event_type_category_0 holds the children of the chosen category and
                // event_type_category_1 holds their children, so the link condition below accepts
                // the category, its children and its grandchildren.
                for (int i = 0; i < iDepth; i++) {
                    query.append(" LEFT JOIN event_type_category AS event_type_category_" + i);
                    query.append(" ON event_type_category_" + i + ".parent_ref=");
                    if (i == 0) {
                        query.append("event_type_category.serial");
                    } else {
                        query.append("event_type_category_" + (i - 1) + ".serial");
                    }
                }
                query.append(" JOIN event_type_event_type_category_links");
                query.append(" ON event_type.serial=event_type_event_type_category_links.event_type AND (event_type_event_type_category_links.event_type_category=event_type_category.serial");
                for (int i = 0; i < iDepth; i++) {
                    query.append(" OR event_type_event_type_category_links.event_type_category=event_type_category_" + i + ".serial");
                }
                query.append(")");
                query.addArg(String.valueOf(categorySerial));
            }
            // An always-true condition, so the optional filter can be appended as AND without
            // checking whether a WHERE exists yet.
            query.append(" WHERE 1");
            if (topFilterRef != -1) {
                query.append(" AND event_type.top_filter_ref = ?");
                query.addArg(String.valueOf(topFilterRef));
            }
        } else {
            // Through the closure table, a link to any category whose closure parent_ref equals
            // categorySerial qualifies.
            query.append(" JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type" +
                    " JOIN event_type_category_closure ON event_type_event_type_category_links.event_type_category=event_type_category_closure.child_ref");
            query.append(" WHERE event_type_category_closure.parent_ref = ?");
            query.addArg(String.valueOf(categorySerial));
        }
        // One row per event type, even when several category links or descendant joins matched it.
        query.append(" GROUP BY event_type.serial");

        // Each sort prefix becomes an event_type column in the ORDER BY clause.
        query.append(ArrayUtils.join(" ORDER BY", " event_type.", ",", "", sortPrefixes));

        return new QueryCursorLoader(context, query);

    }

    /**
     * Reads the original_serial stored for a local serial.
     */
    public static String getOriginalSerial(long serial) {

        return getStringSettingOrEmpty("SELECT original_serial FROM event_type WHERE serial = '" + serial + "'", null);

    }

    /**
     * Uses the row's own venue_ref. When that is -1, it falls back to the event table, but only
     * when the events of this type have exactly one distinct venue. For example, events at venues
     * 7 and 7 give a count of 1 and return 7, while venues 7 and 9 give 2 and keep -1.
     */
    public int resolveVenue() {
        int venue_ref = this.getIntegerField("venue_ref", Integer.valueOf(-1));
        // resolve via Event when all events of this type share one venue
        if (venue_ref == -1 && DatabaseManager.getOpenDatabase().queryInteger("event", "count(distinct venue)",
                "event_type= ?1", new String[]{String.valueOf(this.serial)}, "event_type", null, null,
                Integer.valueOf(0)).intValue() == 1) {
            // Every event of this type has the same venue at this point, so any returned row gives
            // that venue.
            return DatabaseManager.getOpenDatabase().queryInteger("event", "venue",
                    "event_type = ?", new String[]{String.valueOf(this.serial)}, null, null, null,
                    Integer.valueOf(-1)).intValue();
        }

        return venue_ref;
    }

    /**
     * Returns the name of a linked entity, or null when no link exists or the query fails. With no
     * ORDER BY, the row used when several entities are linked is not fixed.
     */
    public String getRole() {
        String query = "SELECT " +
                "entity.name" +
                " FROM event_event_type_links links" +
                " JOIN entity ON entity.serial=links.entity_ref" +
                " WHERE links.event_type = " + this.getSerial();

        String role = null;
        try {
            Cursor cursor = DatabaseManager.getOpenDatabase().rawQuery(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    role = cursor.getString(0);
                }
                cursor.close();
            }

        } catch (Throwable e) {
            // The error is logged and not rethrown, so callers only see a null role.
            Logger.error("Index", "getRole", e);
        }

        return role;
    }

    /**
     * Each load builds the shared hydrator if needed and then fills this object's fields from its
     * row.
     */
    @Override
    protected void closeCursor() {
        initHydrator();
        hydrator.load(this);
    }

    /**
     * Same children as queryCategories, but ordered only by the event types' own sort fields.
     */
    public QueryCursorLoader queryAllChildren(Context context) {
        return this.queryChildEventTypes(context, false);
    }

    /**
     * Has Simple Layout.
     */
    public boolean isSimpleDisplay() {

        // A display_style of 1 means simple. A missing row gives the default -1, which yields
        // false.
        return  1 == getIntSetting("SELECT display_style from event_type WHERE serial = " + this.getSerial(), -1);
    }

    /**
     * FavoriteIndex decides the next favorite state and the returned value.
     */
    @Override
    public int toggleFavorite(Context context, int layoutId) {
        return FavoriteIndex.cycleFavoriteState(context, this, layoutId);
    }

    /**
     * Lists events linked to this type in start-time order. When category colors are on and the
     * schema has background_color, the category joins are LEFT if uncolored events are included.
     * Otherwise they are inner joins that keep only events in a category with a non-empty
     * background color.
     */
    public final QueryCursorLoader queryEvents(Context context) {
        SqlQuery query = new SqlQuery();
        // Checked once and reused for the select list, the join and the filter, so the allowed
        // column is never selected without its join.
        boolean hasAllowed = SqliteDB.tableExists(DatabaseManager.getOpenDatabase(), "Allowed");
        String allowedColumn = hasAllowed ? ", allowed" : "";
        query.append("SELECT DISTINCT " + Event.columns().join() + allowedColumn + " FROM event");
        query.append(" JOIN event_event_type_links ON event_event_type_links.event = event.serial");
        query.append(" LEFT JOIN venue ON event.venue = venue.serial");
        query.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
        if (AppConfig.isShowEventCategoryColors()
                && SqliteDB.fieldExists(DatabaseManager.getOpenDatabase(), "event_category", "background_color")) {
            if (AppConfig.isIncludeUncoloredEvents()) {
                query.append(" LEFT");
            }
            query.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            if (AppConfig.isIncludeUncoloredEvents()) {
                query.append(" LEFT");
            }
            query.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }
        if (hasAllowed) {
            // Only Allowed rows of type 'event' for this event's serial attach to it.
            query.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }
        query.append(" WHERE event_event_type_links.event_type = ?");
        if (hasAllowed) {
            // hide events marked invisible
            query.append(" AND (allowed != " + Visibility.invisible.getColumnValue() + " OR allowed IS NULL)");
        }
        // Collapses the duplicate rows that multiple category links would produce.
        query.append(" GROUP BY event.serial");
        query.append(" ORDER BY event.time_start");
        // Binds the single placeholder in the WHERE clause to this type's serial.
        query.addArg(Long.toString(this.getSerial()));
        return new QueryCursorLoader(context, query);
    }

    /**
     * Returns the serials of the linked categories as _id. The caller must close the cursor; the
     * method returns null when the query throws.
     */
    @Deprecated
    public Cursor getCategoryLinks() {
        try {
            return DatabaseManager.getOpenDatabase().rawQueryWithArgs(
                    "SELECT DISTINCT event_type_category as _id FROM event_type_event_type_category_links where event_type = ?1",
                    new String[]{String.valueOf(getSerial())});
        } catch (Throwable e) {
            Logger.error("Index.categories()", e.toString());
            return null;
        }

    }

    /**
     * topFilterRef is only set by the hydrator, so the row is loaded before the field is read.
     */
    public int getTopFilterRef() {
        this.ensureLoaded();
        return this.topFilterRef;
    }

    /**
     * Returns the raw venue_ref, -1 when absent, without resolveVenue's fallback to events.
     */
    public int getVenueRef() {
        return this.getIntegerField("venue_ref", Integer.valueOf(-1));
    }

    @Override
    public String getDescription() {
        return "/index";
    }

    /**
     * Shows the number of sessions associated with an Event Type.
     */
    public int countEvents() {
        // Counts link rows for this type. The count is read as a double and truncated to int, and
        // 0 is the default.
        return this.getDoubleSetting("SELECT COUNT(*) FROM event_event_type_links WHERE event_type=" + this.getSerial(),
                Double.valueOf(0.0)).intValue();
    }

    /**
     * Same children as queryAllChildren, ordered so rows of one category come together.
     */
    public QueryCursorLoader queryCategories(Context context) {
        return queryChildEventTypes(context, true);
    }

    /**
     * Lists the direct child event types linked through event_type_event_type_links. When
     * bCategories is true, rows are ordered by category first so category headers group together.
     * This method obtains the columns through getColumns, which builds them when needed.
     */
    public QueryCursorLoader queryChildEventTypes(Context context, boolean bCategories) {
        SqlQuery query = new SqlQuery();

        query.append("SELECT DISTINCT "
                + getColumns().join()
                + " FROM event_type");

        // Rows where this event type is the child, restricted by the WHERE clause to the children
        // of this parent.
        query.append(" JOIN event_type_event_type_links ON event_type.serial=event_type_event_type_links.event_type_child");
        // LEFT joins keep children that have no category. For a child with several categories,
        // SQLite chooses which category's values the grouped row carries.
        query.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        query.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        query.append(" WHERE event_type_event_type_links.event_type_parent = ? ");
        query.append(" GROUP BY event_type.serial");
        query.append(" ORDER BY ");
        if (bCategories) {
            query.append("event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, ");
        }
        // Final tie-breakers, compared case-insensitively.
        query.append("event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");

        query.addArg(Long.toString(this.getSerial()));
        return new QueryCursorLoader(context, query);

    }

    @Override
    protected String replaceForType(String value, Map<String, String> aliases, String token,
                                    String sub_type, String match, String field, boolean encode) {
        // For an "event" match, the token is replaced with the named column of this type's first
        // event. The alias for sub_type is removed with replaceAll, so it is treated as a regular
        // expression; for example, alias "Room " turns "Room 12" into "12". The value is
        // URL-encoded when encode is set. With no event, or with any other match, the superclass
        // handles it.
        if (match.equals("event")) {
            long event_serial = this.getFirstEventSerial();
            if (event_serial > 0) {
                Event event = new Event(event_serial);
                String fieldValue = event.getColumn(field);

                if (aliases != null) {
                    String alias = aliases.get(sub_type);
                    if (!TextUtils.isEmpty(alias)) {
                        fieldValue = fieldValue.replaceAll(alias, "");
                    }
                }

                if (encode) {
                    try {
                        fieldValue = URLEncoder.encode(fieldValue, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.error("Index", "parseMatch", e);
                    }
                }

                return value.replace(token, fieldValue);
            }
        }
        return super.replaceForType(value, aliases, token, sub_type, match, field, encode);
    }

    @Override
    public String getTypeName() {
        return "event_type";
    }

    @Override
    public String getTableName() {
        return "event_type";
    }

    /**
     * Short prefix also used as the alias of event_type in the hydrator query.
     */
    @Override
    public String getPrefix() {
        return "et";
    }

    /**
     * First reads an event whose event_type column points here, with no fixed order when several
     * do. A result of 0 or -1 (the default for no row) falls back to the earliest event linked by
     * time_start, and -1 is returned when none exists.
     */
    public long getFirstEventSerial() {
        long event_serial = getDoubleSetting("SELECT serial FROM event WHERE event_type=" + this.getSerial(),
                Double.valueOf(-1.0)).intValue();

        // fall back to the earliest event linked to this type
        if (event_serial == 0 || event_serial == -1) {
            return getDoubleSetting("SELECT DISTINCT event.serial FROM event"
                    + " JOIN event_event_type_links AS link ON link.event = event.serial"
                    + " WHERE link.event_type = " + this.getSerial()
                    + " ORDER BY event.time_start ASC"
                    + " LIMIT 1", Double.valueOf(-1.0)).intValue();
        }

        return event_serial;
    }

    @Override
    public String getPictureBigUrl() {
        return this.getColumn("picture_big_url");
    }

    /**
     * Returns 0 when the row has no category ref.
     */
    public int getCategoryRef() {
        return this.getIntegerField("event_type_category_ref", Integer.valueOf(0));
    }

    @Override
    public boolean isSelectable() {
        // Selectable exactly when FavoriteIndex currently lists this serial as a favorite.
        return FavoriteIndex.isFavorite(Controller.getContext(), serial);
    }

    @Override
    public boolean isBookmarkable() {
        return true;
    }

    /**
     * Paired with onDetach, which clears the favorite that this adds.
     */
    @Override
    public void onPrepare(Context context) {
        FavoriteIndex.addFavorite(this);
    }

    @Override
    public void onDetach(Context context) {
        FavoriteIndex.clearFavorite(this);
    }

    /**
     * Returns null, not an empty loader, when the sponsor link table does not exist, so callers
     * must handle null. The sponsor serial is exposed as _id.
     */
    public QueryCursorLoader querySponsors(Context context) {
        if (SqliteDB.tableExists(DatabaseManager.getOpenDatabase(), "sponsor_event_type_links")) {
            return new QueryCursorLoader(context,
                    DatabaseManager.getOpenDatabase().getDatabase(),
                    "SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url "
                            + " FROM sponsor_event_type_links as link JOIN sponsor ON link.sponsor = sponsor.serial "
                            + " WHERE link.event_type = ?1",
                    new String[]{String.valueOf(getSerial())});
        }

        return null;
    }

    /**
     * Only the serial and table are stored; other fields are loaded later by the hydrator.
     */
    public EventType(long serial) {
        super(serial, "event_type");
    }

    /**
     * IS NOT NULL still accepts an empty color string, unlike the <>'' test in queryEvents. With
     * no ORDER BY, which of several colored categories is returned is not fixed. The method
     * returns null when none is found or the query throws.
     */
    public EventTypeCategory getCategoryWithColor(Context context) {
        try {
            // Select the first linked category that has a background color.
            Cursor cursor = DatabaseManager.getOpenDatabase().rawQueryWithArgs(
                    "SELECT event_type_category.serial" +
                            " FROM event_type_category JOIN event_type_event_type_category_links ON event_type_category = event_type_category.serial" +
                            " WHERE event_type = ?1 AND event_type_category.background_color IS NOT NULL LIMIT 1",
                    new String[]{String.valueOf(this.getSerial())});

            EventTypeCategory category = cursor.moveToFirst() ? new EventTypeCategory(cursor.getInt(0)) : null;
            cursor.close();

            return category;
        } catch (Throwable e) {
            Logger.error("Index.getCategoryWithColor()", e.toString());
            return null;
        }

    }

    /**
     * Built once and shared by every EventType, because the query is the same and only the bound
     * serial differs.
     */
    private void initHydrator() {
        if (hydrator != null) {
            return;
        }

        // "1" is passed to columnAlias together with the favoritable column, and readRow treats a
        // value of 1 as enabled.
        String query = "SELECT et.name, et.picture_url, et.top_filter_ref, "
                + SqliteDB.columnAlias("event_type", "favoritable", "1", "et.favoritable")
                + " FROM event_type AS et"
                + " WHERE et.serial = ?1";
        hydrator = new DataObject.CursorLoader(query) {

            @Override
            protected String getQuery(DataObject dataObject) {
                return "hydrate( " + dataObject.getSerial() + " )";
            }

            // Column indexes must follow the SELECT order: name, picture_url, top_filter_ref,
            // favoritable.
            @Override
            protected void readRow(DataObject dataObject, Cursor cursor) throws SQLException {
                EventType eventType = (EventType) dataObject;
                eventType.name = cursor.getString(0);
                eventType.picture = SqliteDB.getStringOrDefault(cursor, 1, null);
                eventType.topFilterRef = cursor.getInt(2);
                // enabled is true only when the value is exactly 1.
                eventType.enabled = 1 == cursor.getInt(3);
            }
        };
    }

    /**
     * serial is aliased as _id, which Android cursor adapters require. group_name comes from the
     * links table, so every query using these columns must join
     * event_type_event_type_category_links. The AppConfig flags are read only on this first build,
     * because the list is cached in columns.
     */
    private static void initColumns() {
        columns = new ClassNameList(
                "event_type.serial _id",
                "event_type.name",
                "event_type.name_index",
                "event_type.sort_order",
                "event_type.subtitle",
                "event_type.picture_url",
                "event_type.display_style",
                "event_type.details_display_type",
                "event_type_event_type_category_links.group_name AS event_type_event_type_category_links__group_name"
        );
        if (AppConfig.isEnableSubcategoryListHeaders()) {
            columns.add("(SELECT GROUP_CONCAT(event_type_category.name, ', ') FROM event_type et JOIN event_type_event_type_category_links ON et.serial = event_type_event_type_category_links.event_type LEFT JOIN event_type_category ON event_type_category.serial = event_type_event_type_category_links.event_type_category WHERE et.serial = event_type.serial)" +
                    " event_type_category__name");
        }
        if (AppConfig.isShowIndexRowSubtitle2() && AppConfig.isIndexShowEventCount()) {
            // The per-row event count is added only when both the second subtitle line and event
            // counts are enabled.
            columns.add("(SELECT COUNT(*) FROM event_event_type_links WHERE event_type=event_type.serial) AS 'event_type.event_count'");
        }
    }

    /**
     * Shared, lazily built loader; see initHydrator.
     */
    private static DataObject.CursorLoader hydrator;
    /**
     * Filled by the hydrator's readRow; read it through getTopFilterRef so the row is loaded
     * first.
     */
    private int topFilterRef;

    /**
     * @return the group names of all index items, or null if there are none
     */

    public static String[] getGroupNames() {
        Cursor cursor = null;

        try {
            // Rows with no group name get the localized search index header. Its single quotes are
            // doubled so the SQL literal stays valid. Grouping on the raw group_name folds all
            // nulls into that one header.
            String query = "SELECT IFNULL(etetcl.group_name,'" + LocalizedStrings.getSearchIndexHeader().replace("'", "''") + "') FROM event_type et"
                    + " JOIN event_type_event_type_category_links etetcl ON etetcl.event_type = et.serial"
                    + " JOIN event_type_category etc ON etc.serial = etetcl.event_type_category"
                    + " GROUP BY etetcl.group_name" // group name on the links table
                    + " ORDER BY etc.sort_order, etetcl.group_name"; // group name on the links table

            cursor = DatabaseManager.getOpenDatabase().rawQueryWithArgs(query, null);
            // An empty result falls through to return null rather than an empty array.
            if (cursor != null && cursor.getCount() > 0) {
                // Sized from the row count, so the loop fills it exactly.
                String[] headers = new String[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    headers[i++] = cursor.getString(0);
                }
                return headers;
            }

        } catch (Throwable e) {
            Logger.error("Index.groupNames()", e.toString());
        } finally {
            // Runs on every path, including the early return of the headers.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Whether an event has details of its own, rather than showing those of its event type: true
     * when the event has a details display type, or when it has no event type.
     *
     * @param eventSerial the event
     * @param type        the event's event type, 0 for none
     */
    public static boolean hasDetails(long eventSerial, long type) {
        // No event type means the event must show its own details, so no query is needed.
        if (type <= 0) {
            return true;
        }
        String displayType = DatabaseManager.getOpenDatabase().queryString("event", "details_display_type",
                "serial = ?", new String[]{String.valueOf(eventSerial)}, null, null, null, null);
        // A null or empty details_display_type means the event uses its type's details.
        return !TextUtils.isEmpty(displayType);
    }
}
