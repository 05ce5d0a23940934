/*
 * Sets up the ThreeTen time zone data once per process, guarded by a static flag that is checked
 * and set under the class lock.
 */
package com.library.startup;

import android.app.Application;

import com.jakewharton.threetenabp.AndroidThreeTen;

/**
 * Start-up work for the libraries the app uses, run once from the Application's onCreate after
 * the product is initialized.
 */
public final class AppInitializer {

    private static boolean initialized;

    private AppInitializer() {
    }

    /**
     * Initializes the libraries: the ThreeTen time zone rules (org.threeten.bp dates and zones).
     */
    public static synchronized void initialize(Application application) {
        if (initialized) {
            return;
        }
        // The flag is set before init runs, so if init throws, later calls still return early and
        // init is not tried again.
        initialized = true;
        AndroidThreeTen.init(application);
    }
}
