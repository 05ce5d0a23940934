/*
 * Error consumer for the login-triggered sync that logs the throwable's message at debug level
 * under the DefaultSurveysComponent tag, the same way ErrorLogger does.
 */
package com.pritelor.library.feature.surveys;

import com.selbero.azimov.util.Logger;

import io.reactivex.functions.Consumer;

final class LoginErrorLogger<T> implements Consumer {
    public static final LoginErrorLogger INSTANCE = new LoginErrorLogger();

    LoginErrorLogger() {
    }

    public final void logError(Throwable throwable) {
        Logger.debug("DefaultSurveysComponent", throwable.getMessage());
    }

    @Override
    public void accept(Object obj) {
        logError((Throwable) obj);
    }
}
