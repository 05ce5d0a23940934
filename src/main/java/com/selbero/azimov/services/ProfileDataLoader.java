/*
 * Fetches one attendee's profile data from the attendee_data endpoint and stores it locally.
 * load() first reads the profile's AttendeeSyncTime into isCached. fetchProfile then sends a
 * request carrying profile_user_id, unless isCached is true or the device is offline. On success,
 * a background thread writes each top-level JSON object as an AuxAttendeeData row for that
 * profile, records the sync time and posts a Spacer event on the bus.
 */
package com.selbero.azimov.services;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.data.AttendeeSyncTime;
import com.selbero.azimov.data.AuxAttendeeData;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.filter.Spacer;
import com.selbero.azimov.filter.SwitchState;
import com.selbero.azimov.util.ApiAuth;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDataLoader {

    private static final String TAG = ProfileDataLoader.class.toString();

    private String profileUserId;

    /**
     * Set by loadCacheState from AttendeeSyncTime.isExpired(); while true, fetchProfile sends
     * nothing.
     */
    private boolean isCached;

    public ProfileDataLoader(String profileUserId) {
        this.profileUserId = profileUserId;
    }

    public static boolean isEventbaseReady() {
        return AppConfig.isAttendeeJsonDataExtensions();
    }

    private void fetchProfile() {
        if (!isCached) {
            // Shows an error and does nothing when offline; SwitchState(true) and SwitchState(false)
            // bracket the request on the event bus.
            if(ApiAuth.ensureOnline(R.string.error_attendee_data_no_internet)) {
                EventHub.BusProvider.post(new SwitchState(true));

                EbApiRequest request = EbApiRequest.create(ApiEndpoint.attendee_data);
                request.get();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("profile_user_id", profileUserId);
                request.setParams(params);
                request.setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
                    @Override
                    public void onJsonObjectReady(boolean success, final JSONObject json) {
                        EventHub.BusProvider.post(new SwitchState(false));

                        if (success) {
                            // Parsing and database inserts run on a new thread rather than in the
                            // callback, so Spacer is posted from that thread after saveCache.
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    saveProfileFields(json);
                                    saveCache();
                                    // notify listeners that the data has changed
                                    EventHub.BusProvider.post(new Spacer());
                                }
                            });
                            t.start();
                        }
                    }
                });

                request.send();
            }
        }
    }

    private void loadCacheState() {
        AttendeeSyncTime attendeeTime = new AttendeeSyncTime(profileUserId);
        isCached = attendeeTime.isExpired();
    }

    public void load() {
        // The flag must be loaded before fetchProfile reads it, or a stale or default false value
        // decides whether to fetch.
        loadCacheState();
        fetchProfile();
    }

    /**
     * Persists attendee data to the database
     *
     * @param json containing profile data
     */
    public void saveProfileFields(JSONObject json) {
        // Each top-level value must be a JSON object; a key with any other value throws, is
        // printed and skipped, and the loop goes on with the next key.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject extensionJson;
            try {
                extensionJson = json.getJSONObject(key);

                AuxAttendeeData extension = new AuxAttendeeData(profileUserId, key, extensionJson);
                extension.insert();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveCache() {
        // Save timestamp
        AttendeeSyncTime time = new AttendeeSyncTime(profileUserId);
        // Runs only after the fields are saved, so the stored time is what loadCacheState checks
        // before the next fetch.
        time.saveSyncTime();
    }

}
