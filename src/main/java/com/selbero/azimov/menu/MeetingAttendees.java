package com.selbero.azimov.menu;

import android.content.ContentValues;

import com.selbero.azimov.data.Attendee;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.util.CursorUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Class for mediating attendee links from meeing table
 */
public class MeetingAttendees {

    // Meeing serial
    private String meetingSerial = "-1";

    // Attendee list for meeting
    private List<Attendee> attendees = new ArrayList<Attendee>();

    // Loaded
    private boolean loaded = false;

    /**
     * Create an object for loading and storing meeting attendees
     *
     * @param meetingSerial the meeing serial
     */
    public MeetingAttendees(String meetingSerial) {
        // The serial scopes every query and link insert in this object.
        this.meetingSerial = meetingSerial;
    }

    /**
     * Save the attendee relationship
     *
     * @param attendee the attendee
     */
    private void insertLink(Attendee attendee) {
        // Values
        ContentValues values = new ContentValues();

        // Put values
        values.put("attendee_serial", attendee.getSerial());
        // Conflicting link rows are replaced, so saving twice does not add duplicates.
        values.put("meeting_serial", meetingSerial);

        // Database
        UserDataDatabase db = UserDataDatabase.getInstance();

        // Open the transaction
        SQLiteDatabase dbi = db.openDatabase();

        // Insert
        dbi.insertWithOnConflict("meeting_attendee_links",
                null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Load all of the attendees into memory
     */
    private void loadAttendees() {
        // Run if not loaded
        if (!loaded) {

            // Database
            UserDataDatabase db = UserDataDatabase.getInstance();

            // Open the transaction
            SQLiteDatabase dbi = db.openDatabase();

            // Query the attendees linked to this meeting
            Cursor query = dbi.rawQuery(
                    "SELECT " + CursorUtils.buildColumns(EnumSet.allOf(Attendee.AttendeeColumn.class)) +
                            " FROM meeting_attendee JOIN meeting_attendee_links on attendee_serial = " +
                            Attendee.AttendeeColumn.serial + " WHERE meeting_serial = ?",
                    new String[]{meetingSerial});

            // Cycle
            while (query.moveToNext()) {

                // Add attendee unless it is already held in memory
                Attendee stored = new Attendee(query);
                if (!containsSerial(stored)) {
                    attendees.add(stored);
                }
            }

            // Close
            query.close();

            // Ready
            loaded = true;
        }
    }

    /**
     * Check whether an attendee with the same serial is already in the list
     *
     * @param attendee the attendee
     * @return if a matching serial is present
     */
    private boolean containsSerial(Attendee attendee) {
        String serial = String.valueOf(attendee.getSerial());
        for (Attendee existing : attendees) {
            if (serial.equals(String.valueOf(existing.getSerial()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the list of attendees for this meeting
     *
     * @return the attendees
     */
    public List<Attendee> getAttendees() {
        // Perform load
        loadAttendees();

        // Return them
        return attendees;
    }

    /**
     * Add an attendee ot the meeting
     *
     * @param attendee the attendee
     */
    public void addAttendee(Attendee attendee) {
        // Add us
        attendees.add(attendee);
    }

    /**
     * Save all of the given attendee objects
     */
    public void saveAll() {
        // Cycle attendees
        for (Attendee attendee : attendees) {

            // Save attendee
            attendee.save();

            // Insert relationship
            insertLink(attendee);
        }
    }

    /**
     * Describe the attendees as text
     *
     * @return the description
     */
    public String describe() {
        // Load it all
        loadAttendees();

        // Description
        StringBuilder builder = new StringBuilder();

        // Write the attendees
        for (Attendee attendee : attendees) {

            // Missing name parts may show up as the text "null".
            builder.append(attendee.getFirstName() + " " + attendee.getLastName());
            // Each attendee ends with a newline, so an empty list gives an empty string.
            builder.append("\n");
        }

        // Return the builder
        return builder.toString();
    }

    /**
     * Check to see if there are any attendees
     *
     * @return if the attendee list is populated
     */
    public boolean hasAttendees() {
        // Does not load first, so it is false until getAttendees, describe or addAttendee fills
        // the list.
        return !attendees.isEmpty();
    }
}
