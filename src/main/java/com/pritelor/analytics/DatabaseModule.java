/*
 * When run, loads the stored analytics on/off setting from private preferences into the
 * component's BusSettings; a null component is skipped.
 */
package com.pritelor.analytics;

import android.content.Context;

import com.pritelor.core.ValueRunnable;

/**
 * Attaches the stored analytics settings to the analytics component.
 */
public class DatabaseModule extends ValueRunnable<AnalyticsComponent> {

    private static final String PREFS_NAME = "analytics";

    private final Context context;

    public DatabaseModule(Context context) {
        // Only the application context is kept, so the module holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void execute(AnalyticsComponent component) {
        if (component != null) {
            component.getSettings().load(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
        }
    }
}
