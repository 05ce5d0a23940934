package com.pritelor.push.messaging.inbox.source;

import com.pritelor.push.messaging.inbox.model.InboxMessageRecord;

import java.util.List;

import io.reactivex.Flowable;

/**
 * Where the push inbox messages come from (a push service).
 */
public interface InboxSource {

    /**
     * @return the messages, again each time the inbox changes.
     */
    Flowable<List<InboxMessageRecord>> getMessages();

    /**
     * @return the number of unread messages, again each time the inbox changes.
     */
    Flowable<Integer> getUnreadCount();
}
