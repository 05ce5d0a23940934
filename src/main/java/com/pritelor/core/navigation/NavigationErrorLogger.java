/*
 * Logs a failed navigation load's message at debug level under the "NavigationComponent" tag.
 * NavigationComponent uses it as the error consumer of its background load.
 */
package com.pritelor.core.navigation;

import com.selbero.azimov.util.Logger;

import io.reactivex.functions.Consumer;

/**
 * Emit an error message to the log
 */

final class NavigationErrorLogger<T> implements Consumer {
    public static final NavigationErrorLogger INSTANCE;

    public final void logError(Throwable throwable) {
        // The logged message can be null when the throwable carries none.
        Logger.debug("NavigationComponent", throwable.getMessage());
    }

    @Override
    public void accept(Object o) {
        // Only Throwables are expected here; any other object would fail the cast.
        logError((Throwable) o);
    }

    static {
        NavigationErrorLogger instance = new NavigationErrorLogger();
        INSTANCE = instance;
    }

    NavigationErrorLogger() {
    }
}
