/*
 * Models one row of the top_filter table and offers static helpers that list the filters.
 * Instances fill their name, pictures and color through a shared static CursorLoader whose readRow
 * maps result columns by position, and getColor turns the stored color string into a color int.
 * The static helpers query the open database for the count, serials and names. They can put a
 * synthetic entry with serial -1 first, which stands for "all" and takes its name from a string
 * resource. The selected filter serial is kept in UserPrefs under one key, and an int stored there
 * is rewritten as a long when read.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.SQLException;

public class TopFilter extends DataObject {

    public TopFilter(long serial) {
        super(serial);
    }

    /**
     * Shared by every instance; readRow reads columns by index in this SELECT's order, putting
     * column 1 into picture and column 2 into pictureBig, so reordering the select list changes
     * which field gets which value.
     */
    protected static CursorLoader loader = new CursorLoader("SELECT name, picture_url, picture_thumb_url,"
            + "color FROM top_filter WHERE serial = ?1") {

        @Override
        protected String getQuery(DataObject d) {
            return "hydrate( " + d.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject t, Cursor c) throws SQLException {
            TopFilter filter = (TopFilter) t;
            filter.name = SqliteDB.getStringOrDefault(c, 0, null);
            filter.picture = SqliteDB.getStringOrDefault(c, 1, null);
            filter.pictureBig = SqliteDB.getStringOrDefault(c, 2, null);
            // Defaults to an empty string rather than null, so that getColor's isEmpty check falls
            // back to white.
            filter.color = SqliteDB.getStringOrDefault(c, 3, "");
        }
    };
    /**
     * Raw color text from the database; an empty value makes getColor return white.
     */
    private String color = "";

    /**
     * @return whether the filter is enabled (shown as a day tab)
     */
    public boolean isEnabled() {
        return isItemEnabled();
    }

    @Override
    protected void closeCursor() {
        loader.load(this);
    }

    public static int countFilters() {
        // The count is cached under "topfilter_count"; the IntSource supplies it by running
        // COUNT(*), which comes back as a double with default 0 and is narrowed with intValue.
        return CacheSettings.getCachedInt("topfilter_count",
                new CacheSettings.IntSource() {
                    @Override
                    public int getValue() {
                        return DataObject.getDoubleSetting("SELECT COUNT(*) FROM "
                                + "top_filter", 0d).intValue();
                    }
                });
    }

    /**
     * @see com.selbero.azimov.data.DataObject#getTableName()
     */
    @Override
    public String getTableName() {
        return "top_filter";
    }

    /**
     * Get the color for this filter object. If its invalid it will return white
     *
     * @return The color (or white)
     */
    public int getColor() {
        // Serial -1 is the synthetic All entry and has no row, so its color comes from a theme
        // resource and nothing is loaded.
        if (serial == -1L) {
            return ThemeLookup.IntBuilder.create(Controller.getContext()).withResId(R.color.topfilter_all_color).getInteger();
        } else {
            // Fills the fields, including color, before the string is parsed.
            ensureLoaded();
            // For example, "#FF0000" parses to red. A string Color.parseColor rejects throws
            // IllegalArgumentException, which is logged, and white is returned.
            int color = Color.WHITE;
            try {
                if (!TextUtils.isEmpty(this.color)) {
                    color = Color.parseColor(this.color);
                }
            } catch (IllegalArgumentException e) {
                Logger.error(TopFilter.class.getSimpleName(), "INVALID color = " + this.color, e);
            }
            return color;
        }
    }

    public static QueryCursorLoader createCursor(Context context, boolean addAll) {
        try {
            SqlQuery query = new SqlQuery();

            // Wedge in an "ALL" option first.
            if (addAll) {
                // The All row supplies four columns to match the column count of the SELECT it is
                // unioned with; its color and picture_url are empty strings and its _id is -1.
                query.append("SELECT -1 as _id, '" + context.getString(R.string.topfilter_all) + "' as name, '', '' UNION ");
            }

            query.append("SELECT serial as _id, name, color, picture_url FROM top_filter");

            return new QueryCursorLoader(context, query);
        } catch (Throwable t) {
            // Any failure while building the query gives null, so callers must handle a null
            // loader.
            return null;
        }
    }

    /**
     * Get the topfilters serials
     *
     * @param addAll true to include the All Serial
     * @return Array of topfilter serials
     */
    public static long[] getSerials(boolean addAll) {
        return getSerialsFrom(addAll, "top_filter");
    }

    /**
     * Get the serials from the specified table
     */
    public static long[] getSerialsFrom(boolean addAll, String tableName) {
        // Starts as a zero-length array, so a query that fails before allocation returns an empty
        // array instead of null.
        long[] tf = new long[0];
        Cursor c = null;
        try {
            c = DatabaseManager.getOpenDatabase().rawQuery("SELECT name, serial FROM " + tableName
                    + " ORDER BY sort_order");
            if (addAll) {
                // With addAll, slot 0 holds -1 and each row moves up by one: three rows give
                // length 4, as {-1, s0, s1, s2}, because getPosition is the 0-based row index.
                tf = new long[c.getCount() + 1];
                tf[0] = -1L;

                while (c.moveToNext()) {
                    // The serial is read with getInt and widened to long when stored.
                    tf[c.getPosition() + 1] = c.getInt(1);
                }
            } else {
                tf = new long[c.getCount()];
                while (c.moveToNext()) {
                    tf[c.getPosition()] = c.getInt(1);
                }
            }
        } catch (Throwable t) {
            Logger.error("TopFilter.getTopFilterSerials(" + addAll + ")", t.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tf;
    }

    public static String getNameBySerial(long serial) {
        if (serial == -1L) {
            return Controller.getContext().getString(R.string.topfilter_all);
        } else {
            return DataObject.getStringSetting("SELECT name FROM top_filter"
                    + " WHERE serial = " + serial, null);
        }
    }

    /**
     * Get the names of the topfilters
     *
     * @param addAll true to include the All Serial
     * @return Array of topfilter names, or null on error
     */
    public static String[] getNames(boolean addAll, String table, String ordering) {
        // Unlike getSerialsFrom, this returns null on any error rather than an empty array.
        String[] tf = null;
        Cursor c = null;
        try {
            // The ordering text is appended verbatim, so the caller passes a whole clause such as
            // "ORDER BY sort_order", or an empty string for none.
            c = DatabaseManager.getOpenDatabase().rawQuery("SELECT name, serial FROM " + table
                    + " " + ordering);
            if (addAll) {
                tf = new String[c.getCount() + 1];
                // The All label takes index 0 and shifts each row name up by one, as in
                // getSerialsFrom.
                tf[0] = Controller.getContext().getString(R.string.topfilter_all);

                while (c.moveToNext()) {
                    tf[c.getPosition() + 1] = c.getString(0);
                }
            } else {
                tf = new String[c.getCount()];
                while (c.moveToNext()) {
                    tf[c.getPosition()] = c.getString(0);
                }
            }
        } catch (Throwable t) {
            Logger.error("TopFilter.getTopFilterNames(context, " + addAll + ")", t.toString());
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return tf;
    }

    /**
     * Get the name of the topfilters, sorted by sort_order
     *
     * @param addAll true to include the All Serial
     * @return Array of topfilter names
     */
    public static String[] getNamesSorted(boolean addAll) {
        // Uses the same table and ORDER BY sort_order as getSerials, so with addAll both arrays
        // put the All entry at index 0.
        return getNames(addAll, "top_filter", "ORDER BY sort_order");
    }

    @Override
    public String getName() {
        // The All entry has no row of its own, so its name comes from the string resource instead
        // of the superclass.
        return (serial == -1L)
                ? Controller.getContext().getString(
                R.string.topfilter_all) : super.getName();
    }

    /**
     * Check if there are filters created
     *
     * @return true if tfs exist
     */
    public static boolean hasNoFilters() {
        // Goes through countFilters, so the answer comes from the cached count under
        // "topfilter_count".
        return (countFilters() == 0);
    }

    public static void saveSelectedSerial(Context c, long selectedSerial) {
        // The same key is read back by loadSelectedSerial.
        UserPrefs.getDefault().putLong("com.selbero.azimov.model.TopFilter.PREF_NAME", selectedSerial);
    }

    public static void setSelectedSerial(Context c, long selectedSerial) {
        saveSelectedSerial(c, selectedSerial);
    }

    public static long loadSelectedSerial() {
        UserPrefs prefs = UserPrefs.getDefault();
        long value;
        try {
            // The catch handles a value that is stored as an int under this key: the int is read
            // instead and then saved back as a long.
            value = prefs.getLong("com.selbero.azimov.model.TopFilter.PREF_NAME",
                    -1L);
        } catch (java.lang.ClassCastException e) {
            value = prefs.getInt("com.selbero.azimov.model.TopFilter.PREF_NAME",
                    -1);
            // Save as long so that the upgrade doesn't happen again
            prefs.putLong("com.selbero.azimov.model.TopFilter.PREF_NAME", value);
        }

        // With nothing saved, -1 is returned, which selects the All entry.
        return value;
    }

    public static long getSelectedSerial(Context c) {
        return loadSelectedSerial();
    }
}
