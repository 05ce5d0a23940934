package com.selbero.azimov.interfaces;

/**
 * Callback for a download or request that delivers a string (a body, a file path, ...).
 */
public interface EventCallback {
    /**
     * @param success   whether the string could be had
     * @param response  the string, or null on failure
     * @param fromCache a third flag whose meaning the request gives (served from cache, stop all, ...)
     */
    void onStringReady(boolean success, String response, boolean fromCache);
}
