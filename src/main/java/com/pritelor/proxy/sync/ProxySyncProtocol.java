/*
 * Holds the proxy's wire format and the local cleanup that comes with it. It builds request JSON
 * from favorite items and parses replies into ProxySyncResponse. It also maps favorite types to
 * and from the codes "e", "v", "et" and "a", and deletes local favorites before a server list is
 * applied. The set of synced types is read from ProxyConfig on each call. Bad array entries in the
 * type setting or the response are logged and skipped, not fatal.
 */
package com.pritelor.proxy.sync;

import android.text.TextUtils;

import com.pritelor.proxy.config.ProxyConfig;
import com.selbero.azimov.services.FavoriteSyncApi.FavoriteType;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ListJoiner;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxySyncProtocol {
    private final static String TAG = "b";

    private final ProxyConfig config;

    public ProxySyncProtocol(ProxyConfig config) {
        this.config = config;
    }

    /**
     * Parse proxy response.
     *
     * @param json json response
     * @return parsed response
     */
    public ProxySyncResponse parseResponse(JSONObject json) throws JSONException {
        // A missing request_id or msg becomes null. A missing error_code becomes 0, which
        // ProxyFavoriteSyncApi reads as success.
        String requestId = json.optString("request_id", null);
        String msg = json.optString("msg", null);
        int errorCode = json.optInt("error_code", 0);

        JSONArray dataArray = json.optJSONArray("data");
        Map<FavoriteType, List<ProxySyncResponse.Item>> favoritesMap = new HashMap<>();

        if (dataArray != null) {
            for (int i = 0; i < dataArray.length(); i++) {
                try {
                    JSONObject dataObject = dataArray.getJSONObject(i);
                    // A missing type throws, and the entry is logged and skipped. An unrecognised
                    // code returns null, and the entry is dropped without a log.
                    FavoriteType type = favTypeFromCode(dataObject.getString("type"));

                    if (type != null) {
                        String objectId = dataObject.getString("object_id");
                        String dateString = dataObject.optString("timestamp");
                        // A missing or blank timestamp becomes the current time.
                        Date timestamp = Util.isNotBlank(dateString)
                                ? DateUtil.parseIso8601(dateString) : new Date();
                        // value is required; an entry without it is skipped through the catch
                        // below.
                        int value = dataObject.getInt("value");
                        int error = dataObject.optInt("error_code", 0);

                        // Items are grouped by type. A type's list is created with its first item,
                        // so types with no items have no key.
                        List<ProxySyncResponse.Item> items = favoritesMap.get(type);

                        if (items == null) {
                            items = new ArrayList<>();
                            favoritesMap.put(type, items);
                        }

                        ProxySyncResponse.Item item = new ProxySyncResponse.Item(objectId, type, timestamp, value, error);

                        items.add(item);
                    }
                } catch (JSONException e) {
                    Logger.debug(TAG,
                            "parseResponse: error parsing response item: " + e.getMessage());
                }
            }
        }

        return new ProxySyncResponse(requestId, favoritesMap, msg, errorCode);
    }

    /**
     * Matching is exact and case-sensitive. Null, empty or unknown codes return null.
     */
    public FavoriteType favTypeFromCode(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }

        switch (type) {
            case "e":
                return FavoriteType.event;
            case "v":
                return FavoriteType.venue;
            case "et":
                return FavoriteType.index;
            case "a":
                return FavoriteType.attendee;
        }

        return null;
    }

    /**
     * The inverse of favTypeFromCode. A null type makes the switch throw a NullPointerException,
     * so callers must pass a type.
     */
    public String favTypeToCode(FavoriteType type) {
        switch (type) {
            case event:
                return "e";
            case index:
                return "et";
            case venue:
                return "v";
            case attendee:
                return "a";
        }

        return null;
    }

    /**
     * Works in two steps. It first collects the serials of active favorites for the event code
     * from EventFavorites. It then keeps those whose event row has a nonzero
     * registration_requirement. On error it returns whatever was gathered, possibly an empty list.
     */
    public List<String> getRegisteredSessions(SQLiteDatabase favDatabase, SQLiteDatabase modelDatabase,
                                              String eventCode) {
        List<String> eventSerials = new ArrayList<>();
        Cursor eventCursor = null;
        Cursor signedCursor = null;


        try {
            eventCursor = favDatabase.query("EventFavorites", new String[]{"serial"},
                    "pid = ? AND active <> 0", new String[]{eventCode}, null, null, null);

            List<String> registeredSessions = new ArrayList<>();

            while (eventCursor.moveToNext()) {
                registeredSessions.add(String.valueOf(eventCursor.getLong(0)));
            }

            if (!registeredSessions.isEmpty()) {
                // The serials come from getLong, so the joined text holds only digits and commas.
                // For example, 12 and 40 give "serial IN (12,40)".
                String sessionsSerialStr = ListJoiner.join(registeredSessions, ",");

                signedCursor = modelDatabase.query("event", new String[]{"serial"},
                        "registration_requirement <> 0 AND serial IN (" + sessionsSerialStr + ")",
                        null, null, null, null);

                while (signedCursor.moveToNext()) {
                    eventSerials.add(String.valueOf(signedCursor.getLong(0)));
                }
            }

            return eventSerials;
        } catch (SQLiteException | IllegalStateException e) {
            Logger.debug(TAG,
                    "getRegisteredSessions: " + e.getMessage());
            return eventSerials;
        } finally {
            CursorUtils.closeQuietly(eventCursor);
            CursorUtils.closeQuietly(signedCursor);
        }
    }

    /**
     * Unknown codes and non-string entries are logged and left out, and duplicates collapse
     * because the result is a set. For example, ["e","v","e","x"] gives event and venue.
     */
    public Set<FavoriteType> getFavTypes() {
        Set<FavoriteType> favoriteTypes = new HashSet<>();

        JSONArray favTypesArray = config.getFavoriteTypesToSync();

        for (int i = 0; i < favTypesArray.length(); i++) {
            try {
                String typeCode = favTypesArray.getString(i);
                FavoriteType favoriteType = favTypeFromCode(typeCode);

                if (favoriteType == null) {
                    Logger.debug(TAG,
                            "getFavTypes: unable to find favorite type for: " + typeCode);
                } else {
                    favoriteTypes.add(favoriteType);
                }
            } catch (JSONException e) {
                Logger.debug(TAG,
                        "getFavTypes: " + e.getMessage());
            }
        }

        return favoriteTypes;
    }

    public JSONObject createRequestJson(String externalUserId, String externalToken,
                                        List<FavoriteSyncItem> syncItems) {
        JSONObject request = new JSONObject();
        try {
            // sso_id is always written, while sso_token is added only when it is not blank.
            request.put("sso_id", externalUserId);
            if (Util.isNotBlank(externalToken)) {
                request.put("sso_token", externalToken);
            }

            JSONArray data = new JSONArray();

            for (FavoriteSyncItem syncItem : syncItems) {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("object_id", syncItem.getObjectId());
                jsonObject.put("type", favTypeToCode(syncItem.getType()));
                jsonObject.put("subtype", syncItem.getSubtype());
                jsonObject.put("timestamp", syncItem.getTimestamp());
                // The value is sent as a string, not a number.
                jsonObject.put("value", String.valueOf(syncItem.getValue()));

                data.put(jsonObject);
            }

            request.put("data", data);
        } catch (JSONException e) {
            Logger.debug(TAG,
                    "createRequestJson: " + e.getMessage());
        }

        // If a put fails, the partly built request is still returned.
        return request;
    }

    /**
     * For venue, index and attendee, where stays null, so the whole table is deleted. For events,
     * favorites of registration-required sessions survive. If there are none, for example an empty
     * serial list, the event table is cleared as well.
     */
    public void removeInactiveFavorites(FavoriteType type, SQLiteDatabase favDatabase,
                                        SQLiteDatabase modelDatabase, String eventCode) {
        String where = null;

        if (type == FavoriteType.event) {
            String eventSerials = ListJoiner.join(
                    getRegisteredSessions(favDatabase, modelDatabase, eventCode), ",");

            if (Util.isNotBlank(eventSerials)) {
                where = "serial NOT IN (" + eventSerials + ")";
            }
        }

        String tableName = null;

        switch (type) {
            case event:
                tableName = "EventFavorites";
                break;
            case venue:
                tableName = "VenueFavorites";
                break;
            case index:
                tableName = "IndexFavorites";
                break;
            case attendee:
                tableName = "AttendeeFavorites";
                break;
        }

        // A type with no table here deletes nothing.
        if (tableName != null) {
            try {
                favDatabase.delete(tableName, where, null);
            } catch (SQLiteException | IllegalStateException e) {
                Logger.debug(TAG,
                        "processResponse: isActiveFavoritesOnly=true, error removing attendee favorite: "
                                + e.getMessage());
            }

        }
    }

    /**
     * Returns the boxed value from ProxyConfig. sync unboxes it when combining it with the request
     * result.
     */
    public Boolean isSyncPushEnabled() {
        return config.isPushFavoritesEnabled();
    }
}
