/*
 * Maps a request's error code to a user-facing message through a settings key built from the code,
 * falling back to the caller's message. The request argument is not consulted.
 */
package com.pritelor.core.ssl;

import android.text.TextUtils;

import com.pritelor.core.error.model.ErrorInfo;
import com.selbero.azimov.Settings;
import com.selbero.azimov.services.ApiRequest;

/**
 * Looks the error code up in the settings (SEMANTICS_error_{code}); without such a setting the
 * caller's default message is used, and without either there is no error info.
 */
public class DefaultStateHandler implements StateHandler {

    @Override
    public ErrorInfo resolveError(ApiRequest request, String errorCode, String defaultMessage) {
        // An empty code skips the lookup. For code "42" the key read is SEMANTICS_error_42, with
        // the default message passed as the fallback.
        String message = TextUtils.isEmpty(errorCode) ? null
                : Settings.getString("SEMANTICS_error_" + errorCode, defaultMessage);
        if (TextUtils.isEmpty(message)) {
            message = defaultMessage;
        }
        return TextUtils.isEmpty(message) ? null : new ErrorInfo(errorCode, message);
    }
}
