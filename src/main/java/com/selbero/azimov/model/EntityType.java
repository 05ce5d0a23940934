/*
 * Maps each entity kind to its database table name, its model type name and the short code the
 * servers use. LEAD has no short code, and INVALID has none of the three.
 */
package com.selbero.azimov.model;

import com.selbero.azimov.data.DataObject;

/**
 * The kinds of entity a user can favorite or be matched with, each with the event DB table that
 * holds it, its model type name and the short type code the servers use ("e", "et", "v", "a").
 */
public enum EntityType {
    EVENT("event", "event", "e"),
    INDEX("event_type", "event_type", "et"),
    VENUE("venue", "venue", "v"),
    ATTENDEE("attendee", "attendee", "a"),
    LEAD("lead", "lead", null),
    INVALID(null, null, null);

    private final String tableName;
    private final String typeName;
    private final String shortType;

    EntityType(String tableName, String typeName, String shortType) {
        this.tableName = tableName;
        this.typeName = typeName;
        this.shortType = shortType;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Returns the type for a short type code, or INVALID when the code is unknown.
     */
    public static EntityType getFromShortType(String shortType) {
        for (EntityType type : values()) {
            // The null check skips LEAD and INVALID, so no code, not even null, resolves to them.
            // Unknown or null codes fall through to INVALID.
            if (type.shortType != null && type.shortType.equals(shortType)) {
                return type;
            }
        }
        return INVALID;
    }

    /**
     * Returns the model object of this type with the given serial, or null when the serial is not
     * a number or names no object.
     */
    public DataObject getDataObjectFromSerial(String serial) {
        // INVALID has no type name, so it always gets null here.
        if (typeName == null || serial == null) {
            return null;
        }
        try {
            // A serial such as "12a" fails to parse and yields null instead of throwing.
            return DataObject.fromTypeSerial(typeName, Long.parseLong(serial));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
