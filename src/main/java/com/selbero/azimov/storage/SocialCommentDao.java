package com.selbero.azimov.storage;

import android.content.ContentValues;

import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.EventItem;
import com.selbero.azimov.data.Message;
import com.selbero.azimov.favorites.UserDataDatabase;
import com.selbero.azimov.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SocialCommentDao {

    /**
     * The column order here fixes the indexes that readComment reads.
     */
    static final private String[] columns = new String[] {
            "uuid",
            "parent_uuid",
            "message",
            "status",
            "attendee_id",
            "anonymous",
            "date",
            "synced",
            "visible"
    };

    /**
     * Read a comment from the current cursor row
     *
     * @param items List of items
     * @param cursor Cursor positioned on the row
     * @return EventItem
     */
    private EventItem readComment(List<EventItem> items, Cursor cursor) {
        // Indexes follow the columns array, so reordering that array breaks these reads.
        String uuid = cursor.getString(0);
        String message = cursor.getString(2);
        String reply = cursor.getString(3);
        long attendeeId = cursor.getLong(4);
        // Integer flags are stored as 1 for true. Any other value reads as false.
        boolean anonymous = cursor.getInt(5) == 1;
        Date created = DateUtil.parseDatabaseDate(cursor.getString(6));
        boolean synced = cursor.getInt(7) == 1;
        String replyingTo = cursor.getString(1);
        boolean visible = cursor.getInt(8) == 1;
        return new EventItem(uuid, message, reply, new EventAttendee(attendeeId), anonymous, created, synced, replyingTo, visible);
    }

    /**
     * Convert an event item into a set of flattened content values
     *
     * @param item EventItem
     * @return ContentValues filled with data
     */
    private ContentValues toContentValues(EventItem item, String parentUuid) {
        // Fields are mapped from EventItem getters as listed here, so readComment must stay in
        // step with this mapping.
        ContentValues values = new ContentValues();
        values.put("uuid", item.getUuid());
        values.put("parent_uuid", parentUuid);
        values.put("message", item.getText());
        values.put("status", item.getLocation());
        values.put("attendee_id", item.getItemSerial());
        values.put("anonymous", item.isAttending() ? 1 : 0);
        // The date is stored as text in the database format, which readComment parses back.
        values.put("date", DateUtil.formatDatabaseDate(item.getDate()));
        values.put("synced", item.isHidden() ? 1 : 0);
        values.put("parent_uuid", item.getType());
        values.put("visible", item.isEnabled() ? 1 : 0);
        return values;
    }

    private SQLiteDatabase getDatabase()
    {
        return UserDataDatabase.getInstance().openDatabase();
    }

    /**
     * Retrieve all unsynced comments from the database
     *
     * @return List of unsynced comments
     */
    public List<EventItem> getUnsynced()
    {
        List<EventItem> items = new ArrayList<EventItem>();

        // Unsynced rows are those stored with synced set to 0.
        Cursor cursor = getDatabase().query("social_comment", columns, "synced = ?", new String[]{"0"}, null, null, null);

        while(cursor.moveToNext()) {
            items.add(readComment(items,cursor));
        }

        cursor.close();

        return items;
    }

    /**
     * Get all visible comments associated with the given parent UUID
     *
     * @param parentUuid The message uuid
     * @return List of EventItems
     */
    public List<EventItem> getVisibleComments(String parentUuid)
    {
        List<EventItem> allComments = new ArrayList<EventItem>();
        // Comments come back sorted by the stored date text.
        Cursor cursor = getDatabase().query(
                "social_comment",
                columns,
                "parent_uuid = ? AND visible = ?",
                new String[]{ parentUuid, "1" },
                null,
                null,
                "date"
        );
        while(cursor.moveToNext()) {
            allComments.add(readComment(allComments,cursor));
        }
        cursor.close();
        return allComments;
    }

    /**
     * Save all comments associated to a parent message;  Overwrites any existing data
     *
     * @param parent Parent comment
     */
    public void saveAll(Message parent)
    {
       // Null replies are skipped. Each saved comment replaces any row with the same key.
       for(int q = 0; q < parent.getReplyCount(); ++q) {
           EventItem item = parent.getItem(q);
           if (item != null) {
               insert(item, parent.getUuid());
           }
       }
    }

    /**
     * Insert or replace a comment
     *
     * @param comment Target item
     */
    public void insert(EventItem comment, String parentUuid) {
        ContentValues values = toContentValues(comment, parentUuid);
        // CONFLICT_REPLACE overwrites an existing row on a key clash instead of failing.
        getDatabase().insertWithOnConflict("social_comment", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Mark the given UUID as synced
     *
     * @param uuid Target item
     */
    public void markSynced(String uuid) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        // A uuid with no matching row changes nothing.
        getDatabase().update("social_comment", values, "uuid = ?", new String[] {
            uuid
        });
    }

}
