package com.pritelor.core.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {

    /**
     * Null or malformed input yields an empty object instead of an exception.
     */
    public static final JSONObject parseJsonOrEmpty(String str) {
        JSONObject o;
        try {
            o = str == null ? new JSONObject() : new JSONObject(str);
        } catch (JSONException ex) {
            o = new JSONObject();
        }
        return o;
    }

}
