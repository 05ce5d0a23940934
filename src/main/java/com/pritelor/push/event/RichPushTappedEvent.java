package com.pritelor.push.event;

import com.pritelor.analytics.events.Event;
import com.selbero.azimov.util.DateUtil;

import java.util.Date;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Fire when the rich push is tapped on the phone.
 */
public final class RichPushTappedEvent implements Event {
    /**
     * Name of the event
     */
    private final String name;

    /**
     * Attributes associated with the push tapped event
     * - messageId: message unique id
     * - readStatus: read status of the push message
     * - timeSent: formatted time the push message was sent
     */
    private final Map<String, Object> attributes;

    /**
     * Constructor for the push tapped event
     *
     * @param messageId Message unique id
     * @param isPersistent Value reported as the read status of the message
     * @param timeSent Time the push message was sent
     */
    public RichPushTappedEvent(final String messageId, final boolean isPersistent, final Date timeSent) {
        super();
        this.name = "rich_push_tapped.v1";
        // The read status is the isPersistent flag, and the send time is formatted as ISO 8601.
        this.attributes = MapsKt.mapOf(TuplesKt.to("messageId", messageId), TuplesKt.to("readStatus", isPersistent), TuplesKt.to("timeSent", DateUtil.formatIso8601(timeSent)));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
