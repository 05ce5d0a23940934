/*
 * Links the user's social network account to schedule sharing and pulls friends' shared schedules
 * into FriendsDatabase. register runs a chain of asynchronous steps: with no stored social network
 * id it hands over to the subclass's requestSocialNetworkId, otherwise authorize, then
 * enableService, which sets share_my_schedule in the profile and calls the subclass's
 * fetchFriendsSchedule; syncFriends turns a friend_share response into per-friend entity ids.
 * deregister uses the same steps as a refresh, entering at whichever step is still missing and
 * refetching only when the last successful sync is older than the configured interval. State is
 * kept in GlobalSettings, SyncPrefs and UserPrefs rather than in fields.
 */
package com.pritelor.core.sharing;

import android.text.TextUtils;

import com.pritelor.config.ApiEndpoints;
import com.pritelor.config.AppConfig;
import com.pritelor.core.mvp.ActivityBinder;
import com.pritelor.core.util.Logger;
import com.pritelor.core.util.ResourceUtil;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.model.EntityType;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.callbacks.SyncResultCallback;
import com.selbero.azimov.navigation.FriendFavorites;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.EbApiRequest;
import com.selbero.azimov.services.SocialNetworkAuthRequest;
import com.selbero.azimov.services.SyncLoginRequest;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.storage.FriendsDatabase;
import com.selbero.azimov.util.ApiAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the id step, the friend fetch, the error text and onSyncResult, which receives
 * the outcome of unregister.
 */
public abstract class FriendScheduleSync implements ActivityBinder {

    /**
     * Stores System.currentTimeMillis() of the last successful friend_share request; absent reads
     * as 0, meaning never synced.
     */
    private static final String PREF_LAST_SYNC = "pref_share_my_sched_last_sync";


    private long getLastSyncTime() {
        return UserPrefs.getDefault().getLong(PREF_LAST_SYNC, 0L);
    }

    /**
     * Called only from a successful friend_share response, so failed attempts don't delay the next
     * refresh.
     */
    private void recordSyncTime() {
        UserPrefs.getDefault().putLong(PREF_LAST_SYNC, System.currentTimeMillis());
    }

    @Override
    public void register(final SyncResultCallback callback) {
        //kick off the social network flow if the profile id has not been
        //fetched yet
        final String socialNetworkId = getSocialNetworkId();
        // An empty or missing id starts at the id step; otherwise the stored id is reused and
        // authorization runs straight away.
        if (TextUtils.isEmpty(socialNetworkId)) {
            Logger.logWarning(this, "Step1: get social network id and email => empty...");
            requestSocialNetworkId(callback);
        } else {
            Logger.logWarning(this, "Step1: get social network id and email => ok");
            authorize(callback);
        }
    }

    /**
     * @param result   = true for success
     *                 = false for errors
     *                 may be null
     * @param callback client callback
     */
    public abstract void onSyncResult(final Boolean result, final SyncResultCallback callback);

    /**
     * Final, so every subclass clears sharing the same way; the result goes through onSyncResult
     * instead of straight to the callback.
     */
    @Override
    public final void unregister(final SyncResultCallback callback) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("share_my_schedule", "0");

        // update profile
        AttendeeApi.getInstance().updateProfile(params, null, AttendeeApi.getInstance().isAttendeeListEnabled(), new FinishCallback() {
            @Override
            public void onFinish(Boolean ok) {
                // ok can be null; only true clears the local share flag, while onSyncResult gets
                // ok unchanged.
                if (ok != null && ok) {
                    SyncPrefs.setShareScheduleEnabled(false);
                }

                onSyncResult(ok, callback);
            }
        });

    }

    @Override
    public boolean isEnabled() {
        // All three must hold: sharing allowed by AppConfig, turned on in SyncPrefs, and a social
        // network id stored.
        return AppConfig.isEnableShareMySchedule()
                && SyncPrefs.isShareScheduleEnabled()
                && !TextUtils.isEmpty(getSocialNetworkId());
    }

    @Override
    public void deregister(final SyncResultCallback callback) {
        Logger.logWarning(this, "sync");
        final GlobalSettings settings = GlobalSettings.getInstance();
        // Offline, or online with a recent enough sync, no branch returns and the method ends with
        // a null result and getErrorMessage().
        if (ApiAuth.isOnline()) {
            // get `social network` related data
            if (!settings.contains("Sync_social_network_id") || !settings.contains("Sync_social_network_email")) {
                // ask social network id and email
                requestSocialNetworkId(callback);
                return;
            }

            // With id and email known but no sync token, the whole register flow runs again, which
            // re-checks the id and then authorizes.
            if (!SyncPrefs.hasSyncToken()) {
                // ask for user's credentials
                register(callback);
                return;
            }

            // check for last sync time
            long lastSync = getLastSyncTime();
            // Seconds are multiplied by 1000 to compare with millis; e.g. with an interval of 300
            // s, a sync 200 s ago is left alone and one 400 s ago triggers fetchFriendsSchedule.
            if (lastSync <= 0 || (System.currentTimeMillis() - lastSync) > (1000 * ApiEndpoints.shareScheduleFrequencySecs())) {
                fetchFriendsSchedule(callback);
                return;
            }
        }

        //not online or did not pass the above logic
        callback.onResult(null, getErrorMessage());
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String getName() {
        return ResourceUtil.getLocalizedString("share_my_sched_no_friend");
    }

    // get friends list
    protected abstract void fetchFriendsSchedule(final SyncResultCallback callback);

    /**
     * The user's id at the social network.
     */
    @Override
    public String getId() {
        // Null until an id has been stored in GlobalSettings.
        return getSocialNetworkId();
    }

    protected String getSocialNetworkId() {
        // The cast selects the getString overload with a String default, so a missing key gives
        // null.
        return GlobalSettings.getInstance().getString("Sync_social_network_id", (String) null);
    }

    /**
     * Used as the message for failed authorize and enableService steps and for deregister's
     * fall-through.
     */
    protected abstract String getErrorMessage();

    /**
     * Called by register when no id is stored and by deregister when the id or email is missing.
     */
    protected abstract void requestSocialNetworkId(final SyncResultCallback callback);

    /**
     * Ids are sent as one stringified JSON array; e.g. {"a","b"} becomes ["a","b"]. The response
     * is read as an object keyed by friend id whose values map list names to entity entries.
     */
    protected void syncFriends(final String[] ids, final SyncResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        //friend profile ids should be sent as a stringified json array
        params.put("ids", new JSONArray(Arrays.asList(ids)).toString());

        // The listener receives the request's outcome; callback may be null and is checked before
        // each report.
        EbApiRequest.create(ApiEndpoint.friend_share).setParams(params).setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
            @Override
            public void onJsonObjectReady(boolean success, JSONObject response) {
                if (success) {
                    // The time is recorded before parsing, so a response with malformed friends
                    // still counts as a sync.
                    recordSyncTime();

                    // build friends list
                    ArrayList<FriendFavorites> friends = new ArrayList<>();

                    // collect friend ids
                    Iterator<String> friendIds = response.keys();
                    while (friendIds.hasNext()) {
                        // iterate on friends
                        try {
                            // get friend data
                            String friendId = friendIds.next();
                            // A friend whose value is not an object throws here and is skipped;
                            // the other friends still load.
                            JSONObject friendJson = response.getJSONObject(friendId);

                            // create new entry
                            FriendFavorites friend = new FriendFavorites(friendId);

                            // get friend's entities
                            Iterator<String> entityTypes = friendJson.keys();
                            while (entityTypes.hasNext()) {
                                // Errors are caught per key: a bad entry ends that list where it
                                // stands, keeping ids already added and the friend's other keys.
                                try {
                                    // get entity list
                                    String entityType = entityTypes.next();
                                    EntityType schedEntityType = EntityType.INVALID;
                                    // Only these four keys map to an entity type; any other key
                                    // stays INVALID and goes to the user branch.
                                    switch (entityType) {
                                        case "schedule_list":
                                            schedEntityType = EntityType.EVENT;
                                            break;
                                        case "index_list":
                                            schedEntityType = EntityType.INDEX;
                                            break;
                                        case "venue_list":
                                            schedEntityType = EntityType.VENUE;
                                            break;
                                        case "attendee_list":
                                            schedEntityType = EntityType.ATTENDEE;
                                            break;
                                    }
                                    if (!schedEntityType.equals(EntityType.INVALID)) {
                                        // add entity ids to friend schedule
                                        JSONArray entityIdsArray = friendJson.optJSONArray(entityType);
                                        // optJSONArray returns null when the key is not an array,
                                        // so that case adds no entity ids.
                                        for (int ii = 0; entityIdsArray != null && ii < entityIdsArray.length(); ++ii) {
                                            JSONObject entityJson = entityIdsArray.getJSONObject(ii);
                                            // Only entries whose active field reads "1" are added;
                                            // e.g. {"id":"42","active":"0"} is dropped. A missing
                                            // active or id field throws and ends that list.
                                            if (entityJson.getString("active").equals("1")) {
                                                friend.addSerial(schedEntityType, entityJson.getString("id"));
                                            }
                                        }
                                    } else {
                                        //Any other property: take the user's profile id from
                                        //the "user" object, if present
                                        JSONObject tmpUserObj=friendJson.optJSONObject("user");
                                        // This branch runs once per unmapped key, so several such
                                        // keys set the same attendee id again.
                                        if (tmpUserObj != null) {
                                            friend.setAttendeeId(tmpUserObj.getString("id"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    Logger.logWarning(this, "Error parsing friend data");
                                }
                            }

                            // add to list
                            friends.add(friend);
                        } catch (JSONException e) {
                            Logger.logWarning(this, "Error parsing friend");
                        }
                    }

                    // update friends database
                    FriendsDatabase.getInstance().updateShareFlags((Collection) friends);

                    Logger.logWarning(this, "Step5: sync friends schedule => ok");
                    // Both outcomes report through the callback when one is given; parse errors
                    // above don't change the success result.
                    if (callback != null) {
                        callback.onResult(true, null);
                    }
                } else {
                    Logger.logWarning(this, "Step5: sync friends schedule => nok");
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                }
            }
        }).send();
    }

    /**
     * Turns sharing on in the profile; only a confirmed update sets the local flag and continues
     * to fetchFriendsSchedule, otherwise the flow ends with getErrorMessage().
     */
    protected void enableService(final SyncResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("share_my_schedule", "1");

        // update profile
        AttendeeApi.getInstance().updateProfile(params, null, false, new FinishCallback() {
            @Override
            public void onFinish(Boolean ok) {
                // profile update OK ?
                if (ok) {
                    Logger.logWarning(this, "Step3: enable service => ok");

                    // mark sync enabled
                    SyncPrefs.setShareScheduleEnabled(true);

                    // start fetching friends' ...
                    fetchFriendsSchedule(callback);
                } else {
                    Logger.logWarning(this, "Step3: enable service => nok");
                    if (callback != null) {
                        callback.onResult(false, getErrorMessage());
                    }
                }
            }
        });
    }

    protected void authorize(final SyncResultCallback callback) {
        // Success continues to enableService; both failure paths end the flow with false.
        SocialNetworkAuthRequest.authorize(new SyncLoginRequest.LoginCallback() {
            @Override
            public void onError() {
                // An error keeps the stored social network id, unlike a false onComplete below.
                Logger.logWarning(this, "Step2: authorize => nok");
                if (callback != null) {
                    callback.onResult(false, getErrorMessage());
                }
            }

            @Override
            public void onComplete(boolean success, final int code) {
                if (success) {
                    Logger.logWarning(this, "Step2: authorize => ok");
                    enableService(callback);
                } else {
                    // A rejected authorization drops the stored id, so the next register starts at
                    // the id step again and isEnabled turns false.
                    Logger.logWarning(this, "Step2: authorize => nok");
                    // reset social network id
                    GlobalSettings.getInstance().remove("Sync_social_network_id");
                    if (callback != null) {
                        String message;
                        if (code == 3001) {
                            // 3001: the account is already linked
                            message = Controller.getApplication().getString(R.string.share_my_sched_account_already_linked);
                        } else {
                            // Any other code gets the subclass's generic message.
                            message = getErrorMessage();
                        }
                        callback.onResult(false, message);
                    }
                }
            }
        });
    }

}
