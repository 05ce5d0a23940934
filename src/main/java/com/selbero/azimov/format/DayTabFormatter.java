/*
 * Keeps one SimpleDateFormat in the default locale and reuses it for every call.
 */
package com.selbero.azimov.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Day Tab Formatter
 *
 * Formats a day for a schedule day tab: the short week day and the day of the month, e.g.
 * "Mon 12", in the calendar's time zone.
 */
public class DayTabFormatter {

    private final DateFormat dateFormat = new SimpleDateFormat("EEE d", Locale.getDefault());

    public String format(Calendar day) {
        // Set on each call, so the week day and date follow the passed day's zone rather than the
        // device's; the formatter keeps the last zone set.
        dateFormat.setTimeZone(day.getTimeZone());
        return dateFormat.format(day.getTime());
    }
}
