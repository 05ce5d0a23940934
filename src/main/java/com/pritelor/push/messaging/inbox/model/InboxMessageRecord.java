/*
 * Read-only fields of an inbox message as a push service supplies them; InboxMessage implements it
 * and InboxSourceAdapter converts any other implementation.
 */
package com.pritelor.push.messaging.inbox.model;

import java.util.Date;

/**
 * A message of the push inbox as a message source delivers it.
 */
public interface InboxMessageRecord {

    String getMessageId();

    String getTitle();

    String getSubtitle();

    Date getSentDate();

    boolean isRead();

    String getIconUrl();

    String getMessageUrl();
}
