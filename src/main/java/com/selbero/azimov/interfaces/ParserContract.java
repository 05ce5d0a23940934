/*
 * Turns a JSON array or object from a server response into a list of typed items.
 */
package com.selbero.azimov.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Parses a server response (an array or an object) into a list of items.
 *
 * @param <T> the item type
 */
public interface ParserContract<T> {
    List<T> parseArray(JSONArray array);

    List<T> parseObject(JSONObject json);
}
