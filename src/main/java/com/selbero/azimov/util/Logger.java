/*
 * Routes app logging to android.util.Log behind one gate, isLoggingEnabled, which every public
 * method passes through, directly or via the overload it delegates to, except swallowProbe and
 * info(Object, String). The error path ends in logInternal, which always writes at error level,
 * while the other levels call Log directly. Most paths swap null tags and messages for NO_TAG and
 * NULL first.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.util.Log;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.services.FeatureFlags;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * When not working on a release, enable the logs flag to activate the app's logging system.
 * Can be used as a convenient interface to Android's log without requiring tags, etc.
 * <p>
 */
public class Logger {

    // While set, logging counts as disabled
    private static boolean cachedEnabled = false;

    /**
     * A parsed date is midnight at the start of that day in the default time zone, so logIfExpired
     * fires from that moment on.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @SuppressWarnings("serial")
    private static class LogProbeException extends Exception {
    }

    /**
     * Throws and immediately catches a private exception.
     */
    public static void swallowProbe() {
        try {
            throw new LogProbeException();
        } catch (LogProbeException e) {
            // Intentionally left empty.
        }
    }

    /**
     * Reads the logs_enabled resource on every call and stores nothing; a lookup failure prints
     * its stack trace and counts as false, and Util.isDataReady() alone can still turn logging on.
     */
    private static boolean isLoggingEnabled() {
        boolean enabled = false;
        if (!Logger.cachedEnabled) {
            try {
                enabled = Controller.getContext().getResources().getBoolean(R.bool.logs_enabled);
            } catch (Exception e) {
                e.printStackTrace();
            }
            enabled = enabled || Util.isDataReady();
        }
        return enabled;
    }

    /**
     * Writes at error level, adding the stack trace when a throwable is given, and calls
     * swallowProbe after each write.
     */
    private static void logInternal(Context ctx, String tag, String msg, Throwable e) {
       if(!isLoggingEnabled()) {
            return;
        }

        if (msg == null) {
            msg = "NULL";
        }
        if (tag == null) {
            tag = "NO_TAG";
        }

        if (e != null) {
            Log.e(tag, msg, e);
        } else {
            Log.e(tag, msg);
        }

        swallowProbe();
    }

    public static void error(Object reporter, String msg) {
        if(!isLoggingEnabled()) {
            return;
        }

        // Uses the reporter's fully qualified class name as the tag, so reporter must be non-null.
        Logger.logInternal(Controller.getContext(), reporter.getClass().getName(), msg, null);
    }

    public static void error(Object reporter, String msg, Throwable e) {
        if(!isLoggingEnabled()) {
            return;
        }

        // The tag is a String here, so this resolves to error(String, String, Throwable), which
        // also appends the throwable's text to msg.
        Logger.error(reporter.getClass().getName(), msg, e);
    }

    /**
     * The same as error(tag, msg).
     */
    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * The same as error(tag, msg, e).
     */
    public static void logException(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }

    public static void error(String tag, String msg) {
       if(!isLoggingEnabled()) {
            return;
        }
        Logger.logInternal(Controller.getContext(), tag, msg, null);
    }

    public static void logIfExpired(String tag, String dateString, String msg) {
        if(!isLoggingEnabled()) {
            return;
        }

        Date dt;
        String error;
        try {

            // parse throws ParseException unless the text begins with a date in the pattern;
            // anything after a valid date is ignored.
            dt = dateFormat.parse(dateString);

            if (dt == null) {
                error = "Badly formatted date string (yyyy-MM-dd): " + dateString;
                Logger.error(tag, error);
            } else if (new Date().after(dt)) {
                Log.d(tag, msg);
                swallowProbe();
            }

        } catch (ParseException pe) {
            error = "Badly formatted date string (yyyy-MM-dd): " + dateString;
            Logger.error(Logger.class.getName(), error, pe);
        }
    }

    public static void error(String tag, String msg, Throwable e) {
        if(!isLoggingEnabled()) {
            return;
        }

        if (e != null) {
            // Appended with no separator; the throwable is still passed on, so Log.e prints its
            // stack trace too.
            msg = msg.concat(e.toString());
        }

        Logger.logInternal(Controller.getContext(), tag, msg, e);
    }

    /**
     * Skips isLoggingEnabled, unlike the other writers, and tags with reporter.toString() rather
     * than a class name.
     */
    public static void info(Object reporter, String msg) {
        if (msg == null) {
            msg = "NULL";
        }

        String tag = "NO_TAG";
        if (reporter != null) {
            tag = reporter.toString();
        }

        if (Util.isDataReady()) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
       if(!isLoggingEnabled()) {
            return;
        }

        if (msg == null) {
            msg = "NULL";
        }
        if (tag == null) {
            tag = "NO_TAG";
        }

        // Even with the gate open, info, verbose and debug write only while Util.isDataReady() is
        // true; warn and error do not need it.
        if (Util.isDataReady()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable e) {
       if(!isLoggingEnabled()) {
            return;
        }

        if (msg == null) {
            msg = "NULL";
        }
        if (tag == null) {
            tag = "NO_TAG";
        }

        if (e != null) {
            Log.w(tag, msg, e);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
       if(!isLoggingEnabled()) {
            return;
        }

        if (Util.isDataReady()) {
            if (tag == null) {
                tag = "NO_TAG";
            }

            if (msg == null) {
                msg = "NULL";
            }

            Log.v(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if(!isLoggingEnabled()) {
            return;
        }

        Logger.warn(tag, msg, null);
    }

    public static void debug(Object reporter, String msg) {
        // A null reporter gives an empty tag, which debug(String, String) keeps because only null
        // becomes NO_TAG; otherwise the simple class name is used.
        String tag = "";
        if (reporter != null) {
            tag = reporter.getClass().getSimpleName();
        }
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {

        if(!isLoggingEnabled()) {
            return;
        }

        if (msg == null) {
            msg = "NULL";
        }
        if (tag == null) {
            tag = "NO_TAG";
        }

        if (Util.isDataReady()) {
            Log.d(tag, msg);
        }
    }

    /**
     * Writes a debug message if feature flags are enabled.
     */
    public static void debugFeature(String tag, String msg) {

        if(!isLoggingEnabled()) {
            return;
        }

        // Needs FeatureFlags.isEnabled() as well as the gate; tag and msg go to Log.d unchanged.
        if (FeatureFlags.isEnabled()) {
            Log.d(tag, msg);
        }
    }


}
