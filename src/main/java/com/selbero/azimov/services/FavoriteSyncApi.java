package com.selbero.azimov.services;

import android.database.Cursor;

import com.pritelor.config.AppConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.core.sync.FavoriteSync;
import com.pritelor.core.util.Logger;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.config.VoteConfig;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.favorites.AttendeeFavorites;
import com.selbero.azimov.favorites.DatabaseModel;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.favorites.FavoriteIndex;
import com.selbero.azimov.favorites.TimedItem;
import com.selbero.azimov.favorites.VenueFavorites;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ModelUtils;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that sends unsynced favorites to the favorite_sync endpoint and applies the favorites
 * the server returns. A SyncStrategy built for each sync chooses which lists take part.
 */
public class FavoriteSyncApi {

    /**
     * Columns for each type
     */
    protected enum FavoriteColumn {

        event_id,
        version,
        object_id,
        timestamp,
        value
    }

    /**
     * Types for the favorite sync
     */
    public enum FavoriteType {

        event,
        venue,
        index,
        attendee
    }

    public boolean dirty;

    /**
     * Singleton instance
     */
    protected static FavoriteSyncApi instance;

    /**
     * List names for JSON payload to and from the backend
     */
    public final String scheduleList = "schedule_list";

    public final String indexList = "index_list";

    public final String venueList = "venue_list";

    public final String attendeeList = "attendee_list";

    /**
     * Holds the array of lists names to sync
     */
    private final String syncListNames[] = new String[]
            {"schedule_list", "index_list", "venue_list", "attendee_list"};

    /**
     * Applies the event favorites received from the sync
     */
    public final FavoriteSync eventBus = new FavoriteSync();

    /**
     * Called to return an instance from the Product Base
     */
    public static FavoriteSyncApi getInstance() {
        // Created lazily through ProductBase, so the product can supply a subclass. After reset()
        // the next call builds a new instance.
        if (instance == null) {
            instance = ProductBase.getInstance().createAccountService();
        }
        return instance;
    }

    /**
     * Resets singleton
     */
    public static void reset() {
        // Clears the singleton so the next getInstance() asks ProductBase again.
        instance = null;
    }

    /**
     * Get the last sync timestamp
     */
    public Date getLastSyncTimestamp(String cacheKey) {

        final UserPrefs defaultPrefs = UserPrefs.getDefault();

        // This is the same key that sync() passes to setCacheKey. It is null until a sync has
        // stored it, and the method then returns null.
        String lastTimestamp = defaultPrefs.getString("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", null);

        Date cacheDate = null;

        if (lastTimestamp != null) {
            cacheDate = DateUtil.DateWrapper.ofDatabaseString(lastTimestamp).getDate();
        }

        return cacheDate;
    }

    /**
     * Strategy for building the sync payload
     */
    protected interface SyncStrategy {

        /**
         * Build the payload for the request body and return it as a
         * JSONObject which is used below
         *
         * @param outListToDBIds
         */
        public JSONObject collectFavorites(Map<String, List<Integer>> outListToDBIds);

        /**
         * Interpret the response JSON payload from the sync and apply the favorites
         * and mark as synced all enqueued values
         *
         * @param payload
         * @param outListToDBIds
         */
        public void applyFavorites(JSONObject payload, Map<String, List<Integer>> outListToDBIds);
    }

    /**
     * Filter the object when collecting the favorites based on
     * the $matches method returning true/false on the given details
     */
    protected interface ObjectFilter {

        /**
         * return true if the object is matched
         *
         * @param objectId
         */
        public boolean matches(long objectId);
    }

    /**
     * Default implementation for full favorite sync between device and cloud
     */
    protected class FullSyncStrategy implements SyncStrategy {

        /**
         * Holds the array of lists names to sync
         */
        protected final String cprivatesyncListNames[];

        /**
         * Create the strategy
         */
        protected FullSyncStrategy() {
            // Read through getSyncListNames() so a subclass that overrides it changes the lists
            // for both collecting and applying.
            cprivatesyncListNames = FavoriteSyncApi.this.getSyncListNames();
        }

        @Override
        public JSONObject collectFavorites(Map<String, List<Integer>> outListToDBIds) {

            final JSONObject payload = new JSONObject();

            for (final String key : cprivatesyncListNames) {
                Cursor cursor = null;
                // A full sync sends every unsynchronised row, with no filtering.
                ObjectFilter filter = new AcceptAllFilter();

                // A list name with no case leaves the cursor null, and buildPayload then adds
                // nothing for it.
                switch (key) {
                    case "schedule_list":
                        cursor = EventFavorites.getUnsynchronised();
                        break;

                    case "index_list":
                        cursor = FavoriteIndex.getUnsynchronised();
                        break;

                    case "venue_list":
                        cursor = VenueFavorites.getUnsynchronisedCursor();
                        break;

                    case "attendee_list":
                        cursor = AttendeeFavorites.getUnsynchronised();
                        break;
                }

                FavoriteSyncApi.this.buildPayload(key, payload, cursor, outListToDBIds, filter);
            }

            return payload;
        }

        @Override
        public void applyFavorites(JSONObject payload, Map<String, List<Integer>> outListToDBIds) {

            // run this in the background
            ThreadPools.getDefault().execute(new Runnable() {
                @Override
                public void run() {

                    // process sync response
                    try {

                        for (String key : cprivatesyncListNames) {
                            final JSONObject favorites = payload.optJSONObject("favorites");

                            // Returned favorites are only applied when isRemoteApplyAllowed()
                            // allows it. Outgoing rows are marked further down either way.
                            if (isRemoteApplyAllowed() && favorites != null) {
                                final JSONArray payloadArray = favorites.optJSONArray(key);

                                if (payloadArray != null && payloadArray.length() > 0) {
                                    final List<FavoriteChange.ChangeTarget> changes = new ArrayList<>();

                                    // apply all favorites of this list in one transaction
                                    final SQLiteDatabase db = DatabaseModel.getDatabase();

                                    // Each list is applied in its own transaction. An exception
                                    // before setTransactionSuccessful rolls back that whole list.
                                    try {
                                        db.beginTransaction();

                                        for (int i = 0; i < payloadArray.length(); i++) {
                                            DataObject object = null;
                                            JSONObject jsonObject = payloadArray.getJSONObject(i);
                                            String timestamp;
                                            long objectId;
                                            int value;

                                            // A malformed item is logged and skipped, and the rest
                                            // of the list is still applied.
                                            try {
                                                objectId = jsonObject.getLong("object_id");
                                                value = jsonObject.getInt("value");
                                                timestamp = jsonObject.getString("timestamp");
                                            } catch (JSONException e) {
                                                Logger.logDebug("FavoriteSyncApi", "processSyncResponse: Invalid json in favorites " +
                                                        "array item: " + i + ": " + payload);

                                                continue;
                                            }

                                            // The database date format is tried first, then ISO
                                            // 8601. An ISO timestamp is rewritten into database
                                            // format so stored timestamps share one format. If
                                            // both parses fail, date stays null and the raw string
                                            // is stored.
                                            Date date = DateUtil.parseDatabaseDate(timestamp);

                                            if (date == null) {
                                                // try and parse the date as ISO 8601
                                                date = DateUtil.parseIso8601(timestamp);

                                                if (date != null) {
                                                    timestamp = DateUtil.formatDatabaseDate(date);
                                                }
                                            }

                                            switch (key) {
                                                case "schedule_list":
                                                    object = new Event(objectId);
                                                    TimedItem timedItem = new TimedItem(date, (Event) object, value);
                                                    // Event favorites go through eventBus as a
                                                    // TimedItem. The other lists write straight to their
                                                    // stores.
                                                    eventBus.addFavorite(timedItem, 1, null);
                                                    break;

                                                case "index_list":
                                                    object = new EventType(objectId);
                                                    FavoriteIndex.setFavorite((EventType) object, 1, value, timestamp);
                                                    break;

                                                case "venue_list":
                                                    object = new Venue(objectId);
                                                    VenueFavorites.saveFavorite((Venue) object, 1, null, value, timestamp);
                                                    break;

                                                case "attendee_list":
                                                    object = new EventAttendee(objectId);
                                                    AttendeeFavorites.enqueueFavorite((EventAttendee) object, 1, value, timestamp);
                                                    break;
                                            }

                                            changes.add(new FavoriteChange.ChangeTarget(object));
                                        }

                                        db.setTransactionSuccessful();
                                    } finally {
                                        db.endTransaction();
                                    }

                                    // Listeners are notified on the main thread, and only after
                                    // this list's transaction has ended.
                                    Util.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            publishFavorites(changes);
                                        }
                                    });
                                }
                            }

                            // Only rows that were actually sent, as recorded by collectFavorites,
                            // are cleared. This runs only after a successful response, because
                            // sync() calls applyFavorites only then.
                            List<Integer> list = outListToDBIds.get(key);

                            if (list != null && !list.isEmpty()) {
                                switch (key) {
                                    case "schedule_list":
                                        // Schedule rows are marked synchronised like the
                                        // other lists.
                                        EventFavorites.markSynchronised(list);
                                        break;

                                    case "index_list":
                                        FavoriteIndex.markSynchronised(list);
                                        break;

                                    case "venue_list":
                                        VenueFavorites.markSynchronised(list);
                                        break;

                                    case "attendee_list":
                                        AttendeeFavorites.markSynchronised(list);
                                        break;
                                }
                            }
                        }

                    } catch (JSONException e) {
                        Logger.logDebug("FavoriteSyncApi", "Error when reading the favorites sync response:"
                                + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Strategy for vote on index sync (with only 1 list type)
     */
    protected class VoteSyncStrategy implements SyncStrategy {

        /**
         * Holds the name of the lists to sync
         */
        private final String[] csyncLists = new String[]{"vote_list"};

        /**
         * Event id to vote on
         */
        private String eventId;

        public VoteSyncStrategy(String eventId) {
            this.eventId = eventId;
        }

        @Override
        public JSONObject collectFavorites(Map<String, List<Integer>> outListToDBIds) {

            final JSONObject payload = new JSONObject();

            for (String key : csyncLists) {
                // Keeps only index rows whose model display type equals eventId.
                ObjectFilter filter = new TypeObjectFilter("index", eventId);
                // "vote_list" is the payload name, but the rows come from FavoriteIndex.
                Cursor cursor = key.equals("vote_list") ? FavoriteIndex.getUnsynchronised() : null;

                FavoriteSyncApi.this.buildPayload(key, payload, cursor, outListToDBIds, filter);
            }

            return payload;
        }

        @Override
        public void applyFavorites(JSONObject payload, Map<String, List<Integer>> outListToDBIds) {
            try {
                for (final String key : csyncLists) {
                    // first handle any remote favorites, which get locally applied
                    final JSONObject favorites = payload.optJSONObject("favorites");

                    if (isRemoteApplyAllowed() && favorites != null) {
                        final JSONArray payloadArray = favorites.optJSONArray(key);

                        if (payloadArray != null && payloadArray.length() > 0) {
                            final List<FavoriteChange.ChangeTarget> changes = new ArrayList<>();

                            for (int i = 0; i < payloadArray.length(); i++) {
                                DataObject object = null;
                                JSONObject jsonObject = payloadArray.getJSONObject(i);
                                long objectId = jsonObject.getLong("object_id");
                                int value = jsonObject.getInt("value");
                                String timestamp = jsonObject.getString("timestamp");

                                switch (key) {
                                    case "vote_list":
                                        object = new EventType(objectId);
                                        FavoriteIndex.setFavorite((EventType) object, 1, value, timestamp);
                                        break;
                                }

                                changes.add(new FavoriteChange.ChangeTarget(object));
                            }

                            FavoriteSyncApi.this.publishFavorites(changes);
                        }
                    }

                    List<Integer> list = outListToDBIds.get(key);

                    if (list != null && !list.isEmpty()) {
                        switch (key) {
                            case "vote_list":
                                FavoriteIndex.markSynchronised(list);
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.logError("FavoriteSyncApi", "Error when reading the favorites sync response", e);
            }
        }
    }

    /**
     * Object filter that only includes certain types on sync
     */
    private class TypeObjectFilter implements ObjectFilter {

        /**
         * Holds the type to match
         */
        private String type;

        /**
         * Holds the value to match
         */
        private String value;

        private TypeObjectFilter(String type, String value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public boolean matches(long objectId) {
            // load the model's type
            DataObject model = ModelUtils.createModel(type, objectId);
            // Builds a model for every candidate row. A null display type never matches.
            return value.equals(model.getDetailsDisplayType());
        }
    }

    /**
     * Filter that just includes anything
     */
    public class AcceptAllFilter implements ObjectFilter {

        @Override
        public boolean matches(long objectId) {
            // Keeps every row, which is the default for the full sync.
            return true;
        }
    }

    /**
     * Handles the complete sync between the favorites on the device
     * and the web/API
     *
     * @param callback - An optional callback when the response is returned, true if successful
     */
    protected void sync(final FinishCallback callback) {

        // collectFavorites fills collected, and the same map is later passed to applyFavorites.
        // That way only the rows sent in this request are marked as synchronised.
        final SyncStrategy strategy = createSyncStrategy();
        final Map<String, List<Integer>> collected = new HashMap<>();
        final JSONObject payload = new JSONObject();
        final JSONObject favorites = strategy.collectFavorites(collected);

        final ApiRequest request = EbApiRequest.create(ApiEndpoint.favorite_sync);
        final ApiRequest.JsonObjectCallback jsonObjectCallback = new ApiRequest.JsonObjectCallback() {
            @Override
            public void onJsonObjectReady(boolean success, JSONObject jsonObject) {
                // A failed request leaves every collected row unsynchronised, so those rows are
                // sent again on the next sync.
                if (success) {
                    strategy.applyFavorites(jsonObject, collected);
                }

                // publish the response
                EventHub.BusProvider.post(new SyncOutcome(success));

                if (callback != null) {
                    callback.onFinish(success);
                }
            }
        };

        // handle the sync request
        // if there are no payload favorites
        // it will default to a GET request
        if (favorites.length() == 0) {
            request.get();
        } else {
            String version = UserPrefs.getDefault().getString("PREF_FAVORITES_SYNC_VERSION", null);

            try {
                // A null version removes the key in org.json, so the first POST has no "version".
                payload.put("version", version);
                payload.put("favorites", favorites);
            } catch (JSONException e) {
                Logger.logDebug("FavoriteSyncApi", "JSONException: " + e.getMessage());
            }

            request.setJsonObject(payload);
        }

        // handle the response from the API
        request.setJsonObjectListener(jsonObjectCallback)
                .setVersionKey("PREF_FAVORITES_SYNC_VERSION")
                .setCacheKey("PREF_FAVORITES_SYNC_LAST_TIMESTAMP")
                .send();
    }


    /**
     * Helper data for a cursor returned from a list of favorites
     *
     * @param listName          - name of this list
     * @param payload           - the JSONObject to add to
     * @param cursor            - the cursor contents
     * @param outListToDBIds    - out parameter linking list names to database ids
     * @param objectFilterTypes - object filter to include/exclude only certain json
     */
    protected void buildPayload(String listName, JSONObject payload, Cursor cursor,
                                Map<String, List<Integer>> outListToDBIds, ObjectFilter objectFilterTypes) {

        try {
            if (cursor != null && cursor.getCount() > 0) {
                JSONArray jsonArray;

                final ColumnNames columnNames = new ColumnNames();
                final String objectIdColumn = columnNames.getColumnName(FavoriteColumn.object_id);
                final String timestampColumn = columnNames.getColumnName(FavoriteColumn.timestamp);
                final String valueColumn = columnNames.getColumnName(FavoriteColumn.value);

                jsonArray = new JSONArray();

                // add all the values to the payload
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    long objectId = cursor.getInt(1);
                    String timestamp = cursor.getString(2);
                    int value = cursor.getInt(3);

                    // Filtered-out rows are neither sent nor recorded, so they stay
                    // unsynchronised.
                    if (objectFilterTypes.matches(objectId)) {
                        // add to the id list so we can mark the entries as synchronised when
                        // this request succeeds
                        if (outListToDBIds.get(listName) == null) {
                            // Created on the first matching row and sized to the cursor count, so
                            // the map has no entry when nothing matches.
                            outListToDBIds.put(listName, new ArrayList<Integer>(cursor.getCount()));
                        }

                        outListToDBIds.get(listName).add(id);

                        JSONObject favoriteJson = new JSONObject();
                        favoriteJson.put(objectIdColumn, objectId);
                        // Stored database timestamps are converted to ISO 8601 for the server.
                        favoriteJson.put(timestampColumn, DateUtil.formatIso8601(DateUtil.parseDatabaseDate(timestamp)));
                        favoriteJson.put(valueColumn, value);
                        jsonArray.put(favoriteJson);
                    }
                }

                // The list is added whenever the cursor has rows, even if the filter rejected all
                // of them. An empty array still makes sync() send a POST.
                payload.put(listName, jsonArray);
            }
        } catch (JSONException e) {
            Logger.logDebug("FavoriteSyncApi", "Error when building the favorites JSON payload: " + e.getMessage());
        } finally {
            // This method always closes the cursor, so callers must not use it afterwards.
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Publishes the synced favorite changes
     *
     * @param changes
     */
    protected void publishFavorites(List<FavoriteChange.ChangeTarget> changes) {
        // Posted with this instance as the source, so listeners can tell changes made by a sync.
        EventHub.BusProvider.post(new FavoriteChange(changes, this));
    }

    /**
     * Sync when favorites are allowed
     */
    public void syncWhenAllowed(final FinishCallback callback) {

        // When sync is disabled, the callback still reports success so callers do not treat it as
        // a failure.
        if (!isSyncEnabled()) {
            if (callback != null) {
                callback.onFinish(true);
            }

            return;
        }

        // Skips the sync while the database is empty or downloading, or while an attendee sync
        // runs, and reports false.
        if (!DatabaseManager.isDatabaseEmpty() && !DatabaseManager.isDownloading()
                && !AttendeeApi.getInstance().isSyncing()) {
            ThreadPools.getDefault().execute(new Runnable() {
                @Override
                public void run() {
                    FavoriteSyncApi.this.sync(callback);
                }
            });
        } else {
            if (callback != null) {
                callback.onFinish(false);
            }
        }
    }

    /**
     * Gets whether this sync is enabled in this app
     */
    public boolean isSyncEnabled() {
        return ApiEndpoint.favorite_sync.isEnabled();
    }

    /**
     * Creates the configured strategy for this sync
     */
    protected SyncStrategy createSyncStrategy() {

        final VoteConfig config = new VoteConfig();

        // The vote strategy takes precedence over the full sync whenever VoteConfig is enabled.
        if (config.isEnabled()) {
            return new VoteSyncStrategy(config.getEventId());
        }

        return new FullSyncStrategy();
    }

    /**
     * Maps the favorite columns to their JSON names
     */
    public static class ColumnNames {

        /**
         * Initialization flag
         */
        private boolean initialized;

        /**
         * Default column names for various fields
         */
        private Map<FavoriteColumn, String> columnNames = new HashMap<>();

        /**
         * Default constructor
         */
        public ColumnNames() {
            // Each column maps to a JSON name equal to its enum name. These names are the keys in
            // the outgoing items.
            columnNames.put(FavoriteColumn.event_id, "event_id");
            columnNames.put(FavoriteColumn.version, "version");
            columnNames.put(FavoriteColumn.object_id, "object_id");
            columnNames.put(FavoriteColumn.timestamp, "timestamp");
            columnNames.put(FavoriteColumn.value, "value");

            initialized = false;
        }

        /**
         * Column mappings
         */
        private Map<FavoriteType, String> typeColumns = new HashMap<>();

        /**
         * Get a specific column name
         *
         * @param column
         */
        public String getColumnName(FavoriteColumn column) {
            return columnNames.get(column);
        }
    }

    /**
     * Posted when a favorite sync has finished
     */
    public static class SyncOutcome {

        private final boolean success;

        public SyncOutcome(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * Is this sync available to be displayed to the user
     */
    public boolean isSyncAvailable() {
        return AppConfig.isFavoriteSyncOnClick();
    }

    /**
     * Returns the names of the lists to sync
     */
    protected String[] getSyncListNames() {
        return syncListNames;
    }

    /**
     * Returns whether or not a sync is required
     */
    public boolean isSyncRequired() {
        // Hook for subclasses; this base class always requires a sync.
        return true;
    }

    /**
     * Are we allowed to apply the remote content?
     */
    protected boolean isRemoteApplyAllowed() {
        // Hook for subclasses; returning false makes a sync upload only, ignoring what the server
        // returns.
        return true;
    }
}
