/*
 * Replaces the base favorite sync with a round trip to the proxy when FeatureFlags.isBtEnabled is
 * on. sync gathers unsynced favorites of each configured type from the local database and sends
 * them as one JSON request built by ProxySyncProtocol. The response handler parses the reply on a
 * background pool, deletes local favorites, applies the server's list and then reports. If a
 * registration service that is a RegistrationRequest exists, registrations sync next. The base
 * class sync runs only when every earlier step succeeded. The shared protocol field supplies the
 * type set and the push flag.
 */
package com.pritelor.proxy.sync;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.app.AppInfoProvider;
import com.pritelor.core.app.PrefsProvider;
import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.services.FeatureFlags;
import com.pritelor.remote.Endpoint;
import com.pritelor.remote.RequestFactory;
import com.pritelor.proxy.config.ProxyConfig;
import com.pritelor.registration.RegistrationRequest;
import com.pritelor.registration.RegistrationSync;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.favorites.DatabaseModel;
import com.selbero.azimov.favorites.FavoriteIndex;
import com.selbero.azimov.favorites.TimedItem;
import com.selbero.azimov.favorites.VenueFavorites;
import com.selbero.azimov.navigation.FavoriteChange.ChangeTarget;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.FavoritesCursorProvider;
import com.selbero.azimov.services.RegistrationService;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favorite sync operation against the proxy.
 * Falls back to the base class implementation when the proxy sync is disabled.
 *
 * @see com.selbero.azimov.services.FavoriteSyncApi
 */

public class ProxyFavoriteSyncApi extends FavoriteSyncApi {
    /**
     * One protocol per API instance. Its config reads settings on each call, so changed settings
     * take effect on the next sync.
     */
    protected final ProxySyncProtocol protocol = new ProxySyncProtocol(new ProxyConfig());

    /**
     * Parse proxy response.
     *
     * @param json json response
     * @return parsed response
     */
    protected ProxySyncResponse parseResponse(JSONObject json) throws JSONException {
        return protocol.parseResponse(json);
    }

    protected ApiRequest buildFavoriteSyncTask(
            FinishCallback callback, List<FavoriteSyncItem> syncItems) {

        // The request body is built here, once. The same item list is bound into the response
        // handler, so the request and its processing see identical items.
        return new RequestFactory(new ProxyConfig(), new PrefsProvider())
                .createRequest(Endpoint.FAV_SYNC)
                .setJsonObject(buildRequestJson(getSyncEndpointPath(), getSyncEndpointName(), syncItems))
                .setJsonObjectListener(createResponseHandler(callback, syncItems));
    }

    /**
     * Returns an empty list, never null, when the cursor or database is unavailable. A row is
     * dropped silently when its type maps to no data object or when its key or timestamp comes out
     * empty.
     */
    protected List<FavoriteSyncItem> getUnsyncedFavorites(FavoriteType type) {
        List<FavoriteSyncItem> items = new ArrayList<>();

        Cursor cursor = new FavoritesCursorProvider().getFavoritesCursor(type);

        if (cursor == null) {
            return items;
        }

        SqliteDB db = DatabaseManager.getOpenDatabase();

        if (db == null) {
            return items;
        }

        try {
            // The finally block ends the transaction and closes the cursor even when an
            // SQLiteException stops the loop. Items collected before the failure are still
            // returned.
            db.beginTransaction();

            while (cursor.moveToNext()) {
                // Columns are read by position: 1 holds the local serial, 2 the database-format
                // date and 3 the favorite value.
                long serial = cursor.getInt(1);
                // Converts the stored database date into the ISO-8601 text sent to the proxy.
                String timestamp = DateUtil.formatIso8601(
                        DateUtil.parseDatabaseDate(cursor.getString(2)));
                int value = cursor.getInt(3);

                // processResponse later maps this key back to a serial with idOf.
                String objectId = eventBus.keyOf(type, serial);
                DataObject dataObject = null;

                // A type without a case here leaves dataObject null, and the check below drops the
                // row.
                switch (type) {
                    case attendee:
                        dataObject = new EventAttendee(serial);
                        break;
                    case venue:
                        dataObject = new Venue(serial);
                        break;
                    case event:
                        dataObject = new Event(serial);
                        break;
                    case index:
                        dataObject = new EventType(serial);
                        break;
                }

                if (dataObject != null && !TextUtils.isEmpty(objectId) &&
                        !TextUtils.isEmpty(timestamp)) {

                    // The subtype sent to the proxy is the data object's details display type.
                    String detailsDisplayType = dataObject.getDetailsDisplayType();

                    items.add(new FavoriteSyncItem(objectId, type, detailsDisplayType, timestamp,
                            value));
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.debug("ProxyFavoriteSyncApi",
                    "getUnsyncedFavoritesForFavType: " + e.getMessage());
        } finally {
            db.endTransaction();
            CursorUtils.closeQuietly(cursor);
        }

        return items;
    }

    /**
     * Returns the external user id. sync passes it to buildRequestJson, which sends it as sso_id.
     */
    public String getSyncEndpointPath() {
        return SyncPrefs.getExternalUserId();
    }

    /**
     * Returns the external token, which is sent as sso_token only when it is not blank.
     */
    public String getSyncEndpointName() {
        return SyncPrefs.getExternalToken();
    }

    protected JSONObject buildRequestJson(String externalUserId,
                                          String externalToken, List<FavoriteSyncItem> syncItems) {
        return protocol.createRequestJson(externalUserId, externalToken, syncItems);
    }

    /**
     * With isActiveFavoritesOnly, every configured type's favorites table is first cut down by
     * ProxySyncProtocol.removeInactiveFavorites. Those deletes run before, and outside, the
     * transaction below, and the server's list is then applied over what remains.
     */
    protected void processResponse(ProxySyncResponse response, List<FavoriteSyncItem> syncItems,
                                   boolean isActiveFavoritesOnly) {
        SQLiteDatabase db = DatabaseModel.getWritableDatabase();

        if (db == null) {
            return;
        }

        if (isActiveFavoritesOnly) {
            // The event code comes from build info, not from ProxyConfig.getEventCode. It is used
            // to find the event favorites that are kept.
            String eventCode = ProductBase.getInstance()
                    .getComponent(AppInfoProvider.class)
                    .buildInfo()
                    .getEventCode();

            SqliteDB sqliteDatabase = DatabaseManager.getOpenDatabase();
            // If either database is unavailable, the method returns here. Nothing is applied or
            // published.
            if (sqliteDatabase == null) return;

            SQLiteDatabase modelDB = sqliteDatabase.getDatabase();
            if (modelDB == null) return;

            for (FavoriteType type : protocol.getFavTypes()) {
                protocol.removeInactiveFavorites(type, db, modelDB, eventCode);
            }
        }

        List<ChangeTarget> changedTargets = new ArrayList<>();

        try {
            db.beginTransaction();

            for (Map.Entry<FavoriteType, List<ProxySyncResponse.Item>> entry : response.getFavorites().entrySet()) {
                for (ProxySyncResponse.Item item : entry.getValue()) {
                    // idOf maps the proxy key back to a local serial. A result of -1 means the key
                    // is unknown, and the item is only logged.
                    long itemSerial = eventBus.idOf(entry.getKey(),
                            item.getObjectId());

                    if (itemSerial == -1) {
                        Logger.debug("ProxyFavoriteSyncApi",
                                "processResponse: no serial found for: " + item.getObjectId());
                    } else {
                        int favFlagOrig;
                        int favFlagSynced;

                        // An item error code of 0 writes the favorite with flags 1 and 2. Any
                        // other code writes 0 and 0. For example, an error code of 7 clears the
                        // favorite.
                        if (item.getErrorCode() == 0) {
                            favFlagOrig = 1;
                            favFlagSynced = 2;
                        } else {
                            favFlagOrig = 0;
                            favFlagSynced = 0;
                        }

                        // The venue, attendee and index writes take this database-format string.
                        // The event path instead passes the Date inside a TimedItem.
                        String timestamp = DateUtil.formatDatabaseDate(item.getTimestamp());

                        switch (entry.getKey()) {
                            case event:
                                Event event = new Event(itemSerial);
                                eventBus.addFavorite(
                                        new TimedItem<Event>(item.getTimestamp(), event, item.getValue()),
                                        favFlagSynced, null);
                                changedTargets.add(new ChangeTarget(event));
                                break;
                            case venue:
                                Venue venue = new Venue(itemSerial);
                                VenueFavorites.updateFavorite(venue, favFlagOrig,
                                        item.getValue(), timestamp, favFlagSynced);
                                changedTargets.add(new ChangeTarget(venue));
                                break;
                            case attendee:
                                eventBus.setFavorite(itemSerial, favFlagOrig,
                                        item.getValue(), timestamp, favFlagSynced);
                                EventAttendee attendee = new EventAttendee(itemSerial);
                                changedTargets.add(new ChangeTarget(attendee));
                                break;
                            case index:
                                EventType eventType = new EventType(itemSerial);
                                FavoriteIndex.updateFavoriteSync(eventType, favFlagOrig,
                                        item.getValue(), timestamp, favFlagSynced);
                                changedTargets.add(new ChangeTarget(eventType));
                                break;
                            default:
                                continue;
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException | IllegalStateException e) {
            Logger.debug("ProxyFavoriteSyncApi",
                    "processResponse: " + e.getMessage());
        } finally {
            db.endTransaction();
        }

        publishFavorites(changedTargets);
    }

    /**
     * Order matters: with the flag off, the base sync runs alone. With no configured types,
     * success is reported without a network call. Otherwise favorites are collected and one
     * request is sent.
     */
    @Override
    protected void sync(final FinishCallback callback) {
        boolean syncEnabled = FeatureFlags.isBtEnabled();
        if (!syncEnabled) {
            super.sync(callback);
            return;
        }

        Set<FavoriteType> types = protocol.getFavTypes();

        if (types.isEmpty()) {
            notifySyncResult(callback, true);
            return;
        }

        List<FavoriteSyncItem> items = new ArrayList<>();

        for (FavoriteType type : types) {
            items.addAll(getUnsyncedFavorites(type));
        }

        buildFavoriteSyncTask(new FinishCallback() {
            @Override
            public void onFinish(Boolean result) {
                // Success needs both the push flag and a true result. For example, with a true
                // result and push off, success is false.
                boolean syncPushEnabled = protocol.isSyncPushEnabled();
                Boolean success =
                        syncPushEnabled && result != null && result;
                RegistrationService registrationService = ProductBase.getInstance().createOptionalService();
                if (registrationService != null && registrationService instanceof RegistrationRequest) {
                    // Registration sync runs even when the proxy step failed; the proxy outcome is
                    // carried into finishSync.
                    finishSync(callback, success);
                } else {
                    if (success) {
                        // Reached only when success is true. Otherwise the callback gets the raw
                        // result, so a true result with push off reports true without running the
                        // base sync.
                        callSuperSync(callback);
                    } else {
                        if (callback != null) {
                            callback.onFinish(result);
                        }
                    }
                }
            }
        }, items).send();
    }

    /**
     * The base sync runs only when both the registration result and the proxy success are true.
     * Otherwise the callback receives the registration result, which can be true when the proxy
     * step failed.
     */
    protected void finishSync(final FinishCallback callback, final boolean success) {
        new RegistrationSync().syncRegistration(new FinishCallback() {
            @Override
            public void onFinish(Boolean result) {
                if (result != null && result && success) {
                    callSuperSync(callback);
                } else {
                    if (callback != null) {
                        callback.onFinish(result);
                    }
                }
            }
        });
    }

    /**
     * Inside an anonymous class, super refers to that class's parent, so the callbacks above reach
     * the base sync through this method.
     */
    protected final void callSuperSync(FinishCallback callback) {
        super.sync(callback);
    }

    /**
     * Skips the notification when the callback is null.
     */
    protected void notifySyncResult(FinishCallback callback, boolean success) {
        if (callback != null) {
            callback.onFinish(success);
        }
    }

    protected ApiRequest.JsonObjectCallback createResponseHandler(
            final FinishCallback callback,
            final List<FavoriteSyncItem> syncItems) {
        return new ApiRequest.JsonObjectCallback() {
            @Override
            public void onJsonObjectReady(boolean success, final JSONObject json) {
                // A transport failure or empty body reports false at once, on the calling thread,
                // without parsing.
                if (!success || json == null) {
                    notifySyncResult(callback, false);
                    return;
                }

                // Parsing and database writes run on the default pool, so the callback and the
                // SyncOutcome post happen on that thread too.
                ThreadPools.getDefault().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean errorResult = false;

                        try {
                            ProxySyncResponse response = parseResponse(json);
                            // A missing top-level error_code parses as 0, so it counts as success.
                            boolean syncResult = response.getErrorCode() == 0;

                            if (syncResult) {
                                processResponse(response, syncItems, true);
                            }

                            notifySyncResult(callback, syncResult);
                            // Posted only when parsing succeeded. The JSON error path below
                            // notifies the callback but posts nothing.
                            BusProvider.post(new SyncOutcome(syncResult));
                        } catch (JSONException e) {
                            Logger.debug("ProxyFavoriteSyncApi",
                                    "onJsonObjectReady: error parsing response: " + e.getMessage());
                            notifySyncResult(callback, errorResult);
                        }
                    }
                });
            }
        };
    }
}
