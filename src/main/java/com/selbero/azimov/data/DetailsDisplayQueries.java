/*
 * Reads the details_display table, which configures the sections of a detail screen for each data
 * object type: sort order, header title, style, data extension key and options. DetailsStyle lists
 * the known section styles, and StyleHolder maps a stored style string to one of them, falling
 * back to DEFAULT. queryDetailsDisplay builds a filtered, ordered cursor for one object and a list
 * of styles. The other static methods do narrower lookups by type, style or extension key.
 */
package com.selbero.azimov.data;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.pritelor.core.app.ProductBase;
import com.pritelor.detail.DetailProvider;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

public class DetailsDisplayQueries {

    public enum DetailsStyle implements StyleProvider {
        HEADER,
        HEADER_WIDE,
        HEADER_CENTERED_TITLE,
        HEADER_LONGBREATHED_TITLE_AND_CATEGORY,
        IBGAME,
        ADD_FAVORITE,
        VENUE_MAP,
        VENUE,
        SCHEDULE,
        DESCRIPTION_SHOW_MORE,
        SUBINDEX_BY_GROUP,
        SUBINDEX_COMBINED,
        SUBVENUES,
        SUBEVENTS,
        PARTICIPANTS,
        PARENT_OBJS,
        RELATED,
        SPONSORS,
        CATEGORIES,
        NOTES,
        MULTILINE_TEXT,
        VIDEO,
        MUSIC,
        GOOGLE_PLAY,
        ACTION_WEB,
        ACTION_FACEBOOK,
        ACTION_TWITTER,
        ACTION_LINKEDIN,
        ACTION_EMAIL,
        ACTION_LAUNCH_EXTERNAL,
        ACTION_PHONE,
        ACTION_ADDRESS,
        ACTION_TICKETS,
        SHARE_FACEBOOK,
        SHARE_TWITTER,
        SHARE_EMAIL,
        SHARE_SMS,
        SHARE_LINKEDIN,
        SHARE,
        FEEDBACK,
        SHARE_MY_SCHEDULE,
        REGISTRATION,
        DOCUMENTS,
        ATTENDEE_CATEGORIES,
        ATTENDEE_MESSAGING,
        COUNTDOWN,
        FLICKR_SET,
        FLICKR_GROUP,
        SESSION_LIVE,
        SESSION_LIVE_STREAM,
        SESSION_LIVE_POLLS,
        SESSION_LIVE_RADAR,
        SESSION_LIVE_TWITTER,
        DEEP_LINK,
        DEEP_LINK_FIX,
        OPEN_EXTERNAL_ANDROID,
        LINK_REPLACE,
        SINGLE_LINE,
        QUESTION,
        PROFILE,
        EMBEDDED_WEBSITE,
        DEFAULT,
        ADD_TAG,
        TAGS,
        ADD_REMINDER,
        FRIEND_COMMON_FAVORITES,
        FRIEND_SCHEDULE,
        @Deprecated VENUE_ARCGIS_MAP,
        SUBVENUES_MAP,
        CUSTOM

        ;

        /**
         * Enum constants are process-wide singletons, so this value is shared by every user of
         * CUSTOM. setType ignores all other constants, and their getType returns null.
         */
        private String customType;

        /**
         * Returns the constant names in declaration order.
         */
        public static List<String> getAllStyles() {
            DetailsStyle[] values = DetailsStyle.values();
            List<String> styles = new ArrayList<>();
            for(DetailsStyle detailsStyle: values) {
                styles.add(detailsStyle.toString());
            }
            return styles;
        }

        public String getType() {
            return customType;
        }

        public void setType(String type) {
            if (this == CUSTOM) {
                customType = type;
            }
        }
    }

    public static class StyleHolder implements Serializable {
        protected DetailsStyle style;

        public StyleHolder(String styleStr) {
            if (!TextUtils.isEmpty(styleStr)) {
                try {
                    // Upper-casing with Locale.US means "header_wide" maps to HEADER_WIDE whatever
                    // the device locale. An unknown or empty string ends up as DEFAULT.
                    style = DetailsStyle.valueOf(styleStr.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    Logger.warn(StyleHolder.class.getName(), "unknown style: " + styleStr);
                }
            }

            if (style == null) {
                style = DetailsStyle.DEFAULT;
            }
        }

        public DetailsStyle getStyle() {
            return style;
        }
    }

    /**
     * Queries the Details Display data for the given
     * data object type and style configuration
     *
     * @param agenda the data object to query the display for
     * @param styles the styles to query for, <code>null</code> to query
     * 		for the styles in the configuration
     * @return the details display data
     */
    public static Cursor queryDetailsDisplay(DataObject agenda, List<String> styles) {
        // Prepare the query
        SqlQuery query = new SqlQuery();
        query.append(
                "SELECT dd.sort_order," +
                        " dd.header_title," +
                        " dd.style," +
                        " dd.data_extension_key," +
                        " dd.options," +
                        " dd.access_restriction," +
                        " dd.serial," +
                        " dd.editable" +
                        " FROM details_display AS dd");

        // The join runs only for objects that report children. It keeps rows whose type equals
        // that object's details_display_type, with the object's serial bound as the first
        // argument.
        if (agenda != null && agenda.hasChildren()) {
            query.append(
                    " JOIN " + agenda.getTableName() + " AS t" +
                            " ON dd.type = t.details_display_type AND t.serial = ?");

            query.addArg(Long.toString(agenda.getSerial()));
        }

        // Skip hidden rows
        query.append(" WHERE (dd.hidden IS NULL OR dd.hidden='' OR dd.hidden<>1)");


        if (agenda != null) {
            // Restrict to the given data object type
            query.append(" and " +
                    " dd.type = ? ");

            // This argument is added after the join's serial, which matches the order of the
            // placeholders in the SQL text.
            query.addArg(agenda.getDetailsDisplayType());
        }

        // Use the registered styles if none given
        if (styles == null) {
            // With styles left null, the styles registered in the DetailProvider's section
            // registry are used.
            DetailProvider detailProvider = ProductBase.getInstance().getScreen
                    (DetailProvider.class);
            styles = detailProvider.getSectionRegistry().getStyles();
        }

        // Build the quoted style list
        String stylesStr = null;
        // Joins the lowercased styles into a quoted list: ["HEADER","VIDEO"] becomes
        // header','video, which the IN clause below wraps as ('header','video').
        for (String style : styles) {
            if (stylesStr == null) {
                stylesStr = "";
            } else {
                stylesStr += "','";
            }
            stylesStr += style.toLowerCase(Locale.US);
        }

        // Include only the present styles
        query.append(" AND dd.style IN ('" + stylesStr + "')");
        query.append(" ORDER BY dd.sort_order");

        Logger.debug("com.selbero.azimov.model.DetailsDisplay", query.toString());

        // The caller owns the returned cursor and must close it.
        return DatabaseManager.getOpenDatabase().query(query);
    }

    public static Cursor queryCursorByType(String type, boolean editable) {
        // Uses the same SQL as buildQuery; the caller must close the cursor.
        return DatabaseManager.getOpenDatabase().query(buildQuery(type, editable));
    }

    /**
     * Returns the options for the given details display row type
     * and data extension key
     *
     * @param type the details display type
     * @param dataExtensionKey the data extension key
     * @return the options for the row, empty string if the database
     * 		is unavailable
     */
    public static String getOptions(String type, String dataExtensionKey) {
        // Execute the query
        SqliteDB database = DatabaseManager.getOpenDatabase();
        // When a database is available, the result is whatever queryString returns for the first
        // type and key match.
        if (database != null) {
            return database.queryString(
                    "details_display", //table name
                    "options", //column name
                    "type = ? AND data_extension_key = ?", //where
                    new String[] {type, dataExtensionKey}, //where args
                    null,
                    null,
                    null,
                    null
            );
        } else {
            return "";
        }
    }

    /**
     * Editable-only mode replaces the hidden filter instead of adding to it, so editable rows are
     * returned even when hidden. Unlike queryDetailsDisplay, this query selects neither serial nor
     * editable.
     */
    public static SqlQuery buildQuery(String type, boolean withEditableOnly) {
        SqlQuery query = new SqlQuery();
        query.append(
                "SELECT dd.sort_order," +
                        " dd.header_title," +
                        " dd.style," +
                        " dd.data_extension_key," +
                        " dd.options," +
                        " dd.access_restriction" +
                        " FROM details_display AS dd" +
                        " WHERE dd.type = ?" +
                        (withEditableOnly ? " AND dd.editable = 1" : " AND (dd.hidden IS NULL OR dd.hidden='' OR dd.hidden<>1)") +
                        " ORDER BY dd.sort_order");

        query.addArg(type);
        return query;
    }

    public static String getDataExtensionKey(String type, String style) {
        SqlQuery query = new SqlQuery("SELECT data_extension_key");
        query.append(" FROM details_display");
        query.append(" WHERE type=?");
        query.addArg(type);

        query.append(" AND style=?");
        query.addArg(style);

        // Takes the key from the first matching row and closes the cursor here. It returns null
        // when nothing matches or no cursor comes back.
        Cursor cursor = DatabaseManager.getOpenDatabase().query(query);
        String retVal = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = cursor.getString(0);
            }
            cursor.close();
        }

        return retVal;
    }

    /**
     * Has no methods; DetailsStyle implements it so it can be handed around through this type.
     */
    public interface StyleProvider {}
}
