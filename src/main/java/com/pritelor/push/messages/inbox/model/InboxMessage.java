/*
 * Immutable value object for one inbox message, the form the inbox list works with.
 * InboxSourceAdapter builds it from any other InboxMessageRecord, and InboxAdapter binds its
 * fields to a row. Equality and hash cover every field, the read flag included.
 */
package com.pritelor.push.messages.inbox.model;

import com.pritelor.push.messaging.inbox.model.InboxMessageRecord;

import java.util.Date;

/**
 * A message of the push inbox: id, title, listing subtitle, send date, read flag, list icon and
 * message url. Equal when all fields are equal, so list diffs see changed read flags.
 */
public final class InboxMessage implements InboxMessageRecord {

    private final String messageId;
    private final String title;
    private final String subtitle;
    /**
     * Stored and returned as the same Date object the constructor received.
     */
    private final Date sentDate;
    private final boolean read;
    private final String iconUrl;
    private final String messageUrl;

    public InboxMessage(String messageId, String title, String subtitle, Date sentDate, boolean read,
            String iconUrl, String messageUrl) {
        this.messageId = messageId;
        this.title = title;
        this.subtitle = subtitle;
        this.sentDate = sentDate;
        this.read = read;
        this.iconUrl = iconUrl;
        this.messageUrl = messageUrl;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public Date getSentDate() {
        return sentDate;
    }

    @Override
    public boolean isRead() {
        return read;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getMessageUrl() {
        return messageUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rather than a class check; since the class is final, no subclass can make
        // equality asymmetric.
        if (!(o instanceof InboxMessage)) {
            return false;
        }
        InboxMessage other = (InboxMessage) o;
        // Objects.equals treats two nulls as equal, so two messages that both lack a subtitle or
        // date can still be equal.
        return read == other.read
                && java.util.Objects.equals(messageId, other.messageId)
                && java.util.Objects.equals(title, other.title)
                && java.util.Objects.equals(subtitle, other.subtitle)
                && java.util.Objects.equals(sentDate, other.sentDate)
                && java.util.Objects.equals(iconUrl, other.iconUrl)
                && java.util.Objects.equals(messageUrl, other.messageUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal messages always get equal
        // hashes.
        return java.util.Objects.hash(messageId, title, subtitle, sentDate, read, iconUrl, messageUrl);
    }

    @Override
    public String toString() {
        // Includes only id, title and read flag, keeping log lines short.
        return "InboxMessage(messageId=" + messageId + ", title=" + title + ", read=" + read + ")";
    }
}
