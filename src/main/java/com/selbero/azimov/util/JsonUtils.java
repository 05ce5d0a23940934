/*
 * Null-tolerant emptiness checks for org.json arrays and objects, so a missing value and an empty
 * one can be tested with a single call.
 */
package com.selbero.azimov.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /** True for a null or empty array. */
    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    /** True for a null or empty object. */
    public static boolean isEmpty(JSONObject object) {
        return object == null || object.length() == 0;
    }
}
