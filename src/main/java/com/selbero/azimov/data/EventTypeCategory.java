/*
 * Represents an event type category row, giving its colors, name and parent, and builds the
 * category list query with event type counts.
 */
package com.selbero.azimov.data;

import android.content.Context;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;

public class EventTypeCategory extends CategoryModel {
    public EventTypeCategory(long serial) {
        super("event_type_category", serial);
    }

    public String getBackgroundColor() {
        return this.getColumn("background_color");
    }

    public String getTextColor() {
        return this.getColumn("text_color");
    }

    /**
     * categoryRef -1 lists root categories, whose parent_ref is null, 0 or empty; any other value
     * lists that category's direct children. Each count covers event types linked to leaf
     * categories in the closure below the category. A non-null selection is appended inside the
     * WHERE clause, so it must begin with a connector such as AND.
     */
    public static QueryCursorLoader buildCategoryQuery(Context context, long topFilterRef, long categoryRef, boolean addAll, String selection) {

        String filterSQL = (categoryRef == -1 ? " AND (cat.parent_ref IS NULL OR cat.parent_ref=0 OR cat.parent_ref = '')" : " AND cat.parent_ref=" + categoryRef);

        final String alpha_all_column = "SELECT -1 as _id, " +
                "(SELECT COUNT(serial) FROM event), " +
                "'" + context.getString(R.string.all) + "' as name, '', -1";

        // A top filter suppresses the All row.
        addAll = topFilterRef > 0 ? false : addAll;
        String ALPHA_QUERY = "SELECT cat.serial AS _id, COUNT(" + (AppConfig.isIndexCategoryCountChildrenDistinct() ? "DISTINCT" : "") + " links.event_type), cat.name, cat.picture_url, IFNULL(cat.sort_order, 0) " +
                "FROM event_type_category AS cat " +
                " LEFT JOIN event_type_event_type_category_links AS links ON links.event_type_category IN " +
                "(SELECT child_ref FROM event_type_category_closure"
                + " WHERE parent_ref = cat.serial AND child_ref NOT IN (SELECT parent_ref FROM event_type_category_closure WHERE depth >0))" +
                " WHERE 1" +
                // Filter by top level filter when one is given
                (topFilterRef <= 0 ? "" : " AND (cat.top_filter_ref=" + topFilterRef + " ) ") +
                filterSQL +
                (selection == null ? "" : selection) +
                " GROUP BY cat.serial ORDER BY 5 ASC, cat.name ASC";

        SqlQuery query = new SqlQuery();

        // The All row has _id -1, counts every event and carries -1 in the fifth column, so ORDER
        // BY 5 puts it before categories with non-negative sort orders.
        query.append(addAll ? alpha_all_column + " UNION " + ALPHA_QUERY : ALPHA_QUERY);

        return new QueryCursorLoader(context, query);
    }

    public static String getCategoryName(long event_type_category_ref) {
        return getStringSettingOrEmpty("SELECT name FROM event_type_category WHERE serial=" + event_type_category_ref, "");
    }


    public static long getParentRef(long event_type_category_ref) {
        // Returns 0 when no parent_ref is found.
        return getLongSetting("SELECT parent_ref FROM event_type_category WHERE serial=" + event_type_category_ref, 0L);
    }

    @Override
    public String getTableName() {
        return "event_type_category";
    }

    @Override
    public String getPrefix() {
        return "etc";
    }


}
