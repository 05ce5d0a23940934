/*
 * Caches live stream messages for sessions in the SessionLiveStreamMessages table of the user data
 * database. Server messages are written with synchronised = 1 and replace any row with the same
 * uuid. Messages composed locally are written with synchronised = 0 and a fresh uuid. The sync
 * cycle runs in this order: getUnsynchronisedMessages finds the local messages, then
 * markSynchronised flags them by _id. Each of these sync steps is limited to the current
 * StorageManager.getDbName() value in pid. The two loaders return QueryCursorLoaders over
 * top-level messages or over the messages of one original. Both hide invisible rows unless the
 * current attendee wrote them.
 */
package com.selbero.azimov.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.QueryCursorLoader;

import java.util.List;
import java.util.UUID;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Handle caching of live stream messages
 */
public class LiveStreamMessages extends DatabaseModel {

    private static final String TAG = "l";

    /**
     * The loaders and inserts below read and write orig_uuid and anonymous, and only
     * CREATE_TABLE_ANONYMOUS defines those columns. The UNIQUE uuid is what makes CONFLICT_REPLACE
     * in insertMessage overwrite a row. The status default is the lowercase enum name,
     * "unmoderated".
     */
    public static final String CREATE_TABLE = "" +
        "CREATE TABLE " + "SessionLiveStreamMessages" + " ( " +
        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "attendee_serial INTEGER, " +
        "stream_id TEXT, " +
        "pid TEXT, " +
        "message TEXT, " +
        "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
        "synchronised INTEGER DEFAULT(0), " +
        "stream_type TEXT, " +
        "uuid TEXT UNIQUE, " +
        "status TEXT DEFAULT('" + ModerationStatus.UNMODERATED.name().toLowerCase() + "')," +
        "visible INTEGER DEFAULT(1)" +
        ");";

    public static final String CREATE_TABLE_ANONYMOUS = "" +
        "CREATE TABLE " + "SessionLiveStreamMessages" + " ( " +
        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        "attendee_serial INTEGER, " +
        "stream_id TEXT, " +
        "pid TEXT, " +
        "message TEXT, " +
        "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
        "synchronised INTEGER DEFAULT(0), " +
        "stream_type TEXT, " +
        "uuid TEXT UNIQUE, " +
        "orig_uuid TEXT, " +
        "status TEXT DEFAULT('" + ModerationStatus.UNMODERATED.name().toLowerCase() + "')," +
        "visible INTEGER DEFAULT(1)," +
        "anonymous INTEGER DEFAULT(0)" +
        ");";

    /**
     * The message type, stored by its short name
     */
    public static enum LiveStreamType {

        MESSAGE("m"),

        TWEET("t"),

        PHOTO("p");

        /**
         * Short name of this LiveStreamType.
         */
        public final String shortName;

        /**
         * Constructor.
         */
        LiveStreamType(String shortName) {
            this.shortName = shortName;
        }

        /**
         * Get LiveStreamType from short name string, MESSAGE if none matches
         */
        public static LiveStreamType fromShortName(String shortName) {
            for (LiveStreamType lst : LiveStreamType.values()) {
                if (lst.shortName.equals(shortName)) {
                    return lst;
                }
            }
            return MESSAGE;
        }
    }

    /**
     * The moderated status for the message
     */
    public enum ModerationStatus {

        /**
         * Constants are stored in the status column as their lowercase name, for example REJECTED
         * becomes "rejected".
         */
        ALLOWED,

        UNMODERATED,

        REJECTED,

        MODERATOR
    }

    /**
     * Load all top-level messages for this session
     */
    public static QueryCursorLoader loadMessages(
        Context c,
        String sessionId
    ) {
        String[] projection = new String[]{
            "_id",
            "attendee_serial",
            "message",
            "stream_type",
            "timestamp",
            "synchronised",
            "status",
            "uuid",
            "orig_uuid",
            "anonymous"
        };

        // getLegacyDatabase returns the same database as getDatabase. The selection and its three
        // arguments come from the two builders below and must stay in matching order. Rows are
        // sorted newest first.
        return new QueryCursorLoader(
            c,
            LiveStreamMessages.getLegacyDatabase(c),
            "SessionLiveStreamMessages",
            projection,
            buildStreamSelection(),
            buildStreamArgs(c, sessionId),
            "timestamp" + " DESC"
        );
    }

    /**
     * Load the messages of this session that belong to the given original message
     */
    public static QueryCursorLoader loadMessagesForOriginal(
        Context c,
        String sessionUid,
        String originalMessageUid
    ) {
        String[] projection = new String[]{
            "_id",
            "attendee_serial",
            "message",
            "stream_type",
            "timestamp",
            "synchronised",
            "status",
            "uuid",
            "orig_uuid",
            "anonymous"
        };

        // The order must match the four placeholders in the selection: stream_id, then visible =
        // "1", then the current attendee's serial, then orig_uuid.
        String[] args = new String[]{
            sessionUid,
            "1",
            String.valueOf(AttendeeApi.getInstance().getAttendeeId()),
            originalMessageUid
        };

        String selection = "stream_id" + "=? AND " + "(" + "visible" + "=? OR "
            + "attendee_serial" + "=?" + ")" + " AND " + "orig_uuid" + "=?";


        // Replies come oldest first, unlike the newest-first top-level list.
        return new QueryCursorLoader(
            c,
            LiveStreamMessages.getDatabase(),
            "SessionLiveStreamMessages",
            projection,
            selection,
            args,
            "timestamp" + " ASC"
        );
    }

    public static void insertMessage(
        Context c,
        String uuid,
        int attendeeSerial,
        String sessionUid,
        String message,
        LiveStreamType type,
        String timestamp,
        ModerationStatus status,
        int visible,
        String originalUuid,
        boolean anonymous
    ) {
        // Server messages are stored as already synchronised. The ISO 8601 timestamp is parsed and
        // reformatted into the database date format, so the timestamp sort compares consistent
        // strings. The pid value ties the row to the current store.
        ContentValues cv = new ContentValues();
        cv.put("uuid", uuid);
        cv.put("attendee_serial", attendeeSerial);
        cv.put("stream_id", sessionUid);
        cv.put("stream_type", type.shortName);
        cv.put("status", status.name().toLowerCase());
        cv.put("message", message);
        cv.put("timestamp", DateUtil.formatDatabaseDate(DateUtil.parseIso8601(timestamp)));
        cv.put("synchronised", 1);
        cv.put("pid", StorageManager.getDbName());
        cv.put("visible", visible);
        cv.put("orig_uuid", originalUuid);
        cv.put("anonymous", anonymous ? 1 : 0);

        // replace previous ones
        LiveStreamMessages
            .getDatabase()
            .insertWithOnConflict("SessionLiveStreamMessages", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Insert a message into the database, which has to be synchronised with the server
     */
    public static void insertPendingMessage(
        Context c,
        String sessionUid,
        String message,
        LiveStreamType type,
        String originalUuid,
        boolean anonymous
    ) {
        // No timestamp, status or visible value is put, so the column defaults apply:
        // CURRENT_TIMESTAMP, "unmoderated" and 1. The random uuid keeps the row from colliding
        // with rows replaced by insertMessage.
        ContentValues cv = new ContentValues();
        cv.put("attendee_serial", AttendeeApi.getInstance().getAttendeeId());
        cv.put("stream_id", sessionUid);
        cv.put("stream_type", type.shortName);
        cv.put("message", message);
        cv.put("synchronised", 0);
        cv.put("pid", StorageManager.getDbName());
        cv.put("uuid", UUID.randomUUID().toString());
        cv.put("orig_uuid", originalUuid);
        cv.put("anonymous", anonymous ? 1 : 0);

        // The returned row id is only logged. An insert error surfaces as -1 in the log rather
        // than as an exception to the caller.
        long id = LiveStreamMessages.getDatabase().insert("SessionLiveStreamMessages", null, cv);

        Logger.debug(TAG, "Added " + id);
    }

    /**
     * Mark these message synchronised
     */
    public static void markSynchronised(
        Context context,
        List<Integer> ids
    ) {
        // The ids are joined straight into the IN list, for example [3, 7] gives "_id IN (3,7) AND
        // pid = ?". Only rows of the current pid are flipped to synchronised = 1.
        ContentValues cv = new ContentValues();
        cv.put("synchronised", 1);
        getDatabase().
            update(
                "SessionLiveStreamMessages",
                cv,
                BaseColumns._ID + " IN (" + TextUtils.join(",", ids) + ") AND " + "pid" + " = ?",
                new String[]{StorageManager.getDbName()}
            );
    }

    /**
     * Get unsynchronised messages
     */
    public static Cursor getUnsynchronisedMessages(
        Context context,
        String sessionUid
    ) {
        // Returns the rows still waiting for upload for this pid and session, in no defined order.
        // The caller must close the cursor.
        Cursor cursor = getDatabase().query(
            "SessionLiveStreamMessages",
            new String[]{
                BaseColumns._ID,
                "uuid",
                "stream_type",
                "message",
                "timestamp",
                "orig_uuid",
                "anonymous"
            },
            "pid" + " = ? AND " + "stream_id" + " = ? AND " + "synchronised" + "=0",
            new String[]{StorageManager.getDbName(), sessionUid},
            null,
            null,
            null
        );

        return cursor;
    }

    /**
     * Build a selection string which will filter allow most items,
     * but blocks those set invisible by the moderator that aren't from the current
     * user, and keeps only messages without an original message
     */
    private static String buildStreamSelection() {
        // The result is "stream_id=? AND (visible=? OR attendee_serial=?) AND (orig_uuid IS NULL
        // OR orig_uuid = 'null')". The text 'null' is matched as well as SQL NULL, so rows whose
        // original uuid was stored as that string still count as top-level.
        StringBuilder sb = new StringBuilder("stream_id" + "=?");
        sb.append(" AND ");
        sb.append("(");
        sb.append("visible").append("=?");
        sb.append(" OR ");
        sb.append("attendee_serial").append("=?");
        sb.append(")");
        sb.append(" AND ");
        sb.append("(" + "orig_uuid" + " IS NULL " + "OR " + "orig_uuid" + " = 'null'" + ") ");
        return sb.toString();
    }

    /**
     * Build a string array of arguments
     */
    private static String[] buildStreamArgs(
        Context context,
        String sessionId
    ) {
        // "1" fills the visible placeholder. The attendee id lets the current user's own hidden
        // messages still pass the filter.
        String[] args = new String[]{
            sessionId,
            "1",
            String.valueOf(AttendeeApi.getInstance().getAttendeeId())
        };

        return args;
    }
}
