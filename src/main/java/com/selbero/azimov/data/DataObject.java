/*
 * Gives every model a serial-based identity and two ways to read its row. Fields are filled lazily
 * by ensureLoaded through the subclass's closeCursor override, which typically runs a shared
 * CursorLoader, while single columns are queried fresh on each call through getLoadedColumn and
 * its relatives. On top of these sit template expansion of placeholders, data extension lookups
 * keyed by display type and serial, and sharing texts. There are also static helpers that run
 * one-value queries and build the right model from a type name or navigation path. Equality and
 * hashing use only the class and the serial.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.InfoConfig;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.Controller;
import com.selbero.azimov.database.Reminder;
import com.selbero.azimov.favorites.Lead;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base of the data models: an object backed by one row of a table of the event database,
 * identified by its serial. The row is read lazily: {@link #ensureLoaded()} runs the subclass's
 * loader ({@link #closeCursor()}, which each model overrides to run its {@link CursorLoader}) once.
 */
public abstract class DataObject {

    /** Template placeholders look like {:column:} or {:type.column:}. */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{:([\\w.]+):\\}");

    /**
     * -1 marks an object without a row; hasSerial treats only positive values as real.
     */
    protected long serial;
    protected String name;
    protected String picture;
    protected String pictureBig;
    protected String originalSerial;
    protected boolean enabled = true;
    /**
     * Set by ensureLoaded before the load runs and cleared by resetLoaded or onDetach.
     */
    protected boolean loaded;
    /**
     * Optional explicit type name; when null, getTypeName falls back to the table name.
     */
    private String type;

    protected DataObject() {
        // Delegates with -1, so an object built this way has no row until a serial is set.
        this(-1);
    }

    protected DataObject(long serial) {
        // type stays null here, so getTypeName reports the table name.
        this.serial = serial;
    }

    /**
     * @param type the model type name, e.g. "event"
     */
    protected DataObject(long serial, String type) {
        this.serial = serial;
        this.type = type;
    }

    // ------------------------------------------------------------------ loading

    /**
     * Loads this object's row from its table. Each model overrides it to run its loader.
     */
    protected abstract void closeCursor();

    /**
     * @return the table holding this object's rows
     */
    public abstract String getTableName();

    /**
     * Loads the row on first use.
     */
    protected void ensureLoaded() {
        // loaded is set before closeCursor runs, so a getter called during the load does not start
        // a second one, and a load that fails is not retried until resetLoaded.
        if (!loaded) {
            loaded = true;
            closeCursor();
        }
    }

    /**
     * Loads the row now, if it was not loaded yet.
     */
    public void load() {
        ensureLoaded();
    }

    /**
     * Opens this object's detail screen (rows of lists, links and taps call it to show the object).
     */
    public void loadAsync() {
        com.selbero.azimov.util.ActionDispatcher.post(this);
    }

    /**
     * Forgets the loaded row; the next use reads it again.
     */
    public void resetLoaded() {
        // The fields keep their old values; only the next ensureLoaded call rereads them.
        loaded = false;
    }

    /**
     * Marks this object as opened, loading its row.
     */
    public void open() {
        ensureLoaded();
    }

    /**
     * Called when this object becomes the active one (e.g. shown in a detail screen).
     */
    public void activate() {
        ensureLoaded();
    }

    /**
     * Called before a favorite/registration action on this object is applied.
     */
    public void onPrepare(Context context) {
    }

    /**
     * Called after a favorite/registration action on this object was applied.
     */
    public void onDetach(Context context) {
        // Clears the loaded flag so that values changed by the action are read again on next
        // access.
        resetLoaded();
    }

    /**
     * @return true when this object's row exists in its table
     */
    public boolean exists() {
        try {
            // Meetings are checked in the user data database by _id; the try-with-resources closes
            // that cursor before returning.
            if (this instanceof Meeting) { // meetings are rows of the user data database, keyed by _id
                try (Cursor c = Meeting.getUserDataDatabase().rawQuery("SELECT 1 FROM meeting WHERE _id = ?",
                        new String[]{String.valueOf(serial)})) {
                    return c.moveToFirst();
                }
            }
            // Every other model counts the rows of its table with this serial. Any error,
            // including a missing table, is logged and reported as absent.
            return DatabaseManager.getOpenDatabase().queryLong(getTableName(), "COUNT(*)", "serial = ?",
                    new String[]{String.valueOf(serial)}, null, null, null, 0) > 0;
        } catch (Throwable e) {
            Logger.error("DataObject", "exists", e);
            return false;
        }
    }

    /**
     * Reads one row of a query into a data object.
     */
    public abstract static class CursorLoader {
        protected final String sql;
        /**
         * Shared by every load on this loader, which is why load is synchronized and closes it
         * before and after each query.
         */
        protected Cursor cursor;

        protected CursorLoader(String sql) {
            this.sql = sql;
        }

        /**
         * @return a label for this load, used in the log
         */
        protected String getQuery(DataObject object) {
            // The SQL text doubles as the log label unless a subclass overrides this.
            return sql;
        }

        /**
         * @return the arguments of the query: the object's serial
         */
        protected String[] getArgs(DataObject object) {
            // There is one argument, so a subclass query must have exactly one placeholder unless
            // it also overrides this.
            return new String[]{String.valueOf(object.getSerial())};
        }

        /**
         * @return the database the query runs on: the event database
         */
        protected SQLiteDatabase getDatabase() {
            // Every load goes through the database that DatabaseManager currently has open.
            return DatabaseManager.getOpenDatabase().getDatabase();
        }

        /**
         * Copies the values of the row into the object.
         */
        protected abstract void readRow(DataObject object, Cursor cursor) throws SQLException;

        /**
         * Closes the cursor of the last load, if still open.
         */
        protected void closeCursor() {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                cursor = null;
            }
        }

        /**
         * Runs the query for the object and reads its first row; one load at a time, as the
         * detail's sections and the list rows load on their own threads with one loader.
         */
        public synchronized void load(DataObject object) {
            String label = getQuery(object);
            try {
                // Closing first drops a cursor that an earlier load might have left open; closing
                // in finally means no cursor outlives the call.
                closeCursor();
                cursor = getDatabase().rawQuery(sql, getArgs(object));
                // Only the first row is read. With no row the object keeps its current field
                // values, and errors are logged rather than thrown.
                if (cursor.moveToFirst()) {
                    readRow(object, cursor);
                }
            } catch (Throwable err) {
                Logger.error("DataObject", label, err);
            } finally {
                closeCursor();
            }
        }
    }

    // ------------------------------------------------------------------ identity

    public long getSerial() {
        return serial;
    }

    public long getId() {
        return serial;
    }

    public Long getSerialValue() {
        return serial;
    }

    public String getSerialString() {
        return String.valueOf(serial);
    }

    public boolean hasSerial() {
        // Zero counts as no serial too, not only the -1 default.
        return serial > 0;
    }

    /**
     * @return the model type name, e.g. "event"
     */
    public String getTypeName() {
        // Example: an object built with type "session" on table event reports "session", and
        // isType accepts both "session" and "event".
        return type != null ? type : getTableName();
    }

    /**
     * @return the short type code, e.g. "v" for venues
     */
    public String getPrefix() {
        return "";
    }

    /**
     * @return the navigation path of this object's detail screen, e.g. "/venue"
     */
    public String getDescription() {
        return "/" + getTypeName();
    }

    /**
     * @return the short type code the servers use: "e" for events, else the prefix ("et", "v", "a")
     */
    public String getTypeShort() {
        // Events are "e" whatever their prefix; every other model returns its prefix, which is
        // empty unless overridden.
        return isType("event") ? "e" : getPrefix();
    }

    public boolean isType(String type) {
        // Matches either the explicit type name or the table name; null never matches.
        return type != null && (type.equals(getTypeName()) || type.equals(getTableName()));
    }

    public boolean isOfType(String type) {
        return isType(type);
    }

    public boolean hasChildren() {
        return false;
    }

    /**
     * @return true when the object can be bookmarked (favorited) from its detail screen
     */
    public boolean isBookmarkable() {
        return false;
    }

    /**
     * @return the kind of placeholder image shown for this object when it has no picture
     */
    public ViewUtils.PlaceholderType getDisplayKind() {
        // The checks run in this order and fall back to GENERIC, so a model whose type and table
        // match none of these names gets the generic placeholder.
        if (isType("attendee")) {
            return ViewUtils.PlaceholderType.ATTENDEE;
        } else if (isType("event")) {
            return ViewUtils.PlaceholderType.EVENT;
        } else if (isType("venue")) {
            return ViewUtils.PlaceholderType.VENUE;
        } else if (isType("event_type")) {
            return ViewUtils.PlaceholderType.INDEX;
        } else if (isType("lead")) {
            return ViewUtils.PlaceholderType.LEAD;
        }
        return ViewUtils.PlaceholderType.GENERIC;
    }

    // ------------------------------------------------------------------ values

    public String getName() {
        ensureLoaded();
        return name;
    }

    public String getTitle() {
        return getName();
    }

    /**
     * @return the name shown for the object (e.g. an attendee's name in messages)
     */
    public String getDisplayName() {
        return getName();
    }

    public String getNameIndex() {
        return getName();
    }

    public String getSubtitle() {
        // Unlike getName, this and the other column getters query the database on each call
        // instead of using the loaded fields.
        return getLoadedColumn("subtitle", null);
    }

    public String getOriginalSerial() {
        ensureLoaded();
        // Cached once found, but a NULL column leaves the field null, so it is queried again on
        // every call.
        if (originalSerial == null) {
            originalSerial = getLoadedColumn("original_serial", null);
        }
        return originalSerial;
    }

    public String getPictureUrl() {
        ensureLoaded();
        return picture;
    }

    public String getPictureBigUrl() {
        ensureLoaded();
        // Falls back to the small picture when the big one is null or empty.
        return TextUtils.isEmpty(pictureBig) ? picture : pictureBig;
    }

    public boolean isItemEnabled() {
        ensureLoaded();
        return enabled;
    }

    public int getSortOrder() {
        return 0;
    }

    public String getDetailsDisplayType() {
        String type = getLoadedColumn("details_display_type", null);
        // Returns the stored display type, or the prefix when the column is empty; this is the
        // table_name that the data extension queries match against.
        return TextUtils.isEmpty(type) ? getPrefix() : type;
    }

    /**
     * @return the reminder of this object, null when it has none
     */
    public Reminder getLayout() {
        return null;
    }

    /**
     * @return the lead id of this object, -1 when it is not a lead
     */
    public long getLeadId() {
        return -1;
    }

    /**
     * @return true when this object is one of the user's favorites
     */
    public boolean isSelectable() {
        // Only a positive state counts, so the unknown state -1 reads as not selected.
        return getFavoriteState() > 0;
    }

    /**
     * @return the favorite state of this object: 1 favorited, 0 not, -1 unknown
     */
    public int getFavoriteState() {
        // Looked up in the user data database under the type name, not the table name.
        return UserDataDatabase.resolveTypeId(Controller.getContext(), getTypeName(), serial);
    }

    /**
     * Advances the favorite state; models that can be favorited override it.
     *
     * @return the new state
     */
    public int toggleFavorite(Context context, int state) {
        return state;
    }

    /**
     * Reads one column of this object's row.
     */
    public String getLoadedColumn(String column, String defaultValue) {
        // The serial is bound as an argument. The default comes back both when the database has no
        // value and, through the catch, when the query fails.
        try {
            return DatabaseManager.getOpenDatabase().queryString(getTableName(), column, "serial = ?",
                    new String[]{String.valueOf(serial)}, null, null, null, defaultValue);
        } catch (Throwable e) {
            Logger.error("DataObject", "getLoadedColumn " + column, e);
            return defaultValue;
        }
    }

    public String getColumn(String column) {
        return getLoadedColumn(column, null);
    }

    public Integer getIntegerField(String column, Integer defaultValue) {
        try {
            // Same lookup as getLoadedColumn but typed, returning the default on a missing value
            // or a failure.
            return DatabaseManager.getOpenDatabase().queryInteger(getTableName(), column, "serial = ?",
                    new String[]{String.valueOf(serial)}, null, null, null, defaultValue);
        } catch (Throwable e) {
            Logger.error("DataObject", "getIntegerField " + column, e);
            return defaultValue;
        }
    }

    /**
     * @return the names of this object's categories, comma separated, or null
     */
    public String getCategoryNames() {
        if (!isType("event")) {
            return null;
        }
        // GROUP_CONCAT joins the names with ", ", e.g. "Keynote, Workshop". With no category the
        // result is NULL, which getStringSetting turns into the null default.
        return getStringSetting("SELECT GROUP_CONCAT(c.name, ', ') FROM event_event_category_links AS l"
                + " JOIN event_category AS c ON c.serial = l.event_category WHERE l.event = ?",
                new String[]{String.valueOf(serial)}, null);
    }

    /**
     * @return a loader of this object's categories
     */
    public QueryCursorLoader buildCategoryQuery(Context context) {
        SqlQuery query = new SqlQuery();
        // Any type other than event and event_type is treated as a venue and joined to
        // venue_category.
        if (isType("event")) {
            query.append("SELECT c.serial AS _id, c.name, c.picture_url FROM event_event_category_links AS l"
                    + " JOIN event_category AS c ON c.serial = l.event_category WHERE l.event = ? ORDER BY c.name");
        } else if (isType("event_type")) {
            query.append("SELECT c.serial AS _id, c.name, c.picture_url FROM event_type AS t"
                    + " JOIN event_type_category AS c ON c.serial = t.event_type_category_ref WHERE t.serial = ?");
        } else {
            query.append("SELECT c.serial AS _id, c.name, c.picture_url FROM venue AS v"
                    + " JOIN venue_category AS c ON c.serial = v.venue_category_ref WHERE v.serial = ?");
        }
        query.addArg(String.valueOf(serial));
        return new QueryCursorLoader(context, query);
    }

    // ------------------------------------------------------------------ data extensions

    /**
     * @return the query of the data extension rows under a key:
     * _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial
     */
    protected SqlQuery buildExtensionQuery(String key) {
        SqlQuery query = new SqlQuery();
        // sort_order is aliased to _id because the cursor adapters fed by these loaders need an
        // _id column; column 1 is the value that getDataExtensionByKey reads.
        query.append("SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial"
                + " FROM data_extensions WHERE key = ? AND table_name = ? AND serial_ref = ?"
                + " ORDER BY sort_order");
        query.addArg(key);
        // Extensions are matched by details display type rather than table name, so objects of one
        // table can carry different extension sets.
        query.addArg(getDetailsDisplayType());
        query.addArg(Long.toString(serial));
        return query;
    }

    /**
     * @return the query of all data extension rows of this object:
     * _id, key, value, title, subtitle, link, picture_url, table_name, serial_ref
     */
    protected SqlQuery buildDataExtensionsQuery() {
        SqlQuery query = new SqlQuery();
        query.append("SELECT sort_order as _id, key, value, title, subtitle, link, picture_url, table_name, serial_ref"
                + " FROM data_extensions WHERE table_name = ? AND serial_ref = ? ORDER BY sort_order");
        query.addArg(getDetailsDisplayType());
        query.addArg(Long.toString(serial));
        return query;
    }

    /**
     * @return a loader of the data extension rows under a key
     */
    public QueryCursorLoader buildLoader(String key) {
        // Uses Controller's context rather than one passed by the caller.
        return new QueryCursorLoader(Controller.getContext(), buildExtensionQuery(key));
    }

    /**
     * @return a cursor of all data extension rows of this object, null on failure
     */
    public Cursor queryCursor(Context context) {
        SqlQuery query = buildDataExtensionsQuery();
        try {
            // Returns an open cursor, which the caller owns and must close.
            return DatabaseManager.getOpenDatabase().rawQueryWithArgs(query.getSql(), query.getArgs());
        } catch (Throwable e) {
            Logger.error("DataObject", "queryCursor", e);
            return null;
        }
    }

    /**
     * @return the value of the first data extension under a key, null when none
     */
    public String getDataExtensionByKey(String key) {
        SqlQuery query = buildExtensionQuery(key);
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getOpenDatabase().rawQueryWithArgs(query.getSql(), query.getArgs());
            if (cursor != null && cursor.moveToFirst()) {
                // When several extensions share the key, only the first row by sort_order is used.
                return cursor.getString(1);
            }
        } catch (Throwable e) {
            Logger.error("DataObject", "getDataExtensionByKey " + key, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @return the object's value of a data extension key, null when unset
     */
    public String lookupValue(String key) {
        return getDataExtensionByKey(key);
    }

    public String getDetailValue(String key) {
        return getDataExtensionByKey(key);
    }

    /**
     * @return a sub-select of the link of the first data extension under a key for a row of a table
     */
    public static String buildDataExtensionQuery(String key, String serialColumn, String table) {
        // The key is escaped as a SQL literal, but serialColumn and table are inserted as written
        // and must name a column and a table of the outer query. LIMIT 1 makes the sub-select
        // yield one link or NULL.
        return "SELECT de.link FROM data_extensions AS de WHERE de.key = "
                + android.database.DatabaseUtils.sqlEscapeString(key)
                + " AND de.serial_ref = " + serialColumn
                + " AND de.table_name = " + table + ".details_display_type"
                + " ORDER BY de.sort_order LIMIT 1";
    }

    // ------------------------------------------------------------------ templates

    /**
     * Replaces each {:column:} / {:type.column:} placeholder of a template by this object's
     * values. Placeholders that have no value stay in place.
     *
     * @param attributes fields whose values are trimmed, may be null
     * @param urlify     true to URL-encode the values
     */
    public String expandTemplate(Context context, String template, Map<String, String> attributes, boolean urlify) {
        if (template == null) {
            return null;
        }
        String value = template;
        Matcher matcher = PLACEHOLDER.matcher(template);
        // The matcher scans the original template while each replacement is applied to value.
        // String.replace changes every occurrence, so "{:serial:}/{:serial:}" with serial 42
        // becomes "42/42" on the first match, and the second match changes nothing.
        while (matcher.find()) {
            value = parseMatch(context, value, attributes, matcher.group(), matcher.group(1), urlify);
        }
        return value;
    }

    /**
     * Replaces one placeholder.
     *
     * @param matched the whole placeholder, e.g. "{:venue.name:}"
     * @param match   its name, e.g. "venue.name"
     */
    protected String parseMatch(Context context, String href, Map<String, String> attributes, String matched,
                                String match, boolean urlify) {
        int dot = match.indexOf('.');
        // dot > 0 excludes a leading dot, so "{:.name:}" is looked up as the column ".name";
        // "{:venue.name:}" splits into type "venue" and column "name".
        if (dot > 0) {
            return replaceForType(href, attributes, matched, match, match.substring(0, dot), match.substring(dot + 1),
                    urlify);
        }
        // serial comes from the field without a query. Any other name is read as a column of this
        // object's row, and a null result leaves the placeholder in place.
        String replacement = "serial".equals(match) ? String.valueOf(serial) : getLoadedColumn(match, null);
        return replaceValue(href, attributes, matched, match, replacement, urlify);
    }

    /**
     * Replaces a placeholder naming a column of a type: this object's own columns only.
     */
    protected String replaceForType(String value, Map<String, String> attributes, String matched, String match,
                                    String type, String column, boolean urlify) {
        // The qualifier may be the type name, the table name or the prefix; a placeholder for
        // another type is left untouched, not blanked.
        if (!isType(type) && !type.equals(getPrefix())) {
            return value;
        }
        return replaceValue(value, attributes, matched, column, getLoadedColumn(column, null), urlify);
    }

    private static String replaceValue(String value, Map<String, String> attributes, String matched, String field,
                                       String replacement, boolean urlify) {
        if (replacement == null) {
            return value;
        }
        // The attributes map is only consulted for its keys, matched against the column name; its
        // values are never used.
        if (attributes != null && attributes.containsKey(field)) {
            replacement = replacement.trim();
        }
        if (urlify) {
            try {
                // URLEncoder form-encodes, so a space becomes "+" and "&" becomes "%26"; if
                // encoding fails, the raw value is used.
                replacement = URLEncoder.encode(replacement, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.error("DataObject", "expandTemplate", e);
            }
        }
        return value.replace(matched, replacement);
    }

    // ------------------------------------------------------------------ sharing

    public String getShareTitle(Context context) {
        return getName();
    }

    public String getShareName(Context context) {
        return getName();
    }

    public String getShareSubject(Context context) {
        return getName();
    }

    public String getShareDescription(Context context) {
        return shareText();
    }

    public String getShareMessage(Context context) {
        return shareText();
    }

    public String getTwitterShareMessage(Context context) {
        return shareText();
    }

    public String getFacebookShareMessage(Context context) {
        return shareText();
    }

    private String shareText() {
        String subtitle = getSubtitle();
        // Never null, so share intents get an empty text when the row has no subtitle.
        return subtitle == null ? "" : subtitle;
    }

    public String getShareImage(Context context) {
        String url = getPictureBigUrl();
        // Uses the big picture, or the small one as its fallback, and the app icon when neither is
        // set.
        return TextUtils.isEmpty(url) ? getDefaultShareImage(context) : url;
    }

    public String getImageUrl(Context context) {
        return getShareImage(context);
    }

    public String getShareLink(Context context) {
        String url = InfoConfig.websiteUrl();
        // Share links point to the configured website and fall back to the app icon URL when no
        // website is set.
        return TextUtils.isEmpty(url) ? getAppIconUrl(context) : url;
    }

    public String getShareUrl(Context context) {
        return getShareLink(context);
    }

    /**
     * @return the image shared when an object has none: the app icon
     */
    public static String getDefaultShareImage(Context context) {
        return getAppIconUrl(context);
    }

    /**
     * @return the URL of the app's icon, from the setting INFO_app_icon_url
     */
    public static String getAppIconUrl(Context context) {
        // Defaults to an empty string, so callers get "" rather than null when the setting is
        // absent.
        return com.selbero.azimov.Settings.getString("INFO_app_icon_url", "");
    }

    // ------------------------------------------------------------------ queries

    /**
     * @return the first column of the first row of a query, or the default
     */
    public static String getStringSetting(String sql, String defaultValue) {
        return getStringSetting(sql, null, defaultValue);
    }

    private static String getStringSetting(String sql, String[] args, String defaultValue) {
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getOpenDatabase().rawQueryWithArgs(sql, args);
            // A NULL first column gives the default, as do an empty result and a failed query,
            // which is also logged.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Throwable e) {
            Logger.error("DataObject", sql, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    public static String getStringSettingOrEmpty(String sql, String defaultValue) {
        return getStringSetting(sql, defaultValue);
    }

    /**
     * Same as getStringSetting without query arguments.
     */
    protected static String c(String sql, String defaultValue) {
        return getStringSetting(sql, defaultValue);
    }

    public static Double getDoubleSetting(String sql, Double defaultValue) {
        String value = getStringSetting(sql, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Example: "3.5" gives 3.5, while a non-numeric value such as "abc" gives the default.
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int getIntSetting(String sql, int defaultValue) {
        // The value is parsed as a double and truncated, so "2.9" gives 2 and "1e3" gives 1000.
        return getDoubleSetting(sql, (double) defaultValue).intValue();
    }

    public static long getLongSetting(String sql, long defaultValue) {
        String value = getStringSetting(sql, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Long.parseLong accepts integers only, so "2.0" falls back to the default here, even
            // though getIntSetting would give 2.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean isTableEmpty(String table) {
        // Any count of zero or less reads as empty.
        return DatabaseManager.getOpenDatabase().countRows(table) <= 0;
    }

    /**
     * @return the serial of the row of a table with an original serial, -1 when none
     */
    public static long findSerialByOriginal(String table, String original) {
        // String.valueOf turns a null original into the text "null", which is then matched
        // literally; the table name is inserted as given.
        String serial = getStringSetting("SELECT serial FROM " + table + " WHERE original_serial = ?",
                new String[]{String.valueOf(original)}, null);
        if (serial == null) {
            return -1;
        }
        try {
            return Long.parseLong(serial);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @param path the navigation path or table of the objects, e.g. "/venue"
     */
    public static long serialForOriginal(String path, String original) {
        String table = tableForPath(path);
        // An unknown path gives -1 without running a query.
        return table == null ? -1 : findSerialByOriginal(table, original);
    }

    private static String tableForPath(String path) {
        if (path == null) {
            return null;
        }
        // Only one leading slash is removed; for example "/events" and "schedule" both map to the
        // event table.
        String p = path.startsWith("/") ? path.substring(1) : path;
        switch (p) {
            case "event":
            case "events":
            case "schedule":
                return "event";
            case "index":
            case "event_type":
                return "event_type";
            case "venue":
            case "venues":
                return "venue";
            case "attendee":
            case "attendees":
                return "attendee";
            case "meeting":
                return "meeting";
            default:
                return null;
        }
    }

    /**
     * @return the model for a type name ("event", "venue" ...) or short code ("e", "v" ...)
     */
    public static DataObject createObjectByType(String type, long serial) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case "event":
            case "e":
            case "session":
                return new Event(serial);
            case "venue":
            case "v":
                return new Venue(serial);
            case "attendee":
            case "a":
                return new EventAttendee(serial);
            case "event_type":
            case "et":
            case "index":
            case "entity":
                return new EventType(serial);
            case "meeting":
            case "m":
                return new Meeting(serial);
            case "quiz":
                // Quiz takes an int, so the serial is narrowed with a cast.
                return new Quiz((int) serial);
            case "lead":
                return new Lead(serial);
            case "event_category":
                return new EventCategory(serial);
            case "venue_category":
                return new VenueCategory(serial);
            default:
                return null;
        }
    }

    public static DataObject createObjectShort(String type, int serial) {
        // The int serial widens to long with no change.
        return createObjectByType(type, serial);
    }

    /**
     * @return the model of a type with a serial, null when the type is unknown or the row absent
     */
    public static DataObject fromTypeSerial(String type, long serial) {
        DataObject obj = createObjectByType(type, serial);
        // Returns null both for an unknown type and for a serial with no row, at the cost of one
        // existence query.
        return obj != null && obj.exists() ? obj : null;
    }

    /**
     * @return the model of the table of a navigation path with a serial, null when unknown
     */
    public static DataObject fromTableSerial(String path, long serial) {
        String table = tableForPath(path);
        // The path is first mapped to a table name, which createObjectByType accepts as a type
        // name.
        return table == null ? null : fromTypeSerial(table, serial);
    }

    /**
     * @return the discover tiles: type, serial, title, picture, ref type, ref id, layout,
     * background color, bar color
     */
    public static Cursor queryDiscoverObjects(SqliteDB db) {
        return db.rawQuery("SELECT type, serial, title, picture_url, ref_type, ref_id, layout_type,"
                + " background_color, bar_color FROM discover ORDER BY sort_order");
    }

    /**
     * @return the discover tiles of a discover link page, same columns as queryDiscoverObjects
     */
    public static Cursor queryDiscoverLinks(SqliteDB db, String linkSlug) throws SQLException {
        // String.valueOf binds a null slug as the text "null".
        return db.rawQueryWithArgs("SELECT type, serial, title, picture_url, ref_type, ref_id, layout_type,"
                + " background_color, bar_color FROM discover_links WHERE link_slug = ? ORDER BY sort_order",
                new String[]{String.valueOf(linkSlug)});
    }

    /**
     * @return the image stored in a blob column (or SQL expression of blob columns) of this
     * object's row, null when there is none
     */
    protected Bitmap readBlobImage(String column) {
        byte[] data = DatabaseManager.getOpenDatabase().queryBlob(getTableName(), column, "serial = ?",
                new String[]{String.valueOf(serial)}, null, null, null);
        // decodeByteArray returns null for bytes that are not an image, so callers see null for
        // both a missing blob and an unreadable one.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Reports an analytics event about this object.
     */
    protected void trackAnalyticsEvent(AnalyticsEvent event) {
        ProductBase.getInstance().getAnalytics().track(event);
    }

    // ------------------------------------------------------------------ location helpers

    protected static LatLng toLatLng(Double lat, Double lng) {
        if (lat == null || lng == null) {
            return null;
        }
        return new LatLng(lat, lng);
    }

    protected static boolean hasLocation(Double lat, Double lng, String address) {
        // A (0, 0) coordinate counts as no location, and an address is required in addition to
        // both coordinates.
        return lat != null && lng != null && (lat != 0 || lng != 0) && !TextUtils.isEmpty(address);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only the class and the serial are compared, so two unloaded objects of one class with
        // serial -1 are equal.
        return serial == ((DataObject) o).serial;
    }

    @Override
    public int hashCode() {
        // Uses the same folding of the 64-bit serial as Long.hashCode, which keeps hashCode
        // consistent with equals.
        return (int) (serial ^ (serial >>> 32));
    }
}
