/*
 * Keeps the user's notes and ratings on events, event types, attendees and venues in the
 * NoteFavorites table, keyed by type and serial and scoped to the current database name in pid.
 * Local edits go through saveNote, which clears the synchronised flag and posts NotesChangedEvent
 * on the bus. getUnsynchronisedNotes and markSynchronised let a sync pass upload those edits, and
 * syncNote writes server data back as already synchronised. Read paths either build a union query
 * over stored notes, with category data for event types, or pass a comma list of noted serials to
 * loaders of other classes. exportNotes turns the stored notes into an email body.
 */
package com.selbero.azimov.favorites;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ModelUtils;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * This class is used to store user generated notes for DataObjects.
 *
 */
public class NoteStore extends DatabaseModel {

    private final static String LOG_TAG = "j";

    /**
     * Carries no data; saveNote posts it after writing a row so subscribers can reload.
     */
    public static class NotesChangedEvent {
    }

    /**
     * Plain holder for one note; the defaults of an empty type, serial -1, an empty note and
     * rating 0 mark fields that were not filled in.
     */
    public static class NoteEntry {

        public String type = "";

        public long serial = -1;

        public String note = "";

        public float rating = 0;

        public Date timestamp;

        public NoteEntry() {
        }

        @Override
        public String toString() {
            // Debug text that shows at most the first 15 characters of the note, so a 40 character
            // note is cut while a 5 character one is kept whole.
            return type + " " + serial + " " + DateUtil.formatDatabaseDate(timestamp) + " " + note.substring(
                    0, Math.min(note.length(), 15));
        }
    }

    /**
     * Return a cursor with notes for events, event types, attendees and venues
     *
     * @param notesOnly          if false, only entries with a note or a rating are returned
     * @param unsynchronisedOnly only return entries that are not synchronised yet
     * @return a cursor over the matching NoteFavorites rows
     */
    public static Cursor queryFavorites(Context context,
                                        boolean notesOnly, boolean unsynchronisedOnly) {
        // Construct the sql query dynamically depending on what fields we
        // want
        SQLiteDatabase db = getDatabase();
        // This filter is appended to every per-type query and to every SELECT of the union below,
        // so all parts agree on active rows of the current pid.
        String where = " AND active =1 AND pid = '" + StorageManager.getDbName() + "' ";
        if (!notesOnly) {
            where += " AND  ( length(note)>0 OR ( rating>0 AND length(rating)>0 ) ) ";
        }
        if (unsynchronisedOnly) {
            where += " AND synchronised = 0";
        }
        // Event notes: each noted serial gets one SELECT per matching row in the event table, so a
        // note whose event is absent there is left out. Repeated SELECTs for the same serial
        // collapse, because UNION drops duplicate rows.
        Cursor cursor = db.query("NoteFavorites", new String[]{
                "serial"
        }, "type IS ? " + where, new String[]{
                "event"
        }, null, null, null);
        String query = "";
        while (cursor.moveToNext()) {
            long serial = cursor.getLong(cursor.getColumnIndexOrThrow("serial"));
            Cursor eventCursor = DatabaseManager.getOpenDatabase().query("event",
                    new String[]{}, "serial = ? ", new String[]{
                            String.valueOf(serial)
                    }, null, null, null);
            while (eventCursor.moveToNext()) {
                // The first part starts with SELECT and each later one with UNION SELECT. Every
                // part adds two extra columns, a category and catOrder, so the column counts line
                // up across the union.
                query += TextUtils.isEmpty(query) ? "SELECT" : " UNION SELECT";
                query += " *,  '' AS event_type_category, '' AS catOrder FROM NoteFavorites WHERE type  IS 'event' AND serial = " + serial + where;
            }
            eventCursor.close();
        }
        cursor.close();

        cursor = db.query("NoteFavorites", new String[]{
                "serial"
        }, "type IS ?" + where, new String[]{
                "event_type"
        }, null, null, null);

        // Event type notes take the category name and sort order of the first joined row. An event
        // type that the join finds no row for is skipped, and a null category or sort becomes an
        // empty string.
        while (cursor.moveToNext()) {

            long serial = cursor.getLong(cursor.getColumnIndexOrThrow("serial"));
            String sql = "SELECT  c.name AS event_type_category, c.sort_order AS sort " +
                    "FROM event_type AS t " +
                    "LEFT JOIN event_type_event_type_category_links AS l ON t.serial = l.event_type " +
                    "LEFT JOIN event_type_category AS c ON c.serial= l.event_type_category " +
                    "WHERE t.serial = " + serial;
            Cursor categoryCursor = DatabaseManager.getOpenDatabase().rawQuery(sql);
            if (!categoryCursor.moveToFirst()) {
                categoryCursor.close();
                continue;
            }

            String category = categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("event_type_category"));
            String sort = categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("sort"));

            categoryCursor.close();

            if (TextUtils.isEmpty(category)) {
                category = "";
            }
            if (TextUtils.isEmpty(sort)) {
                sort = "";
            }

            query += TextUtils.isEmpty(query) ? "SELECT" : " UNION SELECT";
            // The category name goes through sqlEscapeString, which turns it into a quoted SQL
            // literal.
            query += " *, " + DatabaseUtils.sqlEscapeString(category) + " AS "
                    + "event_type_category, '" + sort
                    + "' AS catOrder FROM NoteFavorites WHERE type  IS 'event_type' AND serial = "
                    + serial + where;
        }
        cursor.close();

        cursor = db.query("NoteFavorites", new String[]{
                "serial"
        }, "type IS ?" + where, new String[]{
                "attendee"
        }, null, null, null);
        // Attendee notes are added without a lookup in the attendee table.
        while (cursor.moveToNext()) {
            long serial = cursor.getLong(cursor.getColumnIndexOrThrow("serial"));
            query += TextUtils.isEmpty(query) ? "SELECT" : " UNION SELECT";
            query += " *,  '' AS event_type_category, '' AS catOrder FROM NoteFavorites WHERE type  IS 'attendee' AND serial = " + serial + where;
        }
        cursor.close();

        cursor = db.query("NoteFavorites", new String[]{ "serial" },
                "type IS ?" + where, new String[]{ "venue" }, null, null, null);
        // Venue notes are kept only when the venue table holds a row with that serial, with one
        // SELECT per matching row.
        while (cursor.moveToNext()) {
            long serial = cursor.getLong(cursor.getColumnIndexOrThrow("serial"));
            Cursor venueCursor = DatabaseManager.getOpenDatabase().query("venue",
                    new String[]{ "original_serial" }, "serial = ? ", new String[]{
                            String.valueOf(serial) }, null, null, null);
            while (venueCursor.moveToNext()) {
                query += TextUtils.isEmpty(query) ? "SELECT" : " UNION SELECT";
                query += " *, '' AS venue_category, '' AS catOrder FROM NoteFavorites WHERE type  IS 'venue' AND serial = " + serial + where;
            }
            venueCursor.close();
        }
        cursor.close();

        // Orders the union by type, then category order, then rating ascending, then newest
        // timestamp first.
        String sort = " ORDER BY type, catOrder, rating, timestamp DESC";

        // When no part was built, the fallback query returns an empty cursor over the
        // NoteFavorites columns.
        query = TextUtils.isEmpty(query) ? "SELECT * FROM NoteFavorites WHERE 1 = 0" : query + sort;

        // Perform the actual query
        return db.rawQuery(query, null);
    }

    /**
     * Returns a NoteEntry class or null if none was found
     *
     * @param type   the type of the noted object
     * @param serial the serial of the noted object
     * @return
     */
    public static NoteEntry getNote(String type, long serial) {
        NoteEntry ret = null;
        // Matches on pid, type and serial without checking active, so a deactivated note is still
        // returned; when several rows match, the first one is used.
        Cursor cursor = getDatabase().query("NoteFavorites", new String[]{
                "note", "rating", "timestamp"
        }, "pid = ? AND type IS ? AND serial = ?", new String[]{
                StorageManager.getDbName(),
                type, String.valueOf(serial)
        }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ret = new NoteEntry();
                ret.type = type;
                ret.serial = serial;
                ret.note = cursor.getString(cursor.getColumnIndexOrThrow("note"));
                ret.rating = cursor.getFloat(cursor.getColumnIndexOrThrow("rating"));
                ret.timestamp = DateUtil.parseDatabaseDate(cursor.getString(cursor.getColumnIndexOrThrow("timestamp")));
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Return a loader with all events that have a note
     *
     * @param context    the activity context
     * @param projection projection for the query
     * @return
     */
    public static QueryCursorLoader eventNotesLoader(Context context, String[] projection
    ) {
        // Only the serial list is built here; EventFavorites.loadEvents builds the actual query
        // from it.
        String type = "event";
        String serials = getSerialsWithNotes(type);
        return EventFavorites.loadEvents(context, serials, projection);
    }

    /**
     * Returns the serials of active notes that have text or a positive rating as a comma list, for
     * example "12,40", or an empty string when none match.
     */
    public static String getSerialsWithNotes(String type) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query("NoteFavorites", new String[]{
                "serial"
        }, "pid = ? AND active = 1 AND type IS ? AND ( length(note)>0 OR ( rating>0 AND length(rating)>0 ) )", new String[]{
                StorageManager.getDbName(),
                type
        }, null, null, null);

        StringBuilder builder = new StringBuilder();
        while (cursor.moveToNext()) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(cursor.getString(0));
        }
        cursor.close();
        return builder.toString();
    }

    public static void exportNotes(Activity context) {
        Cursor c = queryFavorites(context, false,  false);
        // The array is sized from the cursor count and filled in row order, so each slot gets set.
        // Because queryFavorites runs with notesOnly false, only rows with a note or a rating are
        // exported.
        NoteEntry[] entries = new NoteEntry[c.getCount()];
        int i = 0;
        while (c.moveToNext()) {
            NoteEntry entry = new NoteEntry();
            entry.type = c.getString(c.getColumnIndexOrThrow("type"));
            entry.serial = c.getInt(c.getColumnIndexOrThrow("serial"));
            entry.rating = c.getFloat(c.getColumnIndexOrThrow("rating"));
            entry.note = c.getString(c.getColumnIndexOrThrow("note"));
            entries[i++] = entry;
        }
        c.close();
        shareNotes(context, entries);
    }

    /**
     * Returns without sending when context is null. Each entry becomes the object's name, the
     * subtitle for events, the rating when above 0 and the note when non-empty, followed by a
     * blank line. The text is handed to Util.sendEmail with a subject built from two string
     * resources.
     */
    public static void shareNotes(Activity context, NoteEntry... entries) {
        if (context == null) {
            return;
        }
        String subject = context.getString(R.string.export_note_subject) + " " + context.getString(R.string.app_name);
        StringBuilder builder = new StringBuilder();
        for (NoteEntry entry : entries) {
            DataObject o = ModelUtils.createModel(entry.type, entry.serial);
            builder.append(o.getName()).append("\n");
            if (o instanceof Event) {
                builder.append(((Event) o).getSubtitle()).append("\n");
            }
            if (entry.rating > 0) {
                builder.append(context.getString(R.string.export_note_body_my_rating)).append(" ").append(entry.rating).append("\n");
            }
            if (!TextUtils.isEmpty(entry.note)) {
                builder.append(context.getString(R.string.export_note_body_my_notes)).append(" ").append(entry.note).append("\n");
            }
            builder.append("\n");
        }
        String content = builder.toString();
        Util.sendEmail(context, null, subject,
                content, null, null);
    }

    /**
     * Will add or update a note based on the object type and serial
     *
     * @param type
     * @param serial
     * @param note
     * @param rating
     */
    public static void saveNote(String type, long serial, String note, float rating) {
        SQLiteDatabase db = getDatabase();
        // When the database cannot be opened, the note is dropped after logging and no event is
        // posted.
        if (db == null) {
            Logger.debug(LOG_TAG, "Error Opening Database");
            return;
        }
        boolean post = false;

        // A null note is saved as empty and surrounding whitespace is dropped, so a note of only
        // spaces counts as no note.
        if (note == null) {
            note = "";
        }
        note = note.trim();

        // test for existing comment
        NoteEntry entry = getNote(type, serial);
        if (entry == null) {
            // only insert a new entry if a note or a rating is set
            if (!TextUtils.isEmpty(note) || rating > 0) {
                ContentValues values = new ContentValues();
                values.put("type", type);
                values.put("serial", serial);
                values.put("pid", StorageManager.getDbName());
                values.put("note", note);
                values.put("rating", rating);
                values.put("active", 1);
                try {
                    db.insert("NoteFavorites", null, values);
                    post = true;
                } catch (SQLException e) {
                    Logger.debug(LOG_TAG, "saveEditedNote: " + e.getMessage());

                }
            }
        } else {
            // An existing row is always updated, even to an empty note and a zero rating; such a
            // row stays active but is filtered out by the queries that require a note or a
            // positive rating. Clearing synchronised makes getUnsynchronisedNotes return the row,
            // and the timestamp is set to now.
            ContentValues values = new ContentValues();
            values.put("note", note);
            values.put("rating", rating);
            values.put("synchronised", 0);
            values.put("timestamp", DateUtil.formatDatabaseDate(new Date()));
            values.put("active", 1);
            try {
                int rowsAffected = db.update("NoteFavorites", values,
                        "pid = ? AND type IS ? AND serial = ?", new String[]{
                                StorageManager.getDbName(), type, String.valueOf(serial)
                        });
                Logger.debug(LOG_TAG, "Update status " + rowsAffected);
                post = true;
            } catch (IllegalStateException | SQLException e) {
                Logger.debug(LOG_TAG, "saveEditedNote: " + e.getMessage());
            }
        }
        // The bus event is posted only when the insert or update ran without an exception, and
        // nothing is posted when no new row was needed.
        if (post) {
            EventHub.BusProvider.getBus().post(new NotesChangedEvent());
        }
    }

    /**
     * Applies a note received from sync: the row is marked synchronised so it is not sent back,
     * active comes from the caller, and rating is left untouched. A given timestamp is parsed as
     * ISO 8601 and reformatted for the database.
     */
    public static void syncNote(String type, long serial, String note,
                                int active, String timestamp) {
        // save comment values
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        values.put("active", active);
        values.put("note", note);
        // if the timestamp is null - use the current date
        if (timestamp == null) {
            timestamp = DateUtil.formatDatabaseDate(new Date());
        } else {
            timestamp = DateUtil.formatDatabaseDate(DateUtil
                    .parseIso8601(timestamp));
        }
        values.put("timestamp", timestamp);
        // test for existing comment
        NoteEntry entry = getNote(type, serial);
        // Uses the same existence test as saveNote through getNote, which ignores active, so an
        // inactive row is updated rather than duplicated.
        if (entry == null) {
            values.put("type", type);
            values.put("serial", serial);
            values.put("pid", StorageManager.getDbName());
            // insert this new comment
            getDatabase().insert("NoteFavorites", null, values);

        } else {
            // update the existing note
            getDatabase().update("NoteFavorites", values, "type = ? AND serial = ? AND pid = ?", new String[]{
                    type, Long.toString(serial), StorageManager.getDbName()
            });
        }
    }


    /**
     * Marks a set of note entries as being synchronised
     *
     * @param ids The set of record ids to mark
     */
    public static void markSynchronised(List<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);

        // The ids are joined into the SQL text, so [5, 6] gives "_id IN (5,6)", and the pid
        // condition limits the change to the current database.
        getDatabase().update("NoteFavorites", values, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?",
                new String[]{
                        StorageManager.getDbName()
                });

    }

    /**
     * Return a loader with all event types that have a note
     *
     * @param context           the activity context
     * @param freezeColumnNames projection for the query
     * @return
     */
    public static QueryCursorLoader eventTypeNotesLoader(Context context, String[] freezeColumnNames) {
        String type = "event_type";
        String serials = getSerialsWithNotes(type);
        // Only the serial list is built here; FavoriteIndex.buildEventTypeQuery makes the loader
        // from it and the given projection.
        return FavoriteIndex.buildEventTypeQuery(
                context, serials, freezeColumnNames);
    }

    public static QueryCursorLoader attendeeNotesLoader(Context context, String[] projection) {
        String type = "attendee";
        String serials = getSerialsWithNotes(type);
        // EventAttendee does the querying from the comma list of noted attendee serials.
        return EventAttendee.queryAttendeesBySerialsAndTypes(context,
                serials, projection);
    }

    public static QueryCursorLoader venueNotesLoader(Context context, String[] projection) {
        String type = "venue";
        String serials = getSerialsWithNotes(type);
        // VenueFavorites builds the venue query from the comma list of noted venue serials.
        return VenueFavorites.buildVenueQuery(context,
                serials, projection);
    }

    /**
     * The amount of active notes or ratings whose objects exist
     *
     * @return
     */
    public static int countNotes() {
        int ret = 0;
        SQLiteDatabase db = getDatabase();

        // The SQL picks active rows of this pid that have a note or a positive rating. Each row is
        // then built into a model and counted only if exists() holds, which costs one model lookup
        // per row.
        Cursor c = db.rawQuery("SELECT type,serial FROM NoteFavorites WHERE pid = ? AND active = 1 AND ( LENGTH(note)>0 OR ( rating>0 AND LENGTH(rating)>0 ) )",
                new String[]{ StorageManager.getDbName() });

        while (c.moveToNext()) {
            String type = c.getString(0);
            long serial = c.getLong(1);
            DataObject o = ModelUtils.createModel(type, serial);
            if (o.exists()) {
                ret++;
            }
        }

        c.close();

        return ret;
    }

    public static Cursor getUnsynchronisedNotes() {
        SQLiteDatabase db = getDatabase();
        // Includes rows with active 0, so deactivated notes also reach a sync pass; after upload,
        // the caller passes the _id values to markSynchronised.
        return db.query("NoteFavorites", new String[]{
                        "_id", "type", "serial","note", "timestamp", "active"},
                "pid = ? AND synchronised=0", new String[]{ StorageManager.getDbName() },
                null, null, null);
    }
}
