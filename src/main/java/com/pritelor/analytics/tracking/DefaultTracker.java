/*
 * Logs only the name of each event, at info level.
 */
package com.pritelor.analytics.tracking;

import android.util.Log;

import com.pritelor.analytics.AnalyticsTracker;
import com.pritelor.analytics.events.Event;

/**
 * The tracker every product has: writes each event's name to the log.
 */
public class DefaultTracker implements AnalyticsTracker {

    private static final String TAG = "Analytics";

    @Override
    public void track(Event event) {
        // valueOf turns a null name, such as that of an AnalyticsEvent with no category, into the
        // text null.
        Log.i(TAG, String.valueOf(event.getName()));
    }
}
