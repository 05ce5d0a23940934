/*
 * Represents one category row in a table named at construction, linked to its parent through
 * parent_ref holding the parent's serial. Static helpers read a category's name or parent
 * reference. Instance methods test for child rows and collect leaf descendants. The name, picture,
 * sort order and top filter fields are filled lazily: the first closeCursor call creates a
 * CursorLoader, and that loader selects the row by serial and writes its columns back into the
 * model.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

/**
 * Represents a category
 *
 */
public class CategoryModel extends DataObject {

    public static String LOG_TAG = "Category";

    public static String SERIAL_KEY =
            "com.selbero.azimov.model.Category.KEY_SERIAL";

    private String sortOrder;
    private int topFilterRef;

    private CursorLoader hydrator;

    private String tableName;

    public CategoryModel(String tableName, long serial) {
        super(serial);
        this.tableName = tableName;
    }

    /**
     * Passes "" as the fallback, so the caller gets an empty name when no value is found.
     */
    public static String queryName(String tableName, long serial) {
        return getStringSettingOrEmpty(
                "SELECT name" + " FROM " + tableName +
                        " WHERE serial=" + serial, "");
    }

    /**
     * Passes 0 as the default, used when the query yields no value.
     */
    public static long queryParentRef(String tableName, long serial) {
        return getIntSetting("SELECT parent_ref" +
                " FROM " + tableName +
                " WHERE serial=" + serial, 0);
    }

    @Override
    protected void closeCursor() {
        // The hydrator is built on first use and reused by later loads of the same model.
        if (this.hydrator == null) {
            initHydrator();
        }

        this.hydrator.load(this);
    }

    public boolean hasChildCategories(Context context) {
        boolean rv = false;

        try {
            // COUNT(*) returns exactly one row, so the loop runs once. Any error is logged and the
            // method returns false.
            Cursor cursor = DatabaseManager.getOpenDatabase().rawQuery(
                    "SELECT COUNT(*)" +
                            " FROM " + getTableName() +
                            " WHERE parent_ref=" + getSerial());

            while (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    rv =  true;
                } else {
                    rv =  false;
                }
            }
            cursor.close();
        } catch (Throwable t) {
            Logger.error(LOG_TAG, "hasChildren( " + getSerial() + " )", t);
        }

        return rv;
    }

    @Override
    public String getTableName() {
        return tableName;
    }


    /**
     * Returns serials of the event categories that are leafs and at most
     * two level deep from this category
     *
     * @return the serials of the leaf categories
     */
    public Set<Long> getLeafCategories(Context context)
    {
        // A depth of 2 covers children and grandchildren.
        return getLeafCategories(context, 2);
    }

    /**
     * Returns serials of the event categories that are leafs
     * from this category
     *
     * @param maxDepth the maximum depth of the leafs to query for
     * @return the serials of the leaf categories
     */
    public Set<Long> getLeafCategories(Context context, int maxDepth)
    {
        /* Prepare the query */
        Set<Long> leafSerials = new HashSet();

        try {
            SqlQuery sqlQuery = new SqlQuery();
            String joinFilters;
            // Not every category table has show_in_filters. When it exists, only rows with
            // show_in_filters=1 count; otherwise a condition that is always true takes its place.
            if (SqliteDB.fieldExists(
                    DatabaseManager.getOpenDatabase(),
                    getTableName(),
                    "show_in_filters")) {
                joinFilters = " AND show_in_filters=1";
            } else {
                joinFilters = "AND 1";
            }

            // The WHERE clause ORs together up to three parent_ref tests, one per level, each
            // bound to this category's serial. For serial 7 and maxDepth 3, it matches rows whose
            // parent, grandparent or great-grandparent is 7. A maxDepth of 1 or less matches
            // direct children only.
            sqlQuery.append(
                    "SELECT ec.serial" +
                            " FROM " + getTableName() + " ec" +
                            " WHERE (" +
                            "   ec.parent_ref = ? ");
            String cIdString = Long.toString(getSerial());
            sqlQuery.addArg(cIdString);

            if (maxDepth > 1) {
                sqlQuery.append(
                        "   OR ec.parent_ref IN" +
                                " (SELECT serial" +
                                " FROM " + getTableName() +
                                " WHERE parent_ref = ?)" +
                                joinFilters);
                sqlQuery.addArg(cIdString);
            }

            if (maxDepth > 2) {
                sqlQuery.append(
                        "   OR ec.parent_ref in" +
                                " (SELECT serial" +
                                " FROM " + getTableName() +
                                " WHERE parent_ref IN" +
                                " (SELECT serial" +
                                " FROM " + getTableName() +
                                " WHERE parent_ref = ?))");
                sqlQuery.addArg(cIdString);
            }
            // Drops every row that is itself some row's parent_ref, so only leaves remain. When
            // the column exists, only parents with show_in_filters set count.
            sqlQuery.append(" )" +
                    " AND ec.serial NOT IN" +
                    " (SELECT parent_ref" +
                    " FROM " + getTableName() +
                    " WHERE 1 " + joinFilters + ")");

            /* Execute the query */
            Cursor cursor = DatabaseManager.getOpenDatabase().query(sqlQuery);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    leafSerials.add(cursor.getLong(0));
                }
                cursor.close();
            }
        } catch (Throwable t) {
            // Any failure is logged and the serials gathered so far are returned, which may be an
            // empty set.
            Logger.error(LOG_TAG, "getLeavesCategories", t);
        }

        return leafSerials;
    }

    protected void initHydrator() {
        // The ?1 placeholder stands for the model's serial. readRow reads the columns by position,
        // so this SELECT order must match the indices 0 to 3 used there.
        this.hydrator = new CursorLoader("SELECT name," +
                " picture_url, " +
                " sort_order," +
                " top_filter_ref " +
                " FROM " + tableName +
                " WHERE serial = ?1") {

            @Override
            protected String getQuery(DataObject model) {
                return "hydrate( " + model.getSerial() + " )";
            }

            @Override
            protected void readRow(DataObject model, Cursor row)
                    throws SQLException {
                CategoryModel catModel = (CategoryModel) model;

                // Initialize the category
                catModel.name = SqliteDB.getStringOrDefault(row, 0, null);
                catModel.picture = SqliteDB.getStringOrDefault(row, 1, null);
                catModel.sortOrder = SqliteDB.getStringOrDefault(row, 2, null);
                // A NULL top_filter_ref becomes 0, while the string columns stay null.
                catModel.topFilterRef = SqliteDB.getIntOrZero(row, 3);

                // Close the cursor
                closeCursor();
            }
        };
    }
}
