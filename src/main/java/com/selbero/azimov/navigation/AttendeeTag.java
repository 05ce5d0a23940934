/*
 * Represents one attendee tag whose name is read lazily from the attendees.tag table by serial.
 * Every accessor except equals and hashCode calls ensureLoaded first, which queries at most once
 * per object. A missing row sets the serial to "-1", and that value blocks any later query.
 * Equality and hashing use only the serial field as it stands, without forcing a load.
 */
package com.selbero.azimov.navigation;

import android.database.Cursor;

import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.interfaces.Tag;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A single attendee tag
 */
public class AttendeeTag implements Tag {

    private static final String[] COLUMNS = new String[]{
            "serial",
            "tag"
    };

    private String serial;
    private String name = "";
    private boolean selected;
    private boolean loaded;

    public AttendeeTag(String serial) {
        this.serial = serial;
    }

    /**
     * Only the first matching row is used; if none matches, the serial becomes "-1" and the name
     * keeps its current value, which starts as an empty string.
     */
    private void loadRecord(String selection, String[] args) {
        Cursor c = database().query("attendees.tag", COLUMNS, selection, args, null, null, null);
        if (c.moveToNext()) {
            name = c.getString(1);
            serial = c.getString(0);
        } else {
            serial = "-1";
        }

        c.close();
    }

    private void ensureLoaded() {
        // loaded is set before the query runs, so a tag is queried only once even when no row
        // comes back.
        if (!serial.equals("-1") && !loaded) {
            loaded = true;
            loadRecord("serial = ?", new String[]{serial});
        }
    }

    private SQLiteDatabase database() {
        return DatabaseManager.getOpenDatabase().getDatabase();
    }

    @Override
    public String getSerial() {
        ensureLoaded();
        return serial;
    }

    @Override
    public void setSelected(boolean sel) {
        ensureLoaded();
        selected = sel;
    }

    @Override
    public String getName() {
        ensureLoaded();
        return name;
    }

    @Override
    public boolean isSelected() {
        ensureLoaded();
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        AttendeeTag that = (AttendeeTag) o;

        if (!serial.equals(that.serial)) return false;


        return true;
    }

    @Override
    public int hashCode() {
        return serial.hashCode();
    }

    @Override
    public String toString() {
        ensureLoaded();
        return name;
    }

}
