/*
 * Turns the multi-event catalog feed into cached catalog events and categories. importCatalog
 * tokenizes the body, sends each events array through parseEvents and parseEvent, which map JSON
 * keys onto CatalogEvent setters, and hands the lists to the pid cache table. Object-form feeds
 * also pass their meta cluster group to the app info provider. refreshCategories replaces the
 * cached category list from a separate body. Malformed entries are logged and dropped without
 * stopping the rest of the import.
 */
package com.selbero.azimov.data;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.Controller;
import com.selbero.azimov.cache.db.CachePidCategoryTable;
import com.selbero.azimov.cache.db.CachePidTable;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the multi-event catalog feed
 * 
 */
public class MultiEventCatalogUtil implements Serializable {

    /**
     * Get an optional string, mapping the JSON null text to null
     * 
     * @param json
     * @param key
     * @return
     */
    private static String optStringOrNull(JSONObject json, String key) {
        // Android's optString returns an empty string for a missing key and the text null for a
        // JSON null value. Only the JSON null case is mapped to null here, so a missing key still
        // yields an empty string.
        String rtn = json.optString(key);
        if (JSONObject.NULL.toString().equals(rtn)) {
            rtn = null;
        }
        return rtn;
    }

    /**
     * Parse catalog events from the json array
     * 
     * @param json
     * @return
     */
    private static ArrayList<CatalogEvent> parseEvents(JSONArray json) {
        ArrayList<CatalogEvent> rtn = new ArrayList<CatalogEvent>();

        // A null array gives an empty list, not null, so the result can go straight to the cache.
        if (json == null) {
            return rtn;
        }

        for (int i = 0; i < json.length(); i++) {
            // An entry that is not an object throws here and is skipped. An object without an id
            // comes back null from parseEvent and is skipped too, so one bad entry never drops the
            // others.
            try {
                CatalogEvent event = parseEvent(json.getJSONObject(i));
                if (event != null) {
                    rtn.add(event);
                }
            } catch (JSONException e) {
                Logger.error("MultiEventCatalogUtil",
                        "getPidsFromJsonArray" + e.getMessage());
            }
        }

        return rtn;
    }

    public static void importCatalog(Context context, String body) {

        // Without a context or a body there is nothing to import, and the cache is left as it is.
        if (context == null || TextUtils.isEmpty(body)) {
            return;
        }

        JSONTokener tokener = new JSONTokener(body);
        Object json = null;
        try {
            // nextValue accepts either a bare array or an object at the top level, and the
            // branches below tell the two apart.
            json = tokener.nextValue();
        } catch (JSONException e) {
            // On invalid JSON, json stays null, matches neither branch, and nothing is saved.
            Logger.error("MultiEventCatalogUtil", "JSON feed is invalid");
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<CatalogEvent> events = parseEvents(array);
            CachePidTable table = CachePidTable.getInstance(context);

            // A bare array feed has no featured section, so all of its events are saved with flag
            // 0.
            table.saveEvents(events, 0);
        } else if (json instanceof JSONObject) {
            JSONObject obj = (JSONObject) json;

            // get featured
            JSONArray jFeatured = obj.optJSONArray("featured");
            if (jFeatured != null) {
                ArrayList<CatalogEvent> events = parseEvents(jFeatured);
                CachePidTable table = CachePidTable.getInstance(context);

                // Featured events are saved with flag 1, before the plain events list, which is
                // saved with 0.
                table.saveEvents(events, 1);
            }

            // get events
            JSONArray jEvents = obj.optJSONArray("events");
            if (jEvents != null) {
                ArrayList<CatalogEvent> events = parseEvents(jEvents);
                CachePidTable table = CachePidTable.getInstance(context);

                table.saveEvents(events, 0);
            }

            // parse cluster group meta
            parseClusterGroup(obj);
        }
    }

    /**
     * Parse cluster guides-specific meta
     *
     * @param json
     */
    private static void parseClusterGroup(JSONObject json) {
        // If meta or its cluster_group key is missing, clusterGroup stays null and null is still
        // passed on, replacing any earlier cluster group.
        String clusterGroup = null;
        try {
            JSONObject jMeta = json.getJSONObject("meta");

            clusterGroup = jMeta.getString("cluster_group");
        } catch (JSONException e) {
            Logger.error("MultiEventCatalogUtil", "Unable to parse cluster guides 'meta' object");
        }

        AppInfoProvider appInfoProvider = ProductBase.getInstance().getComponent(AppInfoProvider.class);

        appInfoProvider.setClusterGroup(clusterGroup);
    }

    /**
     * Parse a catalog event (PID)
     * 
     * @param json
     * @return
     */
    private static CatalogEvent parseEvent(JSONObject json) {
        if (json == null) {
            return null;
        }

        CatalogEvent p = new CatalogEvent();
        // id is the only required key. getString throws when it is missing, and the catch below
        // then returns null for the whole event. Other keys fall back: text keys to null through
        // optStringOrNull, active to 1 and category to -1.
        try {
            // set the values for PID
            p.setPid(json.getString("id"));
            p.setTitle(optStringOrNull(json, "title"));
            p.setActive(json.optInt("active", 1));
            p.setTimeStart(optStringOrNull(json, "start_date"));
            p.setTimeStop(optStringOrNull(json, "end_date"));
            p.setStartDateTz(optStringOrNull(json, "start_date_tz"));
            p.setEndDateTz(optStringOrNull(json, "end_date_tz"));
            p.setTz(optStringOrNull(json, "tz"));
            p.setCity(optStringOrNull(json, "city"));
            p.setCountry(optStringOrNull(json, "country"));
            p.setGpsLat(optStringOrNull(json, "gps_lat"));
            p.setGpsLng(optStringOrNull(json, "gps_lng"));
            p.setPictureUrl(optStringOrNull(json, "image_url"));
            p.setDescription(optStringOrNull(json, "description"));
            p.setWebsite(optStringOrNull(json, "website"));
            p.setPictureThumb(optStringOrNull(json, "thumb_image"));
            p.setBackgroundImageUrl(optStringOrNull(json, "background_image_url"));
            p.setVenue(optStringOrNull(json, "venue"));
            p.setOriginalCode(optStringOrNull(json, "original_code"));
            p.setOriginalId(optStringOrNull(json, "original_id"));
            p.setRegistrationLink(optStringOrNull(json,
                    "registration_url"));

            JSONObject jsonStoreLinks = json.optJSONObject("store_links");
            if (jsonStoreLinks != null) {
                JSONObject jsonAndroidStore = jsonStoreLinks
                        .optJSONObject("android");
                if (jsonAndroidStore != null) {
                    // Only the android entry's launch value is read, and optString leaves an empty
                    // string, not null, when launch is absent.
                    p.setStoreLink(jsonAndroidStore.optString("launch"));
                }
            }

            p.setCategory(json.optInt("category", -1));
            p.setPasswordResetPageUrl(optStringOrNull(json,
                    "password_reset_page_url"));

            JSONObject extra = json.optJSONObject("extra");
            if (extra != null) {
                // The extra object is kept as its serialized JSON text, and its url and apiToken
                // keys also become the event's auth URL and token.
                String extraStr = extra.toString();
                boolean validExtra = false;
                if (!TextUtils.isEmpty(extraStr)) {
                    p.setExtra(extraStr);
                    validExtra = true;
                }

                if (AppConfig.isMultiDbPicker()
                        && validExtra == false) {
                    Logger.warn(
                            "MultiEventCatalogUtil",
                            "WARNING - This is a Multi-Event app but the Extra JSON blob was either not set or parsed properly!");
                }

                p.setAuthUrl(optStringOrNull(extra, "url"));
                p.setAuthToken(optStringOrNull(extra, "apiToken"));
                // the snake case key wins only when present
                if (extra.has("api_token")) {
                    // For example, apiToken a with api_token b gives b, and an api_token holding
                    // JSON null gives null even when apiToken is set.
                    p.setAuthToken(optStringOrNull(extra, "api_token"));
                }
            }

            // The event needs login when the feed flag is above zero or when AttendeeApi reports
            // that login is needed on start; either one is enough.
            p.setLoginRequired(json.optInt("login_required", 0) > 0
                    || AttendeeApi.needsLoginOnStart(Controller.getContext()));
            p.setMagicLinkEnabled(json.optInt("magic_link_enabled", 0) > 0);

        } catch (JSONException e) {
            Logger.error("MultiEventCatalogUtil",
                    "buildPid: " + e.getMessage());
            return null;
        }

        // pass the valid pid
        return p;
    }

    /**
     * Parse category list and inject it into cache
     * 
     * @param context
     * @param body
     */
    public static void refreshCategories(Context context, String body) {

        if (context == null || TextUtils.isEmpty(body)) {
            return;
        }

        try {
            // The body must be an object. A bare array or invalid text lands in the catch and
            // leaves the cached categories unchanged.
            JSONObject json = new JSONObject(body);

            JSONArray categories = json.optJSONArray("categories");

            if (categories != null) {
                // Clearing before adding replaces the list instead of appending to it. When the
                // categories key is absent, the old list is kept.
                CachePidCategoryTable.getInstance(context).deleteAll();
                CachePidCategoryTable.getInstance(context).addCategories(
                        categories);
            }

        } catch (JSONException e) {
            Logger.error("MultiEventCatalogUtil",
                    "refreshCategoryListCache: " + e.getMessage());
        }
    }
}
