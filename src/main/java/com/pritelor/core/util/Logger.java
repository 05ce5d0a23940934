/*
 * Wraps android.util.Log with null-safe tags and messages and finds the calling method's name from
 * the stack. Object overloads build the tag "eb." plus the class's simple name. Info and debug
 * output also require Util.isDataReady().
 */
package com.pritelor.core.util;

import android.util.Log;

import com.selbero.azimov.util.Util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Logger {

    private static boolean enabled = true;

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Index in getStackTrace() of the frame just after the first Logger frame. It is found once,
     * when the class is initialised.
     */
    private static final int CALLER_DEPTH;

    static {

        int searchDepth = 0;

        // Find the stack depth just past this class to locate callers
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            StackTraceElement caller = stack[i];
            if (caller.getClassName().equals(Logger.class.getName())) {
                // In the static initializer, the first Logger frame is the initializer itself, so
                // the next index is its caller's depth.
                searchDepth = i + 1;
                break;
            }
        }

        // Stays 0 if no Logger frame is found.
        CALLER_DEPTH = searchDepth;
    }

    /**
     * Here the frame at the old Logger index is this method, so stack[CALLER_DEPTH] is whoever
     * called it. A call from isSecurityPatchAtLeast returns "isSecurityPatchAtLeast", provided the
     * runtime puts the same frames before Logger as during initialisation.
     */
    public static String getCallerMethodName() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length > CALLER_DEPTH) {
            return stack[CALLER_DEPTH].getMethodName();
        } else if (stack.length > 0) {
            return stack[0].getMethodName();
        } else {
            return "can't read method";
        }
    }

    private static String tagOf(Object module) {
        // A PrefsStore instance gives "eb.PrefsStore"; null gives "eb.NULL".
        return "eb." + (module == null ? "NULL" : module.getClass().getSimpleName());
    }

    public static void logError(Object module, String message) {
        logError(tagOf(module), message, null);
    }

    public static void logError(Object module, String message, Throwable throwable) {
        logError(tagOf(module), message, throwable);
    }

    public static void logError(String module, String message) {
        logError(module, message, null);
    }

    public static void logError(String module, String message, Throwable throwable) {
        if (throwable != null) {
            // The stack trace is printed even when logging is disabled.
            throwable.printStackTrace();
        }

        if (enabled) {
            // android.util.Log rejects null text, so nulls become "NULL" and "NO_TAG".
            if (message == null) {
                message = "NULL";
            }
            if (module == null) {
                module = "NO_TAG";
            }
            if (throwable != null) {
                Log.e(module, message, throwable);
            } else {
                Log.e(module, message);
            }
        }
    }

    public static void logWarning(Object module, String message) {
        // Goes to logDebug, so the output also depends on Util.isDataReady().
        logDebug(tagOf(module), message);
    }

    public static void logWarning(Object module, String message, Throwable throwable) {
        logWarning(tagOf(module), message, throwable);
    }

    public static void logWarning(String module, String message) {
        logWarning(module, message, null);
    }

    public static void logWarning(String module, String message, Throwable throwable) {
        if (enabled) {
            if (message == null) {
                message = "NULL";
            }
            if (module == null) {
                module = "NO_TAG";
            }
            if (throwable != null) {
                Log.w(module, message, throwable);
            } else {
                Log.w(module, message);
            }
        }
    }

    public static void logInfo(String module, String message) {
        if (enabled) {
            if (message == null) {
                message = "NULL";
            }
            if (module == null) {
                module = "NO_TAG";
            }
            // Dropped silently until Util.isDataReady() returns true.
            if (Util.isDataReady()) {
                Log.i(module, message);
            }
        }
    }

    public static void logDebug(String module, String message) {
        if (enabled) {
            if (message == null) {
                message = "NULL";
            }
            if (module == null) {
                module = "NO_TAG";
            }
            if (Util.isDataReady()) {
                Log.d(module, message);
            }
        }
    }

}
