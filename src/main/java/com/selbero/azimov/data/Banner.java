/*
 * Represents one advertising banner row and finds the banners linked to a screen.
 * getBannersForPage works out a page key from the fragment's navigation, or else from the
 * fragment's class. It then selects the serials of banners linked to that page whose ad_type
 * matches "banner", and wraps each serial in a new Banner. A single static loader fills a banner's
 * fields from its row by serial. getPictureUrl picks a picture column expression by orientation
 * and caches the answer in picture. loadImage either fetches that URL or falls back to image data
 * stored in the row.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.fragments.AbstractScreenFragment;
import com.selbero.azimov.fragments.AttendeeListFragment;
import com.selbero.azimov.fragments.BaseCursorListFragment;
import com.selbero.azimov.fragments.BaseListFragment;
import com.selbero.azimov.fragments.CategoryListFragment;
import com.selbero.azimov.fragments.EventCategoryFragment;
import com.selbero.azimov.fragments.EventTypeCategoryFragment;
import com.selbero.azimov.fragments.FavoriteSessionsFragment;
import com.selbero.azimov.fragments.VenueCategoryFragment;
import com.selbero.azimov.fragments.VenueListFragment;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.loader.ResourceLoadedListener;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.SQLException;

public final class Banner extends DataObject implements Advertisable {

    String sponsor;
    String linkUrl;
    Date timeStart, timeStop;
    Double gpsLat, gpsLong;

    public Banner( long serial ) {

        super( serial );
    }

    /**
     * One static loader is shared by every Banner. The column order in the SELECT must match the
     * indexes readRow reads, 0 to 7.
     */
    private static final CursorLoader hydrator =
            new CursorLoader( "SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url " +
                    " FROM advertising_banners WHERE serial = ?1" ) {

                // Returns a label built from the serial, such as "hydrate( 42 )", not the SQL
                // itself.
                @Override
                protected String getQuery( DataObject obj ) {

                    return "hydrate( " + obj.getSerial() + " )";
                }

                @Override
                protected void readRow( DataObject obj, Cursor c ) throws SQLException {

                    Banner creative = ( Banner ) obj;
                    // The banner's name comes from the text column, and stays null when that
                    // column is NULL.
                    creative.name = SqliteDB.getStringOrDefault( c, 0, null );
                    creative.sponsor = SqliteDB.getStringOrDefault( c, 1, null );
                    creative.linkUrl = SqliteDB.getStringOrDefault( c, 2, null );
                    creative.timeStart = SqliteDB.getDate( c, 3 );
                    creative.timeStop = SqliteDB.getDate( c, 4 );
                    // The coordinates stay null rather than 0 when absent, so a missing location
                    // can be told apart from 0,0.
                    creative.gpsLat = SqliteDB.getDoubleOrNull( c, 5 );
                    creative.gpsLong = SqliteDB.getDoubleOrNull( c, 6 );
                    // picture falls back to "" rather than null. After this runs, getPictureUrl
                    // finds picture non-null and returns it without querying any other picture
                    // column.
                    creative.picture = SqliteDB.getStringOrDefault( c, 7, "" );
                }
            };

    @Override
    protected final void closeCursor() {

        hydrator.load( this );
    }

    @Override
    public String getTableName() {

        return "advertising_banners";
    }

    /**
     * Never throws. Any failure is logged and the list built so far is returned, which may be
     * empty.
     */
    public static ArrayList<Advertisable> getBannersForPage( Context mContext, Fragment fragment ) {

        final ArrayList<Advertisable> ads = new ArrayList<Advertisable>();

        try {

            // If no navigation ad page and no fallback below applies, the query runs with page ""
            // and matches only links stored with an empty page.
            String page = "";

            // Let's see if we can figure out the page to query by
            if( fragment instanceof AbstractScreenFragment ) {
                // A navigation-supplied ad page takes precedence over the class-based fallbacks
                // below.
                Nav n = ( ( AbstractScreenFragment ) fragment ).getNavigation();
                if( n != null ) {
                    page = n.getAdPage();
                }
            }
            else if( fragment instanceof BaseCursorListFragment ) {
                Nav n = ( ( BaseCursorListFragment ) fragment ).getNavigation();
                if( n != null ) {
                    page = n.getAdPage();
                }
            }

            // Fall back if it's empty
            if( TextUtils.isEmpty( page ) ) {
                // BaseListFragment is tested last, so it only catches fragments that matched none
                // of the more specific types above it.
                if( fragment instanceof FavoriteSessionsFragment ) {
                    page = "events_az";
                }
                else if( fragment instanceof EventCategoryFragment ) {
                    page = "event_categories";
                }
                else if( fragment instanceof EventTypeCategoryFragment ) {
                    page = "index_categories";
                }
                else if( fragment instanceof CategoryListFragment ) {
                    page = "indexes";
                }
                else if( fragment instanceof VenueListFragment ) {
                    page = "venues";
                }
                else if( fragment instanceof VenueCategoryFragment ) {
                    page = "venue_categories";
                }
                else if( fragment instanceof AttendeeListFragment ) {
                    page = "attendees";
                }
                else if( fragment instanceof BaseListFragment ) {
                    page = "favorites";
                }
            }

            // Let's query for the serials
            String sql = SqliteDB.fieldExists( DatabaseManager.getOpenDatabase(), "advertising_banners", "sort_order" ) ?

                    ( "SELECT serial FROM advertising_banners " +
                            " JOIN advertising_links ON serial = serial_ref" +
                            " AND page = ?" +
                            " WHERE ad_type LIKE ?" +
                            // Just add the order clause
                            " ORDER BY sort_order" ) :

                    // Add in some fail safeing just in case we don't have the
                    // column
                    ( "SELECT serial FROM advertising_banners " +
                            " JOIN advertising_links ON serial = serial_ref" +
                            " AND page = ?" +
                            " WHERE ad_type LIKE ?" +
                            // Just add the order clause
                            " ORDER BY serial" );

            // Let's ask the database for this info
            Cursor c = DatabaseManager.getOpenDatabase().rawQueryWithArgs( sql, new String[]{ page, "banner" } );
            // The SQL sorts by sort_order when advertising_banners has that column, otherwise by
            // serial. The list keeps that order.
            if( c != null ) {

                // Let's traverse it
                while( c.moveToNext() ) {
                    // Only the serial is read here. The banner's other fields are set later, by
                    // the hydrator's readRow.
                    ads.add( new Banner( c.getInt( 0 ) ) );
                }

                // Cleanup
                c.close();
            }
        }
        catch( Throwable tr ) {
            // Only the exception's toString is logged; the stack trace is not.
            Logger.error( "Ad.getBannersForPage()", tr.toString() );
        }

        // Return the ads
        return ads;
    }

    /**
     * ensureLoaded() runs before the field is read, because linkUrl is only assigned by the
     * hydrator.
     */
    @Override
    public String getLinkUrl() {

        ensureLoaded();
        return this.linkUrl;
    }

    /**
     * The expression is chosen by layout. Portrait gives picture_url. Landscape dual gives
     * picture_url_landscape_dual, or picture_url if that is empty. Landscape single gives the full
     * column, then the iPad column, then picture_url. Each CASE turns '' into NULL so COALESCE
     * skips empty strings.
     */
    public String getPictureUrl( boolean isLandscape, boolean isDual ) {

        if( picture == null ) {
            String selectedColumn = "picture_url";

            if( isLandscape ) {
                if( isDual ) {
                    // picture_url_landscape_dual
                    selectedColumn = "COALESCE( CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, picture_url )";
                }
                else {
                    // picture_url_landscape_full
                    selectedColumn = "COALESCE( CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, CASE picture_ipad_url WHEN '' THEN null ELSE picture_ipad_url END, picture_url)";
                }
            }
            // The result is cached in picture, so later calls return it whatever orientation they
            // pass.
            picture = getColumn( selectedColumn );
        }

        return picture;
    }

    /**
     * With no URL, the listener is called at once with a null first argument, an image read from a
     * blob column expression that mirrors the URL choice, and false. Otherwise the image loader is
     * started with the URL and reports to the same listener.
     */
    @Override
    public void loadImage( Context ctx, boolean isLandscape, boolean isDual, ResourceLoadedListener listener ) {

        final String url = getPictureUrl( isLandscape, isDual );
        if( TextUtils.isEmpty( url ) ) {
            // No luck, just get the default
            final String picName = !isLandscape ? "picture" : ( isDual ? "ifnull(picture_landscape_dual,picture)" : "coalesce(picture_landscape_full,picture_ipad,picture)" );
            listener.resourceLoaded( null, loadImage( picName ), false );
        }
        else {
            ImageUtils.ImageLoader.load( url, listener ).start();
        }

    }

    /**
     * @return the banner image stored in a picture column (or expression of them) of the row
     */
    private Bitmap loadImage(String column) {
        return readBlobImage(column);
    }
}
