package com.pritelor.push.event;

import com.pritelor.analytics.events.Event;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * The rich push arrived to the device.
 */
public final class RichPushArrivedEvent implements Event {
    /**
     * Rich push arrived to the device
     */
    private final String name;

    /**
     * Attributes for the rich push arrived to the device
     */
    private final Map<String, String> attributes;

    /**
     * Constructor for the push arrive event
     *
     * @param messageId Message id of the rich push
     */
    public RichPushArrivedEvent(final String messageId) {
        super();
        this.name = "rich_push_arrived.v1";
        // A single entry map holding only the message id.
        this.attributes = MapsKt.mapOf(TuplesKt.to("messageId", messageId));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, String> getAttributes() {
        return attributes;
    }
}
