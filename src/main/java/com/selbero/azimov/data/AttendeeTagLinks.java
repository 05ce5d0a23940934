/*
 * Reads which tags belong to an attendee from the attendee_tag_links table of the shared open
 * database, and merges in the current user's locally stored sync tags from SyncTagStore.
 * getTagsForAttendee adds the sync tags first and then the link-table tags, marking each
 * link-table tag selected. queryAttendeesByTag returns a loader for the reverse lookup. saveTags
 * writes only to SyncTagStore, not to the link table.
 */
package com.selbero.azimov.data;

import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.navigation.AttendeeTag;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

public class AttendeeTagLinks {
    private static final String TAG = AttendeeTagLinks.class.toString();

    private static String attendeeColumn = "attendee";
    private static String tagColumn = "tag";
    private static String linkTable = "attendee_tag_links";

    /**
     * Returns null when DatabaseManager has no open database, so callers must check before
     * querying.
     */
    private SQLiteDatabase getDatabase() {
        SqliteDB db = DatabaseManager.getOpenDatabase();

        if (db != null) {
            return db.getDatabase();
        }

        return null;
    }

    public CursorLoader queryAttendeesByTag(Tag tag) {
        SqlQuery sql = new SqlQuery();

        sql.append("SELECT " + attendeeColumn + " FROM " + linkTable + " WHERE " + tagColumn + " = ?");
        sql.addArg("" + tag.getSerial());

        return new QueryCursorLoader(Controller.getContext(), sql);
    }

    public Collection<Tag> getTagsForAttendee(String attendeeId) {
        String where = attendeeColumn + " = ? ";

        Set<Tag> tags = new HashSet<Tag>();

        addSyncedTags(attendeeId, tags);

        SQLiteDatabase database = getDatabase();

        // With no open database, only the synced tags are returned. If a link-table tag equals one
        // already in the set, HashSet keeps the earlier synced entry.
        if (database != null) {
            Cursor c = database.query(linkTable, new String[]{tagColumn}, where, new String[]{attendeeId}, null, null, null);

            while (c.moveToNext()) {
                Tag tag = new AttendeeTag(c.getString(0));
                tag.setSelected(true);
                tags.add(tag);
            }

            CursorUtils.close(c);
        }

        return tags;
    }

    protected void addSyncedTags(String attendeeId, Set<Tag> tags) {
        // Sync tags apply only when the id is the current attendee's, compared as text. attendeeId
        // must not be null here.
        if (attendeeId.equals("" + AttendeeApi.getInstance().getAttendeeId())) {
            tags.addAll(new SyncTagStore().getSyncTags());
        }
    }

    public void saveTags(Collection<Tag> tags) {
        SyncTagStore stor = new SyncTagStore();

        for (Tag tag : tags) {
            stor.saveSyncTag(tag);
        }
    }
}
