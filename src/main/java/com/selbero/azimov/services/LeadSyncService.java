/*
 * Keeps leads in the local lead database in step with the lead API in both directions.
 * syncInBackground runs on a new thread: fetchUnsyncedLeadData first calls syncLead for each
 * active unsynced lead, which GETs lead_data by badge_id, merges local edits into notes and saves.
 * startLeadSync then posts every unsynced lead to lead_sync, marks them synchronised on success
 * and saves each lead the server returns. The listeners hear about results through EventHub events
 * (Toggle per lead, Marker per batch) and the optional FinishCallback.
 */
package com.selbero.azimov.services;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.favorites.Lead;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.filter.Marker;
import com.selbero.azimov.filter.Toggle;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadSyncService {

    /**
     * Class.toString() gives "class " plus the full name, so log tags carry that prefix.
     */
    private static final String TAG = LeadSyncService.class.toString();

    private LeadSyncService() { }

    /**
     * Each call builds a new instance; the class keeps no state between calls besides the fixed
     * reservedKeys list.
     */
    public static LeadSyncService getInstance() {
        return new LeadSyncService();
    }

    /**
     * addDataExtensions skips LeadDataExtension rows with these keys, so they are never posted to
     * lead_sync.
     */
    private String[] reservedKeys = new String[] {
            "type", "social_id", "credential_sub_type", "source_type",
            "date_of_registration", "accessibility", "message", "special_reg_type",
            "printable", "registered"};

    /**
     * Throws when a value can't be read with getString; syncLead catches that and then saves
     * nothing for the lead.
     */
    private HashMap<String, String> flattenLeadData(JSONObject leadData) throws JSONException {

        HashMap<String, String> result = new HashMap<>();

        // Get the data object
        JSONObject dataObject = leadData.optJSONObject("data");

        // Support the API that doesn't have a wrapping 'data' object
        if (dataObject != null) {
            // From here only the inner object's keys are read, so top-level fields beside "data"
            // are dropped.
            leadData = dataObject;
        }

        // Then flatten the values into the map
        Iterator<String> keys = leadData.keys();
        while(keys.hasNext()) {

            final String key = keys.next();
            final String value = leadData.getString(key);

            // Ignore empty values
            if (!TextUtils.isEmpty(value)) {
                // A field the server sends as empty is left out of the map rather than stored as
                // "".
                result.put(key, value);
            }
        }

        return result;
    }

    /**
     * Walks the local key/value rows of the lead with isChangedField. A changed "notes" keeps the
     * local text. For any other changed field the server also sent, a line with the server's value
     * is added, and the key leaves leadData so saveLead gets no value for it. Example: local
     * company "A", server "B" gives the line prefix + " company : B\n". A changed local field the
     * server lacks adds nothing.
     */
    private void mergeLeadNotes(HashMap<String, String> leadData, long serial) {
        // Now merge the comments
        Cursor localLead = new Lead(serial).queryCursor(Controller.getContext());
        String localComments = "";
        String localNotes = "";
        while(localLead.moveToNext()) {
            final String localKey= localLead.getString(localLead.getColumnIndex("key"));
            final String localValue = localLead.getString(localLead.getColumnIndex("value"));

            if (isChangedField(localValue, leadData.get(localKey), localKey)) {
                if (localKey.equals("notes")) {
                    localNotes = localValue;
                } else {
                    if (leadData.containsKey(localKey)) {
                        localComments += LocalizedStrings.getLeadGenAdditionalNotes() + " " + localKey + " : " + leadData.get(localKey) + "\n";
                        leadData.remove(localKey);
                    }
                }
            }
        }
        localLead.close();

        // Writes "notes" only when something differed. Otherwise the notes the server sent are
        // kept.
        final String mergedNotes = localNotes + localComments;
        if (!mergedNotes.isEmpty()) {
            // The local notes come first, then the lines for the changed fields.
            leadData.put("notes", mergedNotes);
        }
    }

    /**
     * Sets synchronised = 1 for the given uuids, limited to the current pid.
     */
    private void markSynchronised(List<String> values) {
        if (values.isEmpty()) {
            return;
        }

        String sql = "UPDATE Lead SET synchronised = 1 WHERE uuid IN ( " +
                Util.placeholders(values.size()) + " ) AND pid = ?";

        // pid must be the last argument to match the trailing "pid = ?". It is appended to the
        // caller's list.
        values.add(StorageManager.getDbName());
        getDatabase().execSQL(sql, values.toArray(new String[0]));
    }

    /**
     * Fills objects with one entry per unsynced lead, shaped {uuid, date, active, data}, and
     * collects each uuid into unsyncedLeads for markSynchronised.
     */
    private void addUnsyncedLeads(JSONArray objects, List<String> unsyncedLeads) {
        // Select all our unsynced leads
        Cursor unsynced = queryUnsyncedLeads();

        while (unsynced.moveToNext()) {
            JSONObject leadObject = new JSONObject();

            final int uuidIndex = unsynced.getColumnIndex("uuid");
            final int lastnameIndex = unsynced.getColumnIndex("last_name");
            final int firstnameIndex = unsynced.getColumnIndex("first_name");
            final int activeIndex = unsynced.getColumnIndex("active");
            final int timeIndex = unsynced.getColumnIndex("timestamp");
            // "_id" is the lead serial that LeadDataExtension.serial_ref points to.
            final int serialIndex = unsynced.getColumnIndex("_id");

            try {

                JSONObject dataField = new JSONObject();
                // Extensions go in first, so the first_name and last_name columns below replace
                // any extension rows with those keys.
                addDataExtensions(dataField, unsynced.getString(serialIndex));

                String uuid = unsynced.getString(uuidIndex);
                unsyncedLeads.add(unsynced.getString(uuidIndex));
                leadObject.put("uuid", uuid);
                // The timestamp column is stored as a database date string and sent as ISO 8601.
                leadObject.put("date", DateUtil.DateWrapper.ofDatabaseString(unsynced.getString(timeIndex)).toIso8601());
                leadObject.put("active", unsynced.getString(activeIndex));
                dataField.put("first_name", unsynced.getString(firstnameIndex));
                dataField.put("last_name", unsynced.getString(lastnameIndex));
                leadObject.put("data", dataField);

                objects.put(leadObject);
            } catch (JSONException ex) {
                Logger.debug(TAG, "addUnsyncedLeadsToJson: " + ex.getMessage());
            }
        }

        unsynced.close();
    }

    /**
     * Copies each non-reserved extension key/value of the lead into dataExtensions. A put that
     * fails is logged and skipped.
     */
    private void addDataExtensions(JSONObject dataExtensions, String serial) {
        Cursor extensions = queryDataExtensions(serial);

        while (extensions.moveToNext()) {

            // Don't include the reserved keys
            final int keyIndex = extensions.getColumnIndex("key");
            final int valueIndex = extensions.getColumnIndex("value");

            final String key = extensions.getString(keyIndex);

            if (!isReservedKey(key)) {

                final String value = extensions.getString(valueIndex);

                try {
                    dataExtensions.put(key, value);
                } catch (JSONException ex) {
                    Logger.debug(TAG, "addDataExtensions: " + ex.getMessage());
                }
            }
        }

        extensions.close();
    }

    /**
     * True only when the local value is non-empty, the key is not internal ("_" prefix,
     * regline_photo, id) and the values differ. A null remote value counts as changed.
     */
    private boolean isChangedField(String localValue, String remoteValue, String key) {
        // Ignore non-set values
        if (TextUtils.isEmpty(localValue)) {
            return false;
        }

        // Ignore fields that start with underscore
        if (key.startsWith("_")) {
            return false;
        }

        if (key.equals("regline_photo")) {
            return false;
        }

        if (key.equals("id")) {
            return false;
        }

        return !localValue.equals(remoteValue);
    }

    /**
     * Merges top-level fields (except "data") and the fields of "data" into one map. Inner keys
     * are put later, so they win on clashes. If "data" is missing, the error is logged and the
     * top-level fields are still saved.
     */
    private void addOrUpdateLead(JSONObject leadObject) {

        Iterator<String> keys = leadObject.keys();

        Map<String, String> flattened = new HashMap<>();

        while(keys.hasNext()) {
            String key = keys.next();

            try {
                if (!key.equals("data")) {
                    flattened.put(normalizeKey(key), leadObject.getString(key));
                }
            } catch (JSONException ex) {
                Logger.debug(TAG, "addOrUpdateLead: " + ex.getMessage());
            }
        }

        try {
            JSONObject innerData = leadObject.getJSONObject("data");
            Iterator<String> dataKeys  = innerData.keys();

            while(dataKeys.hasNext()) {
                String key = dataKeys.next();
                try {
                    flattened.put(normalizeKey(key), innerData.getString(key));
                } catch (JSONException ex) {
                    Logger.debug(TAG, "addOrUpdateLead: " + ex.getMessage());
                }
            }
        } catch (JSONException ex) {
            Logger.debug(TAG, "addOrUpdateLead: " + ex.getMessage());
        }

        // Set last so a server field cannot override it. It keeps the saved lead out of the next
        // unsynced batch.
        flattened.put("synchronised", "1");

        // Passes -1L as the serial; syncLead looks up the serial by badge code instead.
        Lead.saveLead(-1L, flattened, 1);
    }

    private boolean isReservedKey(String key) {
        for (String reservedKey : reservedKeys) {
            if (reservedKey.equals(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only "date" is renamed, to the Lead column "timestamp" that addUnsyncedLeads reads.
     */
    private String normalizeKey(String key) {
        switch(key) {
            case "date": return "timestamp";
        }

        return key;
    }

    /**
     * Finds the badge_id of each active, unsynced lead in this pid and refreshes it through
     * syncLead, with no callback and notifyAboutNewLead false.
     */
    private void fetchUnsyncedLeadData() {
        String[] columns = new String[]{"LeadDataExtension.value"};
        // The "key = ?" in the join takes the first argument, "badge_id". The pid follows for the
        // WHERE clause.
        String tables = "Lead JOIN LeadDataExtension ON Lead._id = serial_ref AND key = ?";
        String selection = "Lead.pid = ? AND Lead.active = 1 AND (Lead.synchronised != 1 OR Lead.synchronised is NULL)";
        String[] args = new String[]{"badge_id", StorageManager.getDbName()};
        // Unlike queryUnsyncedLeads, this also matches rows whose synchronised is NULL.
        Cursor unsyncedLeads = getDatabase().query(tables, columns, selection, args, null, null, null);

        while (unsyncedLeads.moveToNext()) {

            String badgeCode = unsyncedLeads.getString(0);
            syncLead(badgeCode, null, false);
        }
        CursorUtils.close(unsyncedLeads);
    }

    /**
     * Builds {"leads": [...]} from the unsynced leads and posts it. The uuid list is captured so
     * only the leads that were sent get marked.
     */
    private void startLeadSync() {
        final JSONArray newLeads =  new JSONArray();
        final List<String> unsyncedLeads = new ArrayList<>();

        addUnsyncedLeads(newLeads, unsyncedLeads);

        JSONObject postData = new JSONObject();

        try {
            postData.put("leads", newLeads);
        } catch (JSONException ex) {
            Logger.debug(TAG, "startLeadSync: " + ex.getMessage());
        }
        ApiRequest.JsonObjectCallback leadSyncCallback = new ApiRequest.JsonObjectCallback() {
            @Override
            public void onJsonObjectReady(boolean ok, JSONObject data) {
                if (ok) {
                    // Marking happens before the response is parsed, so sent leads are marked even
                    // if "leads" is missing from the reply.
                    markSynchronised(unsyncedLeads);
                    try {
                        JSONArray leadDataJson = data.getJSONArray("leads");

                        for (int i = 0; i < leadDataJson.length(); i++) {
                            addOrUpdateLead(leadDataJson.getJSONObject(i));
                        }

                        // Set the new last sync time to now
                        UserPrefs.getDefault().putLong("pref_sync_time", System.currentTimeMillis());

                    } catch (JSONException ex) {
                        Logger.debug(TAG, "startLeadSync: " + ex.getMessage());
                    }

                    // Posted on every successful response, even when parsing stopped part way.
                    EventHub.BusProvider.post(new Marker());
                }
            }
        };

        // On failure the callback does nothing, so the same leads stay unsynced and are sent again
        // next time.
        EbApiRequest.create(ApiEndpoint.lead_sync)
                .setJsonObject(postData)
                .setVersionKey("PREF_LEAD_SYNC_VERSION")
                .setJsonObjectListener(leadSyncCallback)
                .send();
    }

    /**
     * Rows with synchronised NULL or temp = 1 are not returned, because "= 0" does not match NULL
     * in SQL.
     */
    private Cursor queryUnsyncedLeads() {
        String sql = "SELECT " + TextUtils.join(",", Lead.columns) +
                " FROM Lead WHERE pid = ? AND synchronised = 0 AND temp = 0";
        return getDatabase().rawQuery(sql, new String[] {StorageManager.getDbName()});
    }

    private SQLiteDatabase getDatabase() {
        return UserDataDatabase.getInstance().openDatabase();
    }

    /**
     * serial is the lead's _id as a string. The cursor must be closed by the caller.
     */
    public Cursor queryDataExtensions(String serial) {
        final String sql = "SELECT value,key FROM LeadDataExtension WHERE pid = ? AND serial_ref = ?";
        return getDatabase().rawQuery(sql, new String[]{StorageManager.getDbName(), serial});
    }

    public void syncLead(String badgeCode, final FinishCallback callback) {
        syncLead(badgeCode, callback, true);
    }

    /**
     * GETs lead_data for the badge code. On success the response is flattened and, only if a local
     * lead with that badge exists, merged and saved. Unknown badges are not saved. The callback
     * and the Toggle event fire in every case, including after a JSON error.
     */
    public void syncLead(final String badgeCode, final FinishCallback callback, final boolean notifyAboutNewLead) {

        // First fetch the latest data from the Lead data endpoint
        HashMap<String, Object> params = new HashMap<>();
        params.put("badge_id", badgeCode);

        EbApiRequest.create(ApiEndpoint.lead_data)
                .get()
                .setParams(params)
                .setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
                    @Override
                    public void onJsonObjectReady(boolean ok, JSONObject data) {
                        if (ok) {
                            try {
                                final HashMap<String, String> leadData = flattenLeadData(data);
                                final long leadSerial = Lead.findIdByBadgeCode(badgeCode);

                                // If we know about the lead already merge in the local changes
                                if (leadSerial > 0) {

                                    mergeLeadNotes(leadData, leadSerial);

                                    // Mark the lead as synchronised
                                    leadData.put("synchronised", "1");
                                    Lead.saveLead(leadSerial, leadData, 1, notifyAboutNewLead);

                                }
                            } catch (JSONException ex) {
                                Logger.error(TAG, "JSON error", ex);
                            }
                        }

                        // Notify anyone that's listening
                        if (callback != null) {
                            callback.onFinish(ok);
                        }
                        EventHub.BusProvider.post(new Toggle(ok));
                    }
                }).send();
    }

    public void syncInBackground() {
        // Only do this if the app has LeadGen enabled
        if (LeadGenChecker.isLeadGenEnabled(Controller.getContext())) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    fetchUnsyncedLeadData();

                    // Then finally start syncing the Leads as well
                    startLeadSync();
                }
            }).start();

        }
    }

    /**
     * Uses the same rows as the batch, so the count matches what startLeadSync would send.
     */
    public int getUnsyncedCount() {
        Cursor unsynced = queryUnsyncedLeads();
        int count = unsynced.getCount();
        unsynced.close();
        return count;
    }

    public Date getLastSyncTime() {
        long result = UserPrefs.getDefault().getLong("pref_sync_time", -1L);

        // Returns null when no sync has completed, since the default -1 is not positive.
        return result > 0 ? new Date(result) : null;
    }
}
