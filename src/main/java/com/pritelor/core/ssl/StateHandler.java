package com.pritelor.core.ssl;

import com.pritelor.core.error.model.ErrorInfo;
import com.selbero.azimov.services.ApiRequest;

/**
 * Turns a failed request's error code into the error shown to the user.
 */
public interface StateHandler {

    /**
     * @return the error info, or null when the code has no message of its own
     */
    ErrorInfo resolveError(ApiRequest request, String errorCode, String defaultMessage);
}
