/*
 * Reads intro pages from the intro table of the open database and decides which of them to show.
 * getPages queries one page, adds platform and time-window filters only when those columns exist,
 * orders rows by sort_order, turns each row into an Intro through bindCursor and drops pages
 * already shown. A page's shown state is a UserPrefs boolean keyed by its serial, set by markShown
 * and read by isShown. findByType fetches the first row of one type, which the login helpers use.
 * Each IntroType decides at runtime whether its page applies, from login state, feature flags,
 * beacon support or SDK level.
 */
package com.selbero.azimov.data;

import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.text.TextUtils;

import com.pritelor.beacon.BeaconComponent;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FeatureFlags;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Handles the intro-flow.
 * <p/>
 * Pages are filtered on platform=android and on time_start/time_stop
 * when those columns exist in the intro table.
 * A page counts as shown per serial.
 */
public class Intro extends DataObject implements Serializable {

    /**
     * Selects the same twelve columns in the same order as columns(), so the indexes 0 to 11 used
     * by bindCursor fit rows from both.
     */
    protected static CursorLoader loader = new CursorLoader("SELECT "
            + "type, title, desc, action_text, action_url, picture_url, bg_url, page, serial, "
            + SqliteDB.columnAlias("intro", "mandatory", "0", "mandatory") + ", "
            + SqliteDB.columnAlias("intro", "action_skip", "''", "action_skip") + ", "
            + SqliteDB.columnAlias("intro", "sort_order", "1", "sort_order")
            + " FROM intro" + " WHERE serial = ?1") {

        @Override
        protected String getQuery(DataObject obj) {
            // Returns a label built from the serial: serial 7 gives "hydrate( 7 )".
            return "hydrate( " + obj.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject obj, Cursor c) throws SQLException {
            // Delegates to bindCursor, so a loaded object gets the same fields and defaults as
            // objects from the static finders.
            bindCursor((Intro) obj, c);
        }
    };

    private String description;
    private String actionText;
    private String actionSkip;
    private String actionUrl;
    private IntroType type;
    private PageType page;
    private String bgUrl;
    private boolean mandatory;
    private int sortOrder;

    public static enum IntroType {
        PLAIN,
        LOGIN,
        ATTENDEES_OPTIN,
        IMPORT_LINKEDIN,
        IMPORT_FACEBOOK,
        IBEACON,
        ACTIVATE_BADGE,
        LOCATION;

        private boolean isUserLoggedIn() {
            return AttendeeApi.getInstance().isLoggedIn();
        }

        public boolean isEnabled() {
            // PLAIN has no case and reaches default, so it is always enabled.
            switch (this) {
                case LOGIN:
                    // LOGIN applies only while nobody is logged in.
                    return !AttendeeApi.getInstance().isLoggedIn();

                case ATTENDEES_OPTIN:
                    // Needs all three: a logged-in user, the attendee_list feature flag and a
                    // guest account.
                    return isUserLoggedIn() &&
                            FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.attendee_list) &&
                            AttendeeApi.getInstance().isGuest();

                case IMPORT_LINKEDIN:
                    return isUserLoggedIn() &&
                            AttendeeApi.getInstance().isAttendeeListEnabled();

                case IMPORT_FACEBOOK:
                    return isUserLoggedIn() &&
                            AttendeeApi.getInstance().isAttendeeListEnabled();

                case IBEACON:
                    // Depends only on the beacon component's delegate manager, not on login state.
                    return ProductBase.getInstance().getComponent(BeaconComponent.class)
                                    .getBeaconDelegateManager().isEnabled();

                case ACTIVATE_BADGE:
                    return isUserLoggedIn() && AttendeeApi.getInstance().shouldRunProfileSync();

                case LOCATION:
                    // Enabled only on API level 23 (M) or higher.
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

                default:
                    return true;
            }
        }
    }

    public static enum PageType {
        STARTUP
    }

    /**
     * Looks only at whether a login row exists and is mandatory; the shown state is not checked.
     */
    public static boolean shouldShowLogin() {
        Intro introLogin = findByType(IntroType.LOGIN);
        return introLogin != null && introLogin.isMandatory();
    }

    public static void markLoginShown() {
        Intro intro = findByType(IntroType.LOGIN);
        if (intro != null && intro.isMandatory()) {
            UserPrefs.getDefault().remove("PREF_KEY_HAS_BEEN_SHOWN_" + intro.getSerial());
        }
    }

    /**
     * Returns a fragment that starts with " AND ", meant to follow "page=?". With platform,
     * time_start and time_stop all present it holds three conditions plus the type list; a NULL or
     * empty value in any of these columns means no restriction.
     */
    private static String buildFilter() {
        String query = "";
        if (SqliteDB.fieldExistsInCurrentDb("intro", "platform")) {
            query += " AND (platform IS NULL OR platform = '' OR platform = 'android')";
        } else {
            com.selbero.azimov.util.Logger.logIfExpired("com.selbero.azimov.model.Intro", "2015-01-01", "intro.platform should be mandatory now");
        }
        boolean timeFieldsExists =
                SqliteDB.fieldExistsInCurrentDb("intro", "time_start")
                        && SqliteDB.fieldExistsInCurrentDb("intro", "time_stop");
        if (timeFieldsExists) {
            query += " AND (time_start IS NULL OR time_start = '' OR time_start <= datetime('now')) AND (time_stop IS NULL OR time_stop = '' OR time_stop >= datetime('now'))";
        } else {
            com.selbero.azimov.util.Logger.logIfExpired("com.selbero.azimov.model.Intro", "2015-06-01", "intro.time_start and intro.time_stop should be mandatory now");
        }
        // Keeps only rows whose type names an IntroType, so bindCursor can parse the type of every
        // row getPages reads.
        return query + " AND type IN (" + typeListSql() + ")";
    }

    private static String typeListSql() {
        String typeList = "";
        for (IntroType type : EnumSet.allOf(IntroType.class)) {
            // Puts a comma only between entries, never before the first.
            if (!typeList.equals("")) {
                typeList += ",";
            }
            // ATTENDEES_OPTIN becomes 'attendees_optin', matching the lowercase values the queries
            // compare against.
            typeList += "'" + type.name().toLowerCase(Locale.US) + "'";
        }
        return typeList;
    }

    /**
     * Unlike getPages, applies no time window or type list and no ordering, and takes whatever row
     * the database returns first; returns null when nothing matches or the cursor is null.
     */
    public static Intro findByType(IntroType type) {
        String query = "";
        if (SqliteDB.fieldExistsInCurrentDb("intro", "platform")) {
            query += " AND (platform IS NULL OR platform = '' OR platform = 'android')";
        }
        Cursor c =
                DatabaseManager.getOpenDatabase().query("intro", columns(), "type=?" + query,
                        new String[]{type.name().toLowerCase(Locale.US)}, null, null, null);
        Intro intro = null;
        if (c != null) {
            if (c.moveToFirst()) {
                intro = new Intro();
                bindCursor(intro, c);
            }
            c.close();
        }
        return intro;
    }

    public static List<Intro> getPages(PageType page) {
        SqliteDB db = DatabaseManager.getOpenDatabase();
        // Returns an empty list when the table does not exist, before any column check or query
        // runs.
        if (!SqliteDB.tableExists(db, "intro")) {
            return Collections.emptyList();
        }

        Cursor c =
                db.query("intro", columns(), "page=?" + buildFilter(),
                        new String[]{page.name().toLowerCase(Locale.US)}, null, null, "sort_order");
        List<Intro> introList = new ArrayList<Intro>();
        if (c != null) {
            while (c.moveToNext()) {
                Intro intro = new Intro();
                bindCursor(intro, c);

                // the first page is only taken when its type is enabled, later pages always
                if (!intro.isShown()) {
                    // A disabled type is skipped only while the list is still empty: unshown rows
                    // LOGIN (disabled), PLAIN, IBEACON (disabled) give the list PLAIN, IBEACON.
                    if (!introList.isEmpty() || intro.getType().isEnabled()) {
                        introList.add(intro);
                    }
                }
            }
            c.close();
        }
        return introList;
    }

    /**
     * Replaces a null or empty button text with the localized next and no-thanks strings, so
     * callers get a label even when the row has none.
     */
    private static void applyDefaults(Intro intro) {
        if (TextUtils.isEmpty(intro.actionText)) {
            intro.actionText = LocalizedStrings.getIntroNextButtonText();
        }
        if (TextUtils.isEmpty(intro.actionSkip)) {
            intro.actionSkip = LocalizedStrings.getIntroNoThanksButtonText();
        }
    }

    /*
     * Helpers
     */

    private static void bindCursor(Intro intro, Cursor c) {
        try {
            // An unknown type string is logged and leaves type unset, which is null on a new
            // Intro.
            intro.type = IntroType.valueOf(c.getString(0).toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            Logger.error("com.selbero.azimov.model.Intro", "bindCursor", e);
        }

        intro.name = c.getString(1);
        intro.description = c.getString(2);
        intro.actionText = c.getString(3);
        intro.actionUrl = c.getString(4);
        intro.picture = c.getString(5);
        intro.bgUrl = c.getString(6);

        try {
            // Same handling as the type: an unknown page string is logged and page stays unset.
            intro.page = PageType.valueOf(c.getString(7).toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            Logger.error("com.selbero.azimov.model.Intro", "bindCursor", e);
        }

        intro.serial = c.getInt(8);
        // Only the value 1 counts as mandatory; 0, 2 or any other value gives false.
        intro.mandatory = (c.getInt(9) == 1);
        intro.actionSkip = c.getString(10);
        intro.sortOrder = c.getInt(11);

        // Runs after the raw strings are read, so it sees the column values before filling the
        // gaps.
        applyDefaults(intro);

        intro.loaded = true;
    }

    /**
     * The order of this array must match the indexes read in bindCursor and the loader's SELECT.
     */
    public static String[] columns() {
        return new String[]{
                "type",
                "title",
                "desc",
                "action_text",
                "action_url",
                "picture_url",
                "bg_url",
                "page",
                "serial",
                SqliteDB.columnAlias("intro", "mandatory", "0", "mandatory"),
                SqliteDB.columnAlias("intro", "action_skip", "''", "action_skip"),
                SqliteDB.columnAlias("intro", "sort_order", "1", "sort_order")
        };
    }

    /*
     * Getters
     */

    public String getActionSkip() {
        return actionSkip;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public int getSortOrderColumn() {
        return sortOrder;
    }

    /*
     * Abstract implementation
     */

    @Override
    protected void closeCursor() {
        // Loads this object's row through the loader, whose SQL selects the row where serial = ?1.
        loader.load(this);
    }

    @Override
    public String getTableName() {
        return "intro";
    }

    public boolean isShown() {
        // The key is built from the serial: serial 12 reads "PREF_KEY_HAS_BEEN_SHOWN_12", and
        // false when it was never set.
        return UserPrefs.getDefault().getBoolean("PREF_KEY_HAS_BEEN_SHOWN_" + getSerial(), false);
    }

    public void markShown() {
        // Once set, getPages leaves this page out of every later result.
        UserPrefs.getDefault().putBoolean("PREF_KEY_HAS_BEEN_SHOWN_" + getSerial(), true);
    }

    /*
     * Getters
     */

    public IntroType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getActionText() {
        return actionText;
    }

    /**
     * @return the page's picture
     */
    public String getImage() {
        // Holds the picture_url column, read at index 5 in bindCursor.
        return picture;
    }

}
