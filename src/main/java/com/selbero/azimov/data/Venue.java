/*
 * Represents one row of the venue table and builds the venue queries that the screens load. The
 * name, street, coordinates and picture columns are read lazily: each getter calls ensureLoaded,
 * and closeCursor runs a HydrateTask whose readRow copies the columns into the fields, so those
 * fields hold data only after a load. The static builders put together SqlQuery text for lists
 * filtered by category, map region, day, zoom, map bounds and favorites, and wrap it in a
 * QueryCursorLoader. Instance methods query map regions, events and event types linked to this
 * serial, and the favorite hooks hand this venue to VenueFavorites.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.favorites.FavoriteIndex;
import com.selbero.azimov.favorites.VenueFavorites;
import com.selbero.azimov.fragments.VenueFilterFragment;
import com.selbero.azimov.access.Visibility;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.Date;
import java.util.Set;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteException;

public class Venue extends DataObject {
  /**
   * These three fields, plus name and the two pictures, are set only by HydrateTask.readRow, which
   * reads each string with a null default, so they stay null until a load or when the column is
   * null.
   */
  String addressStreet;
  Double gpsLat;
  Double gpsLong;

  /**
   * Both %s slots sit after the column list and after the table name, and closeCursor fills both
   * with "". Result columns 0 to 5 must keep this order because readRow reads them by index. ?1 is
   * the serial parameter.
   */
  private String selectTemplate = "SELECT name, address_street, gps_lat, gps_long, picture_url, picture_big_url "
      + "%s  FROM venue %s WHERE serial = ?1";

  @Override
  protected final void closeCursor() {
    // Fills both template slots with "" so only the six base columns are selected, then loads this
    // object through the task, which writes the fields in readRow.
    HydrateTask task = new HydrateTask(String.format(selectTemplate, "", ""));
    task.load(this);
  }

  /**
   * Create a Venue with the argument "serial" number
   *
   * @param serial the serial of this Venue
   */
  public Venue(long serial) {
    super(serial);
  }

  public static String getConfigValue() {
    return LocalizedStrings.getVenueNameFallback();
  }

  /**
   * Get the original_serial of a Venue
   *
   * @param serial the serial of the Venue
   * @return the original_serial of the Venue as string
   */
  public static String getOriginalSerial(long serial) {
    // The long serial is spliced between quotes, so serial 42 gives "WHERE serial = '42'".
    final String select = "SELECT original_serial FROM venue WHERE serial = '"
        + serial + "'";
    return c(select, null);
  }

  public String getStreet() {
    ensureLoaded();

    // Returns "" rather than null so that getFullAddress can call equals on it and pass it to the
    // StringBuilder constructor without null checks.
    return addressStreet == null ? "" : addressStreet;
  }

  public Double getLatitude() {
    ensureLoaded();

    // Null when the gps_lat column is null, so callers unboxing this must check first.
    return gpsLat;
  }

  public Double getLongitude() {
    ensureLoaded();

    return gpsLong;
  }

  public LatLng getLatLng() {
    ensureLoaded();

    // Null when either coordinate is missing or zero; see toLatLng.
    return toLatLng(gpsLat, gpsLong);
  }

  /**
   * @return true when the venue can be shown as a map marker (it has a location)
   */
  public boolean isDisplayable() {
    // Needs both non-zero coordinates and a non-empty formatted address, so a venue with
    // coordinates but no address parts gets no marker.
    return hasValidLocation();
  }

  /**
   * @return true when the venue is a row of the venue table
   */
  public boolean isAvailable() {
    return hasSerial() && exists();
  }

  public boolean hasValidLocation() {
    // getFullAddress also reads the city, province, country and zip columns, so this check touches
    // more than the coordinates.
    return hasLocation(getLatitude(), getLongitude(), getFullAddress());
  }

  private static class HydrateTask extends CursorLoader {
    protected HydrateTask(String template) {
      super(template);
    }

    @Override
    protected String getQuery(DataObject object) {
      // Returns a label, not SQL: serial 7 gives "hydrate( 7 )".
      return "hydrate( " + object.getSerial() + " )";
    }

    @Override
    protected void readRow(DataObject object, Cursor cursor) throws SQLException {
      // The cast assumes the task only loads Venue objects. Indices 0 to 5 follow the column order
      // in selectTemplate.
      Venue venue = (Venue) object;
      venue.name = SqliteDB.getStringOrDefault(cursor, 0, null);
      venue.addressStreet = SqliteDB.getStringOrDefault(cursor, 1, null);
      venue.gpsLat = SqliteDB.getDoubleOrNull(cursor, 2);
      venue.gpsLong = SqliteDB.getDoubleOrNull(cursor, 3);
      venue.picture = SqliteDB.getStringOrDefault(cursor, 4, null);
      venue.pictureBig = SqliteDB.getStringOrDefault(cursor, 5, null);
    }
  }

  private SqliteDB getOpenDatabase() {
    return DatabaseManager.getOpenDatabase();
  }

  private String getSubvenueSerialQuery() {
    // ?1 is bound to this venue's serial by getSubvenuesCursorLoader, so the query lists direct
    // children sorted by name without regard to case. The _id alias is the row id column name the
    // loader receives.
    return "select serial as _id from venue where parent_ref = ?1 ORDER BY name COLLATE NOCASE";
  }

  public static long findSerial(String original) {
    return DataObject.findSerialByOriginal("venue", original);
  }

  public static LatLng toLatLng(final Double oGpsLat, final Double oGpsLong) {
    // A zero in either coordinate counts as missing, so (51.5, 0.0) returns null. The null checks
    // come first so the Double values are never unboxed when null.
    if (oGpsLat == null || oGpsLong == null || oGpsLat == 0 || oGpsLong == 0) {
      return null;
    }
    return new LatLng(oGpsLat, oGpsLong);
  }

  /**
   * Creates the Loader that lists the venues of a Venue Category, or the root
   * venues when serial is -1
   *
   * @param context the Context in which to create the Loader
   * @param serial the serial of the Venue Category, or -1
   */
  public static QueryCursorLoader createCategoryLoader(Context context,
                                                            long serial) {
    SqlQuery query = new SqlQuery();
    SqliteDB db;

    // Aliased to _id so each row carries only the venue serial under that name.
    query.append("SELECT serial"
        + " as _id FROM venue");
    // -1 asks for root venues; any other value is a category serial. The many-to-many link table
    // is used only when it exists and has rows, otherwise the single venue_category_ref column.
    // For example, category 9 with an empty link table gives "WHERE venue_category_ref=?" bound to
    // "9".
    if (serial != -1) {
      db = DatabaseManager.getOpenDatabase();
      String column;
      if (SqliteDB.tableExists(db, "venue_venue_category_links")
          && db.countRows("venue_venue_category_links") > 0) {
        query.append(" JOIN venue_venue_category_links ON"
            + " venue_venue_category_links.venue=venue.serial");
        column = " WHERE venue_venue_category_links.venue_category=?";
      } else {
        column = " WHERE venue_category_ref=?";
      }

      query.append(column);
      // Bound to the single ? appended just above.
      query.addArg(String.valueOf(serial));

    } else {
      // Only root level venues
      query.append(" WHERE (parent_ref=0 OR parent_ref IS NULL) ");
    }

    // Both branches above end in a WHERE clause, so this AND always has something to attach to.
    // The filter is added only on schemas that have the column.
    if (SqliteDB.fieldExistsInCurrentDb("venue", "show_whatson")) {
      query.append(" AND show_whatson = 1");
    }

    query.append(" ORDER BY name");

    return new QueryCursorLoader(context, query);
  }

  /**
   * The float zoom level is boxed when passed to buildFilterQuery, so it is never null there and
   * the zoom condition is always added on this path.
   */
  public static QueryCursorLoader createFilteredLoader(Context context, Date day,
                                             long serial, float zoomLevel,
                                             LatLngBounds latLongBounds) {
    SqlQuery query = buildFilterQuery(context, day, serial, zoomLevel, latLongBounds);
    return new QueryCursorLoader(context, query);
  }

  public static QueryCursorLoader createSerialLoader(Context context, final Set<Long> serials) {
    SqlQuery query = new SqlQuery();
    // The serials are joined with commas, so {3, 8} gives "IN (3,8)" and a null or empty set gives
    // "IN ()".
    query.append("SELECT serial as _id FROM venue WHERE serial IN (" + (serials == null ? "" : TextUtils.join(",", serials)) +")");
    query.append(" ORDER BY name");
    return new QueryCursorLoader(context, query);
  }

  /**
   * All joins are appended first, then "WHERE 1", so every later condition can start with AND
   * whichever options are set. DISTINCT keeps one row per venue even when the event and event type
   * joins produce a row per match.
   */
  public static SqlQuery buildFilterQuery(final Context context, final Date day, final long serial, final Float zoomLevel, final LatLngBounds latLongBounds) {
    SqlQuery query = new SqlQuery();
    query.append("SELECT DISTINCT(v.serial) AS venue FROM venue v");

    // The event table is joined only for a day filter or for favorites. The favorites block below
    // adds it only when this one did not, so the alias e is never declared twice.
    if (day != null) {
      query.append(" LEFT JOIN event e ON e.venue=v.serial");
    }

    // Here serial is a map region serial, and -1 means no region filter.
    if (serial != -1) {
      query.append(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial");
    }

    final boolean myFavoritesOn = VenueFilterFragment.isMyFavoritesOn();

    // Allow "my favorites" functionality with venues, events & event types
    if (myFavoritesOn) {
      // Link in event table
      if (day == null) {
        // Needed because the favorites condition refers to e.serial even when no day filter joined
        // the event table.
        query.append(" LEFT JOIN event e ON e.venue=v.serial");
      }
      // Link in event type table
      query.append(" LEFT JOIN event_type et ON et.venue_ref=v.serial");
    }

    // An always-true condition that each filter below extends with AND.
    query.append(" WHERE 1");

    if (serial != -1) {
      query.append(" AND vmrl.map_region=" + serial);
    }

    // Unless MapRegion.isOceanMap reports an ocean map, only venues whose parent_ref is null, 0 or
    // '' are kept, which drops child venues.
    if (!MapRegion.isOceanMap(serial)) {
      // If not an ocean map, ignore venues with a parent ref.
      query.append(" AND (IFNULL(v.parent_ref,0) == 0 OR v.parent_ref == '')");
    }

    // Venue Category filtering
    query.append(Venue.buildCategoryFilter(context));

    // If we have filter by my favorites
    if (myFavoritesOn) {
      // Make sure to return only the event, venue, or event type favorites
      query.append(" AND ( v.serial IN (" + VenueFavorites.getProjection() + ")  OR e.serial IN (" + EventFavorites.columnNames() + ")  OR et.serial IN (" + FavoriteIndex.getProjection() + ") )");
    }

    if (day != null) {
      // Events starting between the start of the day and the start of the next day
      query.append(" AND e.time_start >= ?1 AND e.time_start < ?2");
      // ?1 and ?2 cover 24 hours from the exact time in day, which is not rounded to midnight: a
      // day at 14:30 matches events from 14:30 up to 14:30 the next day.
      query.addArg(SqliteDB.formatDate(day));
      query.addArg(SqliteDB.formatDate(new Date(day.getTime()
          + (1000 * 60 * 60 * 24))));
    }

    if (zoomLevel != null) {
      // Empty min_zoom and max_zoom strings become null and then default to 0 and 23. At zoom 12,
      // a venue with min_zoom '' and max_zoom 10 gives 0 <= 12 but fails 10 >= 12, so it is left
      // out.
      query.append(" AND IFNULL(CASE v.min_zoom WHEN '' THEN null ELSE v.min_zoom END, 0) <=" + zoomLevel +" AND IFNULL(CASE v.max_zoom WHEN '' THEN null ELSE v.max_zoom END, 23) >=" + zoomLevel);
    }

    if (latLongBounds != null) {
      // Keeps venues inside the visible box: longitude between southwest and northeast, and
      // latitude likewise.
      query.append(" AND v.gps_long >= " + latLongBounds.southwest.longitude
              + " AND v.gps_long <= " + latLongBounds.northeast.longitude
              + " AND v.gps_lat >= " + latLongBounds.southwest.latitude
              + " AND v.gps_lat <= " + latLongBounds.northeast.latitude);
    }

    if (SqliteDB.fieldExistsInCurrentDb("venue", "show_whatson")) {
      query.append(" AND v.show_whatson = 1");
    }

    return query;
  }

  public static boolean hasLocation(Double latitude, Double longitude, String address) {
    // Needs non-zero coordinates through toLatLng and a non-empty address string.
    return toLatLng(latitude, longitude) != null
        && !TextUtils.isEmpty(address);
  }


  public static String buildCategoryFilter(Context context) {
    String filter = "";

    // Joins the selected categories with OR. Ids 3 and 5 give " AND (  v.venue_category_ref=3  OR
    // v.venue_category_ref=5  ) ", and no selection gives "".
    for (Long categoryId : VenueCategory.loadSelected(context)) {
      if (!filter.equals("")) {
        filter += " OR ";
      }

      filter += " v.venue_category_ref=" + categoryId + " ";
    }

    if (!filter.equals("")) {
      filter = " AND ( " + filter + " ) ";
    }

    Logger.info("Venue", "Filters=" + filter);

    return filter;
  }

  @Override
  public void loadAsync() {
    // When the config option is on and the venue has exactly one linked event type with the same
    // name, that event type is loaded instead and super.loadAsync is skipped.
    // getRelatedIndexSerial returns 0 for none or several, so those fail the > 0 test.
    if (AppConfig.isVenueFallthroughToEventType()) {
      long relatedEventTypeSerial = this.getRelatedIndexSerial();
      EventType relatedEventType = new EventType(relatedEventTypeSerial);

      if(relatedEventTypeSerial > 0 && getName().equals(relatedEventType.getName())) {
        relatedEventType.loadAsync();
        return;
      }
    }

    super.loadAsync();
  }

  public Float getMaxZoom() {
    // Null when the column is empty or does not parse as a float.
    String colValue = getColumn("max_zoom");
    if (!TextUtils.isEmpty(colValue)) {
      try {
        return Float.parseFloat(colValue);
      } catch (NumberFormatException ignored) { }
    }
    return null;
  }

  public String getCity() {
    // These address getters use "" as the default, so getFullAddress can compare each part with
    // "".
    return getLoadedColumn("address_city","");
  }

  public String getProvince() {
    return getLoadedColumn("address_province","");
  }

  public String getCountry() {
    return getLoadedColumn("address_country","");
  }

  public String getZip() {
    return getLoadedColumn("address_zip", "");
  }

  /**
   * Builds up to three lines: street, then "city, province" (comma only when both exist), then
   * "country, zip" in the same way. For street "1 Main St", city "Springfield", zip "12345" and
   * the rest empty, the result is "1 Main St\nSpringfield\n12345".
   */
  public final String getFullAddress() {
    String street = getStreet();
    String city = getCity();
    String province = getProvince();
    String country = getCountry();
    String zip = getZip();

    StringBuilder full = new StringBuilder(street);

    if (!city.equals("") || !province.equals("")) {
      if (!street.equals("")) {
        full.append("\n");
      }
      if (!city.equals("") && !province.equals("")) {
        full.append(city);
        full.append(", ");
      } else {
        full.append(city);
      }
      full.append(province);
    }

    if (!country.equals("") || !zip.equals("")) {
      // Checks the builder instead of street so that no newline starts the text when both the
      // street and the city line are empty.
      if (!full.toString().equals("")) {
        full.append("\n");
      }
      if (!country.equals("") && !zip.equals("")) {
        full.append(country);
        full.append(", ");
      } else {
        full.append(country);
      }
      full.append(zip);
    }

    return full.toString();
  }

  public String getPinPictureUrl() {
    return this.getColumn("pin_picture_url");
  }

  public boolean isInDeepMap() {
    // False when the venue has no linked region or the query fails. Only the first linked region's
    // is_deep_map is read, and it must equal 1.
    boolean isRegionInDeepMap = false;
    Cursor cursor = null;

    try {
      cursor = this
          .getOpenDatabase()
          .rawQueryWithArgs(
              "SELECT map_region.is_deep_map FROM map_region JOIN venue_map_region_links vmrl ON vmrl.map_region = map_region.serial JOIN venue ON venue.serial = vmrl.venue WHERE venue.serial = ?",
              new String[] { this.getSerial() + "" });
      if (cursor.moveToNext()) {
        isRegionInDeepMap = cursor.getInt(0) == 1;
      }
    } catch (SQLException e) {
      Logger.error("Venue", "isRegionInDeepMap", e);
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return isRegionInDeepMap;
  }

  public boolean isInMeridianMap() {
    boolean isRegionInMeridianMap = false;
    Cursor cursor = null;
    try {
      cursor = this
          .getOpenDatabase()
          .rawQueryWithArgs(
              "SELECT "
                  + SqliteDB.columnAlias("map_region",
                  "map_region.meridian_map_id", "",
                  "map_region.meridian_map_id")
                  + " FROM map_region JOIN venue_map_region_links vmrl ON vmrl.map_region = map_region.serial JOIN venue ON venue.serial = vmrl.venue WHERE venue.serial = ?",
              new String[] { String.valueOf(this.getSerial()) });

      // We can be on more than one floor
      while (cursor.moveToNext() && !isRegionInMeridianMap) {
        // The loop ends at the first linked region whose map id has at least two characters; null,
        // empty and one-character values do not count.
        String mappedFloorSerial = cursor.getString(cursor
            .getColumnIndex("map_region.meridian_map_id"));

        if (mappedFloorSerial != null && mappedFloorSerial.length() > 1) {
          isRegionInMeridianMap = true;
        }
      }
    } catch (SQLException e) {
      Logger.error("Venue", "isRegionInMeridianMap", e);
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return isRegionInMeridianMap;
  }

  public boolean isSubVenueInMeridianMap() {
    // Same test as isInMeridianMap, but over the regions of venues whose parent_ref is this
    // serial. GROUP BY gives one row per region.
    boolean isRegionInMeridianMap = false;
    Cursor cursor = null;
    try {
      String query = "SELECT "
          + SqliteDB.columnAlias("map_region", "map_region.meridian_map_id",
          "", "map_region.meridian_map_id")
          + " FROM map_region JOIN venue_map_region_links vmrl ON vmrl.map_region = map_region.serial JOIN venue ON venue.serial = vmrl.venue WHERE venue.parent_ref = ? GROUP BY map_region.serial";
      cursor = this.getOpenDatabase().rawQueryWithArgs(query,
          new String[] { String.valueOf(this.getSerial()) });

      // We can be on more than one floor
      while (cursor.moveToNext() && !isRegionInMeridianMap) {
        String mappedFloorSerial = cursor.getString(cursor
            .getColumnIndex("map_region.meridian_map_id"));

        if (mappedFloorSerial != null && mappedFloorSerial.length() > 1) {
          isRegionInMeridianMap = true;
        }
      }
    } catch (SQLException e) {
      Logger.error("Venue", "isSubVenueRegionInMeridianMap", e);
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return isRegionInMeridianMap;
  }

  public long getRelatedIndexSerial() {
    // Stays 0 when the venue has no linked event type, more than one, or the query throws.
    long relatedSerial = 0L;
    try {
      Cursor c = DatabaseManager.getOpenDatabase().rawQuery("SELECT et.serial FROM event_type et JOIN venue v ON et.venue_ref=v.serial WHERE v.serial=" + this.getSerial());
      if (c.getCount() == 1) {
        c.moveToFirst();
        relatedSerial = c.getLong(0);
      }
      c.close();
    } catch (Throwable e){
      Logger.error("Venue.relatedIndexSerial()", e.toString());
    }
    return relatedSerial;
  }

  public long getCurrentEventSerial() {
    // -1 means no event at this venue covers the current moment.
    long eventSerial = -1L;

    try {
      // datetime('now') is SQLite's current UTC time as text, so an event matches when time_start
      // <= now <= time_stop as stored strings. LIMIT 1 picks one event when several overlap.
      String query = "SELECT e.serial FROM event e JOIN venue v ON e.venue = v.serial" +
          // Get the event that is happening right now at the venue
          " AND e.time_start <= datetime('now') AND datetime('now') <= e.time_stop" +
          // Only venue of interest
          " WHERE v.serial = " + getSerial() + " LIMIT 1";
      final Cursor cursor = DatabaseManager.getOpenDatabase().rawQuery(query);
      if (cursor.moveToFirst()) {
        int column = 0;
        eventSerial = cursor.getLong(column);
      }
      cursor.close();
    } catch (Exception e) {
      Logger.error("Venue", "getCurrentEventSerial()", e);
    }

    return eventSerial;
  }

  @Override
  public boolean hasChildren() {
    // Always true, whether or not the venue has any child venues.
    return true;
  }

  @Override
  public String getPrefix() {
    return "v";
  }

  @Override
  public String getTableName() {
    return "venue";
  }

  @Override
  public String getTypeName() {
    return "venue";
  }

  @Override
  public String getDescription() {
    return "/venue";
  }

  @Override
  public boolean isSelectable() {
    // Selectable here means the venue is currently a favorite.
    return VenueFavorites.isFavorite(Controller.getContext(), serial);
  }

  @Override
  public void onPrepare(final Context context) {
    VenueFavorites.addFavorite(this);
  }

  @Override
  public void onDetach(final Context context) {
    VenueFavorites.removeFavorite(this.serial);
  }

  @Override
  public int toggleFavorite(final Context context, final int iconRes) {
    // Hands the state change and icon choice to VenueFavorites and returns its result.
    return VenueFavorites.cycleState(context, this, iconRes);
  }

  public int getVenueCategoryRef() {
    final String query = "SELECT venue_category_ref FROM venue WHERE serial = " + this.getSerial();

    // Read through getDoubleSetting with -1 as the default and truncated to int, so a missing
    // category gives -1.
    return getDoubleSetting(query, -1d).intValue();
  }

  public final int countEvents(final boolean expandSubs) {
    int nbEvents = 0;
    final SqliteDB db = DatabaseManager.getOpenDatabase();

    // With no open database the count stays 0.
    if (db != null) {
      String query = "SELECT COUNT(e.serial) FROM event e JOIN venue v ON e.venue=v.serial WHERE v.serial=?";
      if (expandSubs) {
        // Both ? take this serial: the first matches the venue itself, the second its direct
        // children. Children of children are not counted.
        query = "SELECT COUNT(e.serial) FROM event e JOIN venue v ON e.venue=v.serial WHERE v.serial=?" +
            " OR v.serial IN ( SELECT v_child.serial FROM venue v_child WHERE v_child.parent_ref=?)";
      }

      final String serial = String.valueOf(this.getSerial());
      final String[] args;
      if (expandSubs) {
        args = new String[]{serial, serial};
      } else {
        args = new String[]{serial};
      }

      Cursor cursor = null;
      try {
        cursor = db.rawQueryWithArgs(query, args);
        // COUNT returns one row, so the loop reads it once. On SQLite or state errors the count
        // stays 0.
        while (cursor.moveToNext()) {
          nbEvents = cursor.getInt(0);
        }
      } catch (SQLiteException | IllegalStateException e) {
        Logger.debug("Venue", "nb_events: " + e.toString());
      } finally {
        CursorUtils.closeQuietly(cursor);
      }
    }
    return nbEvents;
  }

  public final QueryCursorLoader getSubvenuesCursorLoader(Context context) {
    try {
      // Returns null when the loader cannot be created, so callers must check.
      return new QueryCursorLoader(context, this.getOpenDatabase()
          .getDatabase(), this.getSubvenueSerialQuery(), new String[] { String
          .valueOf(this.getSerial()) });
    } catch (Throwable t){
      Logger.error("Venue.subvenuesCursorLoader()", t.toString());
    }
    return null;
  }

  public final QueryCursorLoader getEventsLoader(Context context) {
    SqlQuery query = new SqlQuery();

    // The Allowed table is optional. When it exists, its allowed column is selected and the table
    // is LEFT joined, so events without an Allowed row are kept.
    boolean hasAllowedField = SqliteDB.tableExists(DatabaseManager.getOpenDatabase(), "Allowed");
    String allowedColumn = hasAllowedField ? ", allowed" : "";
    query.append("SELECT DISTINCT " + Event.columns().join() + allowedColumn + " FROM event");
    query.append(" LEFT JOIN venue ON event.venue = venue.serial");
    query.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

    // Without the LEFT option these are inner joins, which drop every event lacking a linked
    // category whose background_color is non-empty.
    if (AppConfig.isEnableCategoryColorInSchedule()) {
      if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
        query.append(" LEFT");
      }
      query.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");

      if (AppConfig.isCategoryColorInScheduleAllowLeftJoin()) {
        query.append(" LEFT");
      }
      query.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
    }
    if (hasAllowedField) {
      query.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
    }

    /**
     * If the venue is a floorplan we get all events associated with its child
     * venues, otherwise we get the events associated with itself
     */
    query.append(this.isFloorplan(context) ? " WHERE venue.parent_ref = ?"
        : " WHERE venue.serial = ?");
    if (AppConfig.isVenueFilterShowWhatson()) {
      query.append(" AND event.show_whatson = 1 ");
    }
    if (hasAllowedField) {
      // Hides only events marked invisible. A null allowed, meaning no Allowed row, still shows.
      query.append(" AND (allowed != " + Visibility.invisible.getColumnValue() +" OR allowed IS NULL)");
    }
    query.append(" GROUP BY event.serial");
    query.append(" ORDER BY event.time_start");
    // The only placeholder in this query is the ? in the WHERE clause, so this one argument binds
    // to it even though it is added after ORDER BY.
    query.addArg(Long.toString(this.getSerial()));
    query.append(" LIMIT " + AppConfig.getVenueEventsQueryLimit());

    return new QueryCursorLoader(context, query);
  }

  public QueryCursorLoader getEventTypesLoader(Context context){

    SqlQuery query = new SqlQuery();
    // Sorts by category sort order, group name and category name, then by the type's own sort
    // order and name, so types in the same category stay together.
    query.append("SELECT DISTINCT "+ EventType.columns.join() +" FROM event_type");
    query.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
    query.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
    query.append(" WHERE event_type.venue_ref = ? ");
    query.append(" GROUP BY event_type.serial");
    query.append(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, event_type.sort_order, event_type.name COLLATE NOCASE");
    query.addArg(Long.toString(this.getSerial()));
    return new QueryCursorLoader(context, query);
  }

  public boolean isFloorplan(Context context) {

    // Schemas without the is_floorplan column always give false. Otherwise any value above 0 marks
    // a floorplan, whose events getEventsLoader takes from child venues.
    return SqliteDB.fieldExists(DatabaseManager.getOpenDatabase(), "venue", "is_floorplan")
        && getIntegerField("is_floorplan", 0) > 0;
  }

  @Override
  public String getSubtitle() {
    return getLoadedColumn("subtitle", "");
  }

}
