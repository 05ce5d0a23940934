/*
 * Represents an attendee category by serial and builds the SQL for listing categories.
 * queryCategories puts optional filter and permission joins into one SqlQuery, adding bound
 * arguments in the same order as their placeholders, and wraps it in a QueryCursorLoader.
 * queryAllCategories and hasMultipleCategories reuse it with no filter. A single instance gets its
 * title either from setTitle or from the static hydrator, which reads the title column by serial.
 */
package com.selbero.azimov.data;

import org.json.JSONArray;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.SQLException;

/**
 * A super simple class for keeping track of attendee categories
 */
public class AttendeeCategory extends DataObject {

    /**
     * Shared by all instances; it selects only the title, matched on serial through the ?1
     * placeholder.
     */
    private static final DataObject.CursorLoader hydrator = new DataObject.CursorLoader("SELECT " +
            "title " +
            "FROM attendees.attendee_category WHERE serial = ?1") {

        @Override
        protected String getQuery(DataObject objectToLoad) {

            return "hydrate( " + objectToLoad.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject objectToLoad, Cursor cursor) throws SQLException {

            final AttendeeCategory ac = (AttendeeCategory)objectToLoad;

            // Column 0 is title, the only selected column; null is the fallback, so name can end
            // up null.
            ac.name = SqliteDB.getStringOrDefault(cursor, 0, null);

            closeCursor();
        }
    };

    public AttendeeCategory(long serial) {
        super(serial);
    }

    /**
     * Query all categories
     * @param context   the context for post query
     * @param tlid      the TLID to limit the query to
     * @return          the cursor loader
     */
    public static QueryCursorLoader queryCategories( final Context context, final String tlid) {

        // Without the attendee database no loader is built and callers get null, which
        // hasMultipleCategories checks for.
        if (!AttendeeApi.getInstance().hasDb())
            return null;

        final SqlQuery query = new SqlQuery();

        // DISTINCT is needed because the link joins yield one row per attendee link, and _id is
        // the column name Android cursor adapters expect. The inner join keeps only categories
        // with at least one link.
        query.append(
                "SELECT distinct ac.serial AS _id, ac.title, ac.picture_url FROM attendees.attendee_category as ac" +
                        " JOIN attendees.attendee_category_links AS acl on category = ac.serial"
        );

        if ( !TextUtils.isEmpty(tlid)) {

            // Binding is positional, so this argument must be added before any permission
            // arguments because its placeholder comes earlier in the SQL. The whole tlid is bound
            // as one value, not split into a list.
            query.append(" JOIN attendees.attendee AS a ON acl.attendee = a.serial"
                    + " JOIN attendees.attendee_top_filter AS atf ON a.attendee_top_filter_ref = atf.uid AND atf.uid IN ( ? ) COLLATE NOCASE"
            );
            query.addArg(tlid);
        }

        final boolean permissionPresent = EventAttendee.hasPermissionTables();

        if (permissionPresent) {

            // A second alias of the attendee table keeps this join separate from the tlid join.
            // The LEFT joins keep attendees that have no permission links, giving them a NULL
            // p.permission.
            query.append(" JOIN attendees.attendee AS at ON acl.attendee = at.serial");
            query.append(" LEFT JOIN attendees.attendee_permission_links AS apl ON at.serial = apl.attendee ");
            query.append(" LEFT JOIN attendees.permission AS p ON p.serial = apl.permission");
        }

        query.append(" WHERE ac.active = 1");

        if (permissionPresent) {

            // This mirrors EventAttendee's bindList: an empty permission list binds "" so that the SQL
            // never contains "IN ()".
            final StringBuilder placeholders = new StringBuilder();
            // For example, permissions a and b produce "?,?" with args a then b, giving IN (?,?).
            for (String permission : SyncPrefs.getUserPermissions()) {
                if (placeholders.length() > 0)
                    placeholders.append(',');
                placeholders.append('?');
                query.addArg(permission);
            }

            if (placeholders.length() == 0) {
                placeholders.append('?');
                query.addArg("");
            }

            // A row passes when the attendee holds one of the user's permissions or has no
            // permission link at all.
            query.append(" AND (p.permission IN (" + placeholders + ") OR p.permission IS NULL)");
        }

        query.append(" ORDER BY ac.sort_order, ac.title");

        return new QueryCursorLoader(context, query);
    }

    public static boolean hasMultipleCategories(Context context) {

        // Counts all active categories. A null loader, a failed getCursor or a null cursor each
        // yield false, and the cursor is closed once it is counted.
        final QueryCursorLoader loader = queryAllCategories(context);

        if (loader != null) {

            Cursor cursor = null;
            try {
                cursor = loader.getCursor();
            } catch (final Exception e) {

                Logger.error("AttendeeCategory", "atLeastTwoCategory", e);
            }

            if (cursor!= null) {

                final int count = cursor.getCount();
                cursor.close();

                return count > 1;
            }
        }

        return false;
    }

    /**
     * Query all categories
     * @param context   the context for post query
     * @return          the cursor loader
     */
    public static QueryCursorLoader queryAllCategories(final Context context) {

        return queryCategories(context, null);
    }

    @Override
    protected void closeCursor() {

        hydrator.load(this);
    }

    public void setTitle(String title) {

        loaded = true;

        name = title;
    }

    /**
     * Get the DB Table
     */
    @Override
    public String getTableName() {

        return "attendees.attendee_category";
    }

    @Override
    public String getDescription() {

        return "/attendees";
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        DataObject that = (DataObject) obj;

        // Equality rests on serial alone, among objects of exactly the same class.
        return serial == that.serial;
    }

    @Override
    public String getTypeName() {

        return "attendee_category";
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * @return the category as sent in a profile update: the list of the selected category's serial
     */
    public JSONArray toJson() {
        // A single-element array holding this category's serial; for example, serial 7 gives [7].
        JSONArray categories = new JSONArray();
        categories.put(getSerial());
        return categories;
    }
}
