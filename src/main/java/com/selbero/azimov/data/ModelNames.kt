/*
 * Maps data objects to lowercase type names, with fixed names for events, attendees, venues and
 * event types and getTypeName for every other object.
 */
package com.selbero.azimov.data

/**
 * Returns the type of the data object.
 */
internal val DataObject.typeName: String
    @JvmName("typeName")
    get() {
        return when (this) {
            is Event -> "session"
            is EventAttendee -> "attendee"
            is Venue -> "venue"
            is EventType -> "entity"
            else -> getTypeName().lowercase()
        }
    }
