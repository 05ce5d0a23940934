/*
 * Lets an item with only a title, subtitle and date still answer getUuid and getText by falling
 * back to its title and subtitle. Implementers that have their own id or text override these two.
 */
package com.selbero.azimov.database;

import java.util.Date;

/**
 * An item of a message feed (a message or a comment on one).
 */
public interface MessageDraft {
    String getTitle();

    String getSubtitle();

    Date getDate();

    /** The id of the item; items built without one carry it as their title. */
    default String getUuid() {
        return getTitle();
    }

    /** The text of the item; items built without one carry it as their subtitle. */
    default String getText() {
        return getSubtitle();
    }
}
