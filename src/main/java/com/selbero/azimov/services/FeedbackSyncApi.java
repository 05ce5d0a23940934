/*
 * Uploads locally unsynced feedback answers to the feedback sync endpoint and stores the answers
 * the server sends back. sync reads the unsynced rows from FeedbackAnswerStore into a JSON body
 * and records an AnswerKey for each row; with no rows the request is switched to a GET. The
 * response is handled on the shared thread pool through an AsyncTask: the recorded keys get
 * listeners, every returned item is saved inside one database transaction, and refreshSyncState
 * then requests feedback for configured events that still lack an answer. Bus events and the
 * callback fire afterwards in onPostExecute.
 */
package com.selbero.azimov.services;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.favorites.FeedbackAnswer;
import com.selbero.azimov.favorites.FeedbackAnswerStore;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ModelUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSyncApi {

    /**
     * Created on the first getInstance call; no method in this class clears it.
     */
    protected static FeedbackSyncApi instance;

    protected long syncVersion;
    protected List<FeedbackAnswer> feedbackItems;
    protected String eventSerial;
    protected boolean forceSync;

    /**
     * Carries the background outcome into onPostExecute: success goes to the callback, synced
     * triggers the FlagHolder post and hasNewFeedback triggers the FeedbackConfig post; all three
     * start false.
     */
    private static class FeedbackSyncResult {

        boolean success;
        boolean hasNewFeedback;
        boolean synced;
    }

    /**
     * Makes class un-instantiable from outside
     */
    protected FeedbackSyncApi() {
    }

    /**
     * Creates instance in the appropriate scope
     */
    public static FeedbackSyncApi getInstance() {
        if (instance == null) {
            instance = new FeedbackSyncApi();
        }

        return instance;
    }

    public void setSyncVersion(long syncVersion) {
        this.syncVersion = syncVersion;
    }

    /**
     * Sync feedback if enabled
     */
    public void sync(final FinishCallback callback) {
        // A disabled endpoint counts as a finished sync, so the callback gets true and no request
        // is made.
        if (!isSyncEnabled()) {

            if (callback != null) {
                callback.onFinish(true);
            }

            return;
        }

        // build the body
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Filled with one key per cursor row and used only after a successful response to register
        // listeners for exactly the answers that were sent.
        final List<FeedbackAnswerStore.AnswerKey> answerKeys = new ArrayList<>();
        // stays true when there is no unsynced feedback to send
        boolean requestGet = true;

        // attempt to update all the currently saved feedback values
        Cursor c = FeedbackAnswerStore.getUnsynced();

        // The finally block closes the cursor whether composing the body succeeds or throws.
        try {
            // compose the request from the cursor
            while (c.moveToNext()) {

                // Each row has its own try, so a row with bad data is logged and skipped while the
                // loop goes on with the next row.
                try {
                    JSONObject answerJson = new JSONObject();
                    final int indexSerial = c.getColumnIndex("event_Serial");
                    final String objectId = c.getString(indexSerial);
                    final String type = c.getString(c.getColumnIndex("type"));
                    final long questionSerial = c.getLong(c.getColumnIndex("question_serial"));
                    final long questionSetId = c.getLong(c.getColumnIndex("set_id"));
                    // The key is added before the JSON is built, so a row that later fails, for
                    // example on an unparseable ANSWER string, still has its key in answerKeys but
                    // no entry in the body.
                    answerKeys.add(new FeedbackAnswerStore.AnswerKey(objectId, type, questionSetId, questionSerial));

                    answerJson.put("object_id", objectId);
                    answerJson.put("type", type);
                    // Both ids go out as strings, e.g. set 12 and question 3 become "12" and "3".
                    answerJson.put("question_set_id", String.valueOf(questionSetId));
                    answerJson.put("question_id", String.valueOf(questionSerial));

                    String timestamp = c.getString(c.getColumnIndex("timestamp"));

                    DateUtil.DateWrapper date;

                    // A missing or "0" timestamp is replaced with the current time, so every sent
                    // item carries a real ISO 8601 date.
                    if (TextUtils.isEmpty(timestamp) || TextUtils.equals(timestamp, "0")) {
                        date = DateUtil.DateWrapper.ofNow();
                    } else {
                        date = DateUtil.DateWrapper.ofDatabaseString(timestamp);
                    }

                    answerJson.put("timestamp", date.toIso8601());

                    String value = c.getString(c.getColumnIndex("ANSWER"));

                    // The ANSWER column holds a serialized JSON array; an empty value is sent as
                    // [] rather than being left out.
                    if (TextUtils.isEmpty(value)) {
                        answerJson.put("values", new JSONArray());
                    } else {
                        JSONArray array = new JSONArray(value);
                        answerJson.put("values", array);
                    }

                    jsonArray.put(answerJson);
                } catch (JSONException e) {
                    Logger.error(this, "JSON invalid", e);
                }

                // Cleared for every row read, even one whose JSON failed, so a cursor with only
                // bad rows still produces a non-GET request with an empty feedback array.
                requestGet = false;
            }

            // The feedback key is always written, so with no rows the body is {"feedback":[]}.
            jsonObject.put("feedback", jsonArray);
        } catch (JSONException e) {
            Logger.error(this, "JSON invalid", e);
        } finally {
            c.close();
        }

        // handle the request asynchronously
        ApiRequest.JsonObjectCallback onSyncSuccessCallback =
                new ApiRequest.JsonObjectCallback() {

                    @Override
                    public void onJsonObjectReady(final boolean success, final JSONObject jsonObject) {

                        // The response is processed on the default pool executor; success is
                        // handed in as the single task parameter.
                        new AsyncTask<Boolean, Void, FeedbackSyncResult>() {

                            @Override
                            protected FeedbackSyncResult doInBackground(Boolean... params) {

                                // handle null safety
                                boolean safeSuccess = params[0] == null ? false : params[0];
                                FeedbackSyncResult feedbackSync = new FeedbackSyncResult();

                                // Both a success flag and a non-null body are needed; otherwise
                                // nothing is saved, no listeners are registered and the callback
                                // receives false.
                                if (safeSuccess && jsonObject != null) {
                                    for (FeedbackAnswerStore.AnswerKey answerKey : answerKeys) {
                                        FeedbackAnswerStore.registerListener(answerKey);
                                    }

                                    JSONArray feedbackJsonArray = jsonObject.optJSONArray("feedback");

                                    // If the response has no feedback array, synced stays false
                                    // and no bus event fires, yet the callback still gets true.
                                    if (feedbackJsonArray != null) {
                                        // process response
                                        SQLiteDatabase db = FeedbackAnswerStore.getDatabase();
                                        // All returned answers plus the refreshSyncState work run
                                        // in one transaction, committed together below.
                                        db.beginTransaction();

                                        try {
                                            for (int i = 0; i < feedbackJsonArray.length(); i++) {
                                                // A malformed item is logged and turns the reported
                                                // success to false, but the remaining items are
                                                // still saved.
                                                try {
                                                    JSONObject item = feedbackJsonArray.getJSONObject(i);

                                                    final String objectId = item.getString("object_id");
                                                    final long questionSerial = item.getLong("question_id");
                                                    final long questionSet = item.getLong("question_set_id");
                                                    final String timestamp = item.getString("timestamp");
                                                    // The server's type is mapped through tableAlias
                                                    // before saving, so the stored type can differ from
                                                    // the string received.
                                                    final String type = ModelUtils.tableAlias(item.getString("type"));
                                                    JSONArray values;

                                                    // values may arrive either as a JSON array or as a
                                                    // string holding one; if that string is not valid
                                                    // JSON the inner parse throws and the outer catch
                                                    // skips the item.
                                                    try {
                                                        values = item.getJSONArray("values");
                                                    } catch (JSONException e) {
                                                        // fall back to a serialized JSON array
                                                        values = new JSONArray(item.getString("values"));
                                                    }

                                                    // add the answer
                                                    FeedbackAnswer.saveAnswer(objectId, type, questionSerial, questionSet, values,
                                                            timestamp, true);

                                                    // A question id of -1 marks new feedback; one such
                                                    // item is enough to post FeedbackConfig later.
                                                    if (questionSerial == -1L) {
                                                        // note that we had a new feedback sync
                                                        feedbackSync.hasNewFeedback = true;
                                                    }
                                                } catch (JSONException e) {
                                                    Logger.error("FeedbackSyncApi", "sync", e);
                                                    safeSuccess = false;
                                                }
                                            }

                                            // refresh the sync state
                                            refreshSyncState();

                                            // mark as synced
                                            feedbackSync.synced = true;

                                            // Commits even when some items failed to parse, so the
                                            // valid items are kept.
                                            db.setTransactionSuccessful();
                                        } finally {
                                            db.endTransaction();
                                        }
                                    }
                                } else {
                                    safeSuccess = false;
                                }

                                feedbackSync.success = safeSuccess;
                                return feedbackSync;
                            }

                            /**
                             * Apply the result
                             *
                             * @param feedbackSync
                             */
                            @Override
                            protected void onPostExecute(FeedbackSyncResult feedbackSync) {

                                // determine if we should fire the synced event
                                if (feedbackSync.synced) {
                                    // onPostExecute runs on the main thread, so bus subscribers
                                    // are notified there.
                                    EventHub.BusProvider.getBus().post(new FeedbackAnswerStore.FlagHolder());
                                }

                                // determine if we should announce the new feedback
                                if (feedbackSync.hasNewFeedback) {
                                    EventHub.BusProvider.getBus().post(new FeedbackAnswerStore.FeedbackConfig());
                                }

                                if (callback != null) {
                                    // Reports the background result, which is false if any
                                    // returned item was malformed.
                                    callback.onFinish(feedbackSync.success);
                                }
                            }

                        }.executeOnExecutor(ThreadPools.getDefault().getExecutor(), success);
                    }
                };

        // handle the request
        ApiRequest request = EbApiRequest.create(ApiEndpoint.feedback_sync);

        // The body is still attached below even for a GET; with no rows it holds only the empty
        // feedback array.
        if (requestGet) {
            request.get();
        }

        // The version returned by the server is tracked under this preference key between calls.
        request.setJsonObject(jsonObject)
                .setJsonObjectListener(onSyncSuccessCallback)
                .setVersionKey("FeedbackSyncApi_sync_version")
                .send();
    }

    public void setEventSerial(String eventSerial) {
        this.eventSerial = eventSerial;
    }

    public void setFeedbackItems(List<FeedbackAnswer> feedbackItems) {
        this.feedbackItems = feedbackItems;
    }

    /**
     * Refreshes which feedback still needs to be requested
     */
    public void refreshSyncState() {
        markUnsyncedFeedback();
    }

    /**
     * Requests feedback for the configured events that have no answer yet
     */
    public void markUnsyncedFeedback() {
        // Event ids configured in AppConfig whose feedback should be requested.
        List<Long> events = AppConfig.getEventFeedbackInjectedFavorites();

        int len = events.size();

        for (int i = 0; i < len; i++) {
            Long eventId = events.get(i);

            // Null ids, ids below 1 and events that already have feedback of type "e" are skipped;
            // e.g. ids [0, 5] with no answer for 5 only request 5.
            if (eventId != null && eventId >= 1 && !FeedbackAnswer.hasEventFeedback(eventId, "e")) {
                EventFavorites.requestFeedback(eventId, true);
            }
        }
    }

    /**
     * Returns whether this is actually synced online
     */
    public boolean isSyncEnabled() {
        return ApiEndpoint.feedback_sync.isEnabled();
    }

    /**
     * Whenever we should include all results
     */
    public boolean isPendingOnly() {
        return false;
    }

    /**
     * Can the sync be automatically retried upon failure?
     */
    public boolean isRetryable() {
        return true;
    }

    /**
     * Defines if we should perform conflict resolution in the database
     * where there are existing answers for the given objects
     */
    public boolean isConflictResolution() {
        return false;
    }

    public static class EmptyFeedback {

    }

    /**
     * Set whether to force this to be a sync
     *
     * @param forceSync
     */
    public void setForceSync(boolean forceSync) {
        // Read back through isForceSync; sync itself does not consult this flag.
        this.forceSync = forceSync;
    }

    /**
     * Whenever we are allowed to auto sync
     */
    public boolean isSyncAllowed() {
        // Auto sync is decided by AppConfig, given whether the endpoint is enabled.
        return AppConfig.isFeedbackEnableAutoSync(isSyncEnabled());
    }

    /**
     * True if we are forcing the sync
     */
    public boolean isForceSync() {
        return forceSync;
    }
}
