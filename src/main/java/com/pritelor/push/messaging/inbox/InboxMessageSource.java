/*
 * Message-list and unread-count streams the inbox screen reads; InboxSourceAdapter implements it
 * over an InboxSource.
 */
package com.pritelor.push.messaging.inbox;

import com.pritelor.push.messages.inbox.model.InboxMessage;

import java.util.List;

import io.reactivex.Flowable;

/**
 * The push inbox messages as the inbox screen shows them.
 */
public interface InboxMessageSource {

    Flowable<List<InboxMessage>> getMessages();

    Flowable<Integer> getUnreadCount();
}
