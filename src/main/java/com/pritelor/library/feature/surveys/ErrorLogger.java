/*
 * RxJava error consumer that logs a failed throwable's message at debug level under the
 * DefaultSurveysComponent tag.
 */
package com.pritelor.library.feature.surveys;

import com.selbero.azimov.util.Logger;

import io.reactivex.functions.Consumer;

final class ErrorLogger<T> implements Consumer {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    ErrorLogger() {
    }

    public final void logError(Throwable throwable) {
        Logger.debug("DefaultSurveysComponent", throwable.getMessage());
    }

    @Override
    public void accept(Object obj) {
        // accept casts its argument to Throwable, so this consumer fits only error slots.
        logError((Throwable) obj);
    }
}
