package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.favorites.DirectMessageStore;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs attendee messaging operations such as:
 * <ul>
 * <li>send email</li>
 * <li>mark a message as read.</li>
 * </ul>
 */
public class AttendeeMessagingApi {

    /**
     * Singleton instance
     */
    protected static AttendeeMessagingApi instance;

    /**
     * Hidden construct for singleton
     */
    protected AttendeeMessagingApi() {

    }

    /**
     * Gets the single instance for the attendee api
     */
    public static AttendeeMessagingApi getInstance() {
        // Lazy creation without synchronization, so two threads calling this at the same time can
        // each build an instance; only the last assignment is kept.
        if (instance == null) {
            instance = new AttendeeMessagingApi();
        }

        return instance;
    }

    /**
     * Saves the user's opt in/out flag for a messaging type in the profile.
     *
     * @param allow allow to send messaging if true
     */
    private void saveFlag(boolean allow, final FinishCallback callback, final String key) {
        // The flag is sent through the normal profile update, and the local copy is written only
        // after the server accepts it.
        HashMap<String, String> data = new HashMap<>(3);
        final String flag =  allow ? "1" : "0";
        data.put(key, flag);
        AttendeeApi.getInstance().updateProfile(data, null, true, new FinishCallback() {
            @Override
            public void onFinish(Boolean success) {
                // A null success counts as failure, so the local sync prefs keep their old value
                // and reads still use the last confirmed flag.
                if (success != null && success.booleanValue()) {
                    SyncPrefs.setUserData(key, flag);
                }
                // The caller's callback is optional and gets the raw result, null included.
                if (callback != null) {
                    callback.onFinish(success);
                }
            }
        });
    }

    /**
     * Checks if email messaging is enabled
     *
     * @return true if email messaging is enabled
     */
    public static boolean canSendEmail(Context context) {
        return FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.attendee_messaging_email);
    }

    /**
     * Checks if user supports email messages
     *
     * @param context
     * @param userData user data
     * @return true if user has email
     */
    public static boolean hasEmailIn(Context context, EventAttendee userData) {
        // Only the exact value "1" counts as having email; null, empty, "0" or any other text
        // gives false. A null userData is not checked here and would throw.
        String hasEmail = userData.getDataExtensionByKey("has_email");
        return !TextUtils.isEmpty(hasEmail) && hasEmail.equals("1");
    }

    /**
     * Find out if profile associated with given user data allows instant messaging
     *
     * @param userData user data
     * @return true if profile allows instant messaging
     */
    public static boolean allowsInstantIn(EventAttendee userData) {
        if (userData == null) {
            return false;
        }
        // get the current value
        String allow = userData.getDataExtensionByKey("allow_instant");
        // Same rule as the email flags: only the exact value "1" means allowed, so a missing
        // extension reads as opted out.
        return !TextUtils.isEmpty(allow) && allow.equals("1");
    }

    /**
     * Checks if user allows instant messaging
     */
    public static boolean isInstantAllowed() {
        UserPrefs prefs = UserPrefs.getDefault();
        // mandatory prefs reading
        boolean mandatoryProfileRead = prefs.getBoolean("pref_read_profile_from_db", false);
        Boolean result = null;
        // Unless the preference forces a profile read, the locally saved flag wins, because
        // saveFlag writes it as soon as the server confirms a change.
        if (!mandatoryProfileRead) {
            // read from sync prefs first
            String allowPref = SyncPrefs.getUserData("allow_instant");
            if (!TextUtils.isEmpty(allowPref)) {
                // An empty local value stays null here, so the cached profile is used instead of
                // treating empty as opted out.
                result = allowPref.equals("1");
            }
        }
        if (result == null) {
            // fallback to profile
            EventAttendee userData = AttendeeApi.getInstance().getCachedProfile();
            // allowsInstantIn handles a null cached profile by returning false.
            result = allowsInstantIn(userData);
        }
        return result;
    }

    /**
     * Checks if instant messaging is enabled
     *
     * @return true if instant messaging is enabled
     */
    public static boolean canSendInstant(Context context) {
        return FeatureFlags.getInstance().isEnabled(FeatureFlags.Feature.attendee_messaging_instant);
    }

    /**
     * Checks if user allows email messages
     *
     * @param context
     * @param userData user data
     * @return true if user allows email messaging
     */
    public static boolean allowsEmailIn(Context context, EventAttendee userData) {
        if (userData == null) {
            return false;
        }

        // get the current value
        String allow = userData.getDataExtensionByKey("allow_email");

        return !TextUtils.isEmpty(allow) && allow.equals("1");
    }

    /**
     * Checks if user allows email messages
     *
     * @param context
     * @return true if email messaging is allowed
     */
    public static boolean isEmailAllowed(Context context) {
        EventAttendee userData = AttendeeApi.getInstance().getCachedProfile();
        return allowsEmailIn(context, userData);
    }

    /**
     * <p>
     * Opt out/in of instant message
     *
     * @param optOut indicates if user opts in (allow = true) or opts out
     */
    public void setInstantAllowed(boolean optOut, final FinishCallback callback) {
        // The argument is passed straight through as the allow value, so true stores "1" and opts
        // in.
        saveFlag(optOut, callback, "allow_instant");
    }

    /**
     * <p>
     * Opt out/in of email messages
     *
     * @param optOut indicates if user opts in (allow = true) or opts out
     */
    public void setEmailAllowed(boolean optOut, final FinishCallback callback) {
        // The argument is passed straight through as the allow value, so true stores "1" and opts
        // in.
        saveFlag(optOut, callback, "allow_email");
    }

    /**
     * Checks if the current user's profile has an email
     *
     * @return true if it has email
     */
    public boolean hasEmail(Context context) {
        EventAttendee userData = AttendeeApi.getInstance().getCachedProfile();
        return userData != null && hasEmailIn(context, userData);
    }

    /**
     * <p>Sends email</p>
     *
     * @param recipientId recipient id
     * @param subject     message subject
     * @param messageText message content
     */
    public void sendEmail(long recipientId, String subject, String messageText, final FinishCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>(3);
        // The recipient id is sent as a string, not a number.
        params.put("recipient_id", Long.toString(recipientId));
        params.put("subject", subject);
        params.put("message", messageText);

        EbApiRequest request = EbApiRequest.create(ApiEndpoint.message_email);
        request.setParams(params);
        request.setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
            @Override
            public void onJsonObjectReady(boolean success, JSONObject jsonObject) {
                // The callback is called without a null check, so this method needs a non-null
                // callback.
                callback.onFinish(success);
            }
        });

        request.send();
    }

    /**
     * Syncs any direct messages with remote api
     */
    public void syncDirectMessages(final Context context) {
        // Leaves without any network call when instant messaging is off or there is no local
        // database yet.
        if (!canSendInstant(context)) {
            return;
        }
        if (!AttendeeApi.getInstance().isDbPresent()) {
            return;
        }
        final long attendeeId = AttendeeApi.getInstance().getAttendeeId();
        
        // sync the unsynced messages
        Cursor cursor = DirectMessageStore.getUnsynchronised(context);
        // Keeps the local row ids so that only the messages uploaded in this request are marked
        // synced after the server confirms.
        final List<Integer> ids = new ArrayList<>(cursor.getCount());
        EbApiRequest request = EbApiRequest.create(ApiEndpoint.message_sync);
        Map<String, Object> params = new HashMap<>();
        JSONArray array = new JSONArray();
        if (cursor.getCount() > 0) {
            try {
                int index = 0;
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    int recipientId = cursor.getInt(1);
                    // Column 2 of the unsynced cursor is skipped; the columns read here are 0 id,
                    // 1 recipient, 3 text, 4 sent date and 5 uuid.
                    String message = cursor.getString(3);
                    String sent = cursor.getString(4);
                    String uuid = cursor.getString(5);
                    ids.add(id);

                    JSONObject messageJson = new JSONObject();
                    messageJson.put("sender_id", attendeeId);
                    messageJson.put("recipient_id", recipientId);
                    messageJson.put("message", message);
                    // Dates are stored in the database format and converted to ISO 8601 for the
                    // payload.
                    messageJson.put("timestamp", DateUtil.formatIso8601(DateUtil.parseDatabaseDate(sent)));
                    messageJson.put("uuid", uuid);

                    array.put(index, messageJson);
                    index++;
                }
            } catch (JSONException ex) {
                Logger.error("AttendeeMessagingApi", "Error when building the direct messages JSON payload", ex);
                // On a JSON error the method returns early, so the cursor is left open and nothing
                // is sent.
                return;
            }
        } else {
            // nothing to upload, only fetch the messages
            params.put("user_id", AttendeeApi.getInstance().getAttendeeId());
            // With no pending messages the request becomes a GET that only downloads messages. The
            // "messages" parameter below is still added as an empty array.
            request.get();
        }
        cursor.close();
        // update
        params.put("messages", array.toString());
        request.setParams(params);
        // The version key makes the server return only messages newer than the last saved sync
        // version.
        request.setVersionKey("PREF_DIRECT_MESSAGES_SYNC_VERSION");
        request.setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
            @Override
            public void onJsonObjectReady(boolean success, JSONObject jsonObject) {
                if (success) {
                    try {
                        JSONArray array = jsonObject.getJSONArray("messages");
                        if (array.length() > 0) {
                            int senderId, recipientId;
                            boolean sentByMe = false;
                            String message, timestamp, uuid;
                            boolean inserted = false;
                            boolean hasIncoming = false;
                            List<Integer> contacts = new ArrayList<>(array.length());
                            for (int i=0; i<array.length(); i++) {
                                JSONObject msg = array.getJSONObject(i);
                                senderId = msg.getInt("sender_id");
                                recipientId = msg.getInt("recipient_id");
                                // For messages this user sent, the recipient is stored as the
                                // contact, so each conversation is filed under the other person.
                                if (senderId == attendeeId) {
                                    sentByMe = true;
                                    senderId = recipientId;
                                } else {
                                    sentByMe = false;
                                }

                                message = msg.getString("message");
                                timestamp = msg.getString("timestamp");
                                uuid = msg.getString("uuid");

                                // Only messages that are actually stored count toward the event;
                                // this call returning false for messages already saved is what
                                // lets repeated syncs skip duplicates.
                                if (DirectMessageStore.insertReceivedMessage(context, senderId, sentByMe, message, timestamp, uuid)) {
                                    inserted = true;
                                    // The contact list can hold the same contact more than once
                                    // when several new messages come from one conversation.
                                    contacts.add(senderId);
                                    if (!sentByMe) {
                                        hasIncoming = true;
                                    }
                                }
                            }

                            if (inserted) {
                                EventHub.BusProvider.getBus().post(new DirectMessagesReceivedEvent(hasIncoming, contacts));
                            }
                        }
                        // Runs only after a successful response. On failure the ids stay unsynced
                        // and are uploaded again on the next sync.
                        if (!ids.isEmpty()) {
                            // mark those messages as synced
                            DirectMessageStore.markSynchronised(context, ids);
                            EventHub.BusProvider.getBus().post(new DirectMessagesSyncedEvent());
                        }
                    } catch (JSONException ex) {
                        Logger.error("AttendeeMessagingApi", "Error when reading the direct messages sync response", ex);
                    }
                }
            }
        });

        request.send();
    }

    /**
     * Marks a message as read
     *
     * @param context context
     * @param messageId the message id
     */
    public void markMessageRead(Context context, int messageId) {
        // The store is updated before the event is posted, so listeners that re-query see the
        // message as read.
        DirectMessageStore.markRead(context, messageId);

        MessageReadEvent event = new MessageReadEvent(messageId);
        EventHub.BusProvider.getBus().post(event);
    }

    /**
     * Event fired when new direct messages were stored after a sync
     */
    public static class DirectMessagesReceivedEvent {
        public boolean hasIncoming;
        /**
         * Despite its name, this field holds contact ids, not message ids.
         */
        public List<Integer> messageIds;
        /**
         * Constructor
         * @param hasIncoming indicates if there is any incoming messages
         * @param messageIds ids of the contacts whose conversations got new messages
         */
        public DirectMessagesReceivedEvent(boolean hasIncoming, List<Integer> messageIds) {
            this.hasIncoming = hasIncoming;
            this.messageIds = messageIds;
        }
    }

    /**
     * Event fired when instant messages were synced with the server
     */
    public static class DirectMessagesSyncedEvent {

    }

    /**
     * Message read event sent on the event bus
     */
    public static class MessageReadEvent {

        /**
         * Message id
         */
        public int messageId;

        /**
         * Constructor
         * @param messageId message id to send
         */
        public MessageReadEvent(int messageId) {
            this.messageId = messageId;
        }
    }

}
