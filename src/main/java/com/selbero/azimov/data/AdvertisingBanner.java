/*
 * Loads one advertising banner's text, sponsor, link, time window, GPS point and picture URL from
 * its advertising_banners row by serial, and supplies its image. closeCursor runs the shared
 * static HYDRATOR on this instance, and readRow copies the selected columns into the fields.
 * getPictureUrl picks a picture column by orientation and caches the result in picture. loadImage
 * then fetches that URL through ImageLoader, or reads a stored picture blob when the URL is empty.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.ImageUtils.ImageLoader;
import com.selbero.azimov.util.loader.ResourceLoadedListener;

import java.util.Date;

import net.sqlcipher.SQLException;

public class AdvertisingBanner extends DataObject implements Advertisable {

    /**
     * readRow reads columns by position, so the SELECT list order and the indexes below must
     * change together.
     */
    private static final CursorLoader HYDRATOR = new CursorLoader("SELECT text, sponsor, link_url, time_start, time_stop, gps_lat, gps_long, picture_url  FROM advertising_banners WHERE serial = ?1") {

        @Override
        protected String getQuery(DataObject instance) {
            // Builds a label from the serial: serial 42 gives "hydrate( 42 )".
            return "hydrate( " + instance.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject instance, Cursor cursor) throws SQLException {
            AdvertisingBanner banner = (AdvertisingBanner) instance;
            // Missing text columns become null; only picture falls back to an empty string.
            banner.name = SqliteDB.getStringOrDefault(cursor, 0, null);
            banner.sponsor = SqliteDB.getStringOrDefault(cursor, 1, null);
            banner.linkUrl = SqliteDB.getStringOrDefault(cursor, 2, null);
            banner.timeStart = SqliteDB.getDate(cursor, 3);
            banner.timeStop = SqliteDB.getDate(cursor, 4);
            banner.gpsLat = SqliteDB.getDoubleOrNull(cursor, 5);
            banner.gpsLong = SqliteDB.getDoubleOrNull(cursor, 6);
            // Because picture is set to "" rather than null, a hydrated banner skips the
            // orientation lookup in getPictureUrl and returns this value.
            banner.picture = SqliteDB.getStringOrDefault(cursor, 7, "");
        }
    };

    String linkUrl;
    String sponsor;
    Date timeStart;
    Date timeStop;
    Double gpsLat;
    Double gpsLong;

    public AdvertisingBanner(long serial) {
        super(serial);
    }

    @Override
    protected final void closeCursor() {
        // HYDRATOR is static and shared by every banner; this instance is passed in and cast back
        // inside readRow.
        HYDRATOR.load(this);
    }

    @Override
    public String getTableName() {
        return "advertising_banners";
    }

    @Override
    public String getLinkUrl() {
        // linkUrl is assigned only by the hydrator's readRow, so the read follows ensureLoaded.
        ensureLoaded();
        return linkUrl;
    }

    /**
     * Get the most suitable picture url for the given screen/orientation combo.
     * <p>
     * You probably want to use {@link #loadPicture(Context, boolean, boolean, ResourceLoadedListener)} instead.
     * </p>
     * 
     * @param landscape
     *            should consider landscape orientation
     * @param isWideScreen
     *            should consider landscape orientation and a wide screen
     * @return the picture URL
     */
    public String getPictureUrl(boolean landscape, boolean isWideScreen) {
        // Only the first call with picture still null queries the column; later calls return the
        // cached value whatever flags they pass.
        if (this.picture == null) {
            String select;
            if (landscape) {
                if (isWideScreen) {
                    // The CASE turns an empty string into null so COALESCE moves on:
                    // picture_url_landscape_dual = '' yields picture_url.
                    select = "COALESCE( CASE picture_url_landscape_dual WHEN '' THEN null ELSE picture_url_landscape_dual END, picture_url )";
                } else {
                    // Tries picture_url_landscape_full, then picture_ipad_url, then picture_url,
                    // with empty strings skipped as above.
                    select = "COALESCE( CASE picture_url_landscape_full WHEN '' THEN null ELSE picture_url_landscape_full END, CASE picture_ipad_url WHEN '' THEN null ELSE picture_ipad_url END, picture_url)";
                }
            } else {
                select = "picture_url";
            }
            this.picture = getColumn(select);
        }
        return this.picture;
    }

    @Override
    public void loadImage(Context context, boolean landscape, boolean isWideScreen, final ResourceLoadedListener resourceListener) {
        final String pictureUrl = getPictureUrl(landscape, isWideScreen);

        // TextUtils.isEmpty is true for both null and "", so either sends the request to the
        // stored blob columns.
        if (TextUtils.isEmpty(pictureUrl)) {
            String query;
            if (landscape) {
                if (isWideScreen) {
                    // If wide use landscape dual
                    query = "ifnull(picture_landscape_dual,picture)";
                } else {
                    // If not wide check for landscape full then ipad
                    query = "coalesce(picture_landscape_full,picture_ipad,picture)";
                }
            } else {
                query = "picture";
            }

            // Here the listener is called before loadImage returns, with null as its first
            // argument and false as its last.
            resourceListener.resourceLoaded(null, loadImage(query), false);
        } else {
            // The listener is handed to the ImageLoader task, which is started here.
            ImageLoader.create(pictureUrl, resourceListener).execute();
        }
    }

    /**
     * @return the banner image stored in a picture column (or expression of them) of the row
     */
    private Bitmap loadImage(String column) {
        return readBlobImage(column);
    }
}
