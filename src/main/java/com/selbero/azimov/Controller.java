/*
 * Keeps the running Application in a static field so any code can reach it or its context, runs
 * one-time setup when the process starts, and empties the image and shared caches under memory
 * pressure. The static getters throw until onCreate has stored the instance.
 */
package com.selbero.azimov;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pritelor.core.app.ProductBase;
import com.library.startup.AppInitializer;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.CacheManager;
import com.selbero.azimov.util.ImageUtils;

/**
 * Application controller class. This will represent the global, static context
 * for the application.
 *
 */
public class Controller extends Application {

	/**
	 * Null until onCreate runs, and getApplication turns that into an IllegalStateException.
	 */
	private static Application application;

	static public Application getApplication() {
		if (application == null) {
			throw new IllegalStateException("Application not created yet!");
		}
		return application;
	}

	static public Context getContext() {
		return getApplication().getApplicationContext();
	}

	static public Context getAppContext() {
		return getContext();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Context context = getApplicationContext();
		// Stored before the setup calls below, so any of them that use the static getters find it
		// set.
		application = this;
		Log.d("eb.Controller", "onCreate");
		Nav.registerRoutes(context);
		ProductBase.loadProduct(context);
		Settings.initialize(context);
		ProductBase.getInstance().initialize();
        AppInitializer.initialize(this);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLowMemory() {
        Log.i("eb.Controller", "x THE CACHE FROM LOW MEMORY");
        // Clears both caches with no level check, unlike onTrimMemory.
        ImageUtils.clearCache();
        CacheManager.getInstance().clearCache();
        super.onLowMemory();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTrimMemory(int level) {
        // Platform levels are ordered, so RUNNING_LOW (10) skips clearing, while RUNNING_CRITICAL
        // (15), UI_HIDDEN (20) and COMPLETE (80) all clear.
        if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
            Log.i("eb.Controller", "CLEARING THE CACHE FROM LOW MEMORY TRIM LEVEL: " + level);
            ImageUtils.clearCache();
            CacheManager.getInstance().clearCache();
        }

        super.onTrimMemory(level);
    }
}
