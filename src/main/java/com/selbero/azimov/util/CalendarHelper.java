/*
 * Reads and saves the calendar and reminder choices in UserPrefs, and copies reminders into the
 * device calendar through the CalendarContract provider. Every provider call first checks
 * READ_CALENDAR or WRITE_CALENDAR and, without it, returns -1, "" or false instead of throwing, so
 * callers must handle those values. Adding goes from addToCalendar through addReminder and
 * insertEvent and then stores the new entry's id on the Reminder; removing deletes the entry and
 * clears that link. Alarms are separate: scheduleAlarm sets a wake-up AlarmManager alarm that
 * fires through AlarmReceiver. initialize should run first; otherwise the Controller context is
 * used.
 */
package com.selbero.azimov.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.database.Reminder;
import com.selbero.azimov.favorites.EventFavorites;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The device calendar and reminder settings: which calendar favorites are copied into, the
 * global reminder time, adding and removing calendar entries for reminders (sessions, meetings)
 * through the calendar provider, and the reminder alarms.
 */
public class CalendarHelper {

    /**
     * Keys are prefixed with the full class name so they cannot clash with other entries in the
     * same preferences.
     */
    private static final String PREF_CALENDAR_SYNC = "com.selbero.azimov.util.CalendarHelper.PREF_CALENDAR_SYNC";
    private static final String PREF_GLOBAL_REMINDER = "com.selbero.azimov.util.CalendarHelper.PREF_GLOBAL_REMINDER";
    private static final String PREF_CALENDAR_ID = "com.selbero.azimov.util.CalendarHelper.PREF_CALENDAR_ID";

    /** Told when a reminder setting has been saved. */
    public interface CalendarAddCallback {
        void onComplete();
    }

    /** Told when calendar entries have been added. */
    public interface CalendarAddDoneCallback {
        void onComplete();
    }

    /** Told when calendar entries have been removed. */
    public interface CalendarRemoveCallback {
        void onComplete();
    }

    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not keep a finished screen in memory.
     */
    private static Context appContext;

    private CalendarHelper() {
    }

    /** Keeps the application context for the calendar provider. */
    public static void initialize(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static Context context() {
        // Falls back to Controller.getContext() when initialize has not run yet.
        return appContext != null ? appContext : Controller.getContext();
    }

    /**
     * Queries need READ_CALENDAR, while inserts and deletes are checked against WRITE_CALENDAR
     * through canWrite.
     */
    private static boolean canRead(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean canWrite(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- settings ----

    /** Whether favorites are copied into the device calendar (the "add all to calendar" choice). */
    public static Boolean getGlobalCalendarSetting() {
        // The primitive from getBoolean is boxed into the Boolean return value; when nothing has
        // been saved, it is false.
        return UserPrefs.getDefault().getBoolean(PREF_CALENDAR_SYNC, false);
    }

    public static void setGlobalCalendarSetting(boolean enabled) {
        UserPrefs.getDefault().putBoolean(PREF_CALENDAR_SYNC, enabled);
    }

    public static Boolean isCalendarSyncEnabled() {
        return getGlobalCalendarSetting();
    }

    /** The reminder time in minutes before a session applied to all favorites (0: none). */
    public static int getGlobalReminder() {
        // 0 is returned when nothing has been saved.
        return UserPrefs.getDefault().getInt(PREF_GLOBAL_REMINDER, 0);
    }

    /** Saves the reminder time for all favorites and reschedules their reminders. */
    public static void setGlobalReminder(Context context, int minutes, CalendarAddCallback callback) {
        // The value is saved before EventFavorites.rescheduleReminders runs, and the callback is
        // called synchronously only after both steps are done.
        UserPrefs.getDefault().putInt(PREF_GLOBAL_REMINDER, minutes);
        EventFavorites.rescheduleReminders();
        if (callback != null) {
            callback.onComplete();
        }
    }

    // ---- calendars ----

    /** The first visible calendar the user can write to, or -1 when there is none (or no permission). */
    public static int defaultCalendarId() {
        Context context = context();
        // Without read permission no query is made and -1 is returned.
        if (!canRead(context)) {
            return -1;
        }
        String[] projection = {CalendarContract.Calendars._ID};
        // Only visible calendars on which the app has at least contributor access, and so may add
        // events, are candidates.
        String selection = CalendarContract.Calendars.VISIBLE + " = 1 AND "
                + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?";
        String[] args = {String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection,
                    selection, args, CalendarContract.Calendars.IS_PRIMARY + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is the only projected column, _ID.
                return cursor.getInt(0);
            }
        } catch (RuntimeException e) {
            // Provider errors are logged and fall through to -1.
            Logger.error("CalendarHelper", "defaultCalendarId", e);
        } finally {
            // Closed in finally, so the cursor is released on every path, including the early
            // return.
            CursorUtils.close(cursor);
        }
        return -1;
    }

    /** The calendar favorites are copied into: the one chosen before, else the default one. */
    public static int getCalendarId() {
        int id = UserPrefs.getDefault().getInt(PREF_CALENDAR_ID, -1);
        // A non-positive value means nothing usable is stored, so the default calendar is looked
        // up on each call until one is found.
        if (id <= 0) {
            id = defaultCalendarId();
            if (id > 0) {
                // Only a real id is saved; a -1 caused by a missing permission is not stored, so
                // the lookup is tried again on a later call.
                UserPrefs.getDefault().putInt(PREF_CALENDAR_ID, id);
            }
        }
        return id;
    }

    private static String calendarName(Context context, long calendarId) {
        // An invalid id or a missing permission gives an empty name rather than null.
        if (calendarId <= 0 || !canRead(context)) {
            return "";
        }
        Cursor cursor = null;
        try {
            // The URI carries the calendar id, so the query returns at most that one calendar's
            // display name.
            cursor = context.getContentResolver().query(
                    ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId),
                    new String[]{CalendarContract.Calendars.CALENDAR_DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                // A calendar without a display name also yields "".
                return name == null ? "" : name;
            }
        } catch (RuntimeException e) {
            Logger.error("CalendarHelper", "calendarName", e);
        } finally {
            CursorUtils.close(cursor);
        }
        return "";
    }

    /** The name of the calendar favorites are copied into. */
    public static String getCalendarName() {
        return calendarName(context(), getCalendarId());
    }

    /** The name of the calendar the reminder's entry is in. */
    public static String getCalendarName(Context context, Reminder reminder) {
        return calendarName(context, reminder.getReminderType());
    }

    /** Opens the reminder's calendar entry in the calendar app. */
    public static void openCalendar(Activity activity, Reminder reminder) {
        long eventId = reminder.getReminderId();
        // A reminder without a linked calendar entry opens nothing.
        if (eventId <= 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId));
        try {
            // startActivity throws when no app handles the entry URI; the error is logged instead
            // of crashing the screen.
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            Logger.error("CalendarHelper", "openCalendar", e);
        }
    }

    // ---- calendar entries ----

    /** True when the calendar entry still exists. */
    public static boolean eventExists(long eventId) {
        Context context = context();
        if (eventId <= 0 || !canRead(context)) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                    new String[]{CalendarContract.Events._ID, CalendarContract.Events.DELETED}, null, null, null);
            // Column 1 is DELETED: a removed entry can still have a row marked as deleted, so it
            // counts as existing only when that flag is 0.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(1) == 0;
        } catch (RuntimeException e) {
            Logger.error("CalendarHelper", "eventExists", e);
            return false;
        } finally {
            CursorUtils.close(cursor);
        }
    }

    private static long insertEvent(Context context, long calendarId, String title, String description,
                                    String location, long startMs, long endMs) {
        // Returns -1 without a valid calendar or without write permission; callers treat any id <=
        // 0 as not added.
        if (calendarId <= 0 || !canWrite(context)) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.DTSTART, startMs);
        // An end at or before the start is replaced by one hour after the start: a 10:00 start
        // with end 0 ends at 11:00, 3,600,000 ms later.
        values.put(CalendarContract.Events.DTEND, endMs > startMs ? endMs : startMs + 60 * 60 * 1000L);
        // The device's zone id fills the provider's time zone column, while start and end are
        // absolute milliseconds.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        try {
            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            // The new event id is the last path segment of the returned URI; a null URI means the
            // insert failed.
            return uri == null ? -1 : ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            Logger.error("CalendarHelper", "insertEvent", e);
            return -1;
        }
    }

    /**
     * Schedules the reminder alarm of an event (its callers, EventFavorites.scheduleReminder and
     * scheduleAlarm, pass the event serial, name, date label and the time to remind), as
     * {@link #scheduleAlarm} does for a meeting; the serial is returned.
     */
    public static long addCalendarEvent(long calendarId, String title, String location, long startMs) {
        scheduleAlarm(calendarId, title, location, startMs);
        return calendarId;
    }

    private static void addReminder(Context context, long calendarId, Reminder reminder) {
        // Past reminders and reminders whose entry still exists are skipped, so adding the same
        // list twice does not create duplicate entries, while a link to a deleted entry is
        // replaced by a new one.
        if (reminder.isPast() || (reminder.getReminderId() > 0 && eventExists(reminder.getReminderId()))) {
            return;
        }
        Date start = reminder.getStartDate();
        // Without a start date there is nothing to place in the calendar.
        if (start == null) {
            return;
        }
        Date end = reminder.getEndDate();
        // The event title is preferred over the reminder's own title.
        String title = reminder.getEventTitle() != null ? reminder.getEventTitle() : reminder.getTitle();
        // The event's share URL becomes the entry's description; a missing end date is passed as
        // 0, which insertEvent turns into one hour.
        long eventId = insertEvent(context, calendarId, title, reminder.getEventShareUrl(), reminder.getPlace(),
                start.getTime(), end == null ? 0 : end.getTime());
        if (eventId > 0) {
            // Records the calendar and entry ids on the reminder before onReminderAdded is called;
            // nothing is recorded when the insert returned -1.
            reminder.applyReminder((int) calendarId, eventId);
            reminder.onReminderAdded();
        }
    }

    private static void removeReminder(Context context, Reminder reminder) {
        long eventId = reminder.getReminderId();
        // Without write permission the entry itself stays in the calendar.
        if (eventId > 0 && canWrite(context)) {
            try {
                context.getContentResolver().delete(
                        ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
            } catch (RuntimeException e) {
                Logger.error("CalendarHelper", "removeReminder", e);
            }
        }
        // The link is cleared even when nothing was deleted or the delete failed, so the reminder
        // no longer shows as calendar-linked.
        reminder.applyReminder(0, 0L);
        reminder.onReminderRemoved();
    }

    private static List<Reminder> allFavorites() {
        // Copied into a new list, so the loops below do not walk the collection returned by
        // EventFavorites directly.
        return new ArrayList<Reminder>(EventFavorites.getActiveEventRefs());
    }

    /** Adds calendar entries for the reminders to the favorites calendar. */
    public static void addToCalendar(Activity activity, CalendarAddDoneCallback callback, List<Reminder> reminders) {
        // An activity context is used when one is given, else the stored application context.
        Context context = activity != null ? activity : context();
        // The calendar is looked up once for the whole list; if it is -1, insertEvent adds nothing
        // and every reminder stays unlinked.
        long calendarId = getCalendarId();
        for (Reminder reminder : reminders) {
            addReminder(context, calendarId, reminder);
        }
        if (callback != null) {
            // Called after every reminder was tried, whether or not any entry was added.
            callback.onComplete();
        }
    }

    /** Adds calendar entries for the reminders; the callback is told when done. */
    public static void addReminders(Activity activity, CalendarRemoveCallback callback, List<Reminder> reminders) {
        // The add runs synchronously, so the callback is called only after every reminder was
        // tried.
        addToCalendar(activity, null, reminders);
        if (callback != null) {
            callback.onComplete();
        }
    }

    /** Adds calendar entries for every favorite session. */
    public static void addAllToCalendar(Activity activity, CalendarAddDoneCallback callback) {
        addToCalendar(activity, callback, allFavorites());
    }

    /** Adds every favorite session to the given calendar (named calendarName) and remembers it as the favorites calendar. */
    public static void addEventToCalendar(Activity activity, int calendarId, CalendarAddDoneCallback callback,
                                          String calendarName) {
        if (calendarId > 0) {
            // The chosen calendar replaces the stored one before adding, so getCalendarId returns
            // it; a non-positive id keeps the earlier choice.
            UserPrefs.getDefault().putInt(PREF_CALENDAR_ID, calendarId);
        }
        addAllToCalendar(activity, callback);
    }

    /** Removes the reminders' calendar entries. */
    public static void removeFromCalendar(Activity activity, CalendarRemoveCallback callback, List<Reminder> reminders) {
        Context context = activity != null ? activity : context();
        // Each reminder is unlinked in turn, including those that had no calendar entry.
        for (Reminder reminder : reminders) {
            removeReminder(context, reminder);
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    /** Removes the calendar entries of every favorite session. */
    public static void removeAllFromCalendar(Activity activity, CalendarRemoveCallback callback) {
        removeFromCalendar(activity, callback, allFavorites());
    }

    // ---- alarms and reminder buttons ----

    /**
     * Schedules a notification alarm for the item at millis (the time to remind), through the
     * app's reminder receiver.
     */
    public static void scheduleAlarm(long id, String title, String text, long millis) {
        Context context = context();
        // Times now or in the past are not scheduled, so no alarm goes off at once for a session
        // that has already started.
        if (millis <= System.currentTimeMillis()) {
            return;
        }
        // the same pending intent (and extras) that EventFavorites.cancelAlarm and AlarmReceiver use
        PendingIntent pending = NotificationHelper.createPendingIntent((int) id, title, text,
                com.selbero.azimov.services.AlarmReceiver.class);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            // RTC_WAKEUP uses wall-clock milliseconds and wakes the device; an alarm with an equal
            // pending intent replaces the earlier one, so scheduling the same id again moves its
            // alarm.
            alarms.set(AlarmManager.RTC_WAKEUP, millis, pending);
        }
    }

    /** Shows whether the item has a reminder or a calendar entry on its reminder button. */
    public static void showReminderState(Reminder reminder, ImageView button) {
        if (button == null || reminder == null) {
            return;
        }
        // The button is selected when the reminder has a reminder set, a linked calendar entry, or
        // both.
        button.setSelected(reminder.hasReminder() || reminder.isCalendarLinked());
    }

    public static void bindReminderButton(Reminder reminder, ImageButton button) {
        // Only the state is shown; no click handler is set here.
        showReminderState(reminder, button);
    }
}
