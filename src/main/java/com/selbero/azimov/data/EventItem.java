/*
 * Holds the values a message draft needs for one scheduled entry: title, subtitle, location, date
 * and flags are passed to the constructor, while name, picture URL and serial are read from the
 * wrapped EventAttendee each time they are asked for.
 */
package com.selbero.azimov.data;

import java.util.Date;

import com.selbero.azimov.database.MessageDraft;

/**
 * Immutable view of a scheduled item for message drafts; the item-related getters delegate to the
 * wrapped EventAttendee, which must not be null.
 */
public class EventItem implements MessageDraft {

    private String title;
    private String subtitle;
    private EventAttendee item;
    private String location;
    private boolean attending;
    private Date date;
    private boolean hidden;
    private final String type;
    private final boolean enabled;

    /**
     * Each argument is stored as given; the Date object is kept by reference, not copied.
     */
    public EventItem(String title, String subtitle, String location, EventAttendee item, boolean attending, Date date, boolean hidden, String type, boolean enabled) {
        this.title = title;
        this.subtitle = subtitle;
        this.location = location;
        this.item = item;
        this.attending = attending;
        this.date = date;
        this.hidden = hidden;
        this.type = type;
        this.enabled = enabled;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public Date getDate() {
        return this.date;
    }

    @Override
    public String getSubtitle() {
        return this.subtitle;
    }

    public String getItemName() {
        return this.item.getName();
    }

    public String getItemCategory() {
        // Returns the wrapped item's picture URL.
        return this.item.getPictureUrl();
    }

    public String getLocation() {
        return location;
    }

    public boolean isAttending() {
        return this.attending;
    }

    public long getItemSerial() {
        return this.item.getSerial();
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public String getType() {
        return this.type;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
