package com.selbero.azimov.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.QueryCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.List;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Manages direct message storage.
 */
public class DirectMessageStore extends DatabaseModel {

    private static final String TAG = "b";

    /**
     * Load a cursor to the list of conversations with attendees.
     *
     * @param context
     * @return the loader
     */
    public static QueryCursorLoader loadConversations(Context context) {
        SqlQuery query = new SqlQuery();
        // The subquery picks the newest message text for each conversation partner; the outer
        // query groups by partner to give the message count and the number of read messages.
        query.append("SELECT " + DirectMessageContract.COLUMN_ID + ","
                + DirectMessageContract.COLUMN_OTHER_ATTENDEE_SERIAL + ","
                + "(SELECT " + DirectMessageContract.COLUMN_MESSAGE
                + " FROM " + DirectMessageContract.TABLE_NAME + " last_message "
                + " WHERE last_message." + DirectMessageContract.COLUMN_OTHER_ATTENDEE_SERIAL + " = inbox." + DirectMessageContract.COLUMN_OTHER_ATTENDEE_SERIAL
                + " AND " + DirectMessageContract.COLUMN_PID + "=?"
                + " ORDER BY " + DirectMessageContract.COLUMN_TIMESTAMP + " DESC"
                + "),"
                + " count(*)" + ","
                + " sum(" + DirectMessageContract.COLUMN_READ + ")" + ","
                + DirectMessageContract.COLUMN_TIMESTAMP
                + " FROM " + DirectMessageContract.TABLE_NAME + " inbox"
                + " WHERE " + DirectMessageContract.COLUMN_PID + "=?"
                + " GROUP BY " + DirectMessageContract.COLUMN_OTHER_ATTENDEE_SERIAL
                + " ORDER BY " + DirectMessageContract.COLUMN_TIMESTAMP + " DESC");
        // Two pid arguments fill the subquery placeholder and the outer WHERE placeholder, in that
        // order.
        return new QueryCursorLoader(
                context,
                getLegacyDatabase(context),
                query.getSql(),
                new String[]{StorageManager.getDbName(), StorageManager.getDbName()}
        );

    }

    /**
     * Load messages for conversations.
     *
     * @param context
     * @param attendeeSerial
     * @return the loader
     */
    public static QueryCursorLoader loadMessages(Context context, long attendeeSerial) {
        String[] projection = new String[]{
                DirectMessageContract.COLUMN_ID,
                DirectMessageContract.COLUMN_OTHER_ATTENDEE_SERIAL,
                DirectMessageContract.COLUMN_SENT,
                DirectMessageContract.COLUMN_MESSAGE,
                DirectMessageContract.COLUMN_TIMESTAMP,
                DirectMessageContract.COLUMN_SYNCHRONISED
        };

        String selection = DirectMessageContract.COLUMN_OTHER_ATTENDEE_SERIAL + "=? AND " +
                DirectMessageContract.COLUMN_PID + "=?";
        String[] selectionArgs = {Long.toString(attendeeSerial), StorageManager.getDbName()};

        // How you want the results sorted in the resulting Cursor
        String sortOrder = DirectMessageContract.COLUMN_TIMESTAMP + " ASC";

        return new QueryCursorLoader(
                context,
                getLegacyDatabase(context),
                DirectMessageContract.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                sortOrder
        );
    }

    /**
     * Insert a sent message into the database.
     */
    public static void insertSentMessage(Context context, int attendeeSerial, String message) {

        ContentValues values = new ContentValues();
        values.put(DirectMessageContract.COLUMN_OTHER_ATTENDEE_SERIAL, attendeeSerial);
        // Locally written messages are marked sent, already read and unsynchronised so the sync
        // pass uploads them.
        values.put(DirectMessageContract.COLUMN_SENT, 1);
        values.put(DirectMessageContract.COLUMN_MESSAGE, message);
        values.put(DirectMessageContract.COLUMN_SYNCHRONISED, 0);
        values.put(DirectMessageContract.COLUMN_READ, 1);
        values.put(DirectMessageContract.COLUMN_PID, StorageManager.getDbName());
        // A random UUID gives the message an identity that the server copy can share.
        values.put(DirectMessageContract.COLUMN_UUID, UUID.randomUUID().toString());

        SQLiteDatabase db = getDatabase();
        db.insert(
                DirectMessageContract.TABLE_NAME,
                null,
                values);
    }

    /**
     * Mark only the synchronised column.
     *
     * @param ids
     */
    public static void markSynchronised(Context context, List<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put(DirectMessageContract.COLUMN_SYNCHRONISED, 1);

        getLegacyDatabase(context).update(DirectMessageContract.TABLE_NAME, values,
                DirectMessageContract.COLUMN_ID + " IN (" + TextUtils.join(",", ids) + ")" + " AND "
                        + DirectMessageContract.COLUMN_PID + " = ?", new String[]{
                        StorageManager.getDbName()
                });
    }

    /**
     * Insert a received message into the database.
     */
    public static boolean insertReceivedMessage(Context context, int attendeeSerial, boolean sent,
                                                String message, String timestamp,
                                                String uuid) {

        ContentValues values = new ContentValues();
        values.put(DirectMessageContract.COLUMN_OTHER_ATTENDEE_SERIAL, attendeeSerial);
        // Only sent messages are forced read; received ones keep the column default until
        // markRead.
        values.put(DirectMessageContract.COLUMN_SENT, sent);
        if (sent) {
            values.put(DirectMessageContract.COLUMN_READ, 1);
        }
        values.put(DirectMessageContract.COLUMN_MESSAGE, message);

        // The server's ISO 8601 time is converted to the database date format so timestamp
        // ordering stays consistent.
        values.put(
                DirectMessageContract.COLUMN_TIMESTAMP,
                DateUtil.formatDatabaseDate(DateUtil.parseIso8601(timestamp))
        );

        // Messages from the server are stored as already synchronised so they are not uploaded
        // again.
        values.put(DirectMessageContract.COLUMN_SYNCHRONISED, 1);
        values.put(DirectMessageContract.COLUMN_PID, StorageManager.getDbName());
        values.put(DirectMessageContract.COLUMN_UUID, uuid);

        SQLiteDatabase db = getLegacyDatabase(context);
        // CONFLICT_REPLACE overwrites an existing row on a constraint clash, so receiving the same
        // message again replaces it rather than failing.
        long newRowId = db.insertWithOnConflict(
                DirectMessageContract.TABLE_NAME,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
        );

        // insertWithOnConflict returns -1 when the insert fails.
        if (newRowId == -1) {
            return false;
        }

        return true;
    }

    /**
     * Gets the unsynchronised messages for the active app.
     *
     * @param context the context
     * @return the cursor
     */
    public static Cursor getUnsynchronised(Context context) {
        SQLiteDatabase db = getLegacyDatabase(context);
        return db.query(
                DirectMessageContract.TABLE_NAME,
                new String[]{
                        DirectMessageContract.COLUMN_ID,
                        DirectMessageContract.COLUMN_OTHER_ATTENDEE_SERIAL,
                        DirectMessageContract.COLUMN_SENT,
                        DirectMessageContract.COLUMN_MESSAGE,
                        DirectMessageContract.COLUMN_TIMESTAMP,
                        DirectMessageContract.COLUMN_UUID
                },
                DirectMessageContract.COLUMN_PID + " = ? AND " + DirectMessageContract
                        .COLUMN_SYNCHRONISED + "=0",
                new String[]{
                        StorageManager.getDbName()

                },
                null,
                null,
                null
        );
    }

    /**
     * Mark the converation as read with the given other attendee serial.
     *
     * @param context             the context
     * @param otherAttendeeSerial the other attendee
     */
    public static void markRead(Context context, int otherAttendeeSerial) {
        ContentValues values = new ContentValues();
        values.put(DirectMessageContract.COLUMN_READ, 1);

        // NOTE: We only mark direct messages READ as an inbox marker, e.g. sent
        // messages do not need to be marked read.
        SQLiteDatabase db = getDatabase();
        // All messages with this partner in the current pid are set read, sent ones included.
        db.update(
                DirectMessageContract.TABLE_NAME,
                values,
                DirectMessageContract.COLUMN_OTHER_ATTENDEE_SERIAL + " =? AND "
                        + DirectMessageContract.COLUMN_PID + " = ?",
                new String[]{
                        Integer.toString(otherAttendeeSerial), StorageManager.getDbName()
                }
        );
    }

    /**
     * Count the number of unread received messages.
     *
     * @param context
     * @return the count
     */
    public static int countUnread(Context context) {
        SQLiteDatabase db = getDatabase();
        // Counts only received messages (sent = 0) that are still unread, within the current pid.
        Cursor c = db.query(DirectMessageContract.TABLE_NAME,
                new String[]{DirectMessageContract.COLUMN_ID},
                DirectMessageContract.COLUMN_PID + " = ?" + " AND " + DirectMessageContract
                        .COLUMN_READ + "=0" + " AND " + DirectMessageContract.COLUMN_SENT + "=0",
                new String[]{StorageManager.getDbName()},
                null,
                null,
                null
        );

        int unval = c.getCount();

        c.close();

        return unval;
    }

    /**
     * Defines contract for the direct message table
     */
    private static class DirectMessageContract {

        /**
         * The table name.
         */
        protected static final String TABLE_NAME = "DirectMessages";

        /**
         * The row id column.
         */
        protected static final String COLUMN_ID = "_id";

        /**
         * The column for the serial of the other attendee in the conversation
         */
        protected static final String COLUMN_OTHER_ATTENDEE_SERIAL = "other_attendee_serial";

        /**
         * The column to indicate if the message has been read
         */
        protected static final String COLUMN_READ = "read";

        /**
         * The column to indicate if the message has been sent
         */
        protected static final String COLUMN_SENT = "sent";

        /**
         * The column to with message string
         */
        protected static final String COLUMN_MESSAGE = "message";

        /**
         * The column for the timestamp when this message was created
         */
        protected static final String COLUMN_TIMESTAMP = "timestamp";

        /**
         * The column to indicate if this item has been synchronised
         */
        protected static final String COLUMN_SYNCHRONISED = "synchronised";

        /**
         * The column for the pid.
         */
        protected static final String COLUMN_PID = "pid";

        /**
         * The column for the message UUID.
         */
        protected static final String COLUMN_UUID = "uuid";

    }
}
