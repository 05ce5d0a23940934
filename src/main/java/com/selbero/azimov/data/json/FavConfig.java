/*
 * Builds one shared TabConfig from the favourite tabs array returned by AppConfig.getFavTabs(),
 * giving each entry without a style the style "fav" before it is parsed. The instance is kept
 * until reset() clears it. Its hasFavoriteTable answers whether a given type is listed by a tab
 * styled "fav" or "meeting".
 */
package com.selbero.azimov.data.json;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavConfig extends TabConfig {
    private static final String TAG = "com.selbero.azimov.model.json.FavConfig";
    private static FavConfig instance;
    private JSONArray tabsJson = new JSONArray();

    private FavConfig(JSONArray src) {
        super(src);
        tabsJson = src;
    }

    public static FavConfig getInstance() {
        if (instance == null) {
            JSONArray src = AppConfig.getFavTabs();

            // Edits the JSON objects of src in place before they are parsed, and returns at once
            // on null.
            addMissingStyles(src);

            if (src == null) {
                // With no array from the config, a single placeholder tab is parsed instead; its
                // empty type splits into one empty string.
                try {
                    src = new JSONArray("[{\"tab_name\":\"Json is wrong\",\"type\":\"\",\"sql_table\":\"\",\"style\": \"fav\"}]");
                } catch (JSONException e) {
                    Logger.error(TAG, "getInstance", e);
                }
            }
            instance = new FavConfig(src);
        }
        return instance;
    }

    private static void addMissingStyles(JSONArray src) {
        if (src == null) {
            return;
        }
        for (int i = 0; i < src.length(); i++) {
            try {
                JSONObject rec = src.getJSONObject(i);

                boolean hasStyle = rec.has("style");
                if (!hasStyle) {
                    rec.put("style", "fav");
                }
            } catch (JSONException e) {
                Logger.error(TAG, "addBackSupport", e);
            }
        }
    }

    /**
     * The next getInstance call reads AppConfig again.
     */
    public static void reset() {
        instance = null;
    }

    //describes if a tab listing the given type has the fav or meeting style
    public boolean hasFavoriteTable(String model) {
        for (Tab tab : tabs) {
            String[] types = tab.getTypes();
            for (String type : types) {
                // Types match ignoring case, so "Event" matches model "event"; a matching tab with
                // another style doesn't end the search.
                if (type.equalsIgnoreCase(model)) {
                    if ("fav".equals(tab.getStyle()) || "meeting".equals(tab.getStyle())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
