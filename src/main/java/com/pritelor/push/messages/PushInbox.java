package com.pritelor.push.messages;

import com.pritelor.push.messaging.inbox.InboxMessageSource;

/**
 * The push inbox of the push service.
 */
public interface PushInbox {

    /**
     * @return a new source of the inbox messages.
     */
    InboxMessageSource createInboxSource();
}
