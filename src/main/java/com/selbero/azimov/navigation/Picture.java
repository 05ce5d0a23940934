/*
 * Holds the URL, width and height of one uploaded image. They are read from a JSON object with the
 * keys "url", "height" and "width", and toJson writes them back in the same shape.
 */
package com.selbero.azimov.navigation;

import org.json.JSONException;
import org.json.JSONObject;

import com.selbero.azimov.util.Logger;

/**
 * POJO: Track image details after uploading, json parser, writer
 */
public class Picture {

    private static final String TAG = "com.selbero.azimov.t.u";

    int width;
    int height;

    String url;

    /**
     * Fields are read in the order url, height, width. A missing or mistyped key is logged and
     * leaves that field and the ones after it at their defaults; a missing "height", for example,
     * keeps the url but leaves height and width at 0.
     */
    public Picture(JSONObject pic) {
        try {
            url = pic.getString("url");
            height = pic.getInt("height");
            width = pic.getInt("width");
        } catch (JSONException e) {
            Logger.error(TAG, "error creating picture", e);
        }
    }

    public JSONObject toJson() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("url", url);
            result.put("height", height);
            result.put("width", width);
        } catch (JSONException e) {
            Logger.error(TAG, "error creating picture json", e);
        }
        return result;
    }

    public String getUrl() {
        return url;
    }
}
