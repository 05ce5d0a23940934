/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message center inbox. The stand-in inbox holds what deliver() hands it, as a push would
 * deliver it (there is no push service here: only a test's own call delivers).
 */
public class RichPushInbox {

    /** Told when the inbox changes. */
    public interface Listener {
        void onInboxUpdated();
    }

    /** Told when a fetch of the messages ends. */
    public interface FetchMessagesCallback {
        void onFinished(boolean success);
    }

    private final List<RichPushMessage> messages = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final RichPushUser user = new RichPushUser();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public RichPushUser getUser() {
        return user;
    }

    public List<RichPushMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public RichPushMessage getMessage(String messageId) {
        for (RichPushMessage message : messages) {
            if (message.getMessageId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    public int getUnreadCount() {
        int count = 0;
        for (RichPushMessage message : messages) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    /** Puts a message in the inbox as a push delivery would, and tells the listeners. */
    public void deliver(RichPushMessage message) {
        messages.add(0, message);
        for (Listener listener : listeners) {
            listener.onInboxUpdated();
        }
    }

    /**
     * The stand-in has no server: the fetch ends at once without new messages.
     */
    public void fetchMessages(FetchMessagesCallback callback) {
        if (callback != null) {
            callback.onFinished(false);
        }
    }
}
