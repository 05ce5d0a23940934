package com.selbero.azimov.callback;

import java.util.Map;

/**
 * Callback for loading the user's profile from a social network (or logging in with one).
 */
public interface ProfileCallback {
    /** @param profile the profile fields by name */
    void onSuccess(Map<String, String> profile);

    /** @param message the error text, or null when there is none */
    void onError(String message);

    /** The user cancelled. */
    void onCancelled();
}
