/*
 * Stand-in for the Urban Airship SDK (com.urbanairship:urbanairship-sdk), which is not served here.
 * Push service stand-in: it does no real work (no network, no push), it only lets the app code run.
 * Only the members the app calls are present.
 */
package com.urbanairship.richpush;

import android.os.Bundle;

import java.util.Date;

/**
 * A message center message.
 */
public class RichPushMessage {
    private final String messageId;
    private final String title;
    private final Date sentDate;
    private final Bundle extras;
    private final String listIconUrl;
    private final String messageUrl;
    private boolean read;

    public RichPushMessage(String messageId, String title, Date sentDate, Bundle extras,
            String listIconUrl, String messageUrl) {
        this.messageId = messageId;
        this.title = title;
        this.sentDate = sentDate;
        this.extras = extras == null ? new Bundle() : extras;
        this.listIconUrl = listIconUrl;
        this.messageUrl = messageUrl;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRead() {
        return read;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getListIconUrl() {
        return listIconUrl;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public void markRead() {
        read = true;
    }

    public void markUnread() {
        read = false;
    }
}
