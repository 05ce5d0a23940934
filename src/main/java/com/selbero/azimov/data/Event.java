package com.selbero.azimov.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.config.QueryConfig;
import com.pritelor.core.sync.FavoriteSync;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.favorites.TimedItem;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.database.Reminder;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.access.Visibility;
import com.selbero.azimov.util.CalendarHelper;
import com.selbero.azimov.util.ClassNameList;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.HashUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.SQLException;

/**
 * Get access to an event from the local database.
 * 
 * Some utility functions for events
 * 
 */
public class Event extends DataObject implements Serializable
{
  // Columns selected for event lists
  protected static final ClassNameList defaultColumns = new ClassNameList("event.serial _id", "event.name", "event.time_start",
      "event.time_stop", "event.show_whatson", "event.picture_url", "event.subtitle", "event.time_display",
      "event.access_restriction", "event.access_effect", "event.registration_requirement", "event.original_serial",
      "event.display_style", "event.tickets_url", "event.name_index", "venue.serial", "venue.address_street",
      "venue.name", "venue.gps_lat", "venue.gps_long", "venue.picture_url", "main_parent.name");

  private static ClassNameList cachedColumns;

  // Cached hydrator shared by all events
  private static DataObject.CursorLoader hydrator;

  public static ClassNameList columns()
  {
    if (cachedColumns == null)
    {
      ClassNameList columns = new ClassNameList(defaultColumns.toArray());

      // Data extension links, if enabled
      if (AppConfig.isEnableQuickPlayScheduleListIcon())
      {
        columns.add("(" + buildDataExtensionQuery("videos", "event.serial", "event")
            + ") AS video_link");
        columns.add("(" + buildDataExtensionQuery("music", "event.serial", "event")
            + ") AS music_link");
      }

      // Category color for schedule view
      if (AppConfig.isEnableCategoryColorInSchedule())
      {
        columns.add("GROUP_CONCAT(main_event_category.background_color, ',') main_event_category__background_color");
      }

      // Right side image for list view.
      // Only select it if it exists
      if (SqliteDB.fieldExistsInCurrentDb("event", "event.top_right_image_url"))
      {
        columns.add("event.top_right_image_url");
      }

      // Left side image for list view.
      // Only select it if it exists
      if (SqliteDB.fieldExistsInCurrentDb("event", "event.left_image_url"))
      {
        columns.add("event.left_image_url");
      }

      // Is TBA
      if (SqliteDB.fieldExistsInCurrentDb("event", "event.is_tba"))
      {
        columns.add("event.is_tba");
      }

      cachedColumns = columns;
    }

    return cachedColumns;
  }

  public static void resetColumns()
  {
    cachedColumns = null;
  }

  public static ClassNameList typeColumns()
  {
    ClassNameList columns = new ClassNameList(EventType.getColumns().toArray());
    columns.add("entity.name entity_name");
    return columns;
  }

  // What time status does an event or datatime status have?
  public enum TimeStatus
  {
    // Entirely in the past
    PAST,
    // Currently running
    NOW,
    // Entirely in the future
    FUTURE;
  }

  // Start and end of the event
  Date startDate, endDate;
  private String nameIndex = "";


  /**
   * Events always report having children.
   */
  @Override
  public boolean hasChildren()
  {
    return true;
  }

  // Which event type is it?
  int eventType;

  // Serial of the venue
  int displayStyle;

  // Sort order
  int sortOrder;

  // Favorite?
  private boolean flagged;

  // What is the sort order?
  private int rank;

  // Open event?
  private boolean open;

  // Is this part of a group event?
  private String groupEvent;


  // What are the categories?
  private List<String> categorySerials;

  @Override
  public String getTableName()
  {
    return "event";
  }

  public Event(long serial)
  {
    super(serial, "event");
  }


  public static long eventTypeOf(long serialEvent)
  {
    return new Event(serialEvent).getEventType();
  }


  public static long serialFor(String nameIndex)
  {
    return DataObject.findSerialByOriginal("event", nameIndex);
  }

  /**
   * Query this event and the events of its group.
   *
   * @param context the context.
   * @return the query.
   */
  private SqlQuery buildQuery(Context context)
  {
    SqlQuery query = new SqlQuery();

    // The Allowed table may not exist
    boolean hasAllowed = SqliteDB.tableExists(DatabaseManager.getOpenDatabase(), "Allowed");
    String allowedColumn = (hasAllowed) ? ", allowed" : "";

    String sql =
        "SELECT DISTINCT " + columns().join() + allowedColumn + " FROM event";

    query.append(sql);


    // Allow visibility filters
    if (hasAllowed)
    {
      query.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
    }

    // Join venue to populate venue fields
    query.append(" LEFT JOIN venue ON event.venue = venue.serial");

    // Populate the main parent venue name so we can use it instead
    query.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

    if (AppConfig.isEnableCategoryColorInSchedule())
    {
      if (AppConfig.isCategoryColorInScheduleAllowLeftJoin())
      {
        query.append(" LEFT");
      }
      query.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");

      if (AppConfig.isCategoryColorInScheduleAllowLeftJoin())
      {
        query.append(" LEFT");
      }
      query.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
    }

    // Match the serial or, if set, the group event
    query.append(" WHERE (event.serial = ?");

    query.addArg(Long.toString(getSerial()));

    String groupEvent = getGroupEvent();
    if (!TextUtils.isEmpty(groupEvent))
    {
      query.append(" OR event.group_event = ?");

      query.addArg(groupEvent);
    }
    query.append(")");

    if (hasAllowed)
    {
      query.append(" AND (allowed != " + Visibility.invisible.getColumnValue() + " OR allowed IS NULL)");
    }

    query.append(" GROUP BY event.serial");
    query.append(" ORDER BY event.time_start");
    return query;
  }

  /**
   * Create the cached hydrator that populates events from the database.
   */
  private void initHydrator()
  {
    if (hydrator != null)
    {
      return;
    }

    String query =
        "SELECT e.name, e.time_start, e.time_stop, e.event_type, e.venue, e.picture_url, e.sort_order, 0,"
            + SqliteDB.columnAlias("event", "favoritable", "1", "e.favoritable")
            + ", e.registration_requirement,"
            + SqliteDB.columnAlias("event", "open", "0", "e.open")
            // Notes:
            // e = event table
            // et = event_type table
            +
            ", e.group_event, e.picture_big_url, e.original_serial, e.name_index"
            + " FROM event AS e LEFT JOIN event_type AS et ON e.event_type = et.serial" + " WHERE e.serial = ?1";

    // Cache the hydrator
    hydrator = new DataObject.CursorLoader(query)
    {
      @Override
      protected String getQuery(DataObject object)
      {
        return "hydrate( " + object.getSerial() + " )";
      }

      @Override
      protected void readRow(DataObject object, Cursor c)
          throws SQLException
      {
        Event event = (Event) object;

        event.name = SqliteDB.getStringOrDefault(c, 0, null);

        event.startDate = SqliteDB.getDate(c, 1);
        event.endDate = SqliteDB.getDate(c, 2);

        event.eventType = c.getInt(3);
        event.displayStyle = c.getInt(4);
        event.picture = SqliteDB.getStringOrDefault(c, 5, null);
        event.sortOrder = c.getInt(6);
        event.flagged = (c.getInt(7) == 1);
        event.enabled = (!TextUtils.equals(c.getString(8), "0"));
        event.rank = HashUtils.parseIntOr(c.getString(9), 0);
        event.open = (c.getInt(10) == 1);

        // Group Event
        event.groupEvent = c.getString(11);
        event.pictureBig = c.getString(12);
        event.originalSerial = c.getString(13);
        event.nameIndex = SqliteDB.getStringOrDefault(c, 14, "");
        // Free the cursor
        closeCursor();
      }
    };
  }

  /**
   * Get the day label for an event
   *
   */
  private String getDayLabel()
  {
    int dstart = DateUtil.firstDayOfWeek();

    Calendar cur = Calendar.getInstance(DateUtil.currentTimeZone());
    int current_hour = cur.get(Calendar.HOUR_OF_DAY);
    int current_day = cur.get(Calendar.YEAR) * 1000 + cur.get(Calendar.DAY_OF_YEAR);

    // Start date in the current time zone
    Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    date.setTime(startDate);
    date.setTimeZone(DateUtil.currentTimeZone());

    int nstart_hour = date.get(Calendar.HOUR_OF_DAY);
    // Compare day of the given date with our date:
    int nstart_day = date.get(Calendar.YEAR) * 1000 + date.get(Calendar.DAY_OF_YEAR);

    // handle today and tomorrow scenarios
    Calendar tomorrowCal = Calendar.getInstance(DateUtil.currentTimeZone());
    tomorrowCal.add(Calendar.DATE, 1);

    int tomorrow = tomorrowCal.get(Calendar.YEAR) * 1000 + tomorrowCal.get(Calendar.DAY_OF_YEAR);

    Calendar yesterdayCal = Calendar.getInstance(DateUtil.currentTimeZone());
    yesterdayCal.add(Calendar.DATE, -1);

    int yesterday = yesterdayCal.get(Calendar.YEAR) * 1000 + yesterdayCal.get(Calendar.DAY_OF_YEAR);

    // Default state of the prefix
    int prefixStringId = -1;
    String dateLabel = "";

    // today & tomorrow case
    if (current_day == nstart_day)
    {
      // Same hour as now
      if (nstart_hour == current_hour)
      {
        // now
        prefixStringId = R.string.now;
      }
      // event is from last night
      else if (nstart_hour < dstart && current_hour > dstart)
      {
        // last night
        prefixStringId = R.string.last_night;
      }
      // event starts at 5PM or earlier
      else if (nstart_hour <= 17)
      {
        if (current_hour < dstart)
        {
          // coming up today
          prefixStringId = R.string.coming_up_today;
        }
        else
        {
          prefixStringId = R.string.today;
        }
      }
      else
      {
        // tonight
        prefixStringId = R.string.tonight;
      }
    }
    else if (nstart_day == tomorrow)
    {
      // tonight
      if (nstart_hour < dstart && current_hour >= dstart)
      {
        prefixStringId = R.string.tonight;
      }
      else if (nstart_hour > 17)
      {
        // tomorrow night
        prefixStringId = R.string.tomorrow_night;
      }
      else
      {
        // Tomorrow!
        prefixStringId = R.string.tomorrow;
      }
    }
    else if (nstart_day == yesterday)
    {
      // earlier today
      if (nstart_hour > dstart && current_hour < dstart)
      {
        prefixStringId = R.string.earlier_today;
      }
      // yesterday
      else if (nstart_hour >= dstart)
      {
        prefixStringId = R.string.yesterday;
      }
      else
      {
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());
        dateLabel = sdf.format(date.getTime());
      }
    }
    else
    {
      SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());
      dateLabel = sdf.format(date.getTime());
    }

    if (prefixStringId != -1)
    {
      dateLabel = Controller.getApplication().getString(prefixStringId);
    }

    SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());

    sdf.setTimeZone(DateUtil.currentTimeZone());

    dateLabel += " " + sdf.format(date.getTime());

    return dateLabel;
  }

  public static int findCurrentPosition(Cursor schedule)
  {
    int currentPosition = 0;
    int startIndex = Event.columns().indexOf("event.time_start");
    int endIndex = Event.columns().indexOf("event.time_stop");
    if (schedule != null && schedule.getCount() > 0)
    {
      schedule.moveToPosition(-1);

      long now = System.currentTimeMillis();
      while (schedule.moveToNext())
      {
        Date sdate = DateUtil.parseDatabaseDate(schedule.getString(startIndex));
        Date edate = DateUtil.parseDatabaseDate(schedule.getString(endIndex));

        // If both are not null
        if (sdate != null && edate != null)
        {
          long ms = sdate.getTime(), me = edate.getTime();

          // Also always select first item if it is not launched yet:

          if (schedule.getPosition() == 0 && now <= ms)
          {
            currentPosition = 0;
            break;
          }

          // The session is active now
          if (ms <= now && me >= now)
          {
            long diff = me - ms;

            // diff is less than zero. Don't select
            if (diff < 0)
            {
              continue;
            }

            // This session is selected if now
            if (diff == 0)
            {
              currentPosition = schedule.getPosition();
              break;
            }

            float left = me - now;

            // Less than four hours left
            boolean morehour = (left / DateUtils.HOUR_IN_MILLIS) < 4;

            // Less than half way through
            if (left / diff > 0.5 && morehour)
            {
              currentPosition = schedule.getPosition();
              break;
            }
          }

          // Select if the session starts after now. We'll pick the most
          // upcoming session
          if (sdate.getTime() >= now)
          {
            currentPosition = schedule.getPosition();
            break;
          }
        }
      }

      if (schedule.getPosition() >= schedule.getCount())
      {
        currentPosition = schedule.getCount() - 1;
      }
      else
      {
        currentPosition = schedule.getPosition();
      }
    }

    return currentPosition;
  }

  public QueryCursorLoader querySponsors(Context context)
  {
    return new QueryCursorLoader(
        context,
        DatabaseManager.getOpenDatabase().getDatabase(),
        "SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url "
            + " FROM sponsor_event_links as link JOIN sponsor ON link.sponsor = sponsor.serial "
            + " WHERE link.event = ?1",
        new String[] { String.valueOf(getSerial()) }

        );
  }

  /**
   * Get a selection query of event types. Built as a SqlQuery so it can be used in subqueries in loader classes
   *
   * @param onlyDetailsDisplayed should the event types only show those displayed?
   * @return the SqlQuery object containing the query
   */
  public SqlQuery buildEventTypeQuery(boolean onlyDetailsDisplayed)
  {
    SqlQuery query = new SqlQuery();

    query.append("SELECT DISTINCT " + Event.typeColumns().join() + " FROM event_type");

    query.append(" JOIN event_event_type_links ON event_type.serial=event_event_type_links.event_type");

    query.append(" LEFT JOIN entity ON event_event_type_links.entity_ref=entity.serial AND event_event_type_links.event_type=event_type.serial");

    query.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");

    query.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");


    query.append(" WHERE event_event_type_links.event = ? ");

    if (onlyDetailsDisplayed)
    {
      // Is there an explicit selection of displayed types
      String linkTypeRestictions = AppConfig.getFeedbackEventTypeLinkObjTypes();

      // Crude parsing since we will quote it again
      String[] displayed = (TextUtils.isEmpty(linkTypeRestictions)) ? null : linkTypeRestictions.split(",");
      if (displayed == null || displayed.length == 0)
      {
        String entityRef = AppConfig.getFeedbackEventTypeLinkEntities();
        String[] entities = (TextUtils.isEmpty(entityRef)) ? null : entityRef.split(",");
        if (entities != null && entities.length > 0)
        {
          String sql = joinQuoted(entities);
          query.append(" AND entity.name IN (" + sql + ") ");
        }
      }
      else
      {
        String sql = joinQuoted(displayed);
        query.append(" AND event_type.details_display_type IN (" + sql + ") ");
      }
    }

    query.append(" GROUP BY event_type.serial");
    query.append(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, entity.sort_order, entity_name, event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");

    query.addArg(Long.toString(getSerial()));

    return query;
  }

  public QueryCursorLoader queryEventTypes(Context context, boolean onlyDetailsDisplayed)
  {
    return new QueryCursorLoader(context,
        buildEventTypeQuery(onlyDetailsDisplayed));
  }


  @Override
  protected String parseMatch(Context context,
      String href, Map<String, String> attributes,
      String matched, String match,
      boolean urlify)
  {
    // Handle date and time
    if (match.equals("start_time_and_date_display"))
    {
      return href.replace(matched, getDayLabel());

    }

    return super.parseMatch(context, href, attributes, matched, match, urlify);
  }

  @Override
  protected String replaceForType(String value, Map<String, String> attributes, String matched, String match,
      String type, String column, boolean urlify)
  {
    // Custom venue handling
    if (type.equals("venue"))
    {
      long venue = getDisplayStyle();
      Venue v = new Venue(venue);

      String replacement = v.getColumn(column);
      if (replacement == null)
      {
        return value;
      }

      if (urlify)
      {
        try
        {
          replacement = URLEncoder.encode(replacement, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
          Logger.error("Event", "parseMatch", e);
        }
      }

      return value.replace(matched, replacement);
    }

    return super.replaceForType(value, attributes, matched, match, type, column, urlify);
  }

  /**
   * Populate our object with values from our database using the cached hydrator.
   */
  @Override
  protected void closeCursor()
  {
    initHydrator();
    hydrator.load(this);
  }

  /**
   * Query the categories linked to this event
   *
   * @return A cursor of category serials or null on failure
   */
  public Cursor queryCategories()
  {
    try
    {
      // Define which query to load
      String query = "SELECT DISTINCT event_category as _id FROM event_event_category_links where event = ?1";

      // Run this query
      return DatabaseManager.getOpenDatabase().rawQueryWithArgs(
          query,
          new String[] { String.valueOf(getSerial()) }
          );
    }
    catch (Throwable ex)
    {
      Logger.error("Event.categories()", ex.toString());
    }

    return null;
  }


  // Form the field
  public String getRelatedEvents()
  {
    return getColumn("related_events");
  }


  /**
   * @return The value of groupEvent.
   */
  public String getGroupEvent()
  {
    ensureLoaded();
    return groupEvent;
  }

  public String getTimeLabel()
  {
    String timeDisplay = getTimeDisplay();
    if (TextUtils.isEmpty(timeDisplay))
    {
      return getDateLabel();
    }
    return timeDisplay;
  }

  /**
   * Return category (EventCategory instance) having a color. On return the color of the event category can be read via
   * EventCategory.getBackgroundColor()
   *
   * @return EventCategory instance with a color or null if none found
   */
  public EventCategory getColoredCategory()
  {
    // If the field does not exist, no reason to run the query, we can't have a colored
    // category
    if (!SqliteDB.fieldExistsInCurrentDb("event_category", "event_category.background_color"))
    {
      return null;
    }

    EventCategory category = null;

    try
    {

      // Define which query to load
      String query = "SELECT event_category.serial FROM event_category JOIN event_event_category_links ON event_category = event_category.serial WHERE "
          + "event = ?1 AND event_category.background_color IS NOT NULL LIMIT 1";


      // Run this query to find the first category having a color
      Cursor cursor = DatabaseManager.getOpenDatabase().rawQueryWithArgs(
          query,
          new String[] { String.valueOf(getSerial()) }
          );

      // When we have a category, set it
      if (cursor.getCount() > 0)
      {
        cursor.moveToFirst();
        category = new EventCategory(cursor.getInt(0));
      }
      cursor.close();
    }
    catch (Throwable ex)
    {
      Logger.error("Event.getCategoryWithColor()", ex.toString());
    }

    return category;
  }

  /**
   * Ends before? Starts after?
   *
   * @param otherEvent the other event
   * @return true if they overlap
   */
  public boolean overlapsWith(Event otherEvent)
  {
    boolean overlaps = false;

    if (otherEvent.startDate != null && otherEvent.endDate != null && startDate != null && endDate != null)
    {
      if (endsOnOrAfter(otherEvent.startDate, startDate) && startsOnOrBefore(otherEvent.startDate, endDate))
      {
        overlaps = true;
      }
      if (startsOnOrBefore(otherEvent.startDate, startDate) && endsOnOrAfter(otherEvent.endDate, startDate))
      {
        overlaps = true;
      }
    }

    return overlaps;
  }

  private boolean startsOnOrBefore(Date start, Date other)
  {
    return start.before(other) || start.equals(other);
  }

  private boolean endsOnOrAfter(Date end, Date other)
  {
    return end.after(other) || end.equals(other);
  }


  public boolean isPast()
  {
    ensureLoaded();
    return startDate != null && startDate.before(DateUtil.now());
  }

  public List<String> getCategorySerials()
  {
    if (categorySerials == null)
    {
      Cursor cursor = queryCategories();
      categorySerials = new ArrayList<String>();

      try
      {
        while (cursor.moveToNext())
        {
          String serial = cursor.getString(0);

          if (!TextUtils.isEmpty(serial))
          {
            categorySerials.add(serial);
          }
        }
      }
      catch (Exception e)
      {
        Logger.warn("Event", "Exception in getCategoriesSerials()", e);
      }
      finally
      {
        if (cursor != null)
        {
          cursor.close();
        }
      }
    }

    return categorySerials;
  }

  /**
   * Activate the event, or its event type when the event type is not linked with its own details.
   */
  @Override
  public void activate()
  {
    if (!AppConfig.isEventActivationDirect())
    {
      long type = eventTypeOf(serial);
      if (!EventType.hasDetails(serial, type))
      {
        new EventType(type).activate();
        return;
      }
    }

    super.activate();
  }

  @Override
  public String getDescription()
  {
    return "/event";
  }

  public boolean isOpen()
  {
    ensureLoaded();
    return open;
  }

  @Override
  public void onDetach(Context context)
  {
    new com.pritelor.core.sync.FavoriteSync().addFavorite(new TimedItem<Event>(new Date(), this, 0), 0, null);
  }

  public int getSortOrderColumn()
  {
    ensureLoaded();
    return sortOrder;
  }

  @Override
  public String getTypeName()
  {
    return "event";
  }

  @Override
  public String getPrefix()
  {
    return "";
  }

  @Override
  public int toggleFavorite(Context context, int state)
  {
    return EventFavorites.advanceReminder(this, state);
  }

  /**
   * The hastag is saved in a separate field
   */
  public String getHashtag()
  {
    return getLoadedColumn("hashtag", "");
  }

  /**
   * Falls back to the big picture of the event type when none is loaded
   * 
   * @return The URL of the large picture
   */
  @Override
  public String getPictureBigUrl()
  {
    if (TextUtils.isEmpty(pictureBig))
    {
      pictureBig =
          getStringSetting(
              "SELECT et.picture_big_url "
                  + " FROM event AS e LEFT JOIN event_type AS et ON e.event_type = et.serial WHERE e.serial = "
                  + getSerial(), null);
    }

    return pictureBig;
  }

  /**
   * Time display column
   * 
   * @return The time_display field
   */
  public String getTimeDisplay()
  {
    // The column may not exist
    if (!SqliteDB.fieldExists(DatabaseManager.getOpenDatabase(), "event", "time_display"))
    {
      return "";
    }

    // Load field
    return getLoadedColumn("time_display", "");
  }

  @Override
  public boolean isSelectable()
  {
    return EventFavorites.isFavorite(serial);
  }

  @Override
  public void onPrepare(Context context)
  {
    new FavoriteSync().addFavorite(new TimedItem<Event>(new Date(), this, 1), 0, null);
  }

  public androidx.loader.content.Loader<Cursor> queryTickets(Context context)
  {
    SqlQuery query = new SqlQuery();

    query.append(
        "SELECT event.serial as _id,"
            + "event.price as price, event.tickets_url as ticket_url,"
            + "event.time_start as date,"
            + "venue.name as venue "
            + " FROM event "
            + " LEFT JOIN venue ON event.venue = venue.serial"
            + " WHERE (event.serial = ?1 "
            + " OR group_event = (SELECT group_event from event WHERE event.serial = ?1)) "
            + " AND (event.price <> '' OR event.tickets_url <> '') "
            + "  ORDER BY time_start");
    query.addArg("" + getSerial());

    return new QueryCursorLoader(context, query);
  }

  /**
   * Get starting date of this event. The date will be represented in DateUtil.currentTimeZone()
   *
   * @return the starting date or null
   */
  public Date getStart()
  {
    ensureLoaded();
    return startDate;
  }

  /**
   * Format the start and end of this event as a date and time range.
   *
   * @return the formatted range
   */
  public String getDateLabel()
  {
    return formatDateTimeRange(getStart(), getEnd(), null);
  }

  /**
   * Get end date of this event. The date will be represented in DateUtil.currentTimeZone()
   *
   * @return the ending date or null
   */
  public Date getEnd()
  {
    ensureLoaded();
    return endDate;
  }

  /**
   * Format a date pair to a start date and time and an end time.
   *
   * @param start   the starting time.
   * @param end     the ending time.
   * @param prefix  an override text, returned as is when set.
   *
   * @return the interval represented as a string.
   */
  public static String formatDateTimeRange(
      Date start, Date end, String prefix)
  {
    return formatTimeRange(start, end, DateUtil.getDateTimeFormat(DateUtil.currentTimeZone()),
        DateUtil.getTimeFormat(DateUtil.currentTimeZone()), prefix);
  }

  /**
   * Format a date pair to a start/stop string.
   *
   * @param start   the starting time.
   * @param end     the ending time.
   * @param prefix  an override text, returned as is when set.
   *
   * @return the interval represented as a string.
   */
  public static String formatTimeRange(
      Date start, Date end, String prefix)
  {
    SimpleDateFormat format = DateUtil.getTimeFormat(DateUtil.currentTimeZone());
    return formatTimeRange(start, end, format, format, prefix);
  }

  /**
   * Format database date strings to a start date and time and an end time.
   *
   * @param start   the starting time, or null.
   * @param end     the ending time, or null.
   * @param prefix  an override text, returned as is when set.
   *
   * @return the interval represented as a string.
   */
  public static String formatDatabaseTimeRange(String start, String end, String prefix)
  {
    return formatDateTimeRange(start == null ? null : DateUtil.parseDatabaseDate(start),
        end != null ? DateUtil.parseDatabaseDate(end) : null, prefix);
  }

  /**
   * Format an interval into a time range.
   *
   * @param start   the starting time.
   * @param end     the ending time.
   * @param prefix  an override text, returned as is when set.
   *
   * @return the interval represented as a string.
   */
  public static String formatTimeRange(
      Date start, Date end, SimpleDateFormat startFormat, SimpleDateFormat endFormat, String prefix)
  {
    String date = prefix;
    if (!TextUtils.isEmpty(date))
    {
      return date;
    }

    if (start != null)
    {
      if (!AppConfig.isStartStopTimeDisplay())
      {
        end = null;
      }

      date = startFormat.format(start);

      if (end != null)
      {
        date += "" + endFormat.format(end);
      }

      TimeZone eventTimeZone = DateUtil.currentTimeZone();

      Date externalDate = start;

      String dLocalTime = DateUtil.getDateTimeFormat(eventTimeZone).format(externalDate);
      TimeZone deviceTimeZone = DateUtil.defaultTimeZone();
      String dDeviceTime = DateUtil.getDateTimeFormat(deviceTimeZone).format(externalDate);

      // If the device time is not the same, we show it:
      if (!dDeviceTime.equals(dLocalTime))
      {
        // Show the local time only
        if (!AppConfig.isShowDeviceTime())
        {
          if (!AppConfig.isAlwaysHideTimezone())
          {
            // Append the time zone abbreviation
            date += " " + DateUtil.currentZoneAbbrev();
          }
        }

        // Also time relative to device time zone
        else
        {
          String deviceTimeSt = DateUtil.getTimeFormat(deviceTimeZone).format(externalDate);

          date += " (" + DateUtil.formatRelativeDate(externalDate, eventTimeZone, deviceTimeZone);
          date += deviceTimeSt;

          if (end != null)
          {
            date += "" + DateUtil.getTimeFormat(deviceTimeZone).format(end);
          }

          // Append the local time zone as the equivalent device time
          date += " " + DateUtil.currentZoneName() + ")";
        }
      }

      // Remove zero minutes
      if (AppConfig.isHideZeroMinutes())
      {
        date = date.replaceAll(":00", "");
      }
    }
    else
    {
      date = Controller.getContext().getString(R.string.no_time);
    }

    return date;
  }

  // Quote each non-empty value and join them with commas
  private static String joinQuoted(String[] values)
  {
    StringBuilder builder = new StringBuilder();
    if (values != null)
    {
      for (String value : values)
      {
        if (value != null && value.length() > 0)
        {
          if (builder.length() > 0)
          {
            builder.append(", ");
          }
          builder.append("'");
          builder.append(value.replace("'", "''"));
          builder.append("'");
        }
      }
    }
    return builder.toString();
  }

  /**
   * Run a count query for the given event serial.
   *
   * @param query  the query taking the serial as its argument
   * @param serial the event serial
   * @return true if the first column of the first row is above zero
   */
  public static boolean hasSpeakers(String query, long serial)
  {
    boolean found = false;
    try
    {
      Cursor cursor = DatabaseManager.getOpenDatabase().rawQueryWithArgs(query, new String[] { Long.toString(serial) });
      if (cursor != null)
      {
        if (cursor.getCount() > 0 && cursor.moveToFirst() && cursor.getInt(0) > 0)
        {
          found = true;
        }
        cursor.close();
      }
    }
    catch (Throwable ex)
    {
      Logger.error("Event", "hasSpeakers", ex);
    }
    return found;
  }

  public static String getOriginalSerial(long eventSerial)
  {
    return DataObject.getStringSettingOrEmpty("SELECT original_serial FROM event"
        + " WHERE serial = \'" + eventSerial + "\'", null);
  }

  /**
   * Get the category group names of all events.
   *
   * @param context the context.
   * @return the group names or null if none found
   */
  public static String[] groupNames(Context context)
  {
    String[] names = null;
    try
    {
      String query = "" + QueryConfig.groupNamesSelect()
          + "') FROM event e LEFT JOIN event_event_category_links eecl ON eecl.event = e.serial LEFT JOIN event_category ec ON ec.serial = eecl.event_category GROUP BY eecl.group_name ORDER BY ec.sort_order, eecl.group_name";
      Cursor cursor = DatabaseManager.getOpenDatabase().rawQueryWithArgs(query, null);
      if (cursor != null)
      {
        if (cursor.getCount() > 0)
        {
          names = new String[cursor.getCount()];
          int i = 0;
          while (cursor.moveToNext())
          {
            names[i] = cursor.getString(0);
            i++;
          }
        }
        cursor.close();
      }
    }
    catch (Throwable ex)
    {
      Logger.error("Event.groupNames()", ex.toString());
    }
    return names;
  }

  /**
   * List events matching a where clause
   *
   * @param context the context.
   * @param where   the where clause, starting with AND
   * @return the query cursor loader
   */
  public static QueryCursorLoader listWhere(Context context, String where)
  {
    String sql = "SELECT " + columns().join();

    SqlQuery query = new SqlQuery();

    // The Allowed table may not exist
    boolean hasAllowed = SqliteDB.tableExists(DatabaseManager.getOpenDatabase(), "Allowed");

    String allowedColumn = (hasAllowed) ? ", allowed" : "";

    // Create the query
    query.append(sql + allowedColumn + " FROM event");

    // Populate the venue
    query.append(" LEFT JOIN venue ON event.venue = venue.serial");

    // Populate the main parent venue name so we can use it instead
    query.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

    if (AppConfig.isEnableCategoryColorInSchedule())
    {
      boolean isLeft = AppConfig.isCategoryColorInScheduleAllowLeftJoin();

      if (isLeft)
      {
        query.append(" LEFT");
      }
      query.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");

      if (isLeft)
      {
        query.append(" LEFT");
      }
      query.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
    }


    // Allow visibility filters
    if (hasAllowed)
    {
      query.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
    }

    // Specifically added?
    if (!TextUtils.isEmpty(where))
    {
      query.append(" WHERE 1 "); // the where clause starts with AND
      query.append(where);
    }

    if (hasAllowed)
    {
      query.append(" AND (allowed != " + Visibility.invisible.getColumnValue() + " OR allowed IS NULL)");
    }

    // Sort by time
    query.append(" GROUP BY event.serial");
    query.append(" ORDER BY event.time_start, event.name");

    return new QueryCursorLoader(context, query);
  }

  /**
   * Get list cursor for events for all matching event types
   *
   * @param context the context.
   * @param where   the where clause
   * @param types   the event types to select events (eg. new String[] { "type 3", "type 4" });
   * @return the query cursor loader
   */
  public static QueryCursorLoader listWhereTypes(Context context, String where, String[] types)
  {
    String qwhere = " AND event.serial IN (" + where + ")";

    if (types.length > 0)
    {
      // Form event type filters
      qwhere += " AND event.details_display_type IN (\'" + TextUtils.join("','", types) + "\')";
    }

    return listWhere(context, qwhere);
  }

  /**
   * List all events with serials found in the list parameter
   *
   * @param context the context.
   * @param serials the serials of the events
   * @return the query cursor loader
   */
  public static QueryCursorLoader listBySerials(Context context, List<Long> serials)
  {
    String where = " AND event.serial IN (" + TextUtils.join(",", serials) + ")";
    return listWhere(context, where);
  }

  /**
   * List all events with serials found in the list parameter
   *
   * @param context the context.
   * @param serials the serials of the events
   * @param types   the event types to select events (eg. new String[] { "type 3", "type 4" });
   * @return the query cursor loader
   */
  public static QueryCursorLoader listBySerialsAndTypes(Context context, List<Long> serials, String[] types)
  {
    String where = " AND event.serial IN (" + TextUtils.join(",", serials) + ")";

    if (types.length > 0)
    {
      // Form event type filters
      where += " AND event.details_display_type IN (\'" + TextUtils.join("','", types) + "\')";
    }

    return listWhere(context, where);
  }


  /**
   * Query this event and the events of its group.
   *
   * @param context the context.
   * @return the query cursor loader
   */
  public QueryCursorLoader queryDetail(Context context)
  {
    return new QueryCursorLoader(context, buildQuery(context));
  }

  /**
   * Query the child events of this event
   *
   * @param context the context.
   * @return the query cursor loader
   */
  public QueryCursorLoader queryChildren(Context context)
  {
    SqlQuery query = new SqlQuery();

    // The Allowed table may not exist
    boolean hasAllowed = SqliteDB.tableExists(DatabaseManager.getOpenDatabase(), "Allowed");

    String allowedColumn = (hasAllowed) ? ", allowed" : "";

    // Create the query to fetch the default columns pluss allowed
    query.append("SELECT DISTINCT " + Event.columns().join() + allowedColumn + " FROM event");
    query.append(" JOIN event_event_links ON event_event_links.event_child = event.serial");

    if (AppConfig.isEnableCategoryColorInSchedule())
    {
      if (AppConfig.isCategoryColorInScheduleAllowLeftJoin())
      {
        query.append(" LEFT");
      }
      query.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");

      if (AppConfig.isCategoryColorInScheduleAllowLeftJoin())
      {
        query.append(" LEFT");
      }
      query.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
    }


    // Select the main venues
    query.append(" LEFT JOIN venue ON event.venue = venue.serial");

    // Populate the main parent venue name so we can use it instead
    query.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

    if (hasAllowed)
    {
      query.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
    }

    query.append(" WHERE event_event_links.event_parent = ?");

    query.addArg(Long.toString(getSerial()));


    if (hasAllowed)
    {
      query.append(" AND (allowed != " + Visibility.invisible.getColumnValue() + " OR allowed IS NULL)");
    }

    // Group since several links might exist
    query.append(" GROUP BY event.serial");
    query.append(" ORDER BY event.time_start , event.sort_order");

    return new QueryCursorLoader(context, query);
  }

  public long getDuration()
  {
    Date start = getStart();
    Date end = getEnd();

    if (end != null && start != null)
    {
      return end.getTime() - start.getTime();
    }

    return -1;
  }

  public QueryCursorLoader queryList(Context context)
  {
    return queryEventTypes(context, false);
  }

  @Override
  public int getSortOrder()
  {
    ensureLoaded();
    return rank;
  }

  public long getDisplayStyle()
  {
    ensureLoaded();
    return displayStyle;
  }

  @Override
  public String getNameIndex()
  {
    ensureLoaded();
    return nameIndex;
  }

  @Override
  public String getOriginalSerial()
  {
    ensureLoaded();
    return originalSerial;
  }

  // Get a single text line description of this item for lsting purposes.
  @Override
  public String getName()
  {
    ensureLoaded();
    if (name == null)
    {
      EventType eventType = new EventType(getEventType());
      name = eventType.getName();
    }
    return name;
  }

  /**
   * Get the event type of this event.
   */
  public int getEventType()
  {
    // Load the entire event object:
    ensureLoaded();

    if (eventType == 0)
    {
      // Fetch the first entry in our link table
      eventType =
          getIntSetting(
              "SELECT event_type FROM event_event_type_links WHERE event=" + getSerial(), 0);
    }

    return eventType;
  }

  public static class EventReminder implements Reminder
  {
    Event event;

    /**
     * Construct the reminder for the event
     */
    public EventReminder(Event e)
    {
      event = e;
    }

    @Override
    public boolean isRemindable()
    {
      return event.hasSerial();
    }

    @Override
    public String getReminderTitle()
    {
      return Controller.getContext().getString(R.string.session_reminder);
    }

    @Override
    public long getEventId()
    {
      return event.getSerial();
    }

    @Override
    public String getEventSlug()
    {
      Venue venue = new Venue(event.getDisplayStyle());
      return (venue.hasSerial()) ? venue.getName() : "";
    }

    @Override
    public String getEventShareUrl()
    {
      return event.getEventShareUrl();
    }

    @Override
    public String getEventTitle()
    {
      return event.getName();
    }

    @Override
    public Date getStartDate()
    {
      return event.getStart();
    }

    @Override
    public Date getEndDate()
    {
      return event.getEnd();
    }

    @Override
    public boolean isPast()
    {
      return event.isPast();
    }

    @Override
    public void onReminderAdded()
    {
      notifyFavorited();
    }

    @Override
    public void onReminderRemoved()
    {
      notifyFavorited();
    }

    @Override
    public void setReminder(boolean enabled)
    {
      EventFavorites.refreshReminders(event, enabled);
    }

    // Flag that we were added or removed
    private void notifyFavorited()
    {
      if (event.getFavoriteState() == 0)
      {
        event.toggleFavorite(Controller.getContext().getApplicationContext(), 0);

        // Broadcast the change
        BusProvider.getBus().post(new FavoriteChange(FavoriteStatus.FAVORITED, event));
      }
    }

    /**
     * Add change event to calendar
     */
    public void addCalendarEvent(long cal_id, String message, String location, long startMs)
    {
      CalendarHelper.addCalendarEvent(cal_id, message, location, startMs);
    }

    @Override
    public boolean isCalendarLinked()
    {
      long eventId = getReminderId();

      return (eventId > 0 && CalendarHelper.eventExists(eventId));
    }

    @Override
    public long getReminderId()
    {
      return EventFavorites.getCalendarEventId(event);
    }

    @Override
    public int getReminderType()
    {
      return EventFavorites.getCalendarId(event);
    }

    @Override
    public void applyReminder(int type, long id)
    {
      EventFavorites.setCalendarEvent(event, type, id);
    }

    @Override
    public boolean hasReminderType(int type)
    {
      return EventFavorites.hasReminderType(event, type);
    }

    /**
     * Stores the reminder (in minutes) and schedules its alarm.
     */
    @Override
    public boolean addReminder(int reminder)
    {
      return EventFavorites.scheduleReminder(event, reminder);
    }

    public boolean canRemind()
    {
      return (!event.isPast() && !event.isOpen());
    }

    @Override
    public int getReminderMinutes()
    {
      return EventFavorites.getReminder(event.getSerial());
    }

    @Override
    public boolean hasMultiple()
    {
      return (getReminderMinutes() > 0);
    }

    @Override
    public String getAddAllMessage()
    {
      return Controller.getContext().getString(R.string.add_all_sessions_to_calendar);
    }

    @Override
    public String getRemoveAllMessage()
    {
      return Controller.getContext().getString(R.string.removing_all_sessions_from_calendar);
    }

    @Override
    public String getAddThisMessage()
    {
      return Controller.getContext().getString(R.string.add_this_session_to_calendar);
    }

    @Override
    public String getRemoveAllLabel()
    {
      return Controller.getContext().getString(R.string.remove_all_sessions_from_calendar);
    }

    @Override
    public String getAllEventsLabel()
    {
      return Controller.getContext().getString(R.string.all_events);
    }

    @Override
    public String getOnlyThisLabel()
    {
      return Controller.getContext().getString(R.string.only_this_event);
    }

    @Override
    public String getApplyAllMessage()
    {
      return Controller.getContext().getString(R.string.reminder_apply_to_all_events_message);
    }
  }

  @Override
  public Reminder getLayout()
  {
    return new EventReminder(this);
  }

  /**
   * The web page of the event: the template of the setting
   * SEMANTICS_detail_event_share_website_link filled with the event's values, or "" without one
   */
  public String getEventShareUrl()
  {
    String template = com.pritelor.config.LocalizedStrings.getEventShareWebsiteLink();
    if (TextUtils.isEmpty(template))
    {
      return "";
    }
    return expandTemplate(Controller.getContext(), template, null, true);
  }

  /**
   * A custom value of the event: its data extension under the key, null when unset
   */
  public String getCustomValue(String key)
  {
    return getDataExtensionByKey(key);
  }
}
