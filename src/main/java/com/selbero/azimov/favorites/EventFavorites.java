package com.selbero.azimov.favorites;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.core.sync.FavoriteSync;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.navigation.RankedFavoriteAction;
import com.selbero.azimov.services.AlarmReceiver;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NotificationHelper;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;


/**
 * Provides programmatic access to event favorites.
 */
public class EventFavorites extends DatabaseModel {

    /**
     * Find all favorites that are needing external synchronisation.
     * <p/>
     * PID aware.
     * <p/>
     * note: caller responsible for closing the cursor.
     *
     * @return the cursor
     */
    public static Cursor getUnsynchronisedExt() {
        return getDatabase().query(EventFavoritesTable.TABLE_NAME,
                new String[]{EventFavoritesTable.COL_ID, EventFavoritesTable.COL_SERIAL,
                        EventFavoritesTable.COL_TIMESTAMP,
                        EventFavoritesTable.COL_ACTIVE}, EventFavoritesTable.COL_PID +
                        " = ? AND " + EventFavoritesTable
                        .COL_SYNCHRONISEDEXT + "=0",
                new String[]{StorageManager.getDbName()},
                null,
                null,
                null);
    }

    /**
     * Mark only the synchronised column.
     *
     * @param ids
     */
    public static void markSynchronised(Collection<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put(EventFavoritesTable.COL_SYNCHRONISED, 1);

        getDatabase().update(EventFavoritesTable.TABLE_NAME, values,
                EventFavoritesTable.COL_ID + " IN (" + TextUtils.join(",", ids) + ")" + " AND "
                        + EventFavoritesTable.COL_PID + " = ?", new String[]{
                        StorageManager.getDbName()
                });
    }

    /**
     * Advance the active state for an item on the view controller.
     *
     * @param item
     * @param current
     * @return the new state
     */
    public static int advanceReminder(Event item, int current) {
        // Wraps to 0 after the highest rank, as in AttendeeFavorites.advanceActive; for example,
        // with a max rank of 3, state 2 advances to 0.
        int nextState = (current + 1) % RankedFavoriteAction.getMaxRank();

        TimedItem event = new TimedItem(new Date(), item, nextState);
        FavoriteSync sync = new FavoriteSync();
        // The new state is queued as a sync with the current time; no local row is written here.
        sync.addFavorite(event, 0, null);

        return nextState;
    }

    private static void removeChildEvents(List<Long> eventIds) {
        // A null or empty list is left unchanged, which also keeps an empty IN () list out of the
        // query.
        if (eventIds == null || eventIds.isEmpty()) {
            return;
        }

        Cursor linkCursor = null;
        try {

            // The serials are joined straight into the SQL; every match in the link table is a
            // child event.
            linkCursor = DatabaseManager.getOpenDatabase().query(
                    "event_event_links",
                    new String[]{"event_child"},
                    "event_child IN (" + TextUtils.join(",", eventIds) + ")",
                    null,
                    null,
                    null,
                    null
            );

            while (linkCursor.moveToNext()) {
                Long eventId = linkCursor.getLong(0);
                // A boxed Long is passed, so remove(Object) deletes the value rather than an
                // index.
                eventIds.remove(eventId);
            }
        } catch (Exception e) {

            // On failure the list may be partly filtered and is still used by the caller.
            Logger.warn("EventFavorites", "removeChildEvents", e);

        } finally {
            if (linkCursor != null) {
                linkCursor.close();
            }
        }
    }

    /**
     * Load all favorite events.
     *
     * @param context the context
     * @param forDays the days
     * @return the loader
     */
    public static QueryCursorLoader loadFavorites(Context context, String[] forDays) {
        // Acquire the active serials.
        List<Long> serials = getActiveSerials();

        // Strip out serials that are sublevel events for a main event.
        if (!AppConfig.isFavoritesShowChildEvents()) {
            // Filters the list in place before it is handed to the event query.
            removeChildEvents(serials);
        }

        return Event.listBySerialsAndTypes(
                context,
                serials,
                forDays
        );
    }

    /**
     * Load the given events for the given days.
     *
     * @param context
     * @param sortOrder
     * @param forDays
     * @return the loader
     */
    public static QueryCursorLoader loadEvents(Context context, String sortOrder, String[] forDays) {
        return Event.listWhereTypes(context, sortOrder, forDays);
    }

    /**
     * Dequeue and cancel an alarm manager item for the provided serial and notification details.
     *
     * @param serial       the event serial
     * @param notification the notification title
     * @param text         the notification text
     */
    public static void cancelAlarm(long serial, String notification, String text) {
        // Cancel the event start alarm
        AlarmManager am = (AlarmManager) Controller.getContext().getSystemService(Context
                .ALARM_SERVICE);
        // The serial is cast to int as the request id; the title and text passed must match those
        // used when scheduling for cancel to find the same PendingIntent.
        PendingIntent pi = NotificationHelper.createPendingIntent((int) serial, notification,
                text, AlarmReceiver.class);

        am.cancel(pi);
    }

    /**
     * Update favorite link to a new calendar id.
     *
     * @param item            the event
     * @param calendarId      the calendar id
     * @param calendarEventId the calendar event id
     */
    public static void setCalendarEvent(Event item, int calendarId, long calendarEventId) {
        ContentValues values = new ContentValues();

        values.put(EventFavoritesTable.COL_CALENDAR_ID, calendarId);
        values.put(EventFavoritesTable.COL_CALENDAR_EVENTID, calendarEventId);

        getDatabase().update(EventFavoritesTable.TABLE_NAME, values, EventFavoritesTable.COL_SERIAL +
                " = ? AND " + EventFavoritesTable.COL_PID + " = ?", new String[]{
                Long.toString(item.getSerial()),
                StorageManager.getDbName()
        });
    }

    /**
     * Get the calendar event id.
     *
     * @param item
     * @return the calendar event id, or 0
     */
    public static long getCalendarEventId(Event item) {
        // Get the event ID.
        SQLiteDatabase db = getDatabase();

        Cursor c = db.query(
                EventFavoritesTable.TABLE_NAME,
                new String[]{EventFavoritesTable.COL_CALENDAR_EVENTID},
                EventFavoritesTable.COL_SERIAL + " = ? AND " + EventFavoritesTable.COL_PID + " = ?",
                new String[]{String.valueOf(item.getSerial()), StorageManager.getDbName()},
                null,
                null,
                null,
                "1"
        );

        long calendarEventId = 0;

        // With a limit of 1 the loop reads at most one row; 0 is returned when no row exists.
        if (c != null) {
            while (c.moveToNext()) {
                calendarEventId = c.getLong(0);
            }
            c.close();
        }

        return calendarEventId;
    }

    /**
     * Get the calendar ID.
     *
     * @param item the event
     * @return the calendar id
     */
    public static int getCalendarId(Event item) {
        // Get the event ID.
        SQLiteDatabase db = getDatabase();

        Cursor c = db.query(
                EventFavoritesTable.TABLE_NAME,
                new String[]{EventFavoritesTable.COL_CALENDAR_ID},
                EventFavoritesTable.COL_SERIAL + " = ? AND " + EventFavoritesTable.COL_PID + " = ?",
                new String[]{String.valueOf(item.getSerial()), StorageManager.getDbName()},
                null,
                null,
                null,
                "1"
        );

        int calendarId = 0;

        if (c != null) {
            while (c.moveToNext()) {
                calendarId = c.getInt(0);
            }
            c.close();
        }

        return calendarId;
    }

    /**
     * Checks if the event's calendar entry is in the calendar of the given id.
     *
     * @param item the event
     * @param type the calendar id
     * @return true if the favorite is linked to that calendar
     */
    public static boolean hasReminderType(Event item, int type) {
        return getCalendarId(item) == type;
    }

    /**
     * Checks if the given event serial is an active favorite.
     *
     * @param serial the event serial
     * @return true if the event is a favorite
     */
    public static boolean isFavorite(long serial) {
        Cursor c = getDatabase().query(
                EventFavoritesTable.TABLE_NAME,
                new String[]{EventFavoritesTable.COL_SERIAL},
                EventFavoritesTable.COL_SERIAL + " = ? AND " + EventFavoritesTable.COL_PID + " = ? AND "
                        + EventFavoritesTable.COL_ACTIVE + " >= 1",
                new String[]{Long.toString(serial), StorageManager.getDbName()},
                null,
                null,
                null
        );

        boolean exists = c.moveToFirst();
        c.close();

        return exists;
    }

    /**
     * Load the active state of the event with the given serial.
     *
     * @param serial the event serial
     * @return the active state, or 0 if the event is not an active favorite
     */
    public static int getActive(long serial) {
        Cursor c = getDatabase().query(
                EventFavoritesTable.TABLE_NAME,
                new String[]{EventFavoritesTable.COL_ACTIVE},
                EventFavoritesTable.COL_SERIAL + " = ? AND " + EventFavoritesTable.COL_PID + " = ? AND "
                        + EventFavoritesTable.COL_ACTIVE + " <> 0",
                new String[]{Long.toString(serial), StorageManager.getDbName()},
                null,
                null,
                null
        );

        // Rows with active 0 are excluded, so a deactivated favorite reads as 0.
        int active = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();

        return active;
    }

    /**
     * Add feedback for the given event.
     *
     * @param serial the event serial
     */
    public static void requestFeedback(long serial, boolean defaultAnswer) {
        // Add the favorite to the users feedback.
        if (AppConfig.isAddFavoriteToFeedback()) {
            // Acquire serial as string.
            String serialString = Long.toString(serial);

            // If the feedback exists, look for an "add to favorites" question
            if (EventFavorites.hasFeedback(serial)) {
                String existingAnswer = FeedbackAnswerStore.getAnswer(
                        serialString, "e", -1, -1L
                );

                // The answer is rewritten unless it already equals the JSON array ["1"].
                if (existingAnswer == null ||
                        !existingAnswer.equals("[\"1\"]")) {
                    // Add the option so user can verify.
                    FeedbackAnswer answer = new FeedbackAnswer(
                            serialString, "e", -1,
                            -1L);

                    if (defaultAnswer) {
                        answer.setAnswerNone();
                    } else {
                        answer.setAnswer(null);
                    }

                    answer.save();

                    // Both bus posts happen only after the answer is saved.
                    FeedbackAnswerStore.FlagHolder flag = new FeedbackAnswerStore.FlagHolder();
                    flag.flag = true;
                    BusProvider.getBus().post(flag);

                    BusProvider.getBus().post(new FeedbackAnswerStore.FeedbackConfig());
                }
            }
        }
    }

    /**
     * Set the reminder time in the favorites table.
     *
     * @param item     the event
     * @param reminder the reminder in minutes
     */
    public static void setReminder(Event item, int reminder) {

        ContentValues values = new ContentValues();
        values.put(EventFavoritesTable.COL_REMINDER, String.valueOf(reminder));

        // A reminder of 0 clears the stored notification title and subtitle; these are the values
        // cancelAlarm later needs.
        String title = reminder == 0 ? "" : item.getName();
        String subtitle;

        if (reminder == 0) {
            subtitle = "";
        } else {
            DateFormat formatter = DateUtil.getDateTimeFormat(DateUtil.currentTimeZone());
            subtitle = formatter.format(item.getStart());
        }

        values.put(EventFavoritesTable.COL_TITLE, title);
        values.put(EventFavoritesTable.COL_SUBTITLE, subtitle);

        getDatabase().update(EventFavoritesTable.TABLE_NAME, values, EventFavoritesTable.COL_SERIAL +
                " = ? AND " + EventFavoritesTable.COL_PID + " = ?", new String[]{
                String.valueOf(item.getSerial()),
                StorageManager.getDbName()
        });
    }

    /**
     * Get any favorite events that overlap in time with the given event.
     * Optionally including only registrable events.
     *
     * @param registrableOnly only select registerable events
     * @return a non-null array (may be of length 0)
     */
    public static long[] getConflictingEvents(Event detail, boolean registrableOnly) {
        // The current favorites' serial list is inlined as a subquery into the IN clause.
        String favoritesQuery = "(" + columnNames() + ")";

        String sql =
                "SELECT e.serial, "
                        + "(SELECT time_start FROM event WHERE serial = ?1) AS target_time_start, "
                        + "(SELECT time_stop FROM event WHERE serial = ?1) AS target_time_stop "
                        + "FROM event AS e "
                        + "WHERE e.serial IS NOT ?1 \n "
                        + "AND e.serial IN " + favoritesQuery;

        if (registrableOnly) {
            sql += " AND e.registration_requirement > 0";
        }

        // Two intervals overlap when either one starts inside the other; for example, 10:00–11:00
        // and 10:30–12:00 overlap, while 10:00–11:00 and 11:00–12:00 do not, because the stop time
        // is exclusive.
        sql += " AND (";
        sql += "(e.time_start <= target_time_start AND e.time_stop > target_time_start) ";
        sql += "OR (target_time_start <= e.time_start AND target_time_stop > e.time_start)";
        sql += ")";

        SqliteDB dbManager = DatabaseManager.getOpenDatabase();

        Cursor c = null;

        try {
            c = dbManager.rawQueryWithArgs(sql, new String[]{String.valueOf(detail.getSerial())});
            // Sized from the row count so the array is filled exactly.
            long[] foundEventIds = new long[c.getCount()];

            int i = 0;

            while (c.moveToNext()) {
                foundEventIds[i] = c.getLong(0);
                i++;
            }

            return foundEventIds;

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Get the serials of the active event favorites.
     *
     * @return the list of serials
     */
    public static List<Long> getActiveSerials() {

        Cursor cursor = getDatabase().query(
                EventFavoritesTable.TABLE_NAME,
                new String[]{EventFavoritesTable.COL_SERIAL},
                EventFavoritesTable.COL_PID + " = ? AND " + EventFavoritesTable.COL_ACTIVE + " " +
                        "<> 0",
                new String[]{StorageManager.getDbName()},
                null,
                null,
                null
        );

        // Active here means any nonzero value, unlike the >= 1 checks elsewhere.
        List<Long> serials = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            serials.add(cursor.getLong(0));
        }

        cursor.close();

        return serials;
    }

    /**
     * Get all the unsynchronised records in the database.
     * <p/>
     * Cursor must be closed.
     *
     * @return the cursor
     */
    public static Cursor getUnsynchronised() {
        return getDatabase().query(EventFavoritesTable.TABLE_NAME,
                new String[]{EventFavoritesTable.COL_ID, EventFavoritesTable.COL_SERIAL,
                        EventFavoritesTable.COL_TIMESTAMP,
                        EventFavoritesTable.COL_ACTIVE}, EventFavoritesTable.COL_PID +
                        " = ? AND " + EventFavoritesTable
                        .COL_SYNCHRONISED + "=0",
                new String[]{StorageManager.getDbName()},
                null,
                null,
                null);
    }

    /**
     * Get the favorite column names to be used in SQL queries.
     *
     * @return the column names
     */
    public static String columnNames() {
        return UserDataDatabase.queryJoinedColumn(
                EventFavoritesTable.TABLE_NAME,
                EventFavoritesTable.COL_SERIAL,
                EventFavoritesTable.COL_PID,
                EventFavoritesTable.COL_ACTIVE
        );
    }

    /**
     * Get the current reminder value for the given event serial.
     * <p/>
     * note: the serial has to be the databases serial, not the on in the xml server.
     *
     * @param eventSerial the event serial
     * @return the reminder value in minutes
     */
    public static int getReminder(long eventSerial) {
        SQLiteDatabase db = getDatabase();

        Cursor c = db.query(
                EventFavoritesTable.TABLE_NAME,
                new String[]{EventFavoritesTable.COL_REMINDER},
                EventFavoritesTable.COL_SERIAL + " = ? AND " + EventFavoritesTable.COL_PID + " = ?",
                new String[]{String.valueOf(eventSerial), StorageManager.getDbName()},
                null,
                null,
                null,
                "1"
        );

        int reminderPeriod = 0;

        if (c != null) {
            while (c.moveToNext()) {
                reminderPeriod = c.getInt(0);
            }
            c.close();
        }

        return reminderPeriod;
    }

    /**
     * Get all active favorite events.
     *
     * @return the array of favorite events
     */
    public static Event[] getActiveEvents() {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(
                EventFavoritesTable.TABLE_NAME,
                new String[]{EventFavoritesTable.COL_SERIAL},
                EventFavoritesTable.COL_PID + " = ? AND " + EventFavoritesTable.COL_ACTIVE + ">=1",
                new String[]{StorageManager.getDbName()},
                null,
                null,
                null
        );

        Event[] foundEvents;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                foundEvents = new Event[cursor.getCount()];
                int i = 0;

                while (cursor.moveToNext()) {
                    foundEvents[i] = new Event(cursor.getLong(0));
                    i++;
                }
            } else {
                foundEvents = new Event[0];
            }

            cursor.close();

        } else {
            foundEvents = new Event[0];
        }

        return foundEvents;
    }

    /**
     * Get reminder refs for active favorites that have a calendar event.
     *
     * @return the list of refs
     */
    public static List<Event.EventReminder> getActiveEventRefs() {

        List<Event.EventReminder> refs = new ArrayList<Event.EventReminder>();

        SQLiteDatabase db = getDatabase();

        Cursor c = db.query(
                EventFavoritesTable.TABLE_NAME,
                new String[]{"DISTINCT " + EventFavoritesTable.COL_SERIAL},
                EventFavoritesTable.COL_PID + " = ? AND " + EventFavoritesTable.COL_ACTIVE + ">=1 " +
                        "AND " + EventFavoritesTable.COL_CALENDAR_EVENTID + " > 0",
                new String[]{StorageManager.getDbName()},
                null,
                null,
                null
        );

        if (c == null) {
            return refs;
        }

        while (c.moveToNext()) {
            refs.add(new Event.EventReminder(new Event(c.getLong(0))));
        }

        c.close();

        return refs;
    }

    /**
     * Reschedule event reminders.
     */
    public static void rescheduleReminders() {
        // This query has no pid filter and matches active = 1 exactly, so reminders across all
        // pids are rescheduled, but only for that active value.
        Cursor c = getDatabase().query(
                EventFavoritesTable.TABLE_NAME,
                new String[]{EventFavoritesTable.COL_SERIAL, EventFavoritesTable.COL_REMINDER},
                EventFavoritesTable.COL_REMINDER + "!=0" + " AND " + EventFavoritesTable
                        .COL_ACTIVE + "=1",
                null,
                null,
                null,
                null
        );

        if (c != null) {
            while (c.moveToNext()) {
                long serial = c.getLong(0);

                Event event = new Event(serial);
                if (event.hasSerial()) {
                    scheduleReminderIfFuture(event, c.getInt(1));
                }
            }

            c.close();
        }

        // Close the database after rescheduling reminders
        getDatabase().close();
    }

    /**
     * Cancel any scheduled reminders for the event serial.
     * <p/>
     * note: based on the db serial (not the xml server).
     *
     * @param serial     the event serial
     * @param resetState if the reminder should be reset
     */
    public static void refreshReminder(long serial, boolean resetState) {
        refreshReminders(new Event(serial), resetState);
    }

    /**
     * Cancel any scheduled reminders for the event.
     * <p/>
     * note: based on the db serial (not the xml server).
     *
     * @param item       the event
     * @param resetState if the reminder should be reset
     */
    public static void refreshReminders(Event item, boolean resetState) {
        Cursor c = getDatabase().query(
                EventFavoritesTable.TABLE_NAME,
                new String[]{EventFavoritesTable.COL_TITLE, EventFavoritesTable.COL_SUBTITLE},
                EventFavoritesTable.COL_SERIAL + " = ? AND " + EventFavoritesTable.COL_PID + " = " +
                        "?",
                new String[]{String.valueOf(item.getSerial()), StorageManager.getDbName()},
                null,
                null,
                null
        );

        if (c != null) {
            while (c.moveToNext()) {
                // Title and subtitle stored by setReminder rebuild the same PendingIntent that was
                // scheduled.
                cancelAlarm((int) item.getSerial(), c.getString(0), c.getString(1));

                if (resetState) {
                    // Clearing the reminder also blanks the title and subtitle, so a later cancel
                    // for this event builds a different intent.
                    setReminder(item, 0);
                }
            }
            c.close();
        }
    }

    /**
     * Schedule the reminder if its time has not passed yet, otherwise cancel it.
     *
     * @param event    the event
     * @param reminder the reminder in minutes
     * @return true, if handled
     */
    public static boolean scheduleReminderIfFuture(Event event, int reminder) {
        if (event == null || reminder <= 0 || event.getStart() == null) {
            return false;
        }

        // Minutes to milliseconds.
        long timestamp = reminder * 60000;
        Date start = event.getStart();

        if (start == null) {
            return false;
        }

        timestamp = start.getTime() - timestamp;

        if (timestamp > System.currentTimeMillis()) {
            scheduleAlarm(event, timestamp);

        } else {
            // Reminders already in the past are cancelled and reset.
            EventFavorites.refreshReminder(event.getSerial(), true);
        }

        return true;
    }

    /**
     * Schedule the calendar reminder for an event.
     *
     * @param item      the event
     * @param timestamp the reminder time
     */
    public static void scheduleAlarm(Event item, long timestamp) {
        // Perform the schedule.
        new Event.EventReminder(item).addCalendarEvent(
                item.getSerial(), item.getName(),
                item.getDateLabel(), timestamp
        );
    }

    /**
     * Store and trigger calendar reminder if time has not passed yet
     *
     * @param item     the event
     * @param reminder the reminder
     * @return true, if scheduled okay
     */
    public static boolean scheduleReminder(Event item, int reminder) {
        if (item != null) {
            // Cancel any current reminders.
            refreshReminders(item, true);

            if (reminder > 0 && item.getStart() != null) {
                // Get the reminder in milliseconds.
                long timestamp = reminder * DateUtils.MINUTE_IN_MILLIS;

                // Acquire the target date.
                Date start = item.getStart();

                if (start != null) {
                    // Subtract the reminder threshold.
                    timestamp = start.getTime() - timestamp;

                    // Test for future events.
                    if (timestamp > System.currentTimeMillis()) {
                        // Update the favorite in the database.
                        setReminder(item, reminder);

                        // Perform the schedule.
                        new Event.EventReminder(item).addCalendarEvent(
                                item.getSerial(), item.getName(),
                                item.getDateLabel(), timestamp
                        );
                    }

                    // Returns true even when the time has passed and nothing was scheduled.
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Does an event have a feedback details screen?
     *
     * @param serial serial for event to check for
     * @return true if event has details display for feedback style
     */
    public static boolean hasFeedback(long serial) {
        // The event must have a data extension matching its details display type, and a
        // details_display row with style "feedback" for the same key.
        SqlQuery query = new SqlQuery(
                "SELECT de.serial"
        ).append(
                " FROM data_extensions de"
        ).append(
                " JOIN event e ON e.serial=de.serial_ref"
        ).append(
                " AND e.details_display_type=de.table_name"
        ).append(
                " AND e.serial=?"
        );
        query.addArg(String.valueOf(serial));

        query.append(
                " JOIN details_display dd ON dd.type=de.table_name "
                        + " AND dd.style=? "
                        + " AND dd.data_extension_key=de.key"
        );
        query.addArg("feedback");
        Cursor c = DatabaseManager.getOpenDatabase().runQuery(query);

        boolean hasFeedback = false;
        if (c != null) {
            hasFeedback = c.getCount() > 0;
            c.close();
        }

        return hasFeedback;
    }

    /**
     * The Table Columns.
     */
    private static class EventFavoritesTable {

        private final static String TABLE_NAME = "EventFavorites";

        // Notification text of a scheduled reminder.
        private final static String COL_TITLE = "title";
        private final static String COL_SUBTITLE = "subtitle";

        private final static String COL_SERIAL = "serial";
        private final static String COL_TIMESTAMP = "timestamp";
        private final static String COL_CALENDAR_ID = "calendar_id";
        private final static String COL_CALENDAR_EVENTID = "calendar_event_id";
        private final static String COL_PID = "pid";

        private final static String COL_SYNCHRONISED = "synchronised";
        private final static String COL_SYNCHRONISEDEXT = "synchronised_ext";
        private final static String COL_ACTIVE = "active";

        public final static String COL_REMINDER = "reminder";

        public final static String COL_ID = "_id";
    }
}
