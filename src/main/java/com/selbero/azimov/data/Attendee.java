/*
 * Reads and writes one meeting attendee as a row of the meeting_attendee table in the user-data
 * database. The Cursor constructor fills the fields directly. A default instance starts with the
 * serial "-1", which marks it as unsaved. The first-name and last-name getters load the row
 * matching the serial once, on first use. save computes a serial from the names if none is set
 * yet, then inserts with replace-on-conflict, so saving the same names again overwrites the
 * earlier row.
 */
package com.selbero.azimov.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.favorites.UserDataDatabase;

import net.sqlcipher.database.SQLiteDatabase;

public class Attendee {

    /**
     * serial is the INTEGER PRIMARY KEY, so rows are keyed by the name-derived hash rather than by
     * an autoincrement id.
     */
    public static final String CREATE_TABLE = "CREATE TABLE meeting_attendee (" +
            AttendeeColumn.first_name + " text, " +
            AttendeeColumn.last_name + " text," +
            AttendeeColumn.serial + " integer PRIMARY KEY)";

    public Attendee() {

    }

    /**
     * The cursor's columns must be in AttendeeColumn order (first_name, last_name, serial), which
     * is the order loadFromDatabase requests. The loaded flag is not set here.
     */
    public Attendee(Cursor c) {
        firstName = c.getString(AttendeeColumn.first_name.ordinal());
        lastName = c.getString(AttendeeColumn.last_name.ordinal());
        serial = c.getString(AttendeeColumn.serial.ordinal());
    }

    private String firstName = "";
    private String lastName = "";
    /**
     * "-1" is the unsaved marker that save checks before computing a serial.
     */
    private String serial = "-1";

    /**
     * The serial is the decimal string of the String hash of first name followed by last name. It
     * can be negative, and it is the same for every attendee with the same concatenated names.
     */
    private String computeSerial() {
        return "" + (firstName + lastName).hashCode();
    }

    /**
     * Set after the first query, whether or not a row was found, so the getters query the database
     * at most once per instance.
     */
    private boolean loaded;

    public static enum AttendeeColumn {
        first_name,
        last_name,
        serial,
    }

    private SQLiteDatabase getDatabase() {
        return UserDataDatabase.getInstance().openDatabase();
    }

    /**
     * When no row matches the serial, the names keep their current values and loaded is still set.
     */
    private void loadFromDatabase() {

        if (loaded) {
            return;
        }

        // The column list is built from the enum in declaration order, so ordinal() gives each
        // column's cursor index below.
        AttendeeColumn[] columns = AttendeeColumn.values();
        String[] columnNames = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            columnNames[i] = columns[i].name();
        }

        Cursor cursor = getDatabase().query(
                "meeting_attendee",
                columnNames,
                AttendeeColumn.serial + " = ?",
                new String[]{serial},
                null,
                null,
                null
        );

        // Only the first matching row is read. serial is the primary key, so at most one row can
        // match.
        if (cursor.moveToNext()) {
            lastName = cursor.getString(AttendeeColumn.last_name.ordinal());
            firstName = cursor.getString(AttendeeColumn.first_name.ordinal());
        }

        cursor.close();

        loaded = true;
    }

    public boolean save() {
        ContentValues cv = new ContentValues();
        cv.put(AttendeeColumn.first_name.name(), firstName);
        cv.put(AttendeeColumn.last_name.name(), lastName);

        // The serial is computed only once. A serial that was set from a cursor is kept even if
        // the names change.
        if ("-1".equals(serial)) {
            serial = computeSerial();
        }

        cv.put(AttendeeColumn.serial.name(), serial);

        // CONFLICT_REPLACE means an existing row with the same serial is replaced rather than
        // rejected.
        long id = getDatabase().insertWithOnConflict(
                "meeting_attendee",
                null,
                cv,
                SQLiteDatabase.CONFLICT_REPLACE
        );

        // insertWithOnConflict returns -1 when the insert failed.
        return id != -1;
    }

    public String getFirstName() {
        loadFromDatabase();
        return firstName;
    }

    public String getLastName() {
        loadFromDatabase();
        return lastName;
    }


    /**
     * Unlike the name getters, this returns the field without touching the database.
     */
    public String getSerial() {
        return serial;
    }


}
