/*
 * Logs every event at debug level with its name followed by its full property map.
 */
package com.pritelor.analytics.debug;

import android.util.Log;

import com.pritelor.analytics.AnalyticsTracker;
import com.pritelor.analytics.events.Event;

/**
 * Tracker for debug builds: writes each event with all its properties to the log.
 */
public class DebugTracker implements AnalyticsTracker {

    private static final String TAG = "AnalyticsDebug";

    @Override
    public void track(Event event) {
        // The map's own string form decides how the properties appear in the log.
        Log.d(TAG, event.getName() + " " + event.getProperties());
    }
}
