/*
 * Receives the user id and the raw OkHttp response of a successful authentication.
 */
package com.selbero.azimov.services;

import okhttp3.Response;

/**
 * Saves the user's profile out of a successful authentication response.
 */
public interface ProfileCompat {
    void save(String userId, Response response);
}
