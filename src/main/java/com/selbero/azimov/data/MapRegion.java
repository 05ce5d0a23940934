package com.selbero.azimov.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.fragments.MapRegionFragment;
import com.selbero.azimov.maps.MapMode;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.ClassNameList;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.Locator;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;

import java.io.IOException;

import net.sqlcipher.SQLException;

/**
 * Static helpers over the map_region table. Every query selects the shared columns list, so a
 * field's position in that list is also its index in returned cursors.
 */
public class MapRegion extends DataObject {

    private static final String TABLE_MAP_REGION = "map_region";
    /**
     * Order matters: getMapRegionString and getFirstSerial read cursors by columns.indexOf, so
     * reordering entries changes which column is read. The serial column is aliased to _id for
     * cursor adapters.
     */
    public static final ClassNameList columns = new ClassNameList(
            TABLE_MAP_REGION + ".serial _id",
            TABLE_MAP_REGION + ".name",
            TABLE_MAP_REGION + ".tiles_url",
            TABLE_MAP_REGION + ".gps_lat",
            TABLE_MAP_REGION + ".gps_long",
            TABLE_MAP_REGION + ".zoom_level",
            TABLE_MAP_REGION + ".show_main_map",
            TABLE_MAP_REGION + ".min_zoom",
            TABLE_MAP_REGION + ".max_zoom",
            TABLE_MAP_REGION + ".sort_order",
            TABLE_MAP_REGION + ".subtitle",
            TABLE_MAP_REGION + ".ocean_map");


    /**
     * Columns that are only added when the matching map features are enabled
     */
    private static void addOptionalColumns() {
        // Runs on every query build and appends without checking, so repeated calls can add the
        // same column more than once; indexOf still finds the first copy, so lookups keep working.
        if (Locator.getInstance().isDeepMapEnabled()) {
            columns.add(TABLE_MAP_REGION + ".is_deep_map");
            columns.add(TABLE_MAP_REGION + ".deep_map_centre_id");
            // meridian_map_id is only added under deep map, so with deep map off the column is
            // never selected even if meridian is enabled.
            if (Locator.getInstance().isMeridianEnabled()) {
                columns.add(TABLE_MAP_REGION + ".meridian_map_id");
            }
        }
    }

    public static String getCurrentRegionTitle() {
        long serial = getCurrentSerial();
        String name = getMapRegionString(serial, "name");
        String subtitle = getMapRegionString(serial, "subtitle");
        if (!TextUtils.isEmpty(subtitle)) {
            name = name + " \u2013 " + subtitle;
        }
        return name;
    }


    /**
     * Check if the map region files are currently being copied
     *
     * @return true if the map region files are currently being copied
     */
    public static boolean isOverlayFilesCopying() {
        return UserPrefs.getDefault().getBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING", false);
    }

    /**
     * Check whether the map_region table has a meridian_map_id column
     */
    public static boolean hasMeridianMap() {
        // Passes the table-qualified column name to fieldExists, so the result depends on how
        // fieldExists matches qualified names.
        return SqliteDB.fieldExists(DatabaseManager.getOpenDatabase(), TABLE_MAP_REGION, TABLE_MAP_REGION + ".meridian_map_id");
    }

    public static boolean isDeepMap() {
        return SqliteDB.fieldExists(DatabaseManager.getOpenDatabase(), TABLE_MAP_REGION, TABLE_MAP_REGION + ".is_deep_map");
    }


    /**
     * Defaults to gmap. A region counts as deep map when is_deep_map is "1" or it has a meridian
     * id; the meridian check only runs if the column exists, so older schemas do not fail.
     */
    public static MapMode getMapType() {
        MapMode type = MapMode.gmap;
        if (Locator.getInstance().isDeepMapEnabled()) {
            long s = getCurrentSerial();
            String is_deep_map = getMapRegionString(s, TABLE_MAP_REGION + ".is_deep_map");
            boolean hasMeridian = false;
            if (hasMeridianMap()) {
                hasMeridian = hasMeridianMapId(s);
            }
            if ("1".equals(is_deep_map) || hasMeridian) {
                type = MapMode.deepMap;
            }
        }
        return type;
    }

    /**
     * Check if the packaged overlay files have already been copied to the device
     */
    private static boolean isOverlayFilesCopied() {
        return UserPrefs.getDefault().getBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED", false);
    }

    private static void markOverlayFilesCopied() {
        UserPrefs.getDefault().putBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPIED", true);
    }

    public static QueryCursorLoader createLoader(Context context) {
        return new QueryCursorLoader(context, createMainQuery());
    }

    /**
     * Returns null when the field is not in columns, no visible region has this serial, or the
     * query throws. Field names must match the columns entries exactly; callers pass both "name"
     * and the qualified "map_region.is_deep_map" forms.
     */
    public static String getMapRegionString(long serial, String field) {
        String tilesUrl = null;
        // get the requested field
        int index = columns.indexOf(field);


        // A field not in the list skips the query entirely.
        if (index > -1) {
            Cursor cursor = null;
            try {
                SqlQuery query = createSerialQuery(serial);
                cursor = DatabaseManager.getOpenDatabase().query(query);
                if (cursor.moveToFirst()) {
                    tilesUrl = cursor.getString(columns.indexOf(field));
                }
            } catch (SQLException e) {
                Logger.error("MapRegion", "getMapRegionString", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return tilesUrl;
    }

    /**
     * Look up the tiles URL of the map region whose tiles_url contains the packaged map name
     */
    public static String findOverlayUrl(String packageMapName) {
        String tilesUrl = null;
        Cursor cursor = null;
        try {
            SqlQuery query = new SqlQuery();
            // escape quotes so the name stays inside the SQL string literal
            String escapedName = packageMapName.replace("'", "''");
            // The trailing dot in the LIKE pattern makes the name match up to a file extension, so
            // "hall" matches ".../hall.zip" but not ".../hallway.zip". % and _ in the name still
            // act as wildcards.
            query.append("SELECT tiles_url FROM map_region WHERE tiles_url LIKE '%" + escapedName + ".%'");
            cursor = DatabaseManager.getOpenDatabase().query(query);
            if (cursor.moveToFirst()) {
                tilesUrl = cursor.getString(0);
            }
        } catch (SQLException e) {
            Logger.error("MapRegion", "getOverlayUrlFromPackagedMapName", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tilesUrl;
    }

    public static void setMapRegionSerial(long serial) {
        UserPrefs.getDefault().putLong("map_region_serial", serial);
    }

    private static void setOverlayFilesCopying(boolean isCopying) {
        UserPrefs.getDefault().putBoolean("com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING", isCopying);
    }

    /**
     * Check whether the tiles for a map region are packaged with the app
     *
     * @return true if the map is already packaged
     */
    public static boolean isMapRegionPackaged(Context context, String tilesUrl) {
        boolean packaged = false;
        if (tilesUrl != null) {
            AssetManager assetManager = context.getAssets();
            try {
                String[] files = assetManager.list("overlays");
                // A url can match more than one asset, so the loop keeps checking every file
                // instead of stopping at the first match.
                for (String file : files) {
                    // look up the tiles url matching the packaged file name
                    String url = findOverlayUrl(file.replace(".mp3", ""));
                    // does the tiles url for this map file match the tiles url provided
                    if (!TextUtils.isEmpty(url)) {
                        if (url.equals(tilesUrl)) {
                            packaged = true;
                        }
                    }
                }
            } catch (IOException e) {
                Logger.error("MapRegion.isMapRegionPackaged()", "Failed to check assets overlays", e);
            }
        }
        return packaged;
    }

    /**
     * Move overlay map files from the APK to device storage. Knows which files have already been moved.
     */
    public static void copyOverlaysToDevice(Context context) {
        if (Util.supportsGlEs2(context)) {
            if (AppConfig.isMapsUsePackaged()) {
                // The copying flag stops a second call from starting while a copy is running. Both
                // flags are stored in preferences, so they outlive the process.
                if ((!isOverlayFilesCopied()) && (!isOverlayFilesCopying())) {
                    // flag the copy as in progress so repeated calls skip it
                    setOverlayFilesCopying(true);
                    AssetManager assetManager = context.getAssets();
                    try {
                        String[] files = assetManager.list("overlays");
                        for (String file : files) {
                            // look up the tiles url matching the packaged file name
                            String tilesUrl = findOverlayUrl(file.replace(".mp3", ""));
                            if (!TextUtils.isEmpty(tilesUrl)) {
                                // The stream comes from the overlays asset folder; each asset is
                                // unpacked under the tiles url found for it. Assets with no
                                // matching region are skipped.
                                MapTileDownloader.unzipOverlayStream(context, assetManager.open("overlays/" + file), 0L, null, tilesUrl);
                                // signal that the overlay for this tiles url has been copied
                                BusProvider.getBus().post(new MapRegionFragment.MapRefreshEvent(tilesUrl));
                            }
                        }
                    } catch (IOException e) {
                        Logger.error("MapRegion.copyOverlaysToDevice()", "Failed to copy assets overlays", e);
                    }
                    // Runs even after an IOException, so a failed copy is still marked as copied
                    // and is not retried.
                    setOverlayFilesCopying(false);
                    // mark that we have copied
                    markOverlayFilesCopied();
                }
            }

            // Runs on every call, whether or not the packaged copy happened.
            if (AppConfig.isMapsDownloadAllOverlays()) {
                Cursor cursor = getMapRegionsCursor();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String tilesUrl = cursor.getString(cursor.getColumnIndex(TABLE_MAP_REGION + ".tiles_url"));
                        MapTileDownloader.startDownload(context, tilesUrl, null);
                    }
                    cursor.close();
                }
            }
        }
    }

    /**
     * Check whether we have meridian data
     *
     * @return true if there is meridian source data
     */
    public static boolean hasMeridianMapId(long serial) {
        Cursor cursor = getMapRegionCursor(serial);
        String meridianMapId = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(TABLE_MAP_REGION + ".meridian_map_id");
                // Index 0 is _id, so > 0 also works as the "column present" test.
                if (index > 0) {
                    meridianMapId = cursor.getString(index);
                }
            }
            cursor.close();
        }
        if (meridianMapId == null) {
            return false;
        }
        // Ids of zero or one character count as no meridian data.
        return meridianMapId.length() > 1;
    }

    public static boolean isOceanMap(long serial) {
        return "1".equals(getMapRegionString(serial, TABLE_MAP_REGION + ".ocean_map"));
    }

    public static SqlQuery createSerialQuery(long serial) {
        SqlQuery query = new SqlQuery();
        // add the extra columns
        addOptionalColumns();
        query.append(
                "SELECT " + columns.join() +
                        " FROM " + TABLE_MAP_REGION +
                        " WHERE " + TABLE_MAP_REGION + ".show_main_map=1 AND serial=" + serial);
        return query;
    }

    /**
     * A stored selection wins. Otherwise the first region in sort order is used, or -1 when there
     * are none.
     */
    public static long getCurrentSerial() {
        // check if the cookie is set
        long serial;
        if (UserPrefs.getDefault().contains("map_region_serial")) {
            serial = UserPrefs.getDefault().getLong("map_region_serial", 0L);
        } else {
            serial = getFirstSerial();
        }
        return serial;
    }

    /**
     * Given a venue serial number, find the associated map region
     *
     * @param venueSerial the serial number of the venue
     * @return the serial number of the map region or -1 if none could match
     */
    public static long getSerialFromVenueSerial(long venueSerial) {
        // -1 when there is no database, no link row, or the query fails.
        long serial = -1L;
        SqliteDB db = DatabaseManager.getOpenDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT map_region FROM venue_map_region_links WHERE venue=" + venueSerial);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        serial = cursor.getLong(0);
                    }
                }
            } catch (SQLException e) {
                Logger.error("MapRegion", "getMapRegionSerialFromVenueSerial", e);

            } finally {
                CursorUtils.closeQuietly(cursor);
            }

        }
        return serial;

    }


    public static Cursor getMapRegionCursor(long serial) {
        Cursor cursor = null;
        try {
            SqlQuery query = createSerialQuery(serial);
            cursor = DatabaseManager.getOpenDatabase().query(query);
        } catch (SQLException e) {
            Logger.error("MapRegion", "getMapRegionCursor", e);
        }
        return cursor;
    }

    public static String getVenueMapRegionQuery(long venueSerial) {
        addOptionalColumns();
        return "SELECT " + columns.join() +
                " FROM " + TABLE_MAP_REGION +
                " JOIN  venue_map_region_links ON venue_map_region_links.map_region = serial" +
                " WHERE " + TABLE_MAP_REGION + ".show_main_map=1" + " AND " +
                " venue_map_region_links.venue = " + venueSerial;
    }


    /**
     * Get the tiles url of the map region linked to the given venue
     * If no map region is configured for this venue return null
     *
     * @param venueSerial the serial number of the venue
     */
    public static String getTilesUrlForVenue(long venueSerial) {

        return getTilesUrl(getSerialFromVenueSerial(venueSerial));
    }


    public static String getCurrentTilesUrl() {
        return getTilesUrl(getCurrentSerial());
    }

    public static String getTilesUrl(long serial) {
        return getMapRegionString(serial, "tiles_url");
    }

    public static boolean isCurrentOceanMap() {
        return isOceanMap(getCurrentSerial());
    }

    /**
     * Get the number of map regions
     *
     * @return the number of map regions
     */
    public static int getMapRegionCount() {
        // Throws if getMapRegionsCursor returned null after a query error.
        Cursor cursor = getMapRegionsCursor();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static Cursor getMapRegionsCursor() {
        Cursor cursor = null;
        try {
            SqlQuery query = createMainQuery();
            cursor = DatabaseManager.getOpenDatabase().rawQuery(query.getSql());
        } catch (SQLException e) {
            Logger.error("MapRegion", "getMapRegionsCursor", e);
        }

        return cursor;
    }

    public static long getFirstSerial() {
        long serial = -1L;
        Cursor cursor = getMapRegionsCursor();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Reads by the position of "_id" in columns, which only works while the list holds
                // a plain "_id" entry.
                serial = cursor.getLong(columns.indexOf(BaseColumns._ID));
            }
            cursor.close();
        }
        return serial;
    }

    /**
     * Rows are ordered by sort_order, then name, then subtitle. This order decides getFirstSerial.
     */
    public static SqlQuery createMainQuery() {
        SqlQuery query = new SqlQuery();
        // add the extra columns
        addOptionalColumns();
        query.append(
                "SELECT " + columns.join() +
                        " FROM " + TABLE_MAP_REGION +
                        " WHERE " + TABLE_MAP_REGION + ".show_main_map=1" +
                        " ORDER BY " + TABLE_MAP_REGION + ".sort_order, " +
                        TABLE_MAP_REGION + ".name, " +
                        TABLE_MAP_REGION + ".subtitle");

        return query;
    }


    @Override
    protected void closeCursor() {
    }

    @Override
    public String getTableName() {
        return TABLE_MAP_REGION;
    }
}
