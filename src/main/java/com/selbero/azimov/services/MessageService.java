/*
 * A process-wide service that moves social-feed messages, comments, likes and message-detail
 * deletions between local stores and the server. Outgoing posts wrap one item in a
 * {"messages":[...]} body and send it through EbApiRequest. A success, or a 404 or 409 status
 * accepted by the validator, marks the local record as synced. Fetches parse the returned
 * "messages" array on a new thread and save the parsed messages to messageStore. When asked, they
 * also record the uuid of the last displayable message, then post Flag(true) on the bus and call
 * back. Background sync jobs share one single-thread scheduled executor, so they run one after
 * another in submission order. The likes job is delayed by likeDelaySeconds.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.favorite.ValueFilter;
import com.selbero.azimov.filter.Flag;
import com.selbero.azimov.database.MessageDraft;
import com.selbero.azimov.navigation.Picture;
import com.selbero.azimov.navigation.PictureUploadTask;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.EventItem;
import com.selbero.azimov.data.LikeStore;
import com.selbero.azimov.data.Message;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.HashtagSpans;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService {
    private static final String TAG = "com.selbero.azimov.services.af";
    private final com.selbero.azimov.storage.MessageStore messageStore = new com.selbero.azimov.storage.MessageStore();
    private final com.selbero.azimov.storage.SocialCommentDao commentStore = new com.selbero.azimov.storage.SocialCommentDao();
    /**
     * Created on the first getInstance() call; the constructor is private, so getInstance is the
     * only way to get an instance.
     */
    private static MessageService instance;

    /**
     * Kept so that each syncPendingMessages call can cancel, with interruption, a run still
     * pending or in progress.
     */
    private Future<?> syncFuture;

    /**
     * Kept so that each scheduleLikesSync call cancels the pending job and restarts the delay, so
     * a burst of like changes leads to one sync run.
     */
    private ScheduledFuture<?> likesFuture;

    /**
     * Having one thread means syncAll's jobs never overlap, and a long job delays the ones after
     * it.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    /**
     * Delay before a scheduled likes sync starts, passed to the executor in seconds.
     */
    private long likeDelaySeconds = 5;

    public static MessageService getInstance() {
            if (instance == null) {
                instance = new MessageService();
            }
        return instance;
    }

    private MessageService() {
    }

    /**
     * Returns null when sender_id is missing or not an int, or when the sender has no serial,
     * unless AppConfig allows invalid attendees. It also returns null when timestamp, uuid or
     * visible is missing. With the config flag set and sender_id missing, a message with a null
     * author is built.
     */
    private Message parseMessage(final JSONObject messageJson) {
        EventAttendee author = null;
        try {
            int authorId = messageJson.getInt("sender_id");
            author = new EventAttendee(authorId);
        } catch (JSONException e) {
            Logger.warn(TAG, "Invalid attendee json", e);
        }

        // && binds tighter than ||, so the config flag alone is enough to accept the message.
        if (author != null && author.hasSerial() || AppConfig.isAllowInvalidAttendees()) {

            try {
                Date date = DateUtil.parseIso8601(messageJson.getString("timestamp"));
                // optInt falls back to 0 when "likes" is an array, so the numeric count is only
                // used when no array is sent. For example, "likes": 7 gives 7, while "likes": [a,
                // b] gives 0 here and is then replaced by 2.
                int likeCount = messageJson.optInt("likes", 0);
                String text = messageJson.optString("message", "");

                JSONObject primaryPictureJson = messageJson.optJSONObject("picture");
                Picture primary = primaryPictureJson != null ? new Picture(primaryPictureJson) : null;

                JSONObject secondaryPictureJson = messageJson.optJSONObject("picture_big");
                Picture secondary = secondaryPictureJson != null ? new Picture(secondaryPictureJson) : null;

                int commentCount = messageJson.optInt("comments", 0);
                String uuid = messageJson.getString("uuid");
                // parent_uuid becomes null when it is absent, which is the case for top-level
                // messages.
                String parentUuid = messageJson.optString("parent_uuid", null);


                List<Message.Attendee> simpleLikes = parseLikes(messageJson.optJSONArray("likes"));
                if (simpleLikes.size() > 0) {
                    likeCount = simpleLikes.size();
                }


                // Comments follow the same rule as likes: a non-empty parsed array replaces the
                // numeric "comments" count, and an empty or missing array leaves that count in
                // place.
                List<EventItem> comments = parseComments(messageJson.optJSONArray("comments"), uuid);
                if (comments.size() > 0) {
                    commentCount = comments.size();
                }

                boolean isAuthorAnonymous = messageJson.optBoolean("anonymous");
                List<String> hashtags = parseTags(messageJson.optJSONArray("hashtags"));

                // isFlagged is true only when "visible" is exactly 1; a missing "visible" throws
                // and drops the whole message.
                boolean isFlagged = messageJson.getInt("visible") == 1;

                return new Message(uuid, parentUuid, author, date, likeCount, commentCount, primary, secondary, text, simpleLikes, comments, isAuthorAnonymous, hashtags, isFlagged, null);

            } catch (JSONException e) {
                Logger.warn(TAG, "Invalid message json", e);
            }
        }
        return null;
    }

    /**
     * A null array gives an empty list; empty strings and entries that cannot be read as strings
     * are skipped, and the order is kept.
     */
    private List<String> parseTags(final JSONArray hashtags) {
        List<String> tags = new ArrayList<String>();
        if (hashtags == null) {
            return tags;
        }
        for (int i = 0, l = hashtags.length(); i < l; i++) {
            try {
                String value = hashtags.getString(i);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                tags.add(value);
            } catch (JSONException e) {
                Logger.error(TAG, "Error getting tag", e);
            }
        }

        return tags;
    }
    /**
     * Every listed field is required, so a missing field drops only that comment. A comment is
     * kept when its sender has a serial or when AppConfig allows invalid comment authors. The
     * enclosing message uuid is passed as each comment's parent, and synced is always true because
     * the comment came from the server.
     */
    private List<EventItem> parseComments(final JSONArray commentsJson, final String messageUuid) {
        List<EventItem> comments = new ArrayList<>();
        if (commentsJson == null) {
            return comments;
        }
        for (int i = 0, l = commentsJson.length(); i < l; i++) {
            EventItem comment;
            try {
                JSONObject commentJson = commentsJson.getJSONObject(i);
                Date date = DateUtil.parseIso8601(commentJson.getString("timestamp"));
                // Here "anonymous" is read as an int, where 1 means anonymous, unlike the
                // message-level optBoolean.
                boolean isSenderAnonymous = commentJson.getInt("anonymous") == 1;
                long attendeeId = commentJson.getLong("sender_id");
                EventAttendee author = new EventAttendee(attendeeId);
                String name = commentJson.getString("status");
                String commentUuid = commentJson.getString("uuid");
                String text = commentJson.getString("message");
                boolean synced = true;
                boolean visible = commentJson.getInt("visible") == 1;
                if (author.hasSerial() || AppConfig.isPsnCommentsAllowInvalid()) {
                    comment = new EventItem(commentUuid, text, name, author, isSenderAnonymous, date, synced, messageUuid, visible);
                    comments.add(comment);
                }
            } catch (JSONException e) {
                Logger.warn(TAG, "Comment json invalid", e);
            }
        }
        return comments;
    }

    /**
     * Each entry needs both "name" and "attendee_id"; entries missing either are logged and
     * skipped, and a null array gives an empty list.
     */
    private List<Message.Attendee> parseLikes(final JSONArray likesJson) {
        List<Message.Attendee> likes = new ArrayList<>();
        if (likesJson == null) {
            return likes;
        }
        for (int i = 0, l = likesJson.length(); i < l; i++) {
            try {
                JSONObject likeJson = likesJson.getJSONObject(i);
                String name = likeJson.getString("name");
                long id = likeJson.getLong("attendee_id");
                Message.Attendee comment = new Message.Attendee();
                comment.name = name;
                comment.attendeeId = id;
                likes.add(comment);
            } catch (JSONException e) {
                Logger.warn(TAG, "Like comment invalid format", e);
            }
        }
        return likes;
    }

    /**
     * Shared by postMessage and postComment, so both send uuid, message text and an ISO 8601
     * timestamp in the same shape.
     */
    private void fillMessageJson(final MessageDraft message, final JSONObject messageJson) throws JSONException {
        messageJson.put("uuid", message.getUuid());
        messageJson.put("message", message.getText());
        messageJson.put("timestamp", DateUtil.formatIso8601(message.getDate()));
    }


    /**
     * Picture objects are added only when present. On a JSONException the method logs and returns
     * without sending anything, so nothing is stored locally either.
     */
    public void postMessage(final Message message) {
        JSONObject body = new JSONObject();
        JSONArray jsonMessages = new JSONArray();
        JSONObject messageJson = new JSONObject();
        try {
            fillMessageJson(message, messageJson);
            Picture primary = message.getPrimaryImage();
            if (primary != null) {
                JSONObject primaryPictureJson = primary.toJson();
                messageJson.put("picture", primaryPictureJson);
            }
            Picture secondary = message.getSecondaryImage();
            if (secondary != null) {
                JSONObject secondaryPictureJson = secondary.toJson();
                messageJson.put("picture_big", secondaryPictureJson);
            }

            // The array is added to the body before it is filled, which still works because the
            // JSONObject holds the same array instance.
            body.put("messages", jsonMessages);
            jsonMessages.put(messageJson);
        } catch (JSONException e) {
            Logger.error(TAG, "Invalid message created", e);
            return;
        }

        EbApiRequest.create(ApiEndpoint.psn_messages)
                .setJsonObject(body)
                .setValidator(new ValueFilter() {
                    @Override
                    public boolean accepts(final int code) {
                        // A 404 or 409 counts as handled: the message is stored exactly as on
                        // success, and the validator returns true.
                        if (isRetryableStatus(code)) {
                            messageStore.store(message, false, true);
                            return true;
                        }

                        return false;
                    }
                })
                .setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
                    @Override
                    public void onJsonObjectReady(final boolean success, final JSONObject jsonObject) {
                        if (success) {
                            messageStore.store(message, false, true);
                        } else {
                            // On failure nothing is stored, so the message is not saved by this
                            // call.
                            MessageFactory.createToast().setTextRes(R.string.error_posting_message_failed).show();
                        }
                    }
                })
                .send();

    }

    /**
     * Sends a comment as a single-message post whose "parent_uuid" is taken from
     * comment.getType(). Both a success and a 404 or 409 mark it synced in commentStore, which
     * stops syncComments from sending it again.
     */
    public void postComment(final EventItem comment) {
        JSONObject body = new JSONObject();
        JSONArray jsonMessages = new JSONArray();
        JSONObject messageJson = new JSONObject();
        try {
            fillMessageJson(comment, messageJson);

            messageJson.put("parent_uuid", comment.getType());

            body.put("messages", jsonMessages);
            jsonMessages.put(messageJson);
        } catch (JSONException e) {
            Logger.error(TAG, "Error Posting Comment", e);
            return;
        }
        // Copied into a final local so the anonymous callbacks can read it after this method
        // returns.
        final String uuid = comment.getUuid();
        EbApiRequest.create(ApiEndpoint.psn_messages)
                .setJsonObject(body)
                .setValidator(new ValueFilter() {
                    @Override
                    public boolean accepts(final int code) {
                        if (isRetryableStatus(code)) {
                            commentStore.markSynced(uuid);
                            return true;
                        }

                        return false;
                    }
                })
                .setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
                    @Override
                    public void onJsonObjectReady(final boolean success, final JSONObject jsonObject) {
                        if (success) {
                            commentStore.markSynced(uuid);
                        }
                    }
                })
                .send();

    }

    /**
     * Empty or null filter values are left out of the query. Flag(false) is posted before the
     * request; fetchMessages posts the matching Flag(true) on every path. This path stores
     * messages as synced and updates the last-seen uuid.
     */
    public void fetchMessagesFiltered(final MessagesCallback callback, final String hashtags, final String lastMessageUuid) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(hashtags)) {
            params.put("hashtags", hashtags);
        }
        if (!TextUtils.isEmpty(lastMessageUuid)) {
            params.put("since_message_uuid", lastMessageUuid);
        }
        BusProvider.post(new Flag(false));
        fetchMessages(ApiEndpoint.psn_messages, callback, true, true, params);
    }

    /**
     * ApiEndpoint.psn_message_detail is shared, so its URL postfix is set and the request is sent
     * while holding a lock on it; syncMessageDetails takes the same lock. The lock does not cover
     * the response callback.
     */
    public void fetchMessageDetail(final String messageUuid, final MessagesCallback callback) {
        ApiEndpoint endpoint = ApiEndpoint.psn_message_detail;
        synchronized (endpoint) {
            endpoint.setUrlPostfix(messageUuid);
            fetchMessages(endpoint, callback, false, false, null);
        }
    }

    /**
     * On a successful, non-null response the work moves to a new thread, and that thread parses,
     * stores, posts Flag(true) and calls back. In every other case this listener calls back at
     * once with an empty list. The rapid flag ensures only one of the two paths reports. The
     * callback may therefore run on that new thread.
     */
    private void fetchMessages(final ApiEndpoint endpoint, final MessagesCallback callback, final boolean synced, final boolean updateLastMessage, final Map<String, Object> params) {

        EbApiRequest.create(endpoint)
                .get()
                .setParams(params)
                .setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
                    @Override
                    public void onJsonObjectReady(final boolean success, final JSONObject jsonObject) {
                        boolean rapid = false;
                        final List<Message> messages = new ArrayList<>();

                        if (success && jsonObject != null) {
                            rapid = true;

                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    JSONArray jsonMessages = jsonObject.optJSONArray("messages");
                                    if (jsonMessages != null) {
                                        // Entries that are not objects, or that parseMessage
                                        // rejects, are skipped, so the list can be shorter than
                                        // the array.
                                        Logger.debug(TAG, jsonMessages.toString());
                                        for (int i = 0, l = jsonMessages.length(); i < l; i++) {
                                            try {
                                                JSONObject messageJson = jsonMessages.getJSONObject(i);
                                                Message message = parseMessage(messageJson);
                                                if (message != null) {
                                                    messages.add(message);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // All parsed messages are stored before the last-seen uuid
                                        // is chosen, including ones the display filter below would
                                        // skip.
                                        messageStore.store(messages, synced, true);
                                        if (updateLastMessage) {
                                            // An empty string is used only when params is null; if
                                            // params exists but has no "hashtags" entry, get()
                                            // returns null and that null is passed on.
                                            String hashtags = params == null ? "" : (String) params.get("hashtags");

                                            Message last = null;
                                            Boolean showAnonymous = AppConfig.isPsnShowAnonymousMessages();
                                            // Walks backwards and stops at the first message that
                                            // is flagged and either anonymous display is on or its
                                            // author is verified. For example, with three messages
                                            // where only the first qualifies, i=3 and i=2 are
                                            // skipped and i=1 picks messages[0]. If none
                                            // qualifies, an empty uuid is stored.
                                            for (int i = messages.size(); i > 0 && last == null; i--) {
                                                Message m = messages.get(i - 1);
                                                if (m.isFlagged() && (showAnonymous || m.isAuthorVerified())) {
                                                    last = m;
                                                }
                                            }
                                            String uuid = last == null ? "" : last.getUuid();
                                            UserPrefs.getDefault().putString(HashtagSpans.lastMessageKey(hashtags), uuid);
                                        }
                                    }
                                    BusProvider.post(new Flag(true));
                                    if (callback != null) {
                                        callback.onMessagesLoaded(messages);
                                    }
                                }
                            }).start();
                        }

                        if (!rapid) {
                            BusProvider.post(new Flag(true));
                            if (callback != null) {
                                callback.onMessagesLoaded(messages);
                            }
                        }
                    }
                })
                .send();
    }

    /**
     * Every validator in this class uses this check to treat 404 and 409 as a finished request
     * rather than an error.
     */
    public boolean isRetryableStatus(final int code) {
        return code == 404 || code == 409;
    }

    /**
     * Each call cancels any pending or running likes job and schedules a new one after
     * likeDelaySeconds. The job reads pairs of message uuid and liked flag, and checks for
     * interruption before each request so a cancelled run stops early.
     */
    public void scheduleLikesSync() {
        if (likesFuture != null) {
            likesFuture.cancel(true);
        }
        likesFuture = executor.schedule(new Runnable() {
            @Override
            public void run() {
                List<Pair<String, Boolean>> unsyncedLikes = LikeStore.getInstance().getUnsyncedLikes();
                for (int i = 0; i < unsyncedLikes.size(); i++) {
                    if (Thread.interrupted()) {
                        return;
                    }
                    final Pair<String, Boolean> like = unsyncedLikes.get(i);
                    ApiEndpoint endpoint = ApiEndpoint.psn_message_like;
                    // The shared like endpoint gets the postfix "<uuid>/likes/" before each
                    // request is created.
                    endpoint.setUrlPostfix(like.first + "/likes/");

                    ApiRequest request = EbApiRequest.create(endpoint)
                            .setValidator(new ValueFilter() {
                                @Override
                                public boolean accepts(final int code) {
                                    if (isRetryableStatus(code)) {
                                        LikeStore.getInstance().markSynced(like.first);
                                        return true;
                                    }

                                    return false;
                                }
                            })
                            .setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
                                @Override
                                public void onJsonObjectReady(final boolean success, final JSONObject jsonObject) {
                                    if (success) {
                                        LikeStore.getInstance().markSynced(like.first);
                                    }
                                }
                            });
                    // A false flag, meaning unliked, switches the request to DELETE; a true flag
                    // keeps the builder's default method.
                    if (!like.second) {
                        request.delete();
                    }
                    request.send();
                }
            }
        }, likeDelaySeconds, TimeUnit.SECONDS);
    }

    public void syncComments() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Each unsynced comment is posted again; postComment builds and sends its own
                // request, and a comment is marked synced only from that request's callbacks.
                List<EventItem> unsynced = commentStore.getUnsynced();
                for (int i = 0; i < unsynced.size(); i++) {
                    postComment(unsynced.get(i));
                }

            }
        });
    }

    /**
     * For each uuid waiting in messageStore, sends a DELETE to the detail endpoint with the uuid
     * as both URL postfix and body text. A success, or a 404 or 409, marks it done so it is not
     * sent again.
     */
    public void syncMessageDetails() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                List<String> messageUuids = messageStore.getPendingDetailUuids();
                for (int i = 0; i < messageUuids.size(); i++) {
                    final String uuid = messageUuids.get(i);
                    synchronized (ApiEndpoint.psn_message_detail) {
                    ApiEndpoint.psn_message_detail.setUrlPostfix(uuid);
                    EbApiRequest.create(ApiEndpoint.psn_message_detail)
                            .setBodyText(uuid)
                            .delete()
                            .setValidator(new ValueFilter() {
                                @Override
                                public boolean accepts(final int code) {
                                    if (isRetryableStatus(code)) {
                                        messageStore.markDetailsFetched(uuid);
                                        return true;
                                    }

                                    return false;
                                }
                            })
                            .setJsonObjectListener(new ApiRequest.JsonObjectCallback() {
                                @Override
                                public void onJsonObjectReady(boolean success, JSONObject jsonObject) {
                                    if (success) {
                                        messageStore.markDetailsFetched(uuid);
                                    }

                                }
                            })
                            .send();
                    }
                }

            }
        });
    }

    /**
     * Cancels any earlier run, then on the executor thread does nothing while offline. Otherwise
     * it runs a PictureUploadTask for each pending message directly on that thread, checking for
     * interruption between messages.
     */
    public void syncPendingMessages() {
        if (syncFuture != null) {
            syncFuture.cancel(true);
        }
        syncFuture = executor.submit(new Runnable() {
            @Override
            public void run() {

                if (!ApiAuth.isOnline()) {
                    return;
                }
                List<Message> messages = messageStore.getPendingMessages();
                for (int i = 0, l = messages.size(); i < l; i++) {
                    if (Thread.interrupted()) {
                        return;
                    }
                    Message message = messages.get(i);
                    new PictureUploadTask().setRequest(message).run();
                }
            }
        });
    }

    /**
     * All four jobs are queued on the same single thread, so pending messages go first, then
     * comments, then message details; likes follow after their delay.
     */
    public void syncAll() {
        syncPendingMessages();
        syncComments();
        scheduleLikesSync();
        syncMessageDetails();
    }

    /**
     * Receives a possibly empty list of parsed messages in server order, on whichever thread
     * fetchMessages reports from.
     */
    public static interface MessagesCallback {
        public void onMessagesLoaded(final List<Message> messages);
    }

}
