/*
 * Represents one attendee row and builds the SQL loaders that list, filter and search attendees in
 * the attendees database. Each static builder returns an empty loader when the database or table
 * is missing. It then adds optional category and permission joins and appends WHERE filters whose
 * IN lists go through bindList, so argument order follows append order. Instances load names and
 * picture lazily through the hydrator. They look up data-extension values in the attendee database
 * first, then in aux user data, then in SyncPrefs for the signed-in user's own serial. Permission
 * visibility is applied both in the queries and in hasSerial.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.Controller;
import com.selbero.azimov.favorites.AttendeeFavorites;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ProfileDataLoader;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendee entity
 */
public class EventAttendee extends DataObject {

    public static int FIELD_FIRST_NAME = 0;
    public static int FIELD_LAST_NAME = 1;
    public static int FIELD_PICTURE_URL = 2;
    public static int FIELD_SUBTITLE = 3;
    public static int FIELD_BONUS = 4;

    /**
     * Filled by the hydrator's readRow. getFirstName, getLastName and getFullName call
     * ensureLoaded before reading them.
     */
    String firstName;
    String lastName;

    /**
     * The hydrator reads columns by position, so readRow's indexes 0, 1 and 2 must follow the
     * order of this select list: first_name, last_name, picture_url.
     */
    private static final DataObject.CursorLoader hydrator = new DataObject.CursorLoader("SELECT " +
            "first_name, last_name, picture_url " +
            "FROM attendees.attendee WHERE serial = ?1") {
        
        // The returned text has the form "hydrate( 42 )" for serial 42. It is not the statement
        // itself, which is the SELECT given to the constructor.
        @Override
        protected String getQuery(DataObject objectToLoad) {
            return "hydrate( " + objectToLoad.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject objectToLoad, Cursor cursor) throws SQLException {

            // The cast holds because closeCursor passes this EventAttendee to the hydrator.
            final EventAttendee attendee = (EventAttendee)objectToLoad;

            // getStringOrDefault with a null default turns a SQL NULL column into a Java null.
            attendee.firstName = SqliteDB.getStringOrDefault(cursor, 0, null);
            attendee.lastName = SqliteDB.getStringOrDefault(cursor, 1,null);

            // A null last name leaves the display name as the first name alone; a null first name
            // with a last name yields "null Smith" through string concatenation.
            if (attendee.lastName != null)
                attendee.name = attendee.firstName + " " + attendee.lastName;
            else
                attendee.name = attendee.firstName;

            // Fills the inherited picture field from the third selected column, picture_url.
            attendee.picture = SqliteDB.getStringOrDefault(cursor, 2, null);
        }
    };


    /**
     * Only the serial is stored here. The name and picture columns are read later, when the
     * hydrator runs.
     */
    public EventAttendee(long serial) {
        super(serial);

        // The result is discarded; the call only runs whatever side effect hasDb has.
        AttendeeApi.getInstance().hasDb();
    }

    /**
     * Find attendee id by the original serial.
     * See <code>getOriginalSerial</code>
     * @param originalSerial original serial
     */
    public static long getIdByKey(final String originalSerial) {
        // Resolves in the attendee table through the shared DataObject helper. getOriginalSerial
        // does the reverse lookup.
        return findSerialByOriginal("attendee", originalSerial);
    }

    public static QueryCursorLoader queryAttendees(final Context context, final long categoryId, final String tlid) {

        // Lists a category with no serial limit, passing tlid as the top filter.
        return queryAttendeesInCategory(context, categoryId, null, tlid);
    }

    public static QueryCursorLoader queryAttendeesBySerials(final Context context, final String serials) {

        // A category of -1 means all categories, so only the comma-separated serials limit the
        // list.
        return queryAttendeesInCategory(context, -1, serials, null);
    }

    public static QueryCursorLoader queryAttendeesBySerialsAndTypes(final Context context, final String serials, final String[] types) {

        // types is read by length in queryAttendeesByDisplayType, so it must be non-null.
        return queryAttendeesByDisplayType(context, -1, serials, types);
    }

    /**
     * Query attendees by category
     * @param context The context to use post query
     * @param categoryId the category for which the query should return the result otherwise -1 for all
     * @param serialsArray if specified also limit the query to a list of serialsKeys
     * @param topFilter The top filter
     * @return the cursor with the query
     */
    public static QueryCursorLoader queryAttendeesInCategory(final Context context, final long categoryId, final String serialsArray, final String topFilter ) {

        final AttendeeApi api = AttendeeApi.getInstance();

        // Both a missing database and a missing attendee table give an empty loader rather than a
        // query that would fail.
        if (!api.hasDb() || !api.hasAttendeeValue(context, "attendees", "attendee"))
            return QueryCursorLoader.createEmpty(context);

        // ATTENDEE SQL Query
        final SqlQuery query = new SqlQuery();

        // DISTINCT folds the duplicate rows that the category and permission joins can produce.
        // The _id alias provides the column that Android cursor adapters require.
        query.append("SELECT DISTINCT a.serial AS _id, a.first_name, a.last_name, a.picture_url, a.subtitle "
                + "FROM attendees.attendee a ");

        // A category of -1 means no category filter, so no join and no argument is added.
        if (categoryId != -1) {
            // The category is bound as a placeholder argument, and it is the first argument when
            // present.
            query.append(" JOIN attendees.attendee_category_links acl ON acl.attendee = a.serial AND acl.category = ?");
            query.addArg(Long.toString(categoryId));
        }

        if (!TextUtils.isEmpty(topFilter) ) {

            // The whole topFilter string is bound as one value, so the IN list holds a single uid.
            query.append(" JOIN attendee_top_filter atf ON atf.uid = a.attendee_top_filter_ref AND atf.uid IN ( ? )");
            query.addArg(topFilter);
        }

        // The permission joins and filter are added only when both permission tables exist, so
        // databases without them still get a valid query.
        final boolean permissionPresent = EventAttendee.hasPermissionTables();

        if (permissionPresent) {

            // Left joins keep attendees that have no permission link; their p.permission is NULL,
            // which the later filter lets through.
            query.append(" LEFT JOIN attendees.attendee_permission_links AS apl ON a.serial = apl.attendee "
                    + " LEFT JOIN attendees.permission AS p ON p.serial = apl.permission");
        }

        // The arguments are bound positionally, so the join arguments must be added before the IN
        // lists of the WHERE clause, in the order the clauses are appended.
        query.append(" WHERE a.active = 1");

        // An attendee missing either name is never listed, whatever other filters apply.
        query.append(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

        if (serialsArray != null) {
            // For example, serials "4, 7" append "AND a.serial IN (?,?)" with the arguments "4"
            // and "7", placed after any category or top-filter arguments.
            query.append(" AND a.serial IN (" + bindList(query, splitSerials(serialsArray)) + ")");
        }

        // An attendee passes when it holds one of the user's permissions or has no permission link
        // at all; because of the left joins, an attendee with several links can match on more than
        // one row, which DISTINCT folds back into one.
        if (permissionPresent)
            query.append(" AND (p.permission IN (" + bindList(query, SyncPrefs.getUserPermissions()) + ") OR p.permission IS NULL)");

        // COLLATE NOCASE compares sort_order values case-insensitively, which affects the order
        // only when they are text.
        query.append(" ORDER BY a.sort_order COLLATE NOCASE");

        return new QueryCursorLoader(context, query);
    }

    /**
     * Appends one placeholder per value and binds each value in order, so "1,2,3" becomes "?,?,?"
     * with three arguments. An empty input still yields a single "?" bound to "", which keeps "IN
     * ()" out of the SQL; it matches only values equal to the empty string.
     */
    private static String bindList(final SqlQuery query, final Iterable<String> values) {

        final StringBuilder placeholders = new StringBuilder();
        for (String value : values) {
            if (placeholders.length() > 0)
                placeholders.append(',');
            placeholders.append('?');
            // Each argument is added as its placeholder is written, so arguments line up with
            // placeholders from left to right.
            query.addArg(value);
        }

        if (placeholders.length() == 0) {
            placeholders.append('?');
            query.addArg("");
        }

        return placeholders.toString();
    }

    /**
     * Splits on commas and trims each piece, so " 4, 7" gives "4" and "7". Empty pieces stay in
     * the list as "".
     */
    private static List<String> splitSerials(final String serials) {

        final List<String> values = new ArrayList<>();
        // String.split drops trailing empty pieces, so "4,7," gives two values while "4,,7" keeps
        // a middle "". An empty string gives one "" piece.
        for (String serial : serials.split(","))
            values.add(serial.trim());

        return values;
    }

    /**
     * Query attendees by category
     * @param context The context to use post query
     * @param categoryId the category for which the query should return the result otherwise -1 for all
     * @param serialsArray if specified also limit the query to a list of serialsKeys
     * @param typesArray if specified also limit the query to a list of types
     * @return the cursor with the query
     */
    public static QueryCursorLoader queryAttendeesByDisplayType(final Context context, final long categoryId, final String serialsArray, final String[] typesArray) {

        // The query has the same shape as queryAttendeesInCategory, minus the top-filter join and
        // plus a details_display_type filter.
        final AttendeeApi api = AttendeeApi.getInstance();

        if (!api.hasDb() || !api.hasAttendeeValue(context, "attendees","attendee"))
            return QueryCursorLoader.createEmpty(context);

        // ATTENDEE SQL Query
        final SqlQuery query = new SqlQuery();

        query.append("SELECT DISTINCT a.serial AS _id, a.first_name, a.last_name, a.picture_url, a.subtitle "
                + "FROM attendees.attendee a ");

        if (categoryId != -1) {
            query.append(" JOIN attendees.attendee_category_links acl ON acl.attendee = a.serial AND acl.category = ?");
            query.addArg(Long.toString(categoryId));
        }

        final boolean permissionPresent = EventAttendee.hasPermissionTables();

        if (permissionPresent) {

            query.append(" LEFT JOIN attendees.attendee_permission_links AS apl ON a.serial = apl.attendee "
                    + " LEFT JOIN attendees.permission AS p ON p.serial = apl.permission");
        }

        query.append(" WHERE a.active = 1");

        query.append(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

        // typesArray must not be null; an empty array skips the type filter instead of matching
        // nothing.
        if (typesArray.length > 0) {
            // For example, types {"x", "y"} append "IN (?,?)" with "x" and "y" bound before any
            // serial arguments.
            query.append(" AND a.details_display_type IN (" + bindList(query, Arrays.asList(typesArray)) + ")");
        }

        if (serialsArray != null) {
            // The serial arguments come after the type arguments because this clause is appended
            // after the type clause.
            query.append(" AND a.serial IN (" + bindList(query, splitSerials(serialsArray)) + ")");
        }

        if (permissionPresent)
            query.append(" AND (p.permission IN (" + bindList(query, SyncPrefs.getUserPermissions()) + ") OR p.permission IS NULL)");

        query.append(" ORDER BY a.sort_order COLLATE NOCASE");

        return new QueryCursorLoader(context, query);
    }

    /**
     * Query attendees from a list but exclude some serialsKeys
     */
    public static QueryCursorLoader queryAttendeesExcluding(
            final Context context,
            final long categoryId,
            final String includedSerialsArray,
            final String excludedSerialsArray
    ) {

        final AttendeeApi api = AttendeeApi.getInstance();

        if (!api.hasDb() || !api.hasAttendeeValue(context, "attendees","attendee"))
            return QueryCursorLoader.createEmpty(context);

        // ATTENDEE SQL Query
        final SqlQuery query = new SqlQuery();
        // The list starts from the same five columns as the other list queries, so the same cursor
        // consumers can read it.
        query.append("SELECT DISTINCT a.serial AS _id, a.first_name, a.last_name, a.picture_url, a.subtitle "
                + "FROM attendees.attendee a ");

        if (categoryId != -1) {
            query.append(" JOIN attendees.attendee_category_links acl "
                    + "ON acl.attendee = a.serial "
                    + "AND acl.category = ?");

            query.addArg(Long.toString(categoryId));
        }


        final boolean permissionPresent = EventAttendee.hasPermissionTables();

        if (permissionPresent) {

            query.append(" LEFT JOIN attendees.attendee_permission_links AS apl on apl.attendee = a.serial "
                    + " LEFT JOIN attendees.permission AS p ON p.serial = apl.permission");
        }

        query.append(" WHERE a.active = 1");

        query.append(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

        // A null inclusion list means no inclusion limit. A serial in both lists is dropped by the
        // NOT IN below.
        if (includedSerialsArray != null)
            query.append(" AND a.serial IN (" + bindList(query, splitSerials(includedSerialsArray)) + ")");

        // Exclusion arguments are bound after the inclusion ones, in append order.
        if (excludedSerialsArray != null)
            query.append(" AND a.serial NOT IN (" + bindList(query, splitSerials(excludedSerialsArray)) + ")");

        if (permissionPresent)
            query.append(" AND (p.permission IN (" + bindList(query, SyncPrefs.getUserPermissions()) + ") OR p.permission IS NULL)");

        // This fragment has no leading space; it relies on the preceding clause ending in a space
        // or a closing parenthesis.
        query.append("ORDER BY a.sort_order COLLATE NOCASE");

        return new QueryCursorLoader(context, query);
    }

    /**
     * Search for an attendee
     */
    public static QueryCursorLoader searchAttendees(final Context context, final String terms) {

        // Only the database is checked here, not the attendee table as the list queries do.
        final AttendeeApi api = AttendeeApi.getInstance();

        if (!api.hasDb())
            return QueryCursorLoader.createEmpty(context);

        // PREP
        final SqlQuery query = new SqlQuery();
        final StringBuilder scoreBuilder = new StringBuilder();
        final StringBuilder extraBuilder = new StringBuilder();

        // the terms go inside double-quoted SQL literals
        final String escapedTerms = terms.replace("\"", "\"\"");

        // Each LIKE yields 1 or 0, so the score adds up the weights of the patterns that match. An
        // exact match on "ann" scores 300, plus 75 for the prefix pattern, plus 50 for the suffix
        // pattern, plus 25 for the contains pattern, for 450. LIKE is case-insensitive for ASCII
        // in SQLite.
        scoreBuilder.append(
                String.format(
                        " LIKE(\"%1$s\", search) * 300 + \n" +
                        " LIKE(\"%1$s %%\", search) * 140 + \n" +
                        " LIKE(\"%% %1$s %%\", search) * 120 + \n" +
                        " LIKE(\"%% %1$s\", search) * 80 + \n" +
                        " LIKE(\"%1$s%%\", search) * 75 + \n" +
                        " LIKE(\"%%%1$s\", search) * 50 + \n" +
                        " LIKE(\"%%%1$s%%\", search) * 25 ",
                    escapedTerms)
        );
        extraBuilder.append(String.format("search LIKE \"%%%1$s%%\" \n",
                escapedTerms));

        // FURTHER SUPPORT
        if ( Pattern.compile("\\s").matcher(terms).find() ) {

            // The words come from escapedTerms, so they are already quote-escaped. Splitting on
            // each single whitespace character turns a double space into an empty word, whose
            // pattern "%%" matches any non-null search value.
            String[] words = escapedTerms.split("\\s");
            for (String term : words) {

                scoreBuilder.append(String.format(" + LIKE(\"%%%1$s%%\", search) * 25", term));
                extraBuilder.append(String.format(" OR search LIKE \"%%%1$s%%\" \n", term));
            }
        }

        // PERMISSIONS
        String permissionTable = "";
        // Both strings stay empty when the permission tables are missing, so they add nothing to
        // the SQL.
        String permissionFilter = "";

        if (EventAttendee.hasPermissionTables()) {

            permissionTable= " LEFT JOIN attendees.attendee_permission_links AS apl ON a.serial = apl.attendee " +
                    " LEFT JOIN attendees.permission AS p ON p.serial = apl.permission";

            // bindList adds its arguments here, before query.append, but they are the only
            // arguments in this query, so their positions still line up.
            permissionFilter = " AND (p.permission IN (" + bindList(query, SyncPrefs.getUserPermissions()) + ") OR p.permission IS NULL)";
        }

        // BUILD THE QUERY
        String sql = "SELECT serial AS _id, first_name, last_name, picture_url, subtitle, bonus "
                + "FROM ("
                + "SELECT DISTINCT *, " + scoreBuilder.toString() + " + 0 AS bonus "
                + " FROM  attendees.attendee AS a"
                + permissionTable
                + " WHERE a.active = 1"
                + " AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' "
                + " AND (" + extraBuilder.toString() + ")"
                + permissionFilter
                + " ORDER BY bonus desc, last_name asc";

        // APPLY LIMITS
        final String overrideLimit = AppConfig.getSearchResultsLimit();
        // A limit that is missing, blank or not an integer stays -1 and no LIMIT is added; a limit
        // of 0 returns no rows.
        int int_limit = -1;

        if (Util.isNotBlank(overrideLimit))
            int_limit = HashUtils.parseIntOr(overrideLimit, -1);
        if (int_limit > -1)
            sql = sql + (" LIMIT " + int_limit);

        // CLOSE IT OFF
        sql += ")";

        query.append(sql);

        // The logged SQL shows the search terms inline, but the bound permission values appear
        // only as placeholders.
        Logger.debugFeature("Attendee", "Search: " + sql);

        // RETURN
        return new QueryCursorLoader(context, query);
    }

    public static String getOriginalSerial(long id) {
        String sql = "SELECT original_serial FROM attendee WHERE serial = '"+id+"'";
        // null is the default handed to getStringSettingOrEmpty.
        return getStringSettingOrEmpty(sql, null);
    }

    /**
     * Find an attendee by their private key
     *
     * @param context
     * @param key The secret private key of the attendee (aka the badge code)
     * @return the attendee id if found, otherwise <code>null</code>
     */
    public static Long findSerialByKey(Context context, String key) {

        // Badge codes are stored as MD5 hashes, so the key is hashed before it is matched against
        // the data extension value.
        return findSerialByExtension(
                context,
                HashUtils.md5(key),
                EventAttendee.getAttendeeDataKey()
        );
    }

    /**
     * Finds an attendee by a DE
     */
    public static Long findSerialByExtension(Context context, String value, String key) {

        // Without a database the result is null, the same as when no row matches, so callers must
        // handle null.
        if (!AttendeeApi.getInstance().hasDb())
            return null;

        final SqlQuery query = new SqlQuery();
        // The join on active = 1 means an inactive attendee is never found; when several rows
        // match, only the first row's serial is returned.
        query.append("SELECT serial_ref "
                + "FROM attendees.data_extensions "
                + "JOIN attendees.attendee ON serial = serial_ref AND active = 1 "
                + "WHERE key = ? AND value = ?");

        // The arguments follow placeholder order: key first, then value.
        query.addArg(key);
        query.addArg(value);

        Long serial = null;
        Cursor cursor = null;

        try {

            // The finally block closes the cursor even when reading the row throws.
            cursor = DatabaseManager.getOpenDatabase().queryWith(query);
            if (cursor != null && cursor.moveToFirst())
                serial = cursor.getLong(0);

        } finally {

            if (cursor != null)
                cursor.close();
        }

        return serial;
    }

    /**
     * Open an attendee
     * @param badgeSerial the attendee serial to open
     */
    public static void openAttendee(final long badgeSerial) {
        // An unloaded attendee is handed to ActionDispatcher.refreshEntity, and any loading
        // happens from there.
        ActionDispatcher.refreshEntity(new EventAttendee(badgeSerial));
    }

    public static boolean hasPermissionTables()
    {
        final Context context = Controller.getContext();
        final AttendeeApi api = AttendeeApi.getInstance();

        // Both tables must exist. The check runs on every call, so each list query, search and
        // hasSerial repeats it.
        return api.hasAttendeeValue(context, "attendees", "attendee_permission_links") && api.hasAttendeeValue(context, "attendees", "permission");
    }
    
    private String getDisplayTextFromOptions(String dxKey) {
        
        String displayName = dxKey;
        final SqlQuery query = new SqlQuery();
        // Only display rows of type 'a' are read, the same letter that getPrefix returns.
        query.append("SELECT options FROM details_display WHERE type='a' AND data_extension_key = ?");
        query.addArg(dxKey);

        final Cursor cursor = DatabaseManager.getOpenDatabase().queryWith(query);
        // When no display row exists, or its options carry neither text, the key itself is used as
        // the display name. subtitle_txt takes priority over title_txt.
        if (cursor.moveToFirst()) {

            // Only the first matching row's options are read.
            String optionsText = cursor.getString(0);
            if (!TextUtils.isEmpty(optionsText)) {
                try {
                    JSONObject jsonObject = new JSONObject(optionsText);

                    String name = jsonObject.optString("subtitle_txt");
                    if (TextUtils.isEmpty(name)) {
                        name = jsonObject.optString("title_txt");

                        if (!TextUtils.isEmpty(name))
                            displayName = name;

                    } else
                        displayName = name;

                } catch (JSONException e) {
                    // Malformed options JSON is printed to stderr, and the key stays the display
                    // name, since displayName is set only after a successful parse.
                    e.printStackTrace();
                }
            }
        }
        cursor.close();

        return displayName;
    }

    public static String getAttendeeDataKey() {

        // This key names the data extension that holds badge-code MD5 hashes, which
        // findSerialByKey matches against.
        return AppConfig.getAttendeeBadgeCodeDxKey();
    }

    @Override
    public int toggleFavorite(Context context, int def) {

        // The returned state comes from AttendeeFavorites.advanceActive, with def passed through
        // unchanged.
        return AttendeeFavorites.advanceActive(context, this, def);
    }

    @Override
    protected void closeCursor() {

        if (!AttendeeApi.getInstance().hasDb()) {

            // Leaving loaded false lets a later ensureLoaded try again once the database exists.
            loaded = false;
            return;
        }

        // With a database this runs the hydrator, which fills firstName, lastName, name and
        // picture.
        hydrator.load(this);
    }

    @Override
    public QueryCursorLoader buildLoader(final String query) {

        final Context context = Controller.getContext();

        if (!AttendeeApi.getInstance().hasDb()) {

            return QueryCursorLoader.createEmpty(context);
        }

        // When ProfileDataLoader is ready, the data comes from the aux table in the user-data
        // database. Otherwise, for the signed-in user's own profile, a value from SyncPrefs is
        // served as a one-row literal cursor, unless pref_read_profile_from_db is set.
        if (ProfileDataLoader.isEventbaseReady()) {

            // This loader runs on the user-data database, where aux_attendee_data lives, not on
            // the attendees database.
            return new QueryCursorLoader(context, buildAuxQuery(query), UserDataDatabase.getInstance().openDatabase());

        } else if (AttendeeApi.getInstance().getAttendeeId() == getSerial() && !UserPrefs.getDefault().getBoolean("pref_read_profile_from_db", false)) {

            final String value = SyncPrefs.getUserData(query);
            if (!TextUtils.isEmpty(value)) {

                // The subtitle falls back to the key itself when no display options give a text.
                final String subtitle = getDisplayTextFromOptions(query);
                // the values go inside single-quoted SQL literals
                final String escapedValue = value.replace("'", "''");
                // String.valueOf turns a null subtitle into the text "null" before escaping.
                final String escapedSubtitle = String.valueOf(subtitle).replace("'", "''");
                final SqlQuery sql = new SqlQuery();
                // The literal row repeats the value in two columns and pads the rest, matching the
                // nine-column shape of the extension queries.
                sql.append("SELECT 0 as _id, '" + escapedValue +"', '" + escapedValue + "', '"+ escapedSubtitle +"', '', '', '', '', 0");
                return new QueryCursorLoader(context, sql);
            }
        }

        // Control reaches here when the profile value is empty, when this is another attendee, or
        // when pref_read_profile_from_db is set; the DataObject loader then applies.
        return super.buildLoader(query);
    }

    /**
     * Returns the table name used in the data extensions table
     * @return a string with the table value
     */
    @Override
    public String getTableName() {

        // The name carries the attendees schema prefix used by every query in this class.
        return "attendees.attendee";
    }


    @Override
    public String getDataExtensionByKey(String key) {

        Controller.getContext();

        if (!AttendeeApi.getInstance().hasDb()) {
            
            return null;
        }

        // Lookup order: the attendee database first, then the aux data (when ready), then
        // SyncPrefs, and SyncPrefs only for the signed-in user's own serial.
        String value = super.getDataExtensionByKey(key);

        // The aux lookup runs only for an empty database value, so a non-empty database value
        // always wins.
        if (ProfileDataLoader.isEventbaseReady() && TextUtils.isEmpty(value))
            value = getAuxValue(key);

        // A non-empty SyncPrefs value is returned directly. Otherwise the possibly empty earlier
        // value is returned.
        if (TextUtils.isEmpty(value) && AttendeeApi.getInstance().getAttendeeId() == getSerial()) {

            final String user_data_value = SyncPrefs.getUserData(key);
            if (!TextUtils.isEmpty(user_data_value)) {

                return user_data_value;
            }
        }

        return value;
    }

    @Override
    public boolean hasChildren() {

        return true;
    }

    @Override
    public String getDescription() {

        return "/attendee";
    }

    /**
     * Get the aux data extension
     * @param key
     * @return the value, or null if not found
     */
    public String getAuxValue(String key) {

        // Query errors are logged and give null instead of an exception, because the failed call
        // leaves cursor null.
        SqlQuery query = buildAuxQuery(key);
        String value = null;
        Cursor cursor = null;

        try {
            // The query matches on key, on table_name equal to getPrefix, and on this serial.
            cursor = UserDataDatabase.getInstance().openDatabase().rawQuery(query.getSql(), query.getArgs());

        } catch (final Exception e) {

            Logger.error("Attendee", "getAuxDataExtensionByKey", e);
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column 1 is value in the aux select list.
                value = cursor.getString(1);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }

        return value;
    }

    @Override
    protected SqlQuery buildExtensionQuery(String key) {

        final SqlQuery query = new SqlQuery();
        // The nine columns, including the constant 'a' and -1, keep the same layout as
        // buildAuxQuery so that cursor consumers can read both alike.
        query.append("SELECT sort_order as _id, value, title, subtitle, link, picture_url,"
                + " 'a', serial_ref, -1"
                + " FROM attendees.data_extensions WHERE key = ? AND serial_ref = ?"
                + " ORDER BY sort_order");
        // The arguments follow placeholder order: key, then this attendee's serial as text.
        query.addArg(key);
        query.addArg(Long.toString(getSerial()));

        return query;
    }

    protected SqlQuery buildAuxQuery(String key) {

        final SqlQuery query = new SqlQuery();
        // The columns match buildExtensionQuery's nine, with table_name and serial in place of the
        // constants 'a' and -1.
        query.append("SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial "
                + "FROM aux_attendee_data "
                + "WHERE key = ? AND table_name = ? AND serial_ref = ? "
                + "ORDER BY sort_order");

        query.addArg(key);
        // table_name is compared with the prefix "a", not with getTableName.
        query.addArg(getPrefix());
        query.addArg(Long.toString(getSerial()));

        return query;
    }

    @Override
    public String getTypeName() {

        return "attendee";
    }

    @Override
    public String getPrefix() {

        return "a";
    }

    /**
     * When isAttendee is false, the picture comes from the record's own base URL.
     */
    @Override
    public String getPictureUrl() {

        // When isAttendee returns true, the picture comes from the external profile rather
        // than from this record.
        if (AttendeeApi.getInstance().isAttendee(this)) {

            return AttendeeApi.getInstance().getExternalProfile().getPictureUrl();

        } else {

            // getDefaultTitle returns the base picture URL despite its name.
            return getDefaultTitle();
        }
    }

    public String getDefaultTitle() {

        return super.getPictureUrl();
    }

    @Override
    public String getPictureBigUrl() {

        // Uses the same split as getPictureUrl, applied to the large picture.
        if (AttendeeApi.getInstance().isAttendee(this)) {

            return AttendeeApi.getInstance().getExternalProfile().getBigPictureUrl();

        } else {

            return getBigPictureUrl();
        }
    }

    public String getBigPictureUrl() {

        // For example, with no picture_big_url extension found anywhere in getDataExtensionByKey's
        // chain, the regular base picture URL is returned.
        final String pictureUrl = getDataExtensionByKey("picture_big_url");
        if (TextUtils.isEmpty(pictureUrl)) {

            return getDefaultTitle();
        }

        return pictureUrl;
    }

    @Override
    protected SqlQuery buildDataExtensionsQuery() {

        final SqlQuery query = new SqlQuery();
        // Unlike buildExtensionQuery, this returns every key for this serial, with key at column
        // 1, which shifts the later columns by one.
        query.append("SELECT sort_order as _id, key, value, title, subtitle, link, picture_url,"
                + " 'a', serial_ref FROM attendees.data_extensions WHERE serial_ref = ? ORDER BY sort_order");
        query.addArg(Long.toString(getSerial()));

        return query;
    }

    /**
     * If attendee is a favorite then return true
     */
    @Override
    public boolean isSelectable() {

        // Reads the serial field directly rather than calling getSerial.
        return AttendeeFavorites.isFavorite(Controller.getContext(), serial);
    }

    public String getFirstName() {

        ensureLoaded();

        return firstName;
    }

    public String getLastName() {

        ensureLoaded();

        return lastName;
    }

    /**
     * @return the first and last name, separated by a space when both are set
     */
    public String getFullName() {

        // For example, "Ann" with a null last name gives "Ann", and both names null give "".
        ensureLoaded();

        String first = firstName == null ? "" : firstName;
        String last = lastName == null ? "" : lastName;
        return (first + " " + last).trim();
    }

    /**
     * @return the attendee's value of a data extension key (e.g. "email"), null when unset
     */
    public String getValue(String key) {

        // Returns the same value as getDataExtensionByKey, including its aux and SyncPrefs
        // fallbacks.
        return getDataExtensionByKey(key);
    }

    @Override
    public boolean hasSerial() {

        // The permission query runs only when DataObject's own check succeeded and both permission
        // tables exist.
        boolean result = super.hasSerial();

        // An attendee with no permission links stays visible; one with links is visible only when
        // the user holds at least one of those permissions.
        if (result && EventAttendee.hasPermissionTables()) {

            final SqlQuery query = new SqlQuery();
            query.append("SELECT p.permission FROM attendees.permission p"
                    + " JOIN attendees.attendee_permission_links AS apl ON p.serial = apl.permission"
                    + " WHERE apl.attendee = ?");
            query.addArg(Long.toString(getSerial()));

            final SqliteDB sqliteDB = DatabaseManager.getOpenDatabase();

            if (sqliteDB != null) {

                final Cursor cursor = sqliteDB.queryWith(query);
                // Without an open database the result from super is kept; with one, it is reset to
                // true before the permission check runs.
                result = true;
                // For example, links to "staff" and "vip" with user permissions ["vip"] keep true,
                // while with [] the result becomes false.
                if (cursor.getCount() != 0) {

                    result = false;
                    List<String> userPermissions = SyncPrefs.getUserPermissions();

                    // A fresh cursor sits before the first row, so moveToNext visits every row,
                    // starting with the first.
                    while (cursor.moveToNext()) {
                        if (userPermissions.contains(cursor.getString(0))) {
                            result = true;
                            break;
                        }
                    }
                }

                // The cursor is closed on both the allowed and the denied path.
                CursorUtils.closeQuietly(cursor);
            }
        }

        return result;
    }
}
