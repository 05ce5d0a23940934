/*
 * Models venue categories: it fills a category's name, picture and top filter reference from its
 * row, and builds the SQL behind category lists. buildLoader wraps buildQuery in a
 * QueryCursorLoader. buildQuery gives each category its leaf count and selected-leaf count, can
 * add a synthetic "all" row, and can restrict categories to one map region. saveSelected and
 * loadSelected store and read the selected serials as a comma-joined string, keyed by the current
 * map region.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

public class VenueCategory extends CategoryModel {

    /**
     * Set only by the hydrator, from top_filter_ref.
     */
    private int topFilterRef;

    public VenueCategory( long serial ) {
        super( "venue_category", serial );
    }

    public static long serialOf( long nameId ) {
        return queryParentRef( "venue_category", nameId );
    }

    @Override
    public String getPictureUrl() {
        return getColumn( "picture_url" );
    }

    public String getPinPictureUrl() {
        return getColumn( "pin_picture_url" );
    }

    @Override
    public String getPrefix() {
        return "vc";
    }

    /**
     * Passes a null map filter, so no region joins are added.
     */
    public static QueryCursorLoader buildLoader( Context ctx, long nameId, String categoryList, boolean allOption ) {

        return buildLoader( ctx, nameId, categoryList, allOption, null );
    }

    public static QueryCursorLoader buildLoader( Context ctx, long nameId, String categoryList, boolean allOption, Long mapFilterSerial ) {

        SqlQuery sql = buildQuery( ctx, nameId, categoryList, allOption, mapFilterSerial );
        return new QueryCursorLoader( ctx, sql );

    }

    /**
     * categoryId is inlined straight into the WHERE text.
     */
    public static String queryName( Context ctx, long categoryId )
    {
        return DatabaseManager.getOpenDatabase()
                .queryString( "venue_category", "name", "serial=" + categoryId, null, null, null, null, null );
    }

    /**
     * The key ends with the current map region serial, so each region keeps its own selection. {3,
     * 7} is stored as "3,7", and an empty set as "", which loadSelected reads back as empty.
     */
    public static void saveSelected( Context ctx, Set<Long> serials ) {

        UserPrefs userPrefs = UserPrefs.getDefault();
        String sSelected = TextUtils.join( ",", serials );

        String key = "com.selbero.azimov.model.VenueCategory.SELECTED" + MapRegion.getCurrentSerial();
        userPrefs.putString( key, sSelected );

    }

    /**
     * Both SELECTs yield eight columns in this order: id, venue count (all row) or -1, name,
     * picture URL, sort order, leaf count, selected-leaf count, left image URL.
     */
    public static SqlQuery buildQuery( Context ctx, long nameId, String categoryList, boolean allOption, Long mapFilterSerial ) {

        SqlQuery sql = new SqlQuery();
        if( allOption ) {
            // Placed first so the synthetic "all" row joins the category rows through UNION; it
            // supplies the same five leading columns with -1 as its id, so callers can tell it
            // apart from any real serial, and pads the remaining three columns to match.
            sql.append( "SELECT -1 AS _id, (SELECT COUNT(serial) FROM venue), '" + ctx.getString( R.string.all ) + "', '', -1, 0, 0, '' UNION " );
        }

        sql.append( "SELECT cat.serial AS _id, -1, cat.name, cat.picture_url, IFNULL(cat.sort_order, 0)," );

        // The format is left with its outer "(select count(1)" unclosed so each use can close it,
        // optionally after adding a condition. It counts childless direct children of cat, plus
        // every child of those direct children that have children of their own. Levels deeper than
        // that are not counted.
        String leafSqlBase = String.format( "(select count(1) from  venue_category c1 where ((c1.parent_ref = %s.%s and c1.serial not in (select parent_ref from venue_category)) or (c1.parent_ref in (select serial from  venue_category c1 where c1.parent_ref = %s.%s and c1.serial in (select parent_ref from venue_category))))",
                "cat", "serial",
                "cat", "serial" );

        sql.append( leafSqlBase + ") AS LEAF_COUNT," );
        // categoryList is inlined as a comma-separated serial list such as "3,7". A null list
        // gives "IN ()", which SQLite treats as matching nothing, so the count is 0.
        sql.appendFormat( leafSqlBase + " AND c1.serial IN (%s)) AS SELECTED_LEAF_COUNT", categoryList == null ? "" : categoryList );

        // The '' placeholder keeps the column count at eight, which the UNION with the all row
        // needs.
        if( SqliteDB.fieldExistsInCurrentDb( "venue_category", "left_image_url" ) ) {
            sql.append( " , cat.left_image_url" );
        }
        else {
            sql.append( ", ''" );
        }
        sql.append( " FROM venue_category cat" );

        // These joins keep only categories that have a venue in the given region, either directly
        // or through a direct subcategory. GROUP BY 1 then collapses the duplicate rows the joins
        // produce.
        if( null != mapFilterSerial ) {
            sql.append( " LEFT JOIN venue_category sub_cat ON sub_cat.parent_ref = cat.serial" );
            sql.append( " JOIN venue v ON v.venue_category_ref=cat.serial OR v.venue_category_ref=sub_cat.serial" );
            sql.append( " JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial AND vmrl.map_region=" + mapFilterSerial );
        }

        sql.append( " WHERE 1 " );
        // -1 selects top-level categories, those with a NULL or 0 parent; any other value selects
        // that category's children. This filter applies only to the second SELECT, so the all row
        // is always present.
        sql.append( nameId == -1L ? " AND (cat.parent_ref IS NULL OR cat.parent_ref=0)" : " AND cat.parent_ref=" + nameId );
        // The ORDER BY covers the whole UNION, so the all row is sorted by its localized label
        // among the names rather than always placed first.
        sql.append( " GROUP BY 1 ORDER BY 3 COLLATE NOCASE,2 ASC" );

        return sql;
    }

    public static boolean isEmpty( Context ctx ) {

        return count( ctx ) == 0;
    }

    public static int count( Context ctx ) {

        // Counts every venue_category row, at any level.
        return DatabaseManager.getOpenDatabase().queryInteger( "venue_category", "COUNT(*)", null, null, null, null, null, 0 );
    }

    public static Set<Long> loadSelected( Context ctx ) {

        Set<Long> serials = new HashSet<Long>();

        UserPrefs userPrefs = UserPrefs.getDefault();
        String key = "com.selbero.azimov.model.VenueCategory.SELECTED" + MapRegion.getCurrentSerial();
        String value = userPrefs.getString( key, "" );
        if( value.length() > 0 ) {
            String[] arrSerials = value.split( "," );
            for( String s : arrSerials ) {
                // A piece that is not a number makes Long.valueOf throw a NumberFormatException,
                // which this method does not catch.
                serials.add( Long.valueOf( s ) );
            }
        }
        return serials;
    }

    @Override
    protected final void closeCursor() {

        // A new hydrator is built on each call. The order of the three SELECT columns must match
        // the indexes readRow reads.
        new VenueCategoryHydrator( "SELECT name, picture_url, top_filter_ref FROM venue_category WHERE serial = ?1" )
                .load( this );
    }

    private static class VenueCategoryHydrator extends DataObject.CursorLoader {

        protected VenueCategoryHydrator( String query ) {

            super( query );
        }

        @Override
        protected String getQuery( DataObject dataObject ) {

            return "hydrate( " + dataObject.getSerial() + " )";
        }

        @Override
        protected void readRow( DataObject dataObject, Cursor row ) throws SQLException {

            VenueCategory category = ( VenueCategory ) dataObject;
            // The name is read with getString, so a NULL stays null, and picture likewise defaults
            // to null.
            category.name = row.getString( 0 );
            category.picture = SqliteDB.getStringOrDefault( row, 1, null );
            category.topFilterRef = row.getInt( 2 );
        }
    }
}
