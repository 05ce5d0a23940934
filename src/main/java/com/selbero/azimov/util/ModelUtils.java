package com.selbero.azimov.util;

import android.text.TextUtils;

import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.Meeting;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.favorites.Lead;
import com.selbero.azimov.model.EntityType;

import java.util.Locale;
import java.util.UUID;

/**
 * Helpers between model type names ("event", "session", "venue", "event_type", "entity",
 * "attendee", "lead", "meeting") and the model classes.
 */
public class ModelUtils {

    private ModelUtils() {
    }

    /**
     * The local table name for a type name as the servers send it ("session" -> "event",
     * "entity"/"index" -> "event_type", "attendees.attendee" -> "attendee").
     */
    public static String tableAlias(String type) {
        if (type == null) {
            return null;
        }
        String t = type.trim().toLowerCase(Locale.US);
        switch (t) {
            case "session":
            case "sessions":
            case "events":
                return "event";
            case "entity":
            case "entities":
            case "index":
            case "event_types":
                return "event_type";
            case "venues":
                return "venue";
            case "attendees":
            case "attendees.attendee":
                return "attendee";
            case "leads":
                return "lead";
            case "meetings":
                return "meeting";
            default:
                return t;
        }
    }

    /** The model of the type with the serial, or null for an unknown type. */
    public static DataObject createModel(String type, long serial) {
        String table = tableAlias(type);
        if (table == null) {
            return null;
        }
        switch (table) {
            case "event":
                return new Event(serial);
            case "event_type":
                return new EventType(serial);
            case "venue":
                return new Venue(serial);
            case "attendee":
                return new EventAttendee(serial);
            case "lead":
                return new Lead(serial);
            case "meeting":
                return new Meeting(serial);
            default:
                return null;
        }
    }

    public static DataObject createModel(String type, String serial) {
        if (TextUtils.isEmpty(serial)) {
            return null;
        }
        try {
            return createModel(type, Long.parseLong(serial.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static DataObject getObject(String type, long serial) {
        return createModel(type, serial);
    }

    /** The venue of an item: the venue itself, or a session's venue; null for other items. */
    public static Venue toVenue(DataObject item) {
        if (item instanceof Venue) {
            return (Venue) item;
        }
        if (item instanceof Event) {
            // a session's display style field holds its venue's serial (the event's venue column)
            long venueSerial = ((Event) item).getDisplayStyle();
            return venueSerial > 0 ? new Venue(venueSerial) : null;
        }
        return null;
    }

    public static Venue getVenue(DataObject item) {
        return toVenue(item);
    }

    public static boolean isEvent(DataObject item) {
        return item instanceof Event;
    }

    public static boolean isEventType(DataObject item) {
        return item instanceof EventType;
    }

    public static boolean isVenue(DataObject item) {
        return item instanceof Venue;
    }

    public static boolean isAttendee(DataObject item) {
        return item instanceof EventAttendee;
    }

    public static boolean isLead(DataObject item) {
        return item instanceof Lead;
    }

    public static boolean isMeeting(DataObject item) {
        return item instanceof Meeting;
    }

    /** A new random serial for a local object of the type, e.g. "lead-3f2a...". */
    public static String randomSerial(EntityType type) {
        String prefix = type != null && type.getTableName() != null ? type.getTableName() : "object";
        return prefix + "-" + UUID.randomUUID().toString();
    }
}
