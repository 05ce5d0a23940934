/*
 * Builds an HTML email listing the user's favorites and notes for a set of tabs and hands it to
 * Util.sendEmail. exportFavorites walks the tabs in order, picks one of the getFavorite* loaders
 * from the tab's style and SQL table, and renders each returned item through describeItem; note
 * tabs instead read every stored note through loadNotes. Most loaders query active rows for the
 * current database name, build a model object per serial and drop those whose display type is not
 * in a non-empty filter; the meeting loader reads every meeting row. Flags set while exporting
 * favorite tabs decide which notes a later note tab skips.
 */
package com.pritelor.core.favorites;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.Event;
import com.selbero.azimov.data.EventType;
import com.selbero.azimov.data.Meeting;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.Venue;
import com.selbero.azimov.favorites.AttendeeFavorites;
import com.selbero.azimov.favorites.EventFavorites;
import com.selbero.azimov.favorites.FavoriteIndex;
import com.selbero.azimov.favorites.NoteStore;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.favorites.VenueFavorites;
import com.selbero.azimov.data.json.TabConfig;
import com.selbero.azimov.util.ModelUtils;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * All members are static; the class holds no state between calls.
 */
public class FavoritesHelper {

    /**
     * Returns an HTML fragment for one item, or an empty string when the item has no name, so
     * unnamed items add nothing to the export. With showNotes the item's own rating and note
     * follow.
     */
    private static String describeItem(Context context, DataObject item, boolean showNotes) {
        String name = item.getName();
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        // Build the name
        String linkUrl = LocalizedStrings.getEventShareWebsiteLink();
        // The share link is a template expanded against this item; the anchor is added only when a
        // link is configured and its expansion is non-empty.
        if (!TextUtils.isEmpty(linkUrl)) {
            linkUrl = item.expandTemplate(context, linkUrl, null, false);
        }

        if (!TextUtils.isEmpty(linkUrl)) {
            name = "<a href=\"" + linkUrl + "\"> " + name + "</a>";
        }

        String data = "<br/><b>" + name + ":</b><br/>";

        String line = "";
        // Only events carry a time label; other items go straight to the subtitle.
        if (item instanceof Event) {
            line = ((Event) item).getTimeLabel();
        }
        if (!TextUtils.isEmpty(line)) {
            data += line + "<br/>";
        }

        String subtitle = item.getSubtitle();
        if (!TextUtils.isEmpty(subtitle)) {
            data += subtitle + "<br/>";
        }

        if (showNotes) {
            // Notes are looked up by the aliased table name plus the item's serial; a rating of 0
            // or less counts as unrated and is left out.
            NoteStore.NoteEntry entry = NoteStore.getNote(ModelUtils.tableAlias(item.getTableName()), item.getSerial());
            if (entry != null && entry.rating > 0) {
                data += context.getString(R.string.export_note_body_my_rating) + " " + entry.rating + "<br/>";
            }
            if (entry != null && !TextUtils.isEmpty(entry.note)) {
                data += context.getString(R.string.export_note_body_my_notes) + " " + entry.note + "<br/>";
            }
        }

        return data;
    }

    /**
     * Copies every row returned by NoteStore.queryFavorites (with both flags false) into a
     * NoteEntry, in cursor order, then closes the cursor.
     */
    public static ArrayList<NoteStore.NoteEntry> loadNotes(Context context) {
        Cursor notes = NoteStore.queryFavorites(context, false, false);
        ArrayList<NoteStore.NoteEntry> entries = new ArrayList<>();

        while (notes.moveToNext()) {
            NoteStore.NoteEntry entry = new NoteStore.NoteEntry();
            entry.type = notes.getString(notes.getColumnIndexOrThrow("type"));
            entry.serial = notes.getInt(notes.getColumnIndexOrThrow("serial"));
            entry.rating = notes.getFloat(notes.getColumnIndexOrThrow("rating"));
            entry.note = notes.getString(notes.getColumnIndexOrThrow("note"));
            entries.add(entry);
        }

        notes.close();
        return entries;
    }

    /**
     * Returns active attendee favorites for the current database name. A null or empty filter
     * keeps every row; otherwise an attendee is kept only if its display type is one of the filter
     * strings, e.g. with filter {"a", "b"} an attendee of display type "c" is dropped.
     */
    public static ArrayList<DataObject> getFavoriteAttendees(String[] filter) {
        final ArrayList<DataObject> items = new ArrayList<>();
        final HashSet<String> allowed = new HashSet<String>();
        if ((filter != null) && (filter.length > 0)) {
            // Order does not matter here because the values go into a set, where duplicates
            // collapse.
            for (int i = filter.length; i-- > 0; ) {
                allowed.add(filter[i]);
            }
        }
        // pid limits rows to the current database name and active=1 leaves out deactivated
        // favorites.
        final Cursor attendees = AttendeeFavorites.getDatabase().query("AttendeeFavorites",
                new String[]{"serial"},
                "pid = ? AND active=1",
                new String[]{StorageManager.getDbName()}, null, null, null);

        try {
            while (attendees.moveToNext()) {
                final int serial = attendees.getInt(attendees.getColumnIndexOrThrow("serial"));
                // The model is built for each serial before filtering because the display type
                // comes from the model, not from the favorites row.
                final EventAttendee attendee = new EventAttendee(serial);

                if ((allowed.size() > 0) && (!allowed.contains(attendee.getDetailsDisplayType()))) {
                    continue;
                }

                items.add(attendee);
            }
        } finally {
            if (attendees != null) {
                attendees.close();
            }
        }

        return items;
    }

    /**
     * Does nothing for an empty tab list; otherwise sends one email whose body has, per tab, a
     * bold heading and a dashed rule followed by that tab's items.
     */
    public static void exportFavorites(Context context, ArrayList<TabConfig.Tab> tabs) {
        if (tabs.size() == 0) {
            return;
        }

        boolean isFirst = true;
        String title = context.getString(R.string.export_favorites_subject) + " " + context.getString(R.string.app_name);
        final StringBuilder builder = new StringBuilder();
        builder.append("<html><body>");

        // Ratings and notes are shown under items in every tab as soon as any tab has the note
        // style, not only inside the note tab.
        boolean showNotes = false;
        for (TabConfig.Tab tab : tabs) {
            if (tab.getStyle().equals("note")) {
                showNotes = true;
                break;
            }
        }

        // These flags persist across tabs, so they only affect note tabs that come after a
        // matching favorites tab; a note tab placed first skips nothing.
        boolean isEventOnly = false;
        boolean isEventTypeOnly = false;
        for (TabConfig.Tab tab : tabs) {
            String sectionTitle;

            // A lone note tab gets no prefix; a note tab among others uses the notes section
            // title, and every other tab uses the general section title.
            if (!tab.getStyle().equals("note")) {
                sectionTitle = LocalizedStrings.getExportEmailSectionsTitle();
            } else {
                if (tabs.size() == 1) {
                    sectionTitle = "";
                } else {
                    sectionTitle = LocalizedStrings.getExportEmailSectionsNotesTitle();
                }
            }

            // Example: prefix "Favorites" and tab name "Talks" give "Favorites Talks"; an empty
            // prefix leaves just the tab name.
            String name = TextUtils.isEmpty(sectionTitle) ? tab.getName() : sectionTitle + " " + tab.getName();

            // The blank-line separator goes before every heading except the first.
            if (!isFirst) {
                builder.append("<br/><br/>");
            }

            builder.append("<b>");
            builder.append(name);
            builder.append("</b>");
            builder.append("<br/>");
            builder.append("----------------------------------------");
            builder.append("<br/>");


            // Tabs of any style other than fav, meeting or note produce only their heading.
            if (tab.getStyle().equals("fav") || tab.getStyle().equals("meeting")) {
                ArrayList<DataObject> model;
                String table = tab.getSqlTable();
                // Meeting tabs are exported from the meeting table; other tabs use their table.
                if (tab.getStyle().equals("meeting")) {
                    model = getFavoriteMeetings(tab.getTypes());
                } else if (!table.equalsIgnoreCase("event")) {
                    if (table.equalsIgnoreCase("venue")) {
                        model = getFavoriteVenues(tab.getTypes());
                    } else if (table.equalsIgnoreCase("event_type")) {
                        model = getFavoriteIndexes(tab.getTypes());
                        isEventTypeOnly = true;
                    } else if (table.equalsIgnoreCase("attendee")) {
                        model = getFavoriteAttendees(tab.getTypes());
                    } else {
                        model = getFavoriteEvents(tab.getTypes());
                        isEventOnly = true;
                    }
                } else {
                    model = getFavoriteEvents(tab.getTypes());
                    isEventOnly = true;
                }

                for (DataObject favorite : model) {
                    builder.append(describeItem(context, favorite, showNotes));
                }

                // Event-type tabs also list favorite attendees with the same type filter, after
                // the event types.
                if (table.equalsIgnoreCase("event_type")) {
                    model = getFavoriteAttendees(tab.getTypes());
                    for (DataObject favorite : model) {
                        builder.append(describeItem(context, favorite, showNotes));
                    }
                }
            }

            if (tab.getStyle().equals("note")) {
                // Every stored note is rendered, regardless of the tab's type filter.
                ArrayList<NoteStore.NoteEntry> notes = loadNotes(context);
                for (NoteStore.NoteEntry entry : notes) {
                    final DataObject dao = ModelUtils.createModel(entry.type, entry.serial);
                    // Selectable events are skipped once an event tab has been exported,
                    // selectable event types and attendees once an event-type tab has; other model
                    // kinds are always listed.
                    if (dao instanceof Event) {
                        if (isEventOnly && dao.isSelectable()) {
                            continue;
                        }
                    } else if (dao instanceof EventType) {
                        if (isEventTypeOnly && dao.isSelectable()) {
                            continue;
                        }
                    } else if (dao instanceof EventAttendee) {
                        if (isEventTypeOnly && dao.isSelectable()) {
                            continue;
                        }
                    }

                    // showNotes is true here, since this note tab's style already set it.
                    builder.append(describeItem(context, dao, showNotes));

                    if (TextUtils.isEmpty(title)) {
                        String subject = LocalizedStrings.getShareNoteEmailSubject();
                        if (!TextUtils.isEmpty(subject)) {
                            title = dao.expandTemplate(context, subject, null, false);
                        }
                    }
                }
            }

            isFirst = false;
        }
        // The closing tags follow the last tab's content.
        final String body = builder.append("</body></html>").toString();


        // Send it as an email
        Util.sendEmail(context, null, title, body, null, null);
    }

    /**
     * Same query-and-filter scheme as getFavoriteAttendees, applied to the event favorites table
     * and producing Event models.
     */
    public static ArrayList<DataObject> getFavoriteEvents(String[] filter) {
        final ArrayList<DataObject> items = new ArrayList<>();
        final HashSet<String> allowed = new HashSet<String>();
        if ((filter != null) && (filter.length > 0)) {
            for (int i = filter.length; i-- > 0; ) {
                allowed.add(filter[i]);
            }
        }
        final Cursor events = EventFavorites.getDatabase().query("EventFavorites",
                new String[]{"serial"},
                "pid = ? AND active=1",
                new String[]{StorageManager.getDbName()}, null, null, null);

        try {
            while (events.moveToNext()) {
                final int serial = events.getInt(events.getColumnIndexOrThrow("serial"));
                final Event event = new Event(serial);

                if ((allowed.size() > 0) && (!allowed.contains(event.getDetailsDisplayType()))) {
                    continue;
                }

                items.add(event);
            }
        } finally {
            if (events != null) {
                events.close();
            }
        }

        return items;
    }

    /**
     * Same scheme over the IndexFavorites table, producing EventType models.
     */
    public static ArrayList<DataObject> getFavoriteIndexes(String[] filter) {
        final ArrayList<DataObject> items = new ArrayList<>();
        final HashSet<String> allowed = new HashSet<String>();
        if ((filter != null) && (filter.length > 0)) {
            for (int i = filter.length; i-- > 0; ) {
                allowed.add(filter[i]);
            }
        }
        final Cursor index = FavoriteIndex.getDatabase().query("IndexFavorites",
                new String[]{"serial"},
                "pid = ? AND active=1",
                new String[]{StorageManager.getDbName()}, null, null, null);

        try {
            while (index.moveToNext()) {
                final int serial = index.getInt(index.getColumnIndexOrThrow("serial"));
                final EventType eventType = new EventType(serial);

                if ((allowed.size() > 0) && (!allowed.contains(eventType.getDetailsDisplayType()))) {
                    continue;
                }

                items.add(eventType);
            }
        } finally {
            if (index != null) {
                index.close();
            }
        }

        return items;
    }

    /**
     * Unlike the other loaders, this reads every row of the meeting table in the user-data
     * database, with no pid or active condition, and uses the row id as the serial.
     */
    public static ArrayList<DataObject> getFavoriteMeetings(String[] filter) {
        final ArrayList<DataObject> items = new ArrayList<>();
        final HashSet<String> allowed = new HashSet<String>();
        if ((filter != null) && (filter.length > 0)) {
            for (int i = filter.length; i-- > 0; ) {
                allowed.add(filter[i]);
            }
        }
        final Cursor meetings = UserDataDatabase.getInstance().openDatabase().query(Meeting.tableName,
                new String[]{Meeting.MeetingColumn._id.toString()}, null, null, null, null, null);

        try {
            while (meetings.moveToNext()) {
                // The row is read by the same meeting id column that the query selects.
                final int serial = meetings.getInt(meetings.getColumnIndexOrThrow(Meeting.MeetingColumn._id.toString()));
                final Meeting meeting = new Meeting(serial);

                if ((allowed.size() > 0) && (!allowed.contains(meeting.getDetailsDisplayType()))) {
                    continue;
                }

                items.add(meeting);
            }
        } finally {
            if (meetings != null) {
                meetings.close();
            }
        }

        return items;
    }

    /**
     * Same scheme over the VenueFavorites table, producing Venue models.
     */
    public static ArrayList<DataObject> getFavoriteVenues(String[] filter) {
        final ArrayList<DataObject> items = new ArrayList<>();
        final HashSet<String> allowed = new HashSet<String>();
        if ((filter != null) && (filter.length > 0)) {
            for (int i = filter.length; i-- > 0; ) {
                allowed.add(filter[i]);
            }
        }
        final Cursor venues = VenueFavorites.getDatabase().query("VenueFavorites",
                new String[]{"serial"},
                "pid = ? AND active=1",
                new String[]{StorageManager.getDbName()}, null, null, null);

        try {
            while (venues.moveToNext()) {
                final int serial = venues.getInt(venues.getColumnIndexOrThrow("serial"));
                final Venue venue = new Venue(serial);

                if ((allowed.size() > 0) && (!allowed.contains(venue.getDetailsDisplayType()))) {
                    continue;
                }

                items.add(venue);
            }
        } finally {
            if (venues != null) {
                venues.close();
            }
        }

        return items;
    }

}
