/*
 * Converts 'yyyy-MM-dd HH:mm:ss' timestamp text into dates and into display strings for the month,
 * day, year and a long 'MMMM dd, yyyy' date, all in US locale. Each pattern lives in its own
 * ThreadLocal, so every thread gets a private SimpleDateFormat; that class keeps mutable state
 * while it parses and formats. The string-based formatters pass the parse format and the target
 * format to DateUtil.convertFormat.
 */
package com.selbero.azimov.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {


    /**
     * initialValue delegates to create, so the first get() on a thread builds that thread's own
     * instance; the four other holders work the same way.
     */
    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat create() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return create();
        }
    };

    private static final ThreadLocal<SimpleDateFormat> monthFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat create() {
            return new SimpleDateFormat("MMM", Locale.US);
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return create();
        }
    };

    private static final ThreadLocal<SimpleDateFormat> dayFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat create() {
            return new SimpleDateFormat("dd", Locale.US);
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return create();
        }
    };

    private static final ThreadLocal<SimpleDateFormat> yearFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat create() {
            return new SimpleDateFormat("yyyy", Locale.US);
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return create();
        }
    };

    private static final ThreadLocal<SimpleDateFormat> longDateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat create() {
            return new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return create();
        }
    };

    /**
     * 'MMMM' writes the full US month name, and 'dd' always gives a two-digit day.
     */
    public static String formatLongDate(Date date) {
        return longDateFormat.get().format(date);
    }

    /**
     * Returns null for blank text or whenever parsing throws ParseException, so callers get no
     * exception from here.
     */
    public static Date parseDateTime(String dateTime) {
        if (Util.isNotBlank(dateTime)) {
            try {
                return dateTimeFormat.get().parse(dateTime);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }


    /**
     * formatMonth, formatDay, formatYear and formatLongDateString all read a timestamp in
     * dateTimeFormat's pattern and rewrite it in their own pattern; 'MMM' gives a three-letter US
     * month abbreviation.
     */
    public static String formatMonth(String dateTime) {
        return DateUtil.convertFormat(dateTime, dateTimeFormat.get(), monthFormat.get());
    }

    public static String formatDay(String dateTime) {
        return DateUtil.convertFormat(dateTime, dateTimeFormat.get(), dayFormat.get());
    }

    public static String formatYear(String dateTime) {
        return DateUtil.convertFormat(dateTime, dateTimeFormat.get(), yearFormat.get());
    }

    public static String formatLongDateString(String dateTime) {
        return DateUtil.convertFormat(dateTime, dateTimeFormat.get(), longDateFormat.get());
    }

}
