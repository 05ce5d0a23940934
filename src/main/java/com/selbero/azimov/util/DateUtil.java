/*
 * Converts between Date values and the texts the app stores, exchanges and shows. Database and ISO
 * 8601 texts are always written in UTC with Locale.US, and each call builds its own
 * SimpleDateFormat. Parsing falls back from the database pattern to a list of ISO patterns, so
 * either text form is accepted wherever a date is read. The event's time zone and the day start
 * hour are read from Settings once and cached until resetCache, which shares the class lock with
 * their getters; DateWrapper bundles these conversions around one Date.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.selbero.azimov.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers shared by the whole app.
 * <p>
 * The event database keeps its dates as "yyyy-MM-dd HH:mm:ss" in UTC; the servers exchange
 * ISO 8601 ("yyyy-MM-dd'T'HH:mm:ssZ"). Dates are shown in the event's time zone (the setting
 * INFO_time_zone, else the device's).
 */
public class DateUtil {

    /**
     * The text carries no zone; utcFormat reads and writes it as UTC.
     */
    private static final String DATABASE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * XXX writes the offset with a colon, and as "Z" for a zero offset, which is what
     * formatIso8601 always produces.
     */
    private static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";
    /**
     * Order matters because parse(String) accepts text whose start matches and ignores the rest: a
     * short pattern such as "yyyy-MM-dd" placed first would match every text and drop its time, so
     * the longest patterns come first. Patterns without an offset read the text as UTC.
     */
    private static final String[] ISO8601_PARSE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd",
    };

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Both caches are guarded by the class lock; null means not read yet.
     */
    private static TimeZone cachedTimeZone;
    private static Integer cachedDayStartHour;

    private DateUtil() {
    }

    /**
     * A new formatter per call because SimpleDateFormat is not thread-safe; Locale.US keeps ASCII
     * digits and fixed field forms whatever the device language.
     */
    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(UTC);
        return format;
    }

    /** Clears the values read from the settings (called when the event database changes). */
    public static synchronized void resetCache() {
        cachedTimeZone = null;
        cachedDayStartHour = null;
    }

    /** The event's time zone: the setting INFO_time_zone, else the device's. */
    public static synchronized TimeZone currentTimeZone() {
        if (cachedTimeZone == null) {
            String id = Settings.getString("INFO_time_zone", "");
            // TimeZone.getTimeZone returns GMT for an unknown id, so a misspelt setting gives UTC
            // rather than the device zone.
            cachedTimeZone = TextUtils.isEmpty(id) ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
        }
        return cachedTimeZone;
    }

    public static TimeZone defaultTimeZone() {
        return TimeZone.getDefault();
    }

    public static TimeZone utcZone() {
        return UTC;
    }

    public static String currentZoneAbbrev() {
        TimeZone zone = currentTimeZone();
        // Whether daylight time applies is judged at the current moment, so the abbreviation can
        // differ from the one in force on an event's date.
        return zone.getDisplayName(zone.inDaylightTime(now()), TimeZone.SHORT, Locale.getDefault());
    }

    public static String currentZoneName() {
        TimeZone zone = currentTimeZone();
        return zone.getDisplayName(zone.inDaylightTime(now()), TimeZone.LONG, Locale.getDefault());
    }

    /**
     * The hour (0-23) at which a schedule day starts (setting INFO_day_start_hour, default 0):
     * sessions before it count to the previous day.
     */
    public static synchronized int firstDayOfWeek() {
        if (cachedDayStartHour == null) {
            // Read once and kept; a change to the setting shows only after resetCache.
            cachedDayStartHour = Settings.getInteger("INFO_day_start_hour", 0);
        }
        return cachedDayStartHour;
    }

    public static Date now() {
        return new Date();
    }

    // ---- database dates ("yyyy-MM-dd HH:mm:ss", UTC) ----

    public static String formatDatabaseDate(Date date) {
        if (date == null) {
            return null;
        }
        // Always written in UTC whatever the device zone: 10:00 local time in a UTC+2 zone is
        // written as 08:00.
        return utcFormat(DATABASE_FORMAT).format(date);
    }

    public static Date parseDatabaseDate(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            // Leading and trailing spaces are trimmed before parsing.
            return utcFormat(DATABASE_FORMAT).parse(value.trim());
        } catch (ParseException e) {
            // Text not in database form, for example with a 'T' between date and time, is tried as
            // ISO 8601; the result is null when neither form parses.
            return parseIso8601(value);
        }
    }

    public static String formatSqlDateTime(Date date) {
        return formatDatabaseDate(date);
    }

    /** A database date shown as a header in the event's time zone, in the user's date format. */
    public static String formatDatabaseWithPreference(Date date) {
        if (date == null) {
            return "";
        }
        // FULL style follows the default locale, including the weekday name; only the time zone is
        // set, to the event's.
        java.text.DateFormat format = java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL);
        format.setTimeZone(currentTimeZone());
        return format.format(date);
    }

    // ---- ISO 8601 ----

    public static String formatIso8601(Date date) {
        if (date == null) {
            return null;
        }
        return utcFormat(ISO8601_FORMAT).format(date);
    }

    public static Date parseIso8601(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String text = value.trim();
        if (text.endsWith("Z")) {
            // A trailing "Z" becomes a numeric "+00:00" so the patterns with an offset read it as
            // UTC: "...T10:00:00Z" is parsed as "...T10:00:00+00:00".
            text = text.substring(0, text.length() - 1) + "+00:00";
        }
        for (String pattern : ISO8601_PARSE_FORMATS) {
            try {
                // The first pattern that parses wins; each failure moves on to the next one.
                return utcFormat(pattern).parse(text);
            } catch (ParseException ignored) {
            }
        }
        // Reached only when no pattern matches.
        return null;
    }

    public static Date parseDateInZone(String value, TimeZone zone) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATABASE_FORMAT, Locale.US);
        // Unlike parseDatabaseDate, the text is read in the given zone; only the ISO fallback
        // ignores that zone and uses the offset in the text, or UTC.
        format.setTimeZone(zone);
        try {
            return format.parse(value.trim());
        } catch (ParseException e) {
            return parseIso8601(value);
        }
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        // Uses the default locale and the formatter's default time zone, which is the device's,
        // not the event's.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Re-formats a date text from one format to another; null when it does not parse. */
    public static String convertFormat(String dateTime, SimpleDateFormat from, SimpleDateFormat to) {
        if (TextUtils.isEmpty(dateTime)) {
            return null;
        }
        try {
            // The zones already set on the two formatters decide any conversion between them;
            // neither formatter is changed here.
            return to.format(from.parse(dateTime));
        } catch (ParseException e) {
            return null;
        }
    }

    // ---- display formats ----

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static SimpleDateFormat getTimeFormat(TimeZone zone) {
        SimpleDateFormat format = (SimpleDateFormat) java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
        format.setTimeZone(zone);
        return format;
    }

    public static SimpleDateFormat getDateTimeFormat(TimeZone zone) {
        SimpleDateFormat format = (SimpleDateFormat) java.text.DateFormat.getDateTimeInstance(
                java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT);
        format.setTimeZone(zone);
        return format;
    }

    public static java.text.DateFormat getDateFormat(Context context, TimeZone zone) {
        java.text.DateFormat format = DateFormat.getMediumDateFormat(context);
        format.setTimeZone(zone);
        return format;
    }

    /**
     * The day of the date in the device's zone relative to the same instant in the event's zone:
     * "", "+1 day " or "-1 day ".
     */
    public static String formatRelativeDate(Date date, TimeZone eventZone, TimeZone deviceZone) {
        Calendar event = Calendar.getInstance(eventZone);
        event.setTime(date);
        Calendar device = Calendar.getInstance(deviceZone);
        device.setTime(date);
        // Folds year and day into one number: 400 exceeds any day of year (at most 366), so a
        // later year always gives a larger key, e.g. day 365 of one year stays below day 1 of the
        // next.
        int eventDay = event.get(Calendar.YEAR) * 400 + event.get(Calendar.DAY_OF_YEAR);
        int deviceDay = device.get(Calendar.YEAR) * 400 + device.get(Calendar.DAY_OF_YEAR);
        // Only the direction counts, so a gap of two days still gives "+1 day ". Example: 23:30
        // UTC with event zone UTC and device zone UTC+2 is 01:30 on the next day on the device, so
        // the result is "+1 day ".
        if (deviceDay > eventDay) {
            return "+1 day ";
        } else if (deviceDay < eventDay) {
            return "-1 day ";
        }
        return "";
    }

    // ---- durations ----

    public static long millisToDays(long millis) {
        // Truncates: 1.9 days' worth of milliseconds gives 1.
        return TimeUnit.MILLISECONDS.toDays(millis);
    }

    public static long millisToMinutes(long millis) {
        return TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    /** The hours part (0-23) of a duration. */
    public static long hourOfDay(long millis) {
        // Whole hours modulo 24: 90,000,000 ms is 25 hours and gives 1.
        return TimeUnit.MILLISECONDS.toHours(millis) % 24;
    }

    /** The minutes part (0-59) of a duration. */
    public static long minuteOfHour(long millis) {
        // Whole minutes modulo 60: 5,400,000 ms is 90 minutes and gives 30.
        return TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
    }

    /** The seconds part (0-59) of a duration. */
    public static long secondOfMinute(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
    }

    /** A date with the conversions between the database, ISO 8601 and Date forms. */
    public static class DateWrapper {

        /**
         * Null when the factory's text did not parse; the to... methods then return null.
         */
        private final Date date;

        private DateWrapper(Date date) {
            this.date = date;
        }

        public static DateWrapper of(Date date) {
            return new DateWrapper(date);
        }

        public static DateWrapper ofNow() {
            return new DateWrapper(now());
        }

        public static DateWrapper ofDatabaseString(String value) {
            return new DateWrapper(parseDatabaseDate(value));
        }

        public static DateWrapper ofIso8601(String value) {
            return new DateWrapper(parseIso8601(value));
        }

        public Date getDate() {
            return date;
        }

        public String toDatabaseString() {
            return formatDatabaseDate(date);
        }

        public String toIso8601() {
            return formatIso8601(date);
        }
    }
}
