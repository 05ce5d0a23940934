/*
 * Turns the gap between a given time and a fixed reference time into a localized phrase, such as a
 * count of minutes, hours or days with an "ago" or "in" string. Once the gap reaches the chosen
 * limit, it gives a formatted timestamp instead. A Builder collects the reference time, limit and
 * date format. format() then asks pickUnit for a unit, unitsBetween for the count and
 * formatQuantity for the text.
 */
package com.selbero.azimov.format;

import android.text.format.DateUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.util.ArrayUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Relative Timestamp Formatter
 *
 * Formats the reference time relative to a supplied time, e.g. "15 minutes ago" or
 * "in 2 hours". Beyond the limit the reference time is formatted as a timestamp.
 */
public class RelativeTimeFormatter {

    public enum RelativeUnit {
        /**
         * Each unit carries its length in milliseconds and a plural resource, and pickUnit walks
         * them in this smallest-first order.
         */
        NOW(0L, R.plurals.just_now),
        MINUTES(DateUtils.MINUTE_IN_MILLIS, R.plurals.minutes),
        HOURS(DateUtils.HOUR_IN_MILLIS, R.plurals.hours),
        DAYS(DateUtils.DAY_IN_MILLIS, R.plurals.days),
        TIMESTAMP(-1L, -1);

        private final long timeInMillis;
        private final int pluralString;

        RelativeUnit(long timeInMillis, int pluralString) {
            this.timeInMillis = timeInMillis;
            this.pluralString = pluralString;
        }

    }

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private long referenceTime = 0;
    private RelativeUnit[] units;
    private RelativeUnit limit;

    public static class Builder {

        private RelativeUnit[] units;
        private RelativeUnit limit;
        private DateFormat dateFormat;
        private long referenceTime;

        public Builder withReferenceTime(long referenceTime) {
            this.referenceTime = referenceTime;
            return this;
        }

        public Builder withLimit(RelativeUnit limit) {
            this.limit = limit;
            return this;
        }

        public Builder withDateFormat(DateFormat dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }

        public RelativeTimeFormatter build() {
            return new RelativeTimeFormatter(this);
        }

    }

    RelativeTimeFormatter(Builder builder) {
        this.units = builder.units;
        this.limit = builder.limit;
        this.dateFormat = builder.dateFormat;
        this.referenceTime = builder.referenceTime;

        // The Builder has no setter for units, so the formatter uses every enum value in
        // declaration order.
        if (units == null) {
            units = RelativeUnit.values();
        }
    }

    private long unitsBetween(long delta, RelativeUnit unit) {
        if (unit == null) {
            return -1;
        }
        if (unit == RelativeUnit.NOW) {
            return 0;
        }
        return delta / unit.timeInMillis;
    }

    private String formatTimestamp() {
        return dateFormat.format(new Date(referenceTime));
    }

    private String formatQuantity(int quantity, RelativeUnit unit) {
        int abs = quantity < 0 ? -quantity : quantity;
        String result = Controller.getApplication().getResources().getQuantityString(unit.pluralString,
                quantity, abs);
        if (unit != RelativeUnit.NOW) {
            if (quantity < 0) {
                result = Controller.getApplication().getString(R.string.in) + " " + result;
            } else {
                result = result + " " + Controller.getApplication().getString(R.string.ago);
            }
        }
        return result;
    }

    private RelativeUnit pickUnit(long delta) {
        if (delta < 0) {
            delta = -delta;
        }

        // limit must be set, since its length is read here. Gaps at least that long become
        // TIMESTAMP, and a limit of NOW or TIMESTAMP (0 or -1 ms) sends every gap there.
        if (delta >= limit.timeInMillis) {
            return RelativeUnit.TIMESTAMP;
        }

        RelativeUnit result = RelativeUnit.NOW;
        // A zero gap walks the units largest first, so DAYS gives ratio 0 and NOW is returned.
        RelativeUnit[] orderedUnits = (delta > 0) ? units : ArrayUtils.reverse(units);

        for (RelativeUnit unit : orderedUnits) {
            if (unit != RelativeUnit.NOW && unit != RelativeUnit.TIMESTAMP) {
                // Integer division runs before the float conversion, so a unit is kept only for at
                // least two whole units. For example, 150,000 ms becomes MINUTES (ratio 2) and
                // stops at HOURS (ratio 0), while 119,999 ms stays NOW.
                float ratio = delta / unit.timeInMillis;
                if (ratio <= 1) {
                    return result;
                }
                result = unit;
            }
        }
        return result;
    }

    public String format(long then) {
        // The signed delta reaches unitsBetween, so -150,000 ms gives -2, which formatQuantity
        // prefixes with the in string, while positive counts get the ago string. TIMESTAMP prints
        // referenceTime, not then.
        long delta = then - referenceTime;
        RelativeUnit unit = pickUnit(delta);
        if (unit != RelativeUnit.TIMESTAMP) {
            int units = (int) unitsBetween(delta, unit);
            return formatQuantity(units, unit);
        } else {
            return formatTimestamp();
        }
    }

}
