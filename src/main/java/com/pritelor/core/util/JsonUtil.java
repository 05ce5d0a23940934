/*
 * Parses JSON text into a JSONObject and never returns null.
 */
package com.pritelor.core.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {

    public static final JSONObject parseJsonOrEmpty(String json) {
        JSONObject result;
        try {
            // Both null input and malformed text yield a new empty object, so callers can call opt
            // methods without checks.
            result = json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException ex) {
            result = new JSONObject();
        }
        return result;
    }

}
