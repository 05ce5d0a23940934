/*
 * Reads action links and their sections from the event database. createLoader gives a page's
 * top-level links for one section, querySections lists which sections a page has, and
 * queryChildren expands a ROW or COLUMN link. Each cursor row becomes an object through the Cursor
 * constructor, which relies on the COLUMNS order. Hidden and disabled rows are filtered out unless
 * the caller asks for them. getCategory decides, independent of any page, whether the Instagram
 * gallery is shown.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Locale;

/**
 * One link of an action links screen (the "action_link" table of the event database): a tile, a
 * row or column of tiles (ROW/COLUMN, holding child links), or an action such as a web page, a
 * PDF, an email or a gallery. Links are grouped by section (action_link_section) and page.
 */
public class ActionLink {

    /**
     * What a link does; the lower case names are the values of action_link.type.
     */
    public enum ActionLinkType {
        WEBSITE,
        HTML,
        HTMLTILE,
        PDF,
        EMAIL,
        YOUTUBE,
        RSS,
        BANNER,
        BLANK,
        ROW,
        COLUMN,
        SUBGROUP,
        SLIDESHOW,
        GALLERYPREVIEW,
        PHOTOCREATION,
        AURASMA,
        ABOUTUS,
        APP_PREFERENCES,
        DISABLE_GOOGLE_ANALYTICS,
        RATE_THIS_APP,
        SEND_FEEDBACK,
        TELL_A_FRIEND,
        UAINBOX,
        FLICKR_PHOTO_GALLERY,
        FLICKR_POST_PHOTO,
        FLICKR_SET_PHOTO_GALLERY,
        INSTAGRAM_PHOTO_GALLERY;

        /**
         * @return the type of a stored value, WEBSITE when blank or unknown
         */
        public static ActionLinkType parse(String value) {
            if (!TextUtils.isEmpty(value)) {
                try {
                    // Locale.US keeps upper-casing independent of the device language, so "pdf "
                    // becomes PDF everywhere; an unknown value such as "video" makes valueOf throw
                    // and falls through to WEBSITE.
                    return valueOf(value.trim().toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    // unknown types open as web links
                }
            }
            return WEBSITE;
        }
    }

    /**
     * The kind of gallery an action links screen shows above its links.
     */
    public enum ActionLinkCategory {
        NONE,
        INSTAGRAM_PHOTO_GALLERY
    }

    /** The columns read by {@link #ActionLink(Cursor)}, in order, and the icon that ActionLinksAdapter reads by name. */
    private static final String COLUMNS = "serial AS _id, label, type, target, picture_url, ratio, feature_key, feature_value, picture_url_android";

    public final long serial;
    public final String label;
    public final ActionLinkType type;
    public final String target;
    /** The tile's image. */
    public final String url;
    /** The tile's width:height ratio, e.g. "2:1". */
    public final String ratio;
    public final String featureKey;
    public final String featureValue;

    /**
     * Reads the link at the cursor's row (a cursor of {@link #createLoader}, {@link #queryChildren}).
     */
    public ActionLink(Cursor cursor) {
        // Indices follow the COLUMNS order, so reordering COLUMNS means changing these reads; the
        // ninth column is not read here.
        serial = cursor.getLong(0);
        label = cursor.getString(1);
        type = ActionLinkType.parse(cursor.getString(2));
        target = cursor.getString(3);
        url = cursor.getString(4);
        ratio = cursor.getString(5);
        featureKey = cursor.getString(6);
        featureValue = cursor.getString(7);
    }

    /**
     * A NULL hidden or enabled column counts as visible and enabled, so rows that never set the
     * flags are always shown.
     */
    private static void appendFilters(SqlQuery query, boolean includeHidden, boolean includeDisabled) {
        if (!includeHidden) {
            query.append(" AND (hidden IS NULL OR hidden = 0)");
        }
        if (!includeDisabled) {
            query.append(" AND (enabled IS NULL OR enabled = 1)");
        }
    }

    /**
     * @return the links of a section of a page (the top level links: their parent is the page's
     * parent link), in their order
     */
    public static Loader<Cursor> createLoader(Context context, String sectionRef, String parentRef, String pageRef,
                                              boolean includeHidden, boolean showAll) {
        // ifnull(..., '0') makes a NULL reference compare equal to the argument "0". Top-level
        // links, links without a section and links without a page are therefore all selected by
        // passing an empty reference.
        SqlQuery query = new SqlQuery("SELECT " + COLUMNS + " FROM action_link WHERE ifnull(parent_ref, '0') = ?"
                + " AND ifnull(section_ref, '0') = ? AND ifnull(navigation_page_ref, '0') = ?");
        query.addArg(TextUtils.isEmpty(parentRef) ? "0" : parentRef);
        query.addArg(TextUtils.isEmpty(sectionRef) ? "0" : sectionRef);
        // Besides empty, the strings "null" and "-1" also mean no page, so a page reference
        // serialized from a null or an unset id still matches links whose page column is NULL.
        query.addArg(TextUtils.isEmpty(pageRef) || "null".equals(pageRef) || "-1".equals(pageRef) ? "0" : pageRef);
        // showAll is passed as includeDisabled, so true keeps disabled links in the result.
        appendFilters(query, includeHidden, showAll);
        query.append(" ORDER BY sort_order");
        return new QueryCursorLoader(context, query);
    }

    /**
     * @return the sections of a page: section serial, title; in their order
     */
    public static Cursor querySections(Context context, String parentRef, String pageRef, boolean includeHidden,
                                       boolean showAll) {
        // DISTINCT collapses the one row per link that the join produces, so a section with five
        // links appears once; only sections that have at least one matching link are listed.
        SqlQuery query = new SqlQuery("SELECT DISTINCT s.serial, s.title FROM action_link_section AS s"
                + " JOIN action_link ON action_link.section_ref = s.serial"
                + " WHERE ifnull(action_link.parent_ref, '0') = ? AND ifnull(action_link.navigation_page_ref, '0') = ?");
        query.addArg(TextUtils.isEmpty(parentRef) ? "0" : parentRef);
        query.addArg(TextUtils.isEmpty(pageRef) || "null".equals(pageRef) || "-1".equals(pageRef) ? "0" : pageRef);
        // Only hidden links are excluded here; the enabled flag is not consulted for sections.
        if (!includeHidden) {
            query.append(" AND (action_link.hidden IS NULL OR action_link.hidden = 0)");
        }
        query.append(" ORDER BY s.sort_order");
        return DatabaseManager.getOpenDatabase().runQuery(query);
    }

    /**
     * @return the child links of a row or column link, in their order
     */
    public static Cursor queryChildren(Context context, long serial, boolean includeHidden, boolean includeDisabled) {
        // Unlike createLoader, a NULL parent_ref never equals the bound serial, so only links that
        // name this parent are returned.
        SqlQuery query = new SqlQuery("SELECT " + COLUMNS + " FROM action_link WHERE parent_ref = ?");
        query.addArg(String.valueOf(serial));
        appendFilters(query, includeHidden, includeDisabled);
        query.append(" ORDER BY sort_order");
        return DatabaseManager.getOpenDatabase().runQuery(query);
    }

    /**
     * @return the gallery shown above the links: the Instagram gallery when a link opens it
     */
    public static ActionLinkCategory getCategory() {
        Cursor cursor = null;
        try {
            // lower(type) matches the stored type in any case, so "Instagram_Photo_Gallery" counts
            // too.
            SqlQuery query = new SqlQuery("SELECT COUNT(*) FROM action_link WHERE lower(type) = ?");
            query.addArg("instagram_photo_gallery");
            cursor = DatabaseManager.getOpenDatabase().runQuery(query);
            // Any count above zero selects the gallery. A failing query is caught below and yields
            // NONE, and the cursor is closed in every case.
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                return ActionLinkCategory.INSTAGRAM_PHOTO_GALLERY;
            }
        } catch (RuntimeException e) {
            // no action links table: no gallery
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ActionLinkCategory.NONE;
    }
}
