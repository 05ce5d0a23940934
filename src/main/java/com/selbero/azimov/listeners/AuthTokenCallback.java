package com.selbero.azimov.listeners;

/**
 * Callback for an auth token refresh.
 */
public interface AuthTokenCallback {
    /**
     * @param success whether a new token was obtained
     * @param code    the HTTP response code of the refresh request
     */
    void onFinish(boolean success, int code);
}
