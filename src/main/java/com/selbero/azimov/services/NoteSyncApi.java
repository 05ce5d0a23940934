package com.selbero.azimov.services;

import android.database.Cursor;
import android.os.AsyncTask;

import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.favorites.NoteStore;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NoteSyncApi
 * <p>
 * Sync notes against the API
 */
public class NoteSyncApi {

    /**
     * Get the list key name to be used for the receiving key
     *
     * @param objectType The object type we are interested in
     * @return The API friendly sync data field key
     */
    private String getListKey(String objectType) {
        // Maps a note object type to the list key the API expects; an unknown type returns null.
        String listKey = null;
        switch (objectType) {
            case "event":
                listKey = "schedule_list";
                break;

            case "event_type":
                listKey = "index_list";
                break;

            case "venue":
                listKey = "venue_list";
                break;

            case "attendee":
                listKey = "attendee_list";
                break;
        }
        return listKey;
    }

    /**
     * Create a request object that is a standard API request. The request calls
     * the note sync endpoint
     *
     * @param payload The payload to send
     * @return The created request
     */
    protected ApiRequest createSyncRequest(JSONObject payload) {
        EbApiRequest request = EbApiRequest.create(ApiEndpoint.note_sync);
        // With nothing to upload the request is sent as a GET carrying an empty notes object, so
        // the sync still pulls new notes from the server.
        if (payload.length() == 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("notes", new JSONObject());
            request.setParams(params).get();
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("notes", payload);
            } catch (JSONException e) {
                Logger.debug("NoteSyncApi", "createApiRequest: " + e.getMessage());

            }
            request.setJsonObject(json);
        }
        return request;
    }

    /**
     * Build a JSON payload to be sent to the server over the API.
     * <p>
     * If a payload is empty, then we should simply run the sync over the API to
     * receive new notes nonetheless.
     *
     * @param noteIds The list of note IDs to mark as synchronised
     * @return The notes sync payload
     */
    protected JSONObject buildPayload(List<Integer> noteIds) {
        // Fills noteIds as a side effect with the version ID of every unsynchronised note read, so
        // the response handler can mark them synced.
        JSONObject json = new JSONObject();

        Cursor c = NoteStore.getUnsynchronisedNotes();
        try {
            while (c.moveToNext()) {
                int verId = c.getInt(0);
                String noteType = c.getString(1);
                int id = c.getInt(2);
                String note = c.getString(3);
                String timestamp = c.getString(4);
                int active = c.getInt(5);

                // The ID is added before the JSON is built, so a row that later throws
                // JSONException is still marked synced on success.
                noteIds.add(verId);

                // A note with an unknown type gets a null list key; json.has(null) and put(null,
                // ...) throw, which ends the whole loop.
                String listKey = getListKey(noteType);
                if (!json.has(listKey)) {
                    json.put(listKey, new JSONArray());
                }

                JSONArray listArr = json.getJSONArray(listKey);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("object_id", id);
                jsonObj.put("note", note);
                // The stored database timestamp is sent reformatted as ISO 8601.
                jsonObj.put("timestamp", DateUtil.formatIso8601(DateUtil.parseDatabaseDate(timestamp)));
                jsonObj.put("active", active);
                listArr.put(jsonObj);
            }
        } catch (JSONException e) {
            Logger.debug("NoteSyncApi", "createJsonPayload: " + e.getMessage());
        } finally {
            CursorUtils.close(c);
        }

        return json;
    }

    public boolean isNoteSyncEnabled() {
        return ApiEndpoint.note_sync.isEnabled();
    }

    /**
     * Create a response handler that gets the notes payload in JSON and converts them into
     * note objects if they have any matches
     *
     * @param noteIds The IDs of queued notes to mark synced on the API
     * @return The JSON response handler
     */
    protected ApiRequest.JsonObjectWithRequestCallback createResponseHandler(final List<Integer> noteIds) {
        return new ApiRequest.JsonObjectWithRequestCallback() {
            @Override
            public void onJsonObjectReady(boolean successful, ApiRequest request, JSONObject payload) {
                // The success flag is passed as the task argument; the task runs even on failure
                // but then applies nothing.
                new NoteSyncTask(payload, noteIds).executeOnExecutor(
                        ThreadPools.getDefault().getExecutor(),
                        successful
                );
            }
        };
    }

    /**
     * Task executed to sync in a a background thread
     */
    protected static class NoteSyncTask extends AsyncTask<Boolean, Void, NoteSyncResult> {

        /**
         * The body or payload of the sync response
         */
        private final JSONObject payload;

        /**
         * The list of IDs of items to mark synced
         */
        private final List<Integer> itemIds;

        /**
         * Create a note api async task
         *
         * @param payload The payload or body to read
         * @param itemIds A list of item IDs to mark synced
         */
        protected NoteSyncTask(JSONObject payload, List<Integer> itemIds) {
            this.payload = payload;
            this.itemIds = itemIds;
        }

        /**
         * Read in notes and apply them to the database so that
         * they are available in the UI and everywhere else
         *
         * @param bSuccessful Was this request successful? Pass false to not bother
         *                    with reading in any notes
         */
        protected NoteSyncResult applyNotes(Boolean... bSuccessful) {
            // Only the first argument is read; an empty varargs call throws.
            boolean successful = bSuccessful[0];
            NoteSyncResult result = new NoteSyncResult();
            if (successful && payload != null) {
                // First, get the collections
                JSONObject collections = payload.optJSONObject("notes");
                // Each non-empty collection is applied in its own transaction, so a failure in one
                // does not roll back the others.
                if (collections != null) {

                    // Go through each collection key and get the notes
                    Iterator<String> collectionKeys = collections.keys();
                    SQLiteDatabase db = NoteStore.getDatabase();
                    while (collectionKeys.hasNext()) {
                        String collectionKey = collectionKeys.next();
                        JSONArray collectionData = collections.optJSONArray(collectionKey);
                        if (collectionData != null && collectionData.length() > 0) {
                            db.beginTransaction();
                            try {
                                for (int i = 0; i < collectionData.length(); i++) {
                                    // A malformed entry is logged and skipped without stopping the
                                    // rest of its collection.
                                    try {
                                        JSONObject child = collectionData.getJSONObject(i);
                                        int objectId = child.getInt("object_id");
                                        String text = child.getString("note");
                                        String timestamp = child.getString("timestamp");
                                        int active = child.getInt("active");

                                        String objectType = null;
                                        switch (collectionKey) {
                                            case "schedule_list":
                                                objectType = "event";
                                                break;

                                            case "index_list":
                                                objectType = "event_type";
                                                break;

                                            case "venue_list":
                                                objectType = "venue";
                                                break;

                                            case "attendee_list":
                                                objectType = "attendee";
                                                break;
                                        }

                                        // Entries under an unknown collection key are ignored and
                                        // do not set changed.
                                        if (objectType != null) {
                                            NoteStore.syncNote(objectType, objectId, text, active, timestamp);
                                            result.changed = true;
                                        }

                                    } catch (JSONException jx) {
                                        Logger.debug("NoteSyncApi", "Error when reading the notes sync response: " + jx.getMessage());
                                    }
                                }
                                // The transaction is marked successful even if some entries were
                                // skipped.
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }
                }

                // At this point we know that the call was a success, regardless of whether we applied any new changes or not
                // So if we had any IDs queued as unsynced, we should mark them as synced
                if (!itemIds.isEmpty()) {
                    // Queued notes are marked synced whenever the call succeeded with a payload,
                    // even if no notes came back.
                    NoteStore.markSynchronised(itemIds);
                }
            }

            result.success = successful;
            return result;
        }

        /**
         * Called when notes have been applied
         *
         * @param result The result of the requested task
         */
        protected void onNotesApplied(NoteSyncResult result) {
            // Anything changed?
            if (result.changed) {
                // Runs on the main thread through onPostExecute, and the event is posted only when
                // at least one note was applied.
                EventHub.BusProvider.getBus().post(new NoteStore.NotesChangedEvent());
            }
        }

        @Override
        protected NoteSyncResult doInBackground(Boolean... bSuccessful) {
            return applyNotes(bSuccessful);
        }

        @Override
        protected void onPostExecute(NoteSyncResult result) {
            onNotesApplied(result);
        }
    }

    /**
     * Run the sync over the endpoint
     */
    public void sync() {
        // Only execute if the endpoint is configured
        if (!isNoteSyncEnabled()) {
            return;
        }

        // Reading the cursor and building the request happen off the calling thread.
        ThreadPools.getSecondary().execute(new Runnable() {
            @Override
            public void run() {
                List<Integer> itemIds = new ArrayList<>();

                // Build the JSON payload!
                JSONObject payload = buildPayload(itemIds);

                // Get the standard request and apply the payload to it
                ApiRequest request = createSyncRequest(payload);

                // Create the JSON object response handler
                ApiRequest.JsonObjectWithRequestCallback ev = createResponseHandler(itemIds);

                // Send the request
                request
                        .setVersionKey("PREF_NOTES_SYNC_VERSION")
                        .setJsonObjectCallback(ev)
                        .send();
            }
        });
    }

    /**
     * Result of noting syncing
     */
    protected static class NoteSyncResult {

        /**
         * Were notes applied?
         */
        boolean changed;

        /**
         * Was the request successful?
         */
        Boolean success;
    }
}
