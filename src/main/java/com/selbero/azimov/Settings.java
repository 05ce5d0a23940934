package com.selbero.azimov;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The settings lookup under the name the feature libraries use: each call is handed on to
 * {@link Settings2}, which holds the event settings and their cache.
 */
public final class Settings {

    private Settings() {
    }

    public static String getString(String key) {
        return Settings2.getString(key);
    }

    public static String getString(String key, String defaultValue) {
        return Settings2.getString(key, defaultValue);
    }

    public static String getString(String key, int defaultValue) {
        return Settings2.getString(key, defaultValue);
    }

    public static Boolean getBoolean(String key, Boolean defaultValue) {
        return Settings2.getBoolean(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return Settings2.getLong(key, defaultValue);
    }

    public static JSONArray getJSONArray(String key) {
        return Settings2.getJSONArray(key);
    }

    public static JSONArray getJSONArray(String key, String defaultValue) {
        return Settings2.getJSONArray(key, defaultValue);
    }

    public static JSONObject getJSONObject(String key, JSONObject defaultValue) {
        return Settings2.getJSONObject(key, defaultValue);
    }
}
