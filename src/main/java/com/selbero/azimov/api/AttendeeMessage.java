/*
 * Holds one attendee message row, read by column name from the current row of a database cursor,
 * and is serializable so it can be passed along. Only getters follow. With a null cursor every
 * field keeps its default: zero, null or false.
 */
package com.selbero.azimov.api;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.favorites.LiveStreamMessages;

import java.io.Serializable;

public class AttendeeMessage implements Serializable {
    private int attendeeSerial;

    private String timestamp;

    private String message;

    private LiveStreamMessages.ModerationStatus status;

    private boolean synchronised;

    private boolean anonymous;

    private String uuid;

    /**
     * The cursor must already be on the row. The attendee_serial, timestamp, message and status
     * columns are read without null checks.
     */
    public AttendeeMessage(Cursor cursor) {
        if (cursor != null) {
            this.attendeeSerial = cursor.getInt(cursor.getColumnIndex("attendee_serial"));
            this.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
            this.message = cursor.getString(cursor.getColumnIndex("message"));
            String statusStr = cursor.getString(cursor.getColumnIndex("status"));
            if (!TextUtils.isEmpty(statusStr)) {
                // Uppercased before valueOf, so "approved" maps to APPROVED. A name that matches
                // no constant throws IllegalArgumentException. An empty or null string leaves
                // status null.
                this.status = LiveStreamMessages.ModerationStatus.valueOf(statusStr.toUpperCase());
            }

            // Nullable columns are checked first, so a SQL NULL keeps the default: null for uuid,
            // false for the flags.
            if(!cursor.isNull(cursor.getColumnIndex("uuid"))) {
                this.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            }

            if(!cursor.isNull(cursor.getColumnIndex("synchronised"))) {
                // Stored as an integer; only 1 counts as true, so 0 or 2 give false.
                this.synchronised = cursor.getInt(cursor.getColumnIndex("synchronised")) == 1;
            }

            if(!cursor.isNull(cursor.getColumnIndex("anonymous"))) {
                this.anonymous = cursor.getInt(cursor.getColumnIndex("anonymous")) == 1;
            }
        }
    }

    public int getAttendeeSerial() {
        return attendeeSerial;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public String getUuid() {
        return uuid;
    }

    public LiveStreamMessages.ModerationStatus getStatus() {
        return status;
    }

    public boolean isSynchronised() {
        return synchronised;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
