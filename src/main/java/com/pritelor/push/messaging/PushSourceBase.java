/*
 * Abstract base for push services' inboxes; it redeclares createInboxSource as abstract, so each
 * service must supply its own message source.
 */
package com.pritelor.push.messaging;

import com.pritelor.push.messages.PushInbox;
import com.pritelor.push.messaging.inbox.InboxMessageSource;

/**
 * Base of the push services' inboxes: each one says how its message source is made.
 */
public abstract class PushSourceBase implements PushInbox {

    @Override
    public abstract InboxMessageSource createInboxSource();
}
