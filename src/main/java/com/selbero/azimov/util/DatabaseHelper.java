/*
 * Turns a date into a short label for lists: only the time when the date falls today in the
 * device's zone, otherwise the date with an abbreviated month; a null date gives "".
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Formats message dates for lists: the time for today, else the date (with the year when it is
 * not this year).
 */
public class DatabaseHelper {

    public String format(Date date, Context context) {
        if (date == null) {
            return "";
        }
        long millis = date.getTime();
        if (DateUtils.isToday(millis)) {
            return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME);
        }
        return DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }
}
