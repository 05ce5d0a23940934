/*
 * Category model for events: it loads one category's fields from event_category and builds the SQL
 * for category lists. Both list builders return a QueryCursorLoader whose columns are id, event
 * count, name, picture URL, sort order, children and left image, in that order. They adapt to the
 * schema on the device by checking for optional columns and tables before adding clauses. Selected
 * category ids are saved per top filter in UserPrefs as a comma list, keyed by selectionKey.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.favorite.AvailabilityCheck;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

/**
 * Model for single category
 */
public class EventCategory extends CategoryModel {

    /**
     * Loads name, picture URL and top filter reference for one serial; readRow reads the columns
     * by position, so their order must match this SELECT.
     */
    static final DataObject.CursorLoader HYDRATOR = new DataObject.CursorLoader(
            "SELECT name, picture_url, top_filter_ref FROM event_category WHERE serial = ?1") {

        @Override
        protected String getQuery(DataObject dataObject) {
            // Gives a label built from the serial, not SQL.
            return "hydrate( " + dataObject.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject dataObject, Cursor c)
                throws SQLException {
            EventCategory category = (EventCategory) dataObject;

            category.name = c.getString(0);
            // A missing picture URL is kept as null.
            category.picture = SqliteDB.getStringOrDefault(c, 1, null);
            category.topFilterRef = c.getInt(2);
        }

    };

    private int topFilterRef;

    public EventCategory(long serial) {
        super("event_category", serial);
    }

    /**
     * Get the number of categories of the given parent
     *
     * @param parentUuid
     *            The parent UUID
     * @return The count
     */
    public static long countById(long parentUuid) {
        return queryParentRef("event_category", parentUuid);
    }

    public static QueryCursorLoader buildListQuery(Context context,
            long topFilter, long parentUuid) {
        // The show_in_filters clause is added only when the column exists in the open database.
        String showInFilters = "";
        if (SqliteDB.fieldExists(DatabaseManager.getOpenDatabase(),
                "event_category", "show_in_filters")) {
            showInFilters = " AND cat.show_in_filters = 1";
        }
        String catNotNull = showInFilters
                + " AND cat.name is not NUll AND cat.name !=''";

        String joinCategoryTopFilter = "";
        String canFilterTopFilter = "";
        boolean topFilterWorking = SqliteDB.tableExists(
                DatabaseManager.getOpenDatabase(),
                "event_category_top_filter_links");

        // A top filter of -1 means no top filter limit; otherwise the link table is joined when it
        // exists, and the category's own top_filter_ref column is used when it does not. Example:
        // topFilter 7 with no link table adds " AND (cat.top_filter_ref=7) ".
        if (topFilter != -1 && topFilterWorking) {
            joinCategoryTopFilter = " JOIN event_category_top_filter_links "
                    + "ON event_category_top_filter_links.event_category = cat.serial "
                    + "AND event_category_top_filter_links.top_filter = "
                    + topFilter;
        } else if (topFilter != -1 && !topFilterWorking) {
            canFilterTopFilter = " AND (cat.top_filter_ref=" + topFilter + ") ";
        }

        // By default only root categories are listed: those that are never a child at depth above
        // 0 in the closure table. A given parent lists its direct children through parent_ref.
        String parentRefLimit = " AND cat.serial not in ( select child_ref from event_category_closure where depth > 0)";
        // Limit to the children of the given parent
        if (parentUuid != -1) {
            parentRefLimit = " AND cat.parent_ref = " + parentUuid + " ";

        }

        // The event count is always 0 here, and children is a comma list of direct child serials.
        String query = "SELECT cat.serial AS _id, 0 as num_events, "
                + "cat.name, cat.picture_url, IFNULL(cat.sort_order, 0),"
                + "group_concat(DISTINCT child.serial) as children";

        // A missing left_image_url column is replaced by an empty string so the column count stays
        // the same.
        if (SqliteDB.fieldExistsInCurrentDb("event_category", "left_image_url")) {
            query += " , cat.left_image_url";
        } else {
            query += ", ''";
        }

        query += " FROM event_category AS cat "
                + " LEFT JOIN event_category AS child "
                + "ON child.parent_ref = cat.serial "
                + " LEFT JOIN event_event_category_links AS links " +
                "ON cat.serial = links.event_category "
                + (joinCategoryTopFilter == null ? "" : joinCategoryTopFilter)
                + " WHERE 1 "
                + canFilterTopFilter
                +  parentRefLimit
                + catNotNull + " GROUP BY cat.serial"
                + " ORDER BY 5 ASC, cat.name ASC";

        SqlQuery sQuery = new SqlQuery();
        sQuery.append(query);

        return new QueryCursorLoader(context, sQuery);
    }

    /**
     * The show_in_list clause applies only when that column exists; the query counts events and
     * leaves out children.
     */
    public static QueryCursorLoader buildListQueryWithFilters(Context context,
            long topFilter, long parentUuid, String selectedUuids,
            boolean includeAll, String extraWhere) {
        String showInList = "";
        if (SqliteDB.fieldExists(DatabaseManager.getOpenDatabase(),
                "event_category", "show_in_list")) {
            showInList = " AND cat.show_in_list = 1";
        }
        return newQuery(context, topFilter, parentUuid, selectedUuids,
                includeAll, showInList, extraWhere, false, true);
    }

    private static QueryCursorLoader newQuery(Context context, long topFilter,
            long parentUuid, String selectedUuids, boolean includeAll,
            String showInList, String extraWhere, boolean withChildren, boolean withCount) {

        SqlQuery sqlQuery = buildSqlQuery(context, topFilter, parentUuid, selectedUuids,
                includeAll, showInList, extraWhere, withChildren, withCount);

        return new QueryCursorLoader(context, sqlQuery);
    }

    public static void saveSelection(Context context, Set<Long> selectedIds) {
        final String value = TextUtils.join(",", selectedIds);

        UserPrefs.getDefault().putString(selectionKeyForCurrent(context),
                value);
    }

    private static SqlQuery buildSqlQuery(Context context, long topFilter,
            long parentUuid, String selectedUuids, boolean includeAll,
            String showInList, String extraWhere, boolean withChildren,
                                          boolean withCount) {

        String canFilterTopFilter = "";
        boolean topFilterWorking = SqliteDB.tableExists(
                DatabaseManager.getOpenDatabase(),
                "event_category_top_filter_links");

        // With the link table, the top filter join is added to extraWhere, which is placed after
        // the joins and before WHERE, so extraWhere has to hold join clauses or be empty.
        if (topFilter != -1 && topFilterWorking) {
            if (extraWhere == null) {
                extraWhere = "";
            }
            extraWhere = extraWhere + " JOIN event_category_top_filter_links "
                    + "ON event_category_top_filter_links.event_category = cat.serial "
                    + "AND event_category_top_filter_links.top_filter = "
                    + topFilter;
        } else if (topFilter != -1 && !topFilterWorking) {
            canFilterTopFilter = " AND (cat.top_filter_ref=" + topFilter + ") ";
        }

        String parentRefLimit = " AND cat.serial not in ( select child_ref from event_category_closure where depth > 0)";
        // A given parent picks categories one level below it through the closure table.
        if (parentUuid != -1) {
            parentRefLimit = " AND ecc.parent_ref=" + parentUuid
                    + " AND  ecc.depth = 1 ";

        }

        // Extra "all" row, prepended when includeAll is set
        String allRowQuery = "SELECT -1 as _id, (SELECT COUNT(serial) FROM event), '"
                + context.getString(R.string.all)
                + "' as name, '', -1, 0, ''";

        // The selected ids are a comma list placed inside IN, and only used when not empty.
        String selectedFilterSql = TextUtils.isEmpty(selectedUuids) ? "" : " AND links2.event_category IN (" + selectedUuids + ") ";

        String childColumn = " 0";

        if (withChildren) {
            childColumn = "group_concat(child.serial) as children";
        }

        String categoryQuery = "SELECT cat.serial AS _id,"
                + ((withCount) ? " count(distinct(links.event)) as num_events," : "0 as num_events,")
                + " cat.name, cat.picture_url, IFNULL(cat.sort_order, 0),"
                + childColumn;

        if (SqliteDB.fieldExistsInCurrentDb("event_category", "left_image_url")) {
            categoryQuery += " , cat.left_image_url";
        } else {
            categoryQuery += ", ''";
        }

        categoryQuery += " FROM event_category AS cat ";
        if (withChildren) {
            categoryQuery += " LEFT JOIN event_category AS child "
                    + "ON child.parent_ref = cat.serial ";
        }
        // ecc2 reaches the category and its descendants, so links covers events in any of them;
        // links2 then keeps only events that are also linked to a selected category.
        categoryQuery += " LEFT JOIN event_category_closure AS ecc "
                + "ON ecc.child_ref = cat.serial "

                + " LEFT JOIN event_category_closure AS ecc2 "
                + "ON ecc2.parent_ref = ecc.child_ref "

                + " LEFT JOIN event_event_category_links AS links "
                + "ON ecc2.child_ref = links.event_category "

                + (TextUtils.isEmpty(selectedUuids) ? "" : " LEFT JOIN event_event_category_links AS links2 " +
                "ON links2.event = links.event ");

                categoryQuery += (extraWhere == null ? "" : extraWhere);

                categoryQuery += " WHERE 1 " + canFilterTopFilter + parentRefLimit
                + showInList + selectedFilterSql
                + " GROUP BY cat.serial " + "ORDER BY 5 ASC, cat.name ASC";

        SqlQuery newQuery = new SqlQuery();
        // In SQLite the trailing ORDER BY of categoryQuery orders the whole UNION result, the
        // "all" row included.
        newQuery.append(includeAll ? allRowQuery + " UNION " + categoryQuery : categoryQuery);

        return newQuery;
    }

    /**
     * One key per top filter serial, so each top filter keeps its own selection.
     */
    public static String selectionKey(long topFilterUuid) {
        return "com.selbero.azimov.model.EventCategory.SELECTED"
                + topFilterUuid;
    }

    /**
     * Get the name of the given category
     *
     * @param uuid
     *            The category ID
     * @return The name of the category
     */
    public static String getNameById(long uuid) {
        return queryName("event_category", uuid);
    }

    /**
     * Clear any saved selections
     *
     * @param ctx
     *            The context
     */
    public static void clearSelection(Context ctx) {
        // Removes the saved selection of every serial TopFilter.getSerials(true) returns.
        for (long uuid : TopFilter.getSerials(true)) {
            UserPrefs.getDefault().remove(selectionKey(uuid));
        }
    }

    public static String selectionKeyForCurrent(Context ctx) {
        long topFilterUuid = TopFilter.getSelectedSerial(ctx);
        return selectionKey(topFilterUuid);
    }

    /**
     * Reads the comma list saved by saveSelection for the current top filter; an empty or missing
     * value gives an empty set. Example: "3,8" gives {3, 8}.
     */
    public static Set<Long> loadSelection(Context ctx) {
        String selected = UserPrefs.getDefault().getString(
                selectionKeyForCurrent(ctx), "");
        Set<Long> selectedSet = new HashSet<>();

        if (selected.length() > 0) {
            for (String sel : selected.split(",")) {
                selectedSet.add(Long.valueOf(sel));
            }
        }

        return selectedSet;
    }

    public static boolean isTableEmpty(Context ctx) {
        // The result is cached under "EventCategoryisEmpty", and the count query runs only when
        // CacheSettings has no value yet.
        boolean worked = CacheSettings.getCachedBoolean(
                "EventCategoryisEmpty", new AvailabilityCheck() {
                    @Override
                    public boolean isAvailable() {
                        return getDoubleSetting(
                                "SELECT COUNT(*) FROM event_category", 0D) == 0D;
                    }
                });
        return worked;
    }

    @Override
    protected final void closeCursor() {
        // Fills name, picture and top filter reference through HYDRATOR.
        EventCategory.HYDRATOR.load(this);
    }

    @Override
    public String getTableName() {
        return "event_category";
    }

    @Override
    public void onPrepare(Context ctx) {

    }

    @Override
    public void onDetach(Context ctx) {

    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public String getPrefix() {
        return "ec";
    }

    @Override
    public String getPictureUrl() {
        return getColumn("picture_url");
    }

    public String getBackgroundColor() {
        return getColumn("background_color");
    }

    public String getTextColor() {
        return getColumn("text_color");
    }
}
